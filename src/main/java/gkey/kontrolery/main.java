/*
 * Hosts the main tabbed screen: on a connected device it builds six fragments into a ViewPager
 * with a tab strip, then starts three background tasks. One task fetches a push-message JSON and
 * posts at most one unseen notification, one reads ad settings, and one (started from elsewhere)
 * loads balance and VIP state that viewBal renders into two header TextViews. Static fields
 * (context, mSettings, dialoge, the two TextViews) let static helpers such as msg,
 * processStart/processStop and googleAnalitics be called without an instance, so they only work
 * after onCreate has set them. Settings are reloaded in onResume and saved in onStop.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import com.astuetz.PagerSlidingTabStrip;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class main extends FragmentActivity {

    /**
     * Shared by every static helper here; set to the Application in onCreate and later replaced by
     * the application context in Update.onPostExecute, so it stays null if the device was offline
     * at creation.
     */
    public static Context context;
    private PagerSlidingTabStrip pagertab;
    private ViewPager pager;
    private MyPageAdapter pageAdapter;

    /**
     * These indices must match both the insertion order in getFragments and the order of
     * MyPageAdapter.title, because onOptionsItemSelected compares them with
     * pager.getCurrentItem().
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_DOP = 2;
    public static final int FRAGMENT_NEWS = 3;
    public static final int FRAGMENT_HISTORY = 4;
    public static final int FRAGMENT_HELP = 5;
    public static SharedPreferences mSettings;
    public static ProgressDialog dialoge;
    public static TextView MyBalansView;
    public static TextView MyVipView;
    OneActivity one;
    TwoActivity two;
    my_dop dop_f;
    my_news news_f;
    my_history history_f;
    my_help help_f;

    /**
     * Used both as the download address for push messages and as the SharedPreferences key under
     * which the ids of already shown notifications are stored.
     */
    public static final String MESSAGEURL = allClass.urlSite + "push.json?raw=true";

    /** The locale this activity is viewed from. */
    private String locale;
    /**
     * Written by Update.doInBackground on a worker thread and read by Update.onPostExecute; it
     * stays 0 if the package lookup fails.
     */
    private int versionCode;
    /** stores a reference to this */
    private WeakReference<Activity> activityContainer;

    public static String APP_PREFERENCES = "config_lkeobmen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before content is set, so this call must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

            // When offline only a toast is shown: no fragments, pager or balance views are created
            // and context stays unset, so later code touching them fails inside its own catch
            // blocks.
            if (checkInternetConnection()) {

                context = getApplication();
                // The background task holds only a weak reference so a finished activity can be
                // collected; both Update methods return early when it is gone.
                activityContainer = new WeakReference<Activity>(this);
                new Update().execute();

                one = new OneActivity();
                two = new TwoActivity();
                dop_f = new my_dop();
                news_f = new my_news();
                history_f = new my_history();
                help_f = new my_help();
                pager = (ViewPager) findViewById(R.id.activity_main_pager);
                pagertab = (PagerSlidingTabStrip) findViewById(R.id.activity_main_pagertabstrip);

                List<Fragment> fragments = getFragments();
                pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
                pager.setAdapter(pageAdapter);
                pagertab.setViewPager(pager);

                MyBalansView = (TextView) findViewById(R.id.MyBalansView);
                MyVipView = (TextView) findViewById(R.id.MyVipView);

                // The ad settings request runs in parallel with Update; neither depends on the
                // other's result.
                new GetRekl().execute();

                // Called here and again from onResume, so stored credentials are loaded before the
                // first frame; a missing user id or token opens MyActivity.
                getSettings();

            } else Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("onCreate main.class: ", e.toString());
            googleAnalitics(context, "Ошибки", "main-onCreate", e.toString());
        }
    }

    /**
     * asynchronously retrieves new messages from the server to show as
     * notification
     */
    private class Update extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            // An empty return string tells onPostExecute that nothing was fetched.
            Activity activity = activityContainer.get();
            String text = "";
            if (activity == null)
                return text;

            /**
             * get version code of app to be compared to the server version
             */
            try {
                // The installed version code is compared in onPostExecute with each message's
                // "version" so messages tagged with the current version are skipped.
                versionCode = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            /** get locale of current user */
            locale = activity.getResources().getConfiguration().locale.toString();

            /**
             * create http get and fetch possible message from the url
             */
            HttpClient mHttpClient = new DefaultHttpClient();
            // Fetches the message file with a plain GET; any network or read error is printed and
            // the text gathered so far, possibly empty, is returned.
            HttpGet mHttpGet = new HttpGet(MESSAGEURL);
            HttpResponse mHttpResponse;

            try {
                mHttpResponse = mHttpClient.execute(mHttpGet);
                if (mHttpResponse != null) {
                    InputStream in = mHttpResponse.getEntity().getContent();
                    if (in != null) {
                        BufferedReader bReader = new BufferedReader(
                                new InputStreamReader(in));
                        String line;
                        // Lines are joined without separators, which is harmless for JSON because
                        // line breaks are only whitespace there.
                        while ((line = bReader.readLine()) != null) {

                            text += line;
                        }
                        bReader.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down in finally so the client is released on
                // success and failure alike.
                mHttpClient.getConnectionManager().shutdown();
            }

            return text;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                /** check if a messages was delivered */
                if (!TextUtils.equals("", result) ) {
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    /** get the notifications from json, return on failure */
                    JSONArray jsonArray = jsonObj.optJSONArray("notifications");
                    // A body that parses but has no "notifications" array shows nothing.
                    if (jsonArray == null)
                        return;

                    /** get the activity from the weak reference */
                    Activity activity = activityContainer.get();
                    if (activity == null)
                        return;

                    /** convert activity to application context */
                    context = activity.getApplicationContext();
                    if (context == null)
                        return;

                    /** fetch sharedpreference file for app */
                    SharedPreferences pref = PreferenceManager
                            .getDefaultSharedPreferences(context);

                    /**
                     * fetch earlier received notifications from sharedpreferences
                     * file
                     */
                    String msgtosee = pref.getString(MESSAGEURL, "");
                    /** loop through all json notifications */
                    for (int i = 0; i < jsonArray.length(); i++) {
                        /** proceed if received json is not empty */
                        JSONObject jsonOb = jsonArray.optJSONObject(i);
                        // A non-object entry stops the whole loop rather than being skipped.
                        if (jsonOb == null)
                            return;

                        /**
                         * skip if version equals the version of the app
                         */
                        int version = jsonOb.optInt("version");
                        // A missing "version" reads as 0, so such entries are skipped only when
                        // versionCode is also 0.
                        if (version == versionCode)
                            continue;

                        /**
                         * get notification id from json
                         */
                        int id = jsonOb.optInt("id");

                        /**
                         * show notification only if id is new and therefore not
                         * stored in sharedpreferences
                         */
                        if ((";" + msgtosee).contains(";" + id + ";"))
                            continue;
                        msgtosee += id + ";";
                        pref = PreferenceManager.getDefaultSharedPreferences(context);
                        // The id is recorded with commit before the notification is built, so a
                        // failure while building still marks it as seen and it is not retried.
                        pref.edit().putString(MESSAGEURL, msgtosee).commit();

                        /** prepare intent which is triggered if the
                         * notification is tapped
                         */
                        Intent intent;

                        // A non-empty "action" is opened as a URI in whatever app handles
                        // ACTION_VIEW; NEW_TASK is set because it may start outside this task.
                        if(!TextUtils.equals("", jsonOb.optString("action",""))) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonOb.optString("action","")));

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }else {
                            // Without an action, tapping reopens this same activity class.
                            intent = new Intent(activity, activity.getClass());
                        }


                        // The message id serves as the PendingIntent request code, so different
                        // messages keep distinct intents instead of replacing each other.
                        PendingIntent pIntent = PendingIntent.getActivity(context,
                                id, intent, 0);

                        /** build notification via class NotificationCompat.Builder */
                        buildNotification(jsonOb.optString("title", ""),
                                jsonOb.optString("text", ""), pIntent, id);

                        // The loop exits after the first notification it posts, so each launch
                        // shows at most one new message and later ones wait for the next run.
                        return;// only one message at a time

                    }
                }
            }catch (Exception ignored){
            }
        }
    }

    /**
     * builds notification and displays it in the statusbar
     *
     * @param title
     *            summary of the notification
     * @param msg
     *            message of the notification
     * @param contentIntent
     *            intent which is triggered if the notification is tapped
     * @param notificationID
     *            the id of the notification
     */
    private void buildNotification(String title, String msg,
                                   PendingIntent contentIntent, int notificationID) {
        // Uses the static context rather than an argument, so it relies on Update.onPostExecute
        // having set it; any exception is swallowed and no notification appears.
        try {
            /** abort if title and msg is empty */
            if (!TextUtils.equals("", title) || !TextUtils.equals("", msg)) {

                Notification notification = new NotificationCompat.Builder(main.context)
                        .setContentTitle(title).setContentText(msg)
                        .setSmallIcon(R.drawable.iconn)
                        .setContentIntent(contentIntent).build();

                // Adds the default sound and auto-cancel, so the notification disappears once it
                // is tapped.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager notificationManager = (NotificationManager) main.context.getSystemService(Context.NOTIFICATION_SERVICE);

                /** display notification via class NotificationManager */
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Posting with the message id means a repeated id replaces the earlier
                // notification instead of adding a second one.
                notificationManager.notify(notificationID, notification);
            }
        }catch (Exception ignored){}
    }


    class MyPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        /**
         * Built in a field initializer from the outer activity's resources; its order must match
         * getFragments, since getPageTitle indexes it by pager position.
         */
        String[] title = new String[] { getString(R.string.zarabotat), getString(R.string.nakrutit), getString(R.string.dopolnit),
                getString(R.string.added_urls), getString(R.string.history_urls), getString(R.string.help_layaut_title) };

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the same fragment instances created in onCreate, so the menu handler can
            // call refresh/restart on the fields directly.
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }
    }

    /**
     * add(index, element) with indices 0 to 5 in ascending order behaves like appending;
     * reordering these lines without reordering the constants would throw
     * IndexOutOfBoundsException, which is reported and leaves a partial list.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        try {
            fList.add(FRAGMENT_ONE, one);
            fList.add(FRAGMENT_TWO, two);
            fList.add(FRAGMENT_DOP, dop_f);
            fList.add(FRAGMENT_NEWS, news_f);
            fList.add(FRAGMENT_HISTORY, history_f);
            fList.add(FRAGMENT_HELP, help_f);
        } catch (Exception e){
            googleAnalitics(context, "Ошибки", "main-getFragments", e.toString());
        }
        return fList;
    }

    /**
     * Shows a short toast centred on screen with centred text; it relies on the static context,
     * and any failure is logged and reported instead of thrown.
     */
    public static void msg(String s){
        try {
            Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            if( v != null) v.setGravity(Gravity.CENTER);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e){
            Log.e("", e.toString());
            googleAnalitics(context, "Ошибки", "MyActivity-msg", e.toString());
        }
    }

    /**
     * Builds a new tracker on every call and stores it in allClass.googleAnalytics, then sends one
     * event; most callers pass an "Ошибки" category with the failing method's name as the action
     * and the exception text as the label.
     */
    public static void googleAnalitics (Context ctx, String category, String action, String label){
        try {
            allClass.googleAnalytics = GoogleAnalytics.getInstance(ctx).newTracker(allClass.PROPERTY_ID);
            allClass.googleAnalytics.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (Exception e){
            Log.e("main-googleAnalitics", e.toString());
        }
    }

    /**
     * Dismisses the dialog opened by processStart; if none was ever opened, dialoge is null and
     * the resulting exception is only reported.
     */
    public static void processStop(){
        try {
            if (dialoge.isShowing()) { dialoge.dismiss(); }
        } catch (Exception e){
            googleAnalitics(context, "Ошибки", "main-processStop", e.toString());
        }
    }

    /**
     * Only one progress dialog is tracked: a second call overwrites dialoge, and processStop then
     * closes just the latest one.
     */
    public static void processStart(Context ctx, String s1, String s2){
        try {
            dialoge = ProgressDialog.show(ctx, s1, s2, true);
            dialoge.setCancelable(true);
        } catch (Exception e){
            googleAnalitics(context, "Ошибки", "main-processStart", e.toString());
        }
    }

    /**
     * Returns false only when there is no active network or it is not both connected and
     * available; if the check itself throws, the error is reported and true is returned.
     */
    public boolean checkInternetConnection() {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected() || !activeNetwork.isAvailable())
                return false;
        } catch (Exception e){
            googleAnalitics(context, "Ошибки", "main-checkInternetConnection", e.toString());
        }
        return true;
    }

    /**
     * Updates the two header views from allClass, so it must run on the UI thread after onCreate
     * found those views; getBalansClass.onPostExecute calls it.
     */
    public static void viewBal(){
        try {
            MyBalansView.setText("Balance: " + allClass.balans + " Likes");
            if (allClass.vip){
                long now = System.currentTimeMillis()/1000;
                // vip_timer is compared with current epoch seconds; the remaining time picks one
                // unit.
                long secondsLeft = allClass.vip_timer - now;
                long minutesLeft;
                // Whole hours, truncated by integer division: 5400 seconds gives 1, 3000 seconds
                // gives 0.
                int num = Math.round(secondsLeft / 3600);
                if (num < 24) {
                    minutesLeft = Math.round(secondsLeft / 60);
                    // Under 24 hours, minutes are shown below 60 and hours otherwise: 3000 s gives
                    // 50 minutes, while 5400 s gives 90 minutes and so shows 1 hour.
                    if (minutesLeft < 60) {
                        MyVipView.setText("VIP: " + getOknMinutes((int) minutesLeft));
                    } else {
                        MyVipView.setText("VIP: " + getOknHours(num));
                    }
                } else {
                    // From 24 hours on, whole days are shown: 200000 s is 55 hours, which
                    // truncates to 2 days.
                    num = Math.round(num / 24);
                    MyVipView.setText("VIP: " + getOknDays(num));
                }
            } else MyVipView.setText(R.string.vip_no_activ);
        } catch (Exception e) {
            googleAnalitics(context, "Ошибки", "ThreeActivity-viewBal", e.toString());
        }
    }

    /**
     * Picks the Russian noun form by the number: 5 to 19 and a last digit of 0 or 5 to 9 take the
     * "минут" form, last digit 1 takes "минута", and 2 to 4 take "минуты", so 21 gives "21 минута"
     * and 3 gives "3 минуты". The teen test uses num itself, which is enough because viewBal
     * passes only values under 60.
     */
    static String getOknMinutes(int num) {
        String dat = String.valueOf(num);
        try {
            int lastDigit = Integer.parseInt(dat.substring(dat.length() - 1));
            if ((num < 20)&(num > 4)){
                dat = num + " минут";
            } else if (lastDigit == 0) {
                dat = num + " минут";
            } else if ((lastDigit > 4)&(lastDigit < 10)) {
                dat = num + " минут";
            } else if (lastDigit == 1) {
                dat = num + " минута";
            } else if ((lastDigit > 1)&(lastDigit < 5)) {
                dat = num + " минуты";
            }
        } catch (Exception e) {
            Log.e("getOkn", e.toString());
            googleAnalitics(context, "ОШИБКА", "MapsActivity-getOkn", e.toString());
        }
        return dat;
    }
    /**
     * Same rule as getOknMinutes with hour forms; viewBal calls it only for 1 to 23, so 1 and 21
     * give "час", 2 to 4 and 22 to 23 give "часа", and the rest give "часов".
     */
    static String getOknHours(int num) {
        String dat = String.valueOf(num);
        try {
            int lastDigit = Integer.parseInt(dat.substring(dat.length() - 1));
            if ((num < 20)&(num > 4)){
                dat = num + " часов";
            } else if (lastDigit == 0) {
                dat = num + " часов";
            } else if ((lastDigit > 4)&(lastDigit < 10)) {
                dat = num + " часов";
            } else if (lastDigit == 1) {
                dat = num + " час";
            } else if ((lastDigit > 1)&(lastDigit < 5)) {
                dat = num + " часа";
            }
        } catch (Exception e) {
            Log.e("getOkn", e.toString());
            googleAnalitics(context, "ОШИБКА", "MapsActivity-getOkn", e.toString());
        }
        return dat;
    }
    /**
     * Unlike the other two, the teen test uses num % 100 because day counts are unbounded: 112
     * gives "112 дней", while 101 gives "101 день" and 102 gives "102 дня".
     */
    static String getOknDays(int num) {
        String dat = String.valueOf(num);
        try {
            int lastDigit = Integer.parseInt(dat.substring(dat.length() - 1));
            if ((num % 100 < 20)&(num % 100 > 4)){
                dat = num + " дней";
            } else if (lastDigit == 0) {
                dat = num + " дней";
            } else if ((lastDigit > 4)&(lastDigit < 10)) {
                dat = num + " дней";
            } else if (lastDigit == 1) {
                dat = num + " день";
            } else if ((lastDigit > 1)&(lastDigit < 5)) {
                dat = num + " дня";
            }
        } catch (Exception e) {
            Log.e("getOkn", e.toString());
            googleAnalitics(context, "ОШИБКА", "MapsActivity-getOkn", e.toString());
        }
        return dat;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        try {
            switch (item.getItemId()) {
                case R.id.menuReset:
                    // Reset acts only on the tabs that have a refresh or restart hook; on any
                    // other tab the item does nothing.
                    switch (pager.getCurrentItem()) {
                        case main.FRAGMENT_ONE:
                            one.refresh();

                            break;
                        case main.FRAGMENT_NEWS:
                            news_f.restart();
                            break;
                        case main.FRAGMENT_HISTORY:
                            history_f.restart();
                            break;
                    }
                    break;
                case R.id.menuReauth:
                    one.restart();
                    break;
            }
        } catch (Exception e){
            googleAnalitics(context, "Ошибки", "main-onOptionsItemSelected", e.toString());
        }
        // The superclass result is returned even for handled items, so the menu still gets default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs from onStop; if chkEconom is not in the current view hierarchy, findViewById returns
     * null, the NullPointerException is logged and nothing is saved because apply is never
     * reached.
     */
    void saveSettings() {
        try {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("zapusk", allClass.zapusk);
            editor.putBoolean("econom", ((CheckBox) findViewById(R.id.chkEconom)).isChecked());
            editor.putLong("my_dat", allClass.my_data);
            editor.putInt("count_liked", allClass.count_liked);
            editor.putString("user_id", allClass.user_id);
            editor.putString("access_token", allClass.access_token);
            editor.apply();
        } catch (Exception e){
            Log.e("saveSettings", e.toString());
        }
    }

    void getSettings() {
        try {
            if (mSettings.contains("zapusk")) {
                allClass.zapusk = mSettings.getInt("zapusk", 0);
            }
            // "ocenka" is only read here and is not written by saveSettings.
            allClass.ocenka = mSettings.getBoolean("ocenka", false);
            allClass.econom = mSettings.getBoolean("econom", true);
            allClass.my_data = mSettings.getLong("my_dat", 0);
            allClass.count_liked = mSettings.getInt("count_liked", 0);
            // Stored values fill the user id and token only when the in-memory ones are empty, so
            // values set in this session win over the saved ones.
            if (allClass.user_id.equals("")) {
                allClass.user_id = mSettings.getString("user_id", "");
                if (allClass.user_id.equals("")){
                    if (!allClass.flag_auth_vk){
                        // When both the user id and the token are missing and flag_auth_vk is
                        // false, MyActivity is started twice, once by each check.
                        startActivity(new Intent(context, MyActivity.class));
                    }
                }
            }
            if (allClass.access_token.equals("")){
                allClass.access_token = mSettings.getString("access_token", "");
                if (allClass.access_token.equals("")){
                    if (!allClass.flag_auth_vk){
                        startActivity(new Intent(context, MyActivity.class));
                    }
                }
            }
            long tim = System.currentTimeMillis() / 1000;
            // my_data holds epoch seconds; the banner flag becomes true once the current time
            // reaches it, and a stored 0 makes it true at once.
            if (tim < allClass.my_data) {
                allClass.flag_BannerOpened = false;
            } else {
                allClass.flag_BannerOpened = true;
            }
        } catch (Exception e){
            Log.e("saveSettings", e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Saving on every stop persists state even when the process is later killed without
            // onDestroy.
            saveSettings();
        } catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads settings each time the screen returns, which can launch MyActivity again
            // while credentials are still empty.
            getSettings();
        } catch (Exception e){}
    }

    @Override
    public void onBackPressed() {
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.exit_title);
            alertDialog.setMessage(R.string.exit_question);
            // "Yes" sends the user to the home screen rather than finishing the activity, so the
            // task stays alive in the background.
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                }
            });

            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } catch (Exception e){
            Log.e("ОШИБКА", e.toString());
            googleAnalitics(context, "ОШИБКА", "main_onBackPressed", e.toString());
        }
    }

    /**
     * Static nested task that reads user_id and pass from allClass; it must be started from
     * elsewhere, and its result updates allClass and the header views.
     */
    public static class getBalansClass extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpClient client;
            HttpGet request;
            String res = "";
            try {
                // user_id and pass are concatenated into the query string without encoding.
                String my_url = allClass.urlSite + "?typ=getpass&id=" + allClass.user_id + "&pass=" + allClass.pass;
                client = new DefaultHttpClient();
                request = new HttpGet(my_url);
                HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    res = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                Log.e("Error : ", e.toString());
                googleAnalitics(context, "Ошибки", "main-getBalansClass", e.toString());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The body is treated as labelled fields in a fixed order: bonus_day, email,
                // balans, vip, breakpoint. Each value is cut from after its label to the start of
                // the next label's name, so "bonus_day:falseemail:1balans:250vip:falsebreakpoint"
                // yields bonus "false", email 1, balance 250 and no VIP.
                if ((!result.equals("false")) & (!result.contains("error")) & (!result.equals(""))) {
                    // A missing label makes indexOf return -1, so substring or parseInt throws,
                    // the catch reports it and no further fields are updated.
                    allClass.bonus_day = result.substring(result.indexOf("bonus_day:") + 10,result.indexOf("email"));
                    if (!allClass.bonus_day.equals("false")){
                        OneActivity.showBonusDay();
                    }
                    int p = Integer.parseInt(result.substring(result.indexOf("email:") + 6, result.indexOf("balans")));
                    allClass.flag_email = p;
                    allClass.balans = Integer.parseInt(result.substring(result.indexOf("balans:") + 7, result.indexOf("vip")));
                    String st = result.substring(result.indexOf("vip:") + 4, result.indexOf("breakpoint"));
                    if (st.equals("false")) {
                        allClass.vip = false;
                    } else {
                        allClass.vip = true;
                        // A numeric vip value is the VIP end time in epoch seconds, which viewBal
                        // later compares with the current time.
                        allClass.vip_timer = Integer.parseInt(st);
                    }
                    viewBal();
                } else {
                    // An empty body (the request failed), "false" or any text containing "error"
                    // is treated as not logged in.
                    Toast.makeText(context, R.string.authorize_msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
                googleAnalitics(context, "Ошибки", "main-onPostExecute", e.toString());
            }
        }
    }

    class GetRekl extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpClient client;
            HttpGet request;
            // Defaults to "error" so a failed request still reaches onPostExecute, where parsing
            // fails and the fallback branch runs.
            String res = "error";
            try {
                String my_url = allClass.urlSite + "?typ=getrekl";
                client = new DefaultHttpClient();
                request = new HttpGet(my_url);
                HttpResponse response = client.execute(request);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    res = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                Log.e("GetRekl 1", e.toString());
                googleAnalitics(context, "Ошибки", "OneActivity-GetRekl-1", e.toString());
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // costglav is the integer between "{glav:" and ":endglav}", so
                // "{glav:5:endglav}{Banner:true}" gives 5 with only flag_Banner true; the flags
                // are set only after this parse succeeds.
                allClass.costglav = Integer.parseInt(result.substring(result.indexOf("{glav:") + 6, result.indexOf(":endglav}")));
                if (result.contains("{FullBanner:true}"))
                    allClass.flag_FullBanner = true; else allClass.flag_FullBanner = false;
                if (result.contains("{VideoBanner:true}"))
                    allClass.flag_VideoBanner = true; else allClass.flag_VideoBanner = false;
                if (result.contains("{Banner:true}"))
                    allClass.flag_Banner = true; else allClass.flag_Banner = false;
                if (result.contains("{PiarLK:true}"))
                    allClass.flag_PiarLK = true; else allClass.flag_PiarLK = false;

            } catch (Exception e) {
                // On any parse failure banner_time becomes 120 and the four ad flags keep their
                // previous values.
                allClass.banner_time = 120;
                Log.e("GetRekl 2", e.toString());
                googleAnalitics(context, "Ошибки", "OneActivity-GetRekl-2", e.toString());
            }
        }
    }


}
