package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import host.Host;
import host.Seed;
import host.Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Host.fresh();
    }

    @Test
    public void signInRegistersANewPassFetchesFriendsAndOpensMain() {
        MyActivity activity = Host.launch().get();
        Host.signInPage(activity);

        assertEquals(Seed.ME, allClass.user_id);
        assertEquals(Servers.vk.tokenOf(Seed.ME), allClass.access_token);
        assertEquals(allClass.pass, Servers.site.user(Seed.ME).pass);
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
        assertTrue(page, page.startsWith("http://oauth.vk.com/authorize?"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", allClass.user_id);
    }
}
