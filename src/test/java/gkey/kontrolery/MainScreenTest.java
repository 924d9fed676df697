package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;
import host.Seed;
import host.Servers;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private main activity;

    @Before
    public void setUp() {
        Host.fresh();
        activity = Host.signedIn();
    }

    private int bonusDialogs() {
        String title = activity.getString(R.string.bonus_day1) + " " + Servers.site.dailyBonus + " " + activity.getString(R.string.likes);
        Set<Dialog> shown = new LinkedHashSet<>(ShadowDialog.getShownDialogs());
        int n = 0;
        for (Dialog d : shown) if (d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) n++;
        return n;
    }

    @Test
    public void helpTabListsItsSixEntries() {
        ((ViewPager) activity.findViewById(R.id.activity_main_pager)).setCurrentItem(main.FRAGMENT_HELP);
        Host.idle();

        ListView list = (ListView) activity.findViewById(R.id.HelplistView);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.TitleHelp1), list.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.TitleHelp6), list.getAdapter().getItem(5));
    }

    @Test
    public void backAsksBeforeLeavingAndNoStays() {
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_question), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();

        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void balanceComesFromGetpassWithTheDailyBonusOnce() {
        TextView balance = (TextView) activity.findViewById(R.id.MyBalansView);
        assertEquals("Balance: " + Servers.site.user(Seed.ME).balance + " Likes", balance.getText().toString());
        assertEquals(1, bonusDialogs());

        Servers.site.user(Seed.ME).balance = 77;
        new main.getBalansClass().execute();
        Host.idle();
        assertEquals("Balance: 77 Likes", balance.getText().toString());
        assertEquals(1, bonusDialogs());
    }

    @Test
    public void aRefusedPassGivesItsMessage() {
        allClass.pass = "wrong";
        new main.getBalansClass().execute();
        Host.idle();

        assertEquals(activity.getString(R.string.authorize_msg), ShadowToast.getTextOfLatestToast());
    }
}
