/*
 * Drives the earning screen of the signed-in main activity against the in-memory site and VK
 * servers held in Servers. setUp resets state with Host.fresh and records the site's open tasks;
 * each test may seed server data, then calls open to sign in. It then acts through clicks or
 * context-menu choices and checks the shown task, toasts, balance label and server-side records.
 * Every action is followed by Host.idle so queued background work and UI messages finish before
 * the asserts. Tasks are predicted by list position: the screen follows the order openTasks
 * returns and skips tasks the user already liked.
 */
package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import host.Host;
import host.Seed;
import host.Servers;
import host.SiteServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarnTest {
    private main activity;
    private OneActivity one;
    /**
     * Fetched in setUp before any sign-in. Tests change fields on its elements, such as likesLeft,
     * to steer what the server answers next, and use its indices to predict which task the screen
     * moves to.
     */
    private List<SiteServer.Task> tasks;

    @Before
    public void setUp() {
        Host.fresh();
        tasks = Servers.site.openTasks();
    }

    /**
     * Kept out of setUp so a test can first create the user, grant VIP or clear tasks on the
     * server, and the first load then sees that state.
     */
    private void open() {
        activity = Host.signedIn();
        one = activity.one;
    }

    /**
     * Looks ids up inside the fragment's own view, not the activity's, so ids are resolved within
     * the earning tab.
     */
    private View v(int id) {
        return one.view.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Idles after the click so the request it starts and the resulting UI update have both run
     * before the caller asserts.
     */
    private void click(int id) {
        v(id).performClick();
        Host.idle();
    }

    /**
     * Hands the item to the activity as a context-menu selection without opening a menu, then
     * idles so the chosen action completes.
     */
    private void choose(int id) {
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id));
        Host.idle();
    }

    private String balance() {
        return ((TextView) activity.findViewById(R.id.MyBalansView)).getText().toString();
    }

    /**
     * Keeps the last matching AlertDialog among all dialogs shown so far, so a later dialog with
     * the same title wins; returns null when no title matched.
     */
    private AlertDialog dialogTitled(int title) {
        AlertDialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && activity.getString(title).contentEquals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    @Test
    public void tasksLoadLessThoseNotAllowedWithPictureTextAndCost() {
        // Creating the user with task 0 already in its liked set (keyed owner_item) makes the load
        // drop that task, so one fewer cost entry is expected and task 1 is shown first.
        Servers.site.addUser(Seed.ME, "old", 0).liked.add(tasks.get(0).owner + "_" + tasks.get(0).item);
        open();

        assertEquals(tasks.size() - 1, OneActivity.cost.size());
        assertEquals(tasks.get(1).txt, text(R.id.textViewFull));
        assertEquals(tasks.get(1).cost + "  Like", text(R.id.costViewLike));
        final ImageView picture = (ImageView) v(R.id.imageViewFull);
        // Until the picture downloads, the image view holds the econom drawable resource.
        assertEquals(R.drawable.econom, shadowOf(picture.getDrawable()).getCreatedFromResId());

        v(R.id.chkEconom).performClick();
        final List<Runnable> queued = new ArrayList<>();
        // Diverting AsyncTask execution into a list holds the reload's background work, so the
        // like and next buttons can be seen disabled while the load is pending.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        click(R.id.btnReload);
        assertFalse(v(R.id.btnAddLike).isEnabled());
        assertFalse(v(R.id.btnNextLike).isEnabled());
        while (!queued.isEmpty()) queued.remove(0).run();
        Host.idle();
        assertTrue(v(R.id.btnAddLike).isEnabled());
        // A created-from resource id of -1 means the drawable was not built from a resource, so
        // the placeholder has been replaced by a downloaded bitmap; waitUntil is used because the
        // image arrives asynchronously.
        assertTrue(Host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() == -1));
    }

    @Test
    public void likeCreditsTheCostTwiceWithVipAndShowsTheNextTask() {
        open();
        int start = Servers.site.user(Seed.ME).balance;
        click(R.id.btnAddLike);

        // Toast and label follow the task's cost exactly: with cost 3 and a starting balance of 10
        // they read +3 Like and Balance: 13 Likes.
        assertEquals("+" + tasks.get(0).cost + " Like", ShadowToast.getTextOfLatestToast());
        assertEquals("Balance: " + (start + tasks.get(0).cost) + " Likes", balance());
        assertEquals(start + tasks.get(0).cost, Servers.site.user(Seed.ME).balance);
        assertEquals(tasks.get(1).txt, text(R.id.textViewFull));
        // The like is recorded on the VK side too: the owner's photo keyed by the numeric item id
        // now lists the user.
        assertTrue(Servers.vk.account(tasks.get(0).owner).photos.get(Integer.parseInt(tasks.get(0).item)).likes.contains(Seed.ME));

        // VIP for an hour past the site's clock. getBalansClass must run and idle before the next
        // like, otherwise the client would not yet know about VIP and the credit would not be
        // doubled.
        Servers.site.makeVip(Seed.ME, Servers.site.now + 3600);
        new main.getBalansClass().execute();
        Host.idle();
        click(R.id.btnAddLike);
        assertEquals("+" + 2 * tasks.get(1).cost + " Like", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsAndVkErrorsGiveTheirMessagesAndMoveOn() {
        open();
        // Marking task 0 as liked only after loading makes the server refuse the like; the screen
        // still advances to task 1.
        Servers.site.user(Seed.ME).liked.add(tasks.get(0).owner + "_" + tasks.get(0).item);
        click(R.id.btnAddLike);
        assertEquals(activity.getString(R.string.liked_before), ShadowToast.getTextOfLatestToast());
        assertEquals(tasks.get(1).txt, text(R.id.textViewFull));

        // No likes left on task 1 gives the likes_ended refusal and moves to task 2.
        tasks.get(1).likesLeft = 0;
        click(R.id.btnAddLike);
        assertEquals(activity.getString(R.string.likes_ended), ShadowToast.getTextOfLatestToast());
        assertEquals(tasks.get(2).txt, text(R.id.textViewFull));

        // An unknown token makes the VK call fail with error_msg5; task 2 stays first in
        // OneActivity.txt, so this failure does not advance.
        String token = allClass.access_token;
        allClass.access_token = "expired";
        click(R.id.btnAddLike);
        assertEquals(activity.getString(R.string.error_msg5), ShadowToast.getTextOfLatestToast());
        assertEquals(tasks.get(2).txt, OneActivity.txt.get(0));

        allClass.access_token = token;
        // With the token restored, removing the photo from its owner gives error_msg100, and
        // afterwards the site no longer lists the task as open.
        Servers.vk.account(tasks.get(2).owner).photos.remove(Integer.parseInt(tasks.get(2).item));
        click(R.id.btnAddLike);
        assertEquals(activity.getString(R.string.error_msg100), ShadowToast.getTextOfLatestToast());
        assertFalse(Servers.site.openTasks().contains(tasks.get(2)));
        assertEquals(tasks.get(3).txt, text(R.id.textViewFull));
    }

    @Test
    public void captchaIsAskedWithItsPictureAndTheTypedKeyGoesThrough() {
        open();
        // A captcha interval of 1 makes the first like answer with a captcha request.
        Servers.vk.captchaEvery = 1;
        int start = Servers.site.user(Seed.ME).balance;
        click(R.id.btnAddLike);

        AlertDialog dialog = dialogTitled(R.string.input_code);
        assertEquals(activity.getString(R.string.error_msg14), ShadowToast.getTextOfLatestToast());
        // Child 1 of the dialog view is the captcha image and child 2 the input field; the typed
        // key is the one the server issued for the sid the fragment stored.
        ViewGroup box = (ViewGroup) shadowOf(dialog).getView();
        final ImageView picture = (ImageView) box.getChildAt(1);
        assertTrue(Host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
        ((EditText) box.getChildAt(2)).setText(Servers.vk.captchaKey(one.captcha_sid));
        // The negative button is the one that submits the key in this dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();

        // Credit and advance happen only once the like is resent with the correct key.
        assertEquals(start + tasks.get(0).cost, Servers.site.user(Seed.ME).balance);
        assertEquals(tasks.get(1).txt, text(R.id.textViewFull));
    }

    @Test
    public void skipReloadOpenTheContextMenuAndBuyPages() {
        open();
        // Next skips without liking; reload starts over from the first open task.
        click(R.id.btnNextLike);
        assertEquals(tasks.get(1).txt, text(R.id.textViewFull));
        click(R.id.btnReload);
        assertEquals(tasks.get(0).txt, text(R.id.textViewFull));

        choose(R.id.itemOpen);
        // Task 0 is a photo and task 1 a wall post, so Open builds a photo page or a wall page
        // from owner and item.
        assertEquals("https://m.vk.com/photo" + tasks.get(0).owner + "_" + tasks.get(0).item,
                shadowOf(activity).getNextStartedActivity().getDataString());
        choose(R.id.itemNext);
        assertEquals(tasks.get(1).txt, text(R.id.textViewFull));
        choose(R.id.itemOpen);
        assertEquals("https://m.vk.com/wall" + tasks.get(1).owner + "_" + tasks.get(1).item,
                shadowOf(activity).getNextStartedActivity().getDataString());
        choose(R.id.itemRefresh);
        assertEquals(tasks.get(0).txt, text(R.id.textViewFull));
        choose(R.id.itemLike);
        assertEquals("+" + tasks.get(0).cost + " Like", ShadowToast.getTextOfLatestToast());
        // The buy items open site pages keyed by the user id, and reauth starts the sign-in
        // activity.
        choose(R.id.itemBuyLike);
        assertEquals(allClass.urlSite + "likeobmen/?id=" + Seed.ME, shadowOf(activity).getNextStartedActivity().getDataString());
        choose(R.id.itemBuyVip);
        assertEquals(allClass.urlSite + "likeobmen/payvip.php?payvip=" + Seed.ME, shadowOf(activity).getNextStartedActivity().getDataString());
        choose(R.id.itemReauth);
        assertEquals(MyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutOpenTasksTheButtonsStayOnAndNextKeepsTheScreen() throws Exception {
        // Clearing every task with the site's clr request leaves nothing open before sign-in.
        for (SiteServer.Task t : tasks) Servers.get(URI.create(allClass.urlSite + "?typ=clr&owner_id=" + t.owner + "&item_id=" + t.item));
        open();
        // With no task to show, the like button stays enabled and the progress bar hidden instead
        // of loading forever; Next leaves the content view visible.
        assertTrue(v(R.id.btnAddLike).isEnabled());
        assertEquals(View.INVISIBLE, v(R.id.MyProgressBar).getVisibility());

        choose(R.id.itemNext);
        assertTrue(v(R.id.btnNextLike).isEnabled());
        assertEquals(View.VISIBLE, v(R.id.MyContentView).getVisibility());
    }

    @Test
    public void friendsBonusAndTheInvitePostOnTheWall() {
        open();
        // The congratulations dialog shown at sign-in must contain 2 as a separate word, and the
        // balance label already includes that bonus.
        AlertDialog congrats = dialogTitled(R.string.pozdrav);
        assertTrue(String.valueOf(shadowOf(congrats).getMessage()).contains(" 2 "));
        assertEquals("Balance: " + Servers.site.user(Seed.ME).balance + " Likes", balance());
        int posts = Servers.vk.account(Seed.ME).wall.size();

        // Accepting the free-likes dialog posts to the user's own wall, adding exactly one post.
        dialogTitled(R.string.free_likes).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.sucscess_added), ShadowToast.getTextOfLatestToast());
        assertEquals(posts + 1, Servers.vk.account(Seed.ME).wall.size());

        // With an invalid token and zapusk at 9, resuming shows the dialog again; accepting now
        // fails with error_added_vk and the wall keeps its count.
        allClass.access_token = "expired";
        allClass.zapusk = 9;
        one.onResume();
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.error_added_vk), ShadowToast.getTextOfLatestToast());
        assertEquals(posts + 1, Servers.vk.account(Seed.ME).wall.size());
    }

    @Test
    public void adGateAfterTenLikesAndOpeningTheAdStartsThePause() {
        open();
        // A banner AdView is added at sign-in.
        assertTrue(((LinearLayout) v(R.id.BannerLayout3)).getChildAt(0) instanceof AdView);
        // A count of 9 makes the next like the tenth, which raises the gate: content hidden, the
        // click_ad label at child 0 and the ad at child 1.
        allClass.count_liked = 9;
        click(R.id.btnAddLike);

        LinearLayout gate = (LinearLayout) v(R.id.BannerLayout2);
        assertEquals(View.INVISIBLE, v(R.id.MyScrollView).getVisibility());
        assertEquals(activity.getString(R.string.click_ad), ((TextView) gate.getChildAt(0)).getText().toString());
        // Clicking the ad resets the count and sets my_data more than 7000 seconds ahead; the gate
        // is emptied and content shown again.
        gate.getChildAt(1).performClick();
        Host.idle();

        assertEquals(0, allClass.count_liked);
        assertTrue(allClass.my_data > System.currentTimeMillis() / 1000L + 7000);
        assertEquals(View.VISIBLE, v(R.id.MyScrollView).getVisibility());
        assertEquals(0, gate.getChildCount());
    }

    @Test
    public void aVipUserSeesNoAd() {
        // For a VIP user neither the banner nor the gate is added, even on the tenth like.
        Servers.site.addUser(Seed.ME, "old", 0);
        Servers.site.makeVip(Seed.ME, Servers.site.now + 86400);
        open();
        allClass.count_liked = 9;
        click(R.id.btnAddLike);

        assertEquals(0, ((LinearLayout) v(R.id.BannerLayout3)).getChildCount());
        assertEquals(0, ((LinearLayout) v(R.id.BannerLayout2)).getChildCount());
        assertEquals(View.VISIBLE, v(R.id.MyScrollView).getVisibility());
    }
}
