/*
 * Covers main itself: tabs, the back-press confirmation, VIP text with its Russian plural forms,
 * settings across stop and restart, the offline message, the options menu and the balance request.
 * setUp goes through the sign-in page and keeps the ActivityController so lifecycle tests can
 * pause, stop and restart the same instance. Server-side values are changed on Servers.site and
 * pulled in by running getBalansClass or GetRekl and idling.
 */
package gkey.kontrolery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.webkit.CookieManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<main> controller;
    private main activity;

    @Before
    public void setUp() {
        Host.fresh();
        MyActivity signIn = Host.launch().get();
        Host.signInPage(signIn);
        controller = Host.openMain(signIn);
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts AlertDialogs titled with the daily bonus amount; the LinkedHashSet drops a dialog
     * listed more than once, so a dialog shown again is counted once.
     */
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
    public void backAsksBeforeLeavingNoStaysAndYesGoesHome() {
        // Back only shows a confirmation; negative dismisses it, keeps the activity and starts
        // nothing, while positive starts a home-category intent.
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_question), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();

        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void sixTabsTheVipLineAndTheAdSettings() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_main_pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.zarabotat), pager.getAdapter().getPageTitle(main.FRAGMENT_ONE));
        assertEquals(activity.getString(R.string.help_layaut_title), pager.getAdapter().getPageTitle(main.FRAGMENT_HELP));
        assertEquals(activity.getString(R.string.vip_no_activ), text(R.id.MyVipView));

        // Expiry two days and an hour ahead reads as 2 days; the extra hour keeps the whole-day
        // count at 2 despite time passing between calls.
        Servers.site.makeVip(Seed.ME, System.currentTimeMillis() / 1000L + 2 * 86400 + 3600);
        Servers.site.costGlav = 25;
        Servers.site.banner = false;
        new main.getBalansClass().execute();
        // GetRekl is an inner class and needs the activity instance; after it runs, costglav and
        // the banner flag hold the server's values.
        activity.new GetRekl().execute();
        Host.idle();
        assertEquals("VIP: 2 дня", text(R.id.MyVipView));
        assertEquals(25, allClass.costglav);
        assertFalse(allClass.flag_Banner);
    }

    @Test
    public void vipTimeTakesRussianPluralForms() {
        // Cases cover 1, 2 to 4 and 5 and up, the teens (11, 14, 111) that always take the
        // many-form, and numbers ending in 1 or 2 past 20 or 100 that take the singular or
        // few-form.
        String[] minutes = {"1 минута", "2 минуты", "5 минут", "11 минут", "21 минута", "34 минуты", "40 минут"};
        String[] hours = {"1 час", "3 часа", "12 часов", "21 час", "22 часа", "20 часов"};
        String[] days = {"1 день", "4 дня", "14 дней", "31 день", "100 дней", "111 дней", "122 дня"};
        // The leading number of each expected string is parsed and fed in, so the whole output
        // including the number must match.
        for (String m : minutes) assertEquals(m, main.getOknMinutes(Integer.parseInt(m.split(" ")[0])));
        for (String h : hours) assertEquals(h, main.getOknHours(Integer.parseInt(h.split(" ")[0])));
        for (String d : days) assertEquals(d, main.getOknDays(Integer.parseInt(d.split(" ")[0])));
    }

    @Test
    public void settingsSurviveStopAndResume() {
        // The count set before stop is zeroed in memory and must come back as 7 after restart and
        // resume, so it was saved and reloaded; the ad-opened flag ends false.
        allClass.count_liked = 7;
        allClass.my_data = System.currentTimeMillis() / 1000L + 600;
        controller.pause().stop();
        allClass.count_liked = 0;
        allClass.my_data = 0;
        controller.restart().resume();
        Host.idle();

        assertEquals(7, allClass.count_liked);
        assertFalse(allClass.flag_BannerOpened);
    }

    @Test
    public void withoutNetworkMainSaysSo() {
        // With no active network a freshly built main shows no_internet as it starts.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(main.class).setup();

        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuResetReloadsTheTabAndReauthClearsCookies() {
        // Moving to the second task first shows that reset returns to the first open task.
        activity.findViewById(R.id.btnNextLike).performClick();
        Host.idle();
        String second = text(R.id.textViewFull);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menuReset));
        Host.idle();
        assertEquals(Servers.site.openTasks().get(0).txt, text(R.id.textViewFull));
        assertFalse(second.equals(text(R.id.textViewFull)));

        ((ViewPager) activity.findViewById(R.id.activity_main_pager)).setCurrentItem(main.FRAGMENT_HISTORY);
        Host.idle();
        Servers.site.addHistory(Seed.ME, Seed.MASHA, "Лайк", "https://vk.com/id1");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menuReset));
        Host.idle();
        assertEquals("Лайк", ((TextView) activity.history_f.myList.getAdapter().getView(0, null, null)
                .findViewById(R.id.TextHistoryView)).getText().toString());

        // A cookie is set first so the check proves reauth clears cookies before starting the
        // sign-in activity.
        CookieManager.getInstance().setCookie("https://vk.com", "remixsid=1");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menuReauth));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertEquals(MyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void balanceComesFromGetpassWithTheDailyBonusOnce() {
        TextView balance = (TextView) activity.findViewById(R.id.MyBalansView);
        assertEquals("Balance: " + Servers.site.user(Seed.ME).balance + " Likes", balance.getText().toString());
        // The bonus dialog appears once at sign-in and not again when the balance is fetched a
        // second time.
        assertEquals(1, bonusDialogs());

        Servers.site.user(Seed.ME).balance = 77;
        new main.getBalansClass().execute();
        Host.idle();
        assertEquals("Balance: 77 Likes", balance.getText().toString());
        assertEquals(1, bonusDialogs());
    }

    @Test
    public void aRefusedPassGivesItsMessage() {
        // A wrong pass makes the balance request come back refused, shown as authorize_msg.
        allClass.pass = "wrong";
        new main.getBalansClass().execute();
        Host.idle();

        assertEquals(activity.getString(R.string.authorize_msg), ShadowToast.getTextOfLatestToast());
    }
}
