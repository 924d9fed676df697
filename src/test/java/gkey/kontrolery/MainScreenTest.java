package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void helpTabListsItsSixEntries() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.activity_main_pager)).setCurrentItem(main.FRAGMENT_HELP);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.HelplistView);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.TitleHelp1), list.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.TitleHelp6), list.getAdapter().getItem(5));
    }

    @Test
    public void backAsksBeforeLeavingAndNoStays() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!dialog.isShowing());
        assertTrue(!activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
