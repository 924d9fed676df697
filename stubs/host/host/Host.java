// Part of the Robolectric host: what the device and the user's browser do for the app. It starts the app
// fresh (new servers, the app's static state as a new process has it, tasks run as they are started),
// does the WebView's part of the sign-in, opens the screens the app asks for and runs the main thread.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import gkey.kontrolery.MyActivity;
import gkey.kontrolery.OneActivity;
import gkey.kontrolery.R;
import gkey.kontrolery.allClass;
import gkey.kontrolery.main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class Host {

    public static void fresh() {
        Servers.reset();
        // AsyncTask work then runs at once on the calling thread, whereas Android runs
        // doInBackground on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        allClass.flag_auth_vk = true;
        allClass.bonus_day = "false";
        allClass.zapusk = 0;
        allClass.my_data = 0;
        allClass.count_liked = 0;
        allClass.econom = false;
        allClass.balans = 0;
        allClass.vip = false;
        allClass.vip_timer = 0;
        allClass.access_token = "";
        allClass.user_id = "";
        allClass.pass = null;
        allClass.frnd_ids = "";
        allClass.flag_Banner = true;
        allClass.flag_BannerOpened = true;
        OneActivity.index = 0;
        for (List<?> l : new List<?>[] {OneActivity.cost, OneActivity.item_id, OneActivity.img, OneActivity.txt, OneActivity.typ,
                OneActivity.kto, OneActivity.likeall, OneActivity.owner_id}) {
            l.clear();
        }
    }

    /** The sign-in screen as the launcher opens it. */
    public static ActivityController<MyActivity> launch() {
        ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class).setup();
        idle();
        return c;
    }

    /** The WebView's part: the VK page answers the loaded URL with a redirect, which is loaded in turn. */
    public static void signInPage(MyActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        String redirect = Servers.vk.authorize(shadowOf(web).getLastLoadedUrl());
        web.loadUrl(redirect);
        // Only onPageFinished is called for the redirect; a real WebView also calls onPageStarted
        // before it.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        idle();
    }

    /** Opens the screen the activity started, as the system would. */
    public static ActivityController<main> openMain(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !main.class.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException("main was not started: " + intent);
        }
        ActivityController<main> m = Robolectric.buildActivity(main.class, intent).setup();
        idle();
        return m;
    }

    /** Signs the seed's current VK account in and opens main. */
    public static main signedIn() {
        MyActivity a = launch().get();
        signInPage(a);
        return openMain(a).get();
    }

    /** Runs the main thread: what is due now, then a second more (an ad loads meanwhile). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main thread until the condition holds (pictures load on the image loader's threads). */
    public static boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")));
        }
        return texts;
    }
}
