/*
 * Exercises the promote tab: an address in editUrl plus a context-menu item loads photos or wall
 * posts into adaptView, and clicking a row opens a dialog for the number of likes and then one for
 * the cost before the task is sent to the site. setUp signs in and switches to the tab so two and
 * its list exist. get and answer idle after each step, so tests read the adapter and the latest
 * dialog as they stand after the app's requests finish.
 */
package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;
import host.Seed;
import host.Servers;
import host.SiteServer;
import host.VkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoteTest {
    private main activity;
    private TwoActivity two;
    private ListView list;

    @Before
    public void setUp() {
        Host.fresh();
        activity = Host.signedIn();
        tab(main.FRAGMENT_TWO);
        two = activity.two;
        list = (ListView) two.view.findViewById(R.id.adaptView);
    }

    private void tab(int page) {
        ((ViewPager) activity.findViewById(R.id.activity_main_pager)).setCurrentItem(page);
        Host.idle();
    }

    /**
     * An empty address means the user's own account. Returns whatever adapter the list holds
     * afterwards, which is null when the address was rejected.
     */
    private ListAdapter get(String address, int item) {
        ((EditText) two.view.findViewById(R.id.editUrl)).setText(address);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(item));
        Host.idle();
        return list.getAdapter();
    }

    private String row(ListAdapter adapter, int position, int view) {
        return ((TextView) adapter.getView(position, null, list).findViewById(view)).getText().toString();
    }

    /** Types into the latest dialog's field and presses its OK button. */
    private AlertDialog answer(String typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        // The likes dialog uses a bare EditText as its view, while the cost dialog puts the field
        // at child 1 under a label, so both shapes are handled.
        EditText input = (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(1));
        input.setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        return dialog;
    }

    @Test
    public void photosAndWallAreListedForEachKindOfAddress() {
        // Own photos: the count matches the account, and row 0 shows the text and like count of
        // the first photo in the account's order.
        ListAdapter mine = get("", R.id.itemGetPhoto);
        assertEquals(Servers.vk.account(Seed.ME).photos.size(), mine.getCount());
        VkServer.Item first = Servers.vk.account(Seed.ME).photos.values().iterator().next();
        assertEquals(first.text, row(mine, 0, R.id.textAdapter));
        assertEquals(String.valueOf(first.likes.size()), row(mine, 0, R.id.likesView));
        final ImageView picture = (ImageView) mine.getView(0, null, list).findViewById(R.id.imageAdapter);
        assertTrue(Host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1));

        // Both a numeric id address and a screen-name address resolve to an account.
        assertEquals("Закат", row(get("https://vk.com/id" + Seed.ANNA, R.id.itemGetPhoto), 0, R.id.textAdapter));
        ListAdapter wall = get("https://vk.com/masha.smirnova", R.id.itemGetWall);
        assertEquals(Servers.vk.account(Seed.MASHA).wall.size(), wall.getCount());
        assertEquals("Испекла торт по бабушкиному рецепту", row(wall, 0, R.id.textAdapter));

        // An unknown screen name falls back to the user's own photos and adds the not_find toast.
        assertEquals(Servers.vk.account(Seed.ME).photos.size(), get("https://vk.com/nobody.here", R.id.itemGetPhoto).getCount());
        assertEquals(activity.getString(R.string.not_find), Host.toasts().get(Host.toasts().size() - 1));

        // An address without its scheme is refused with url_rules and clears the list's adapter.
        assertNull(get("m.vk.com/id" + Seed.ANNA, R.id.itemGetPhoto));
        assertEquals(activity.getString(R.string.url_rules), ShadowToast.getTextOfLatestToast());

        get("https://vk.com/id" + Seed.ANNA, R.id.itemGetWall);
        assertEquals(activity.getString(R.string.not_find2), ShadowToast.getTextOfLatestToast());

        // The loaded adapter survives leaving the tab and coming back, and an itemNext choice
        // meant for the earning tab does not replace it.
        ListAdapter shown = get("", R.id.itemGetPhoto);
        tab(main.FRAGMENT_DOP);
        tab(main.FRAGMENT_ONE);
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.itemNext));
        Host.idle();
        assertEquals(shown, list.getAdapter());
    }

    @Test
    public void aPostWithoutTextKeepsEachRowInLineAndResetClearsTheList() {
        // A post with empty text and one with zero likes are added; the joined check shows each
        // row's text and like count stay paired, the empty-text row showing blank and 5.
        Servers.vk.addPost(Seed.ME, "", 5);
        Servers.vk.addPost(Seed.ME, "Утренняя пробежка", 0);
        ListAdapter wall = get("", R.id.itemGetWall);
        assertEquals(4, wall.getCount());
        assertEquals("Фотографии с дачи | 0 |  | 5 | Утренняя пробежка | 0", row(wall, 1, R.id.textAdapter) + " | "
                + row(wall, 1, R.id.likesView) + " | " + row(wall, 2, R.id.textAdapter) + " | " + row(wall, 2, R.id.likesView)
                + " | " + row(wall, 3, R.id.textAdapter) + " | " + row(wall, 3, R.id.likesView));

        // Reset on this tab removes the adapter entirely.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menuReset));
        assertNull(list.getAdapter());
    }

    @Test
    public void sendingAnItemAsksLikesThenCostAndTakesThemFromTheBalance() {
        get("", R.id.itemGetWall);
        int balance = allClass.balans;
        // Row 0 opens the likes dialog. Empty input and more than the balance are each refused
        // with their toast and the dialog shown again; 10 is accepted.
        list.performItemClick(list, 0, 0);
        answer("");
        assertEquals(activity.getString(R.string.input_likes2), ShadowToast.getTextOfLatestToast());
        answer(String.valueOf(balance + 1));
        assertEquals(activity.getString(R.string.insufficiently_like), ShadowToast.getTextOfLatestToast());
        answer("10");

        // The label at child 0 follows the field: typing 25 and deleting its second character
        // leaves 2, shown with the total 2 × 10 = 20 Likes.
        EditText price = (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        price.setText("25");
        price.getText().delete(1, 2);
        assertTrue(((TextView) ((ViewGroup) price.getParent()).getChildAt(0)).getText().toString()
                .matches(activity.getString(R.string.stavka5) + " 2\\D.* 20 Likes"));

        // A cost equal to the balance would need ten times the balance, so it is refused with
        // malo_likes and the label ends with stavka8; a cost of 3 totals 30, which leaves the
        // balance.
        AlertDialog cost = answer(String.valueOf(balance));
        assertTrue(((TextView) ((ViewGroup) shadowOf(cost).getView()).getChildAt(0)).getText().toString()
                .endsWith(activity.getString(R.string.stavka8)));
        assertEquals(activity.getString(R.string.malo_likes), ShadowToast.getTextOfLatestToast());
        cost = answer("3");
        assertTrue(((TextView) ((ViewGroup) shadowOf(cost).getView()).getChildAt(0)).getText().toString().contains(" 30 Likes"));

        assertEquals(activity.getString(R.string.url_dobavlen), ShadowToast.getTextOfLatestToast());
        assertEquals("Balance: " + (balance - 30) + " Likes", ((TextView) activity.findViewById(R.id.MyBalansView)).getText().toString());
        assertEquals(balance - 30, Servers.site.user(Seed.ME).balance);
        SiteServer.Task task = Servers.site.openTasks().get(Servers.site.openTasks().size() - 1);
        // The new task is last in the open list, with owner, type post, 10 likes left and cost 3
        // packed into one string.
        assertEquals(Seed.ME + "_post_10_3", task.owner + "_" + task.type + "_" + task.likesLeft + "_" + task.cost);
        assertEquals(1, Servers.site.newsCount(Seed.ME));

        // Sending the same post again is refused with added_before.
        list.performItemClick(list, 0, 0);
        answer("1");
        answer("");
        assertEquals(activity.getString(R.string.added_before), ShadowToast.getTextOfLatestToast());

        get("https://vk.com/skidki.shop", R.id.itemGetWall);
        list.performItemClick(list, 0, 0);
        answer("1");
        answer("");
        assertEquals(activity.getString(R.string.permission_added), ShadowToast.getTextOfLatestToast());
        assertEquals(balance - 30, Servers.site.user(Seed.ME).balance);
    }

    @Test
    public void extraButtonsOpenThePaymentPages() {
        // The extra tab's buttons open the VIP and likes payment pages for the user's id.
        tab(main.FRAGMENT_DOP);
        activity.findViewById(R.id.btnVip).performClick();
        assertEquals(allClass.urlSite + "likeobmen/payvip.php?payvip=" + Seed.ME, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btnpaymentView).performClick();
        assertEquals(allClass.urlSite + "likeobmen/?id=" + Seed.ME, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
