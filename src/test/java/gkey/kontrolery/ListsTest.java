/*
 * Checks the two list tabs of main, the user's added URLs in news_f and the like history in
 * history_f, against the in-memory site. setUp signs in once; site sends a raw request as that
 * user so a test can create or remove records behind the app's back. Rows are acted on by an item
 * click that selects the row, followed by a context-menu selection, so the click must come first.
 */
package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;
import host.Seed;
import host.Servers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private main activity;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        activity = Host.signedIn();
    }

    private String site(String query) throws Exception {
        // Carries the same id and pass the app uses, so the server treats the request as the
        // signed-in user; query supplies the typ and its fields.
        return Servers.get(URI.create(allClass.urlSite + "?id=" + Seed.ME + "&pass=" + allClass.pass + "&" + query));
    }

    private void show(int tab) {
        ((ViewPager) activity.findViewById(R.id.activity_main_pager)).setCurrentItem(tab);
        Host.idle();
    }

    /**
     * The item click picks the row the following context-menu action applies to.
     */
    private void choose(ListView list, int row, int item) {
        list.performItemClick(list.getChildAt(row), row, row);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
        Host.idle();
    }

    private String title(ListView list, int row, int id) {
        // Builds the row view from the adapter rather than reading an on-screen child, so any row
        // can be checked.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void addedUrlsOpenAndDeleteTheirRows() throws Exception {
        show(main.FRAGMENT_NEWS);
        ListView list = activity.news_f.myList;
        // Before anything is added the list shows a single row with the sorry text.
        assertEquals(activity.getString(R.string.sorry), title(list, 0, R.id.TitleHistoryView));
        // Three photos are added straight on the server, each with cost 1 and 5 likes.
        for (String item : new String[] {"1", "2", "3"}) site("typ=otpravka&item_id=" + item + "&owner_id=" + Seed.ME + "&cost=1&type=photo&likes=5&txt=x");
        List<Runnable> queued = new ArrayList<>();
        // Holding AsyncTask work lets the test see the progress bar while the reset is pending;
        // the executor is switched back to run inline before the held work is drained, so anything
        // it queues runs at once.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menuReset));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressMyNewsBar).getVisibility());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        while (!queued.isEmpty()) queued.remove(0).run();
        Host.idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());

        choose(list, 1, R.id.itemHistoryOpen);
        assertEquals("https://vk.com/photo" + Seed.ME + "_2", shadowOf(activity).getNextStartedActivity().getDataString());
        // A long press selects row 2 just as an item click does, so Open goes to the third photo.
        list.getChildAt(2).performLongClick();
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.itemHistoryOpen));
        assertEquals("https://vk.com/photo" + Seed.ME + "_3", shadowOf(activity).getNextStartedActivity().getDataString());
        // Two deletions at row 0 remove the first two rows, leaving one on screen and on the
        // server, and the balance label matches the server afterwards.
        choose(list, 0, R.id.itemHistoryDelete);
        choose(list, 0, R.id.itemHistoryDelete);
        assertEquals(activity.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, Servers.site.newsCount(Seed.ME));
        assertEquals("Balance: " + Servers.site.user(Seed.ME).balance + " Likes",
                ((TextView) activity.findViewById(R.id.MyBalansView)).getText().toString());

        // Deleting the newest open task on the server first makes the app's delete fail with
        // error_delete_history, and the row stays.
        site("typ=deletemynews&iddel=" + Servers.site.openTasks().get(Servers.site.openTasks().size() - 1).id);
        choose(list, 0, R.id.itemHistoryDelete);
        assertEquals(activity.getString(R.string.error_delete_history), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void historyOpensAndDeletesItsOwnRowsBesideTheAddedUrlsTab() throws Exception {
        // One added URL gives the news tab a row of its own while history is checked.
        site("typ=otpravka&item_id=1&owner_id=" + Seed.ME + "&cost=1&type=photo&likes=5&txt=x");
        for (String owner : new String[] {Seed.ANNA, Seed.MASHA, Seed.OLEG}) {
            Servers.site.addHistory(Seed.ME, owner, "Лайк от " + owner, "https://vk.com/id" + owner);
        }
        // Visiting the news tab first loads its list; the last count shows history actions left it
        // untouched.
        show(main.FRAGMENT_NEWS);
        show(main.FRAGMENT_HISTORY);
        ListView list = activity.history_f.myList;
        assertEquals("Лайк от " + Seed.MASHA, title(list, 1, R.id.TextHistoryView));

        // After row 0 is deleted the second seeded entry moves up, so Open on row 0 goes to that
        // owner's page.
        choose(list, 0, R.id.itemHistoryDelete);
        assertEquals(activity.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
        choose(list, 0, R.id.itemHistoryOpen);
        assertEquals("https://vk.com/id" + Seed.MASHA, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, Servers.site.historyCount(Seed.ME));
        assertEquals(1, activity.news_f.myList.getAdapter().getCount());

        // Changing the pass on the server makes the client's stored pass wrong, so deletion is
        // refused and both rows remain.
        Servers.site.user(Seed.ME).pass = "changed";
        choose(list, 0, R.id.itemHistoryDelete);
        assertEquals(activity.getString(R.string.error_delete_history), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
    }
}
