// The start command (README): starts the app under Robolectric against the replacement servers, signs in
// with the seed's VK account, opens the main screen and prints what it shows and says.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import gkey.kontrolery.MyActivity;
import gkey.kontrolery.R;
import gkey.kontrolery.main;

import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.fresh();
        MyActivity signIn = Host.launch().get();
        say("Вход: " + shadowOf((WebView) signIn.findViewById(R.id.webView)).getLastLoadedUrl());
        Host.signInPage(signIn);
        main m = Host.openMain(signIn).get();
        final ImageView picture = (ImageView) m.findViewById(R.id.imageViewFull);
        Host.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);

        ViewPager pager = (ViewPager) m.findViewById(R.id.activity_main_pager);
        StringBuilder tabs = new StringBuilder("Вкладки:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) tabs.append(" [").append(pager.getAdapter().getPageTitle(i)).append(']');
        say(tabs.toString());
        say(text(m, R.id.MyBalansView));
        say(text(m, R.id.MyVipView));
        say("Задание: " + text(m, R.id.textViewFull) + " | цена: " + text(m, R.id.costViewLike) + " | картинка: "
                + (shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.econom ? "эконом"
                : picture.getDrawable() instanceof BitmapDrawable ? "загружена" : "нет"));
        for (String t : Host.toasts()) say("Сообщение: " + t);
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (d instanceof AlertDialog) {
                say("Диалог: " + shadowOf((AlertDialog) d).getTitle() + " — " + shadowOf((AlertDialog) d).getMessage());
            }
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            say("Уведомление: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static String text(main m, int id) {
        return String.valueOf(((TextView) m.findViewById(id)).getText());
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
