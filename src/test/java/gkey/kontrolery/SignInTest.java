/*
 * Robolectric tests of the sign-in screen MyActivity, run against the in-memory VK and site
 * servers. Each test launches the screen, drives the WebView sign-in through Host.signInPage where
 * needed, and then checks the static allClass fields, the next started activity, the latest toast
 * or the posted notifications. The tests share static state through allClass and Servers, so the
 * reset in setUp must run before every launch.
 */
package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import host.Host;
import host.Seed;
import host.Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        // Without this reset, values left in allClass by an earlier test, such as a signed-in
        // user_id, would break the empty user_id check further down.
        Host.fresh();
    }

    @Test
    public void signInRegistersANewPassFetchesFriendsAndOpensMain() {
        MyActivity activity = Host.launch().get();
        String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://oauth.vk.com/authorize?"));
        Host.signInPage(activity);

        assertEquals(Seed.ME, allClass.user_id);
        assertEquals(Servers.vk.tokenOf(Seed.ME), allClass.access_token);
        // The seed has no site user for ME, so this holds only once the app's reguser request has
        // created one with the pass the app keeps.
        assertEquals(allClass.pass, Servers.site.user(Seed.ME).pass);
        // ME's seeded friends are 1002, 1003 and 1004; only the first two are site users.
        assertEquals("1002,1003", allClass.frnd_ids);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedRequestGivesItsMessageAndTheSignInPageAgain() {
        Servers.vk.account(Seed.ME).refusesApp = true;
        MyActivity activity = Host.launch().get();
        Host.signInPage(activity);

        assertEquals(activity.getString(R.string.get_permissions_app), ShadowToast.getTextOfLatestToast());
        String page = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://oauth.vk.com/authorize?"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", allClass.user_id);
    }

    @Test
    public void withoutNetworkItSaysSoAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MyActivity activity = Host.launch().get();

        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServerMessageIsNotifiedOnceAndNotForTheAppsOwnVersion() {
        // Drops the seeded message with id 1, so only the two added below are served.
        Servers.site.notifications.clear();
        Servers.site.notifications.add(new String[] {"7", "1", "Для версии 1", "Не показывать", ""});
        Servers.site.notifications.add(new String[] {"8", "0", "Акция", "Лайки вдвое дороже", "https://vk.com/club1"});
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Host.launch();

        assertNull(shadowOf(nm).getNotification(7));
        Notification shown = shadowOf(nm).getNotification(8);
        assertEquals("Акция", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Лайки вдвое дороже", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://vk.com/club1", shadowOf(shown.contentIntent).getSavedIntent().getDataString());

        // The site still lists id 8, so an empty list after a second launch shows that it was not
        // posted again.
        nm.cancelAll();
        Host.launch();
        assertEquals(0, shadowOf(nm).size());
    }
}
