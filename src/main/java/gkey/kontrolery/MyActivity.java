/*
 * Runs the VK sign-in screen. On every resume it loads the VK OAuth authorize page in a WebView,
 * and when a finished page's URL carries an access_token it copies the token and user id into
 * allClass fields. With a token it picks a random pass and starts HTTP, which registers the user
 * on allClass.urlSite, warns if the server reports another version, then starts bannerid and opens
 * main; frnd separately collects the ids of friends who use the app. Static fields let the static
 * loadurle and restart drive the same views. On create, Update fetches a push JSON and posts at
 * most one unseen notification.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Activity {

    // Уведомления
    public static final String MESSAGEURL = allClass.urlSite + "push.json?raw=true";
    /**
     * Held weakly so that Update, which can outlive the activity, does not keep it alive; both
     * Update callbacks stop when the reference has been cleared.
     */
    private WeakReference<Activity> activityContainer;
    /**
     * Filled by Update from the package info and stays 0 if the lookup fails; notifications whose
     * version equals it are skipped.
     */
    private int versionCode;
    private String locale;
    /**
     * Application context set in onCreate and again in Update.onPostExecute; it is static so the
     * static helpers and the analytics calls can reach it.
     */
    static Context context;
    /**
     * Static so that loadurle and restart can load pages. It is assigned in refresh, so a call
     * made before the first resume throws inside the try and is only reported.
     */
    public static WebView mWebView;
    private static ProgressBar loadBar;
    /**
     * Comma-separated VK permissions that go into the scope parameter of the authorize URL.
     */
    static String scopes = "photos,video,wall,friends,groups,ads,offline";
    /**
     * Shared by HTTP and frnd: each background step resets it to "error" and then overwrites it
     * with the response body.
     */
    String result = "";

    /**
     * Hides the WebView and shows the progress bar while the page loads; onPageFinished in refresh
     * swaps them back.
     */
    public static void loadurle(String myurl) {
        try {
            mWebView.setVisibility(View.INVISIBLE);
            loadBar.setVisibility(View.VISIBLE);
            mWebView.loadUrl(myurl);
        } catch (Exception e) {
            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-loadurle",(e.toString()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView, because Android requires window features to be requested
        // before the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        try {
            // Set only here and cleared in onStop, so an activity that is stopped and then resumed
            // keeps it false.
            allClass.flag_auth_vk = true;
            context = getApplicationContext();

            activityContainer = new WeakReference<>(this);

            // проверка push-уведомлений для текущей версии приложения
            new Update().execute();
        } catch (Exception e) {
            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-onCreate",(e.toString()));
        }
    }

    /**
     * Clears every WebView cookie so VK cannot reuse the earlier session, then reloads the same
     * authorize URL that refresh builds, which brings up the sign-in form again.
     */
    public static void restart() {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            loadurle("https://oauth.vk.com/authorize?scope=" + scopes + "&redirect_uri=" + "https://oauth.vk.com/blank.html" + "&display=page" + "&response_type=" + "token" + "&client_id=" + allClass.client_id + "&v=" + "5.21" + "&revoke=0");
        } catch (Exception e) {
            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-restart",(e.toString()));
        }
    }

    /**
     * Runs on each onResume, so every return to the activity reloads the authorize page and
     * installs a new WebViewClient. Without a network it shows a toast and finishes the activity.
     */
    void refresh() {
        try {
            mWebView = (WebView) findViewById(R.id.webView);
            loadBar = (ProgressBar) findViewById(R.id.progressBar);
            mWebView.setVisibility(View.VISIBLE);
            loadBar.setVisibility(View.INVISIBLE);


            if (checkInternetConnection()) {
                // response_type=token makes VK redirect to blank.html with the token in the URL
                // itself, and onPageFinished reads it from there.
                loadurle("https://oauth.vk.com/authorize?scope=" + scopes + "&redirect_uri=" + "https://oauth.vk.com/blank.html" + "&display=page" + "&response_type=" + "token" + "&client_id=" + allClass.client_id + "&v=" + "5.21" + "&revoke=0");

                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            mWebView.setVisibility(View.VISIBLE);
                            loadBar.setVisibility(View.INVISIBLE);
                            // The final URL after redirects is stored in allClass.urle and is the
                            // only input to the token check below.
                            allClass.urle = mWebView.getUrl();
                            if (allClass.urle.contains("access_token=")) {
                                mWebView.setVisibility(View.INVISIBLE);
                                loadBar.setVisibility(View.VISIBLE);

                                // The token is the text between "access_token=" (13 characters)
                                // and the first '&'; user_id is everything after "user_id=" (8
                                // characters) up to the end. For
                                // ...blank.html#access_token=abc&expires_in=0&user_id=42 this
                                // gives "abc" and "42".
                                allClass.access_token = allClass.urle.substring(allClass.urle.indexOf("access_token=") + 13, allClass.urle.indexOf("&"));
                                allClass.user_id = allClass.urle.substring(allClass.urle.indexOf("user_id=") + 8);

                                if (allClass.access_token.length() > 0) {
                                    try {
                                        SecureRandom generator = new SecureRandom();
                                        // pass is a random number from 0 to 99998, which HTTP and
                                        // bannerid send along with user_id.
                                        int r = generator.nextInt(99999);
                                        allClass.pass = String.valueOf(r);
                                        // Registration runs in the background, and control falls
                                        // through to frnd below without waiting for it.
                                        new HTTP().execute();
                                    } catch (Exception e) {
                                        msg("\u041e\u0448\u0438\u0431\u043A\u0430 \u0430\u0432\u0442\u043E\u0440\u0438\u0437\u0430\u0446\u0438\u0438.");
                                        main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-setWebViewClient-1_1",(e.toString()));
                                        restart();
                                    }
                                } else {
                                    msg(getString(R.string.error_authorize));
                                    restart();
                                    return;
                                }
                            } else {
                                // A page without a token just returns and waits for the next load.
                                // Only a URL that contains the denial text brings up a toast and a
                                // new sign-in.
                                if (allClass.urle.contains("User denied your request")) {
                                    msg(getString(R.string.get_permissions_app));
                                    restart();
                                }
                                return;
                            }
                        } catch (Exception e) {
                            Log.e("refresh", e.toString());
                            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-setWebViewClient-1_2",(e.toString()));
                            return;
                        }

                        try {
                            // Reached only after a token was found, whether HTTP started or
                            // restart ran, because every other branch returns first.
                            new frnd().execute();
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else {
                msg(getString(R.string.no_internet));
                finish();
            }
        } catch (Exception e) {
            Log.e("REFRESH", e.toString());
            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-setWebViewClient-1_3",(e.toString()));
        }
    }

    /**
     * Registers user_id and pass with the server at allClass.urlSite and, on success, opens main.
     */
    class HTTP extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            result = "error";
            try {
                // The request URL is also kept in allClass.url.
                allClass.url = allClass.urlSite + "?typ=reguser&id=" + allClass.user_id + "&pass=" + allClass.pass;
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(allClass.url);
                HttpResponse response = httpclient.execute(request);

                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-HTTP-1_3",(e.toString()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Success means the body is not exactly "false" and contains no "error". A network
            // failure leaves result as "error", so it counts as a failure.
            Boolean val = (!result.equals("false")) & (!result.contains("error"));
            if (val) {
                try {
                    PackageInfo pInfo;
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    // Everything after "versia:" is taken as the server version and compared with
                    // versionName. If the marker is absent, indexOf gives -1, so the substring
                    // starts at index 6 of the body.
                    String versia = result.substring(result.indexOf("versia:") + 7);
                    if (!versia.equals(pInfo.versionName)) {
                        msg(getString(R.string.new_version) + " " + versia + " \n" + getString(R.string.please_update));
                    }
                } catch (Exception e) {
                    Log.e("class HTTP ", e.toString());
                }
                try {
                    new bannerid().execute();
                    // start runs right after bannerid is launched, so main can open before
                    // allClass.bannerid has been set.
                    start();
                } catch (Exception e) {
                    Log.e("class HTTP ", e.toString());
                    // If launching fails, the whole registration request is sent again.
                    new HTTP().execute();
                }
            } else {
                msg(getString(R.string.error_authorize));
            }
        }
    }

    /**
     * Asks the VK API for the ids of the user's friends who use this app and stores them in
     * allClass.frnd_ids.
     */
    class frnd extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            result = "error";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet("https://api.vk.com/method/friends.getAppUsers?v=5.40&access_token=" + allClass.access_token);
                HttpResponse response = httpclient.execute(request);

                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-frnd",(e.toString()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Boolean val = (!result.equals("false")) & (!result.contains("error"));
            if (val) {
                try {
                    // Reset first so that a repeated call does not append to the old ids.
                    allClass.frnd_ids = "";

                    // creating new JSONObject
                    JSONObject jObj = new JSONObject(result);
                    JSONArray resp = jObj.getJSONArray("response");

                    // Joins the array with commas and no trailing comma, so [5,9,12] becomes
                    // "5,9,12". A parse error leaves whatever was built so far.
                    for (int i = 0; i < resp.length(); i++) {
                        allClass.frnd_ids += resp.get(i);
                        if (i < resp.length() - 1) allClass.frnd_ids += ",";
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Opens main on top of this activity without finishing it.
     */
    public void start() {
        try {
            Intent i = new Intent(this, main.class);
            startActivity(i);
        } catch (Exception e) {
            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-start",(e.toString()));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyActivity.this);

            alertDialog.setTitle(R.string.exit_title);
            alertDialog.setMessage(R.string.exit_question);

            // Yes sends the user to the home screen instead of finishing, so this activity stays
            // in its task.
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            Log.e("", e.toString());
            main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-onBackPressed",(e.toString()));
        }
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then returns
     * null.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        return i != null && i.isConnected() && i.isAvailable();
    }

    /**
     * Posts through runOnUiThread so that background callers can use it, and shows a short toast
     * centred on the screen.
     */
    public void msg(final String s) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT);
                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                    // The message view is looked up by android.R.id.message; if it is not found,
                    // only the toast's position is centred.
                    if (v != null) v.setGravity(Gravity.CENTER);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    Log.e("", e.toString());
                    main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-msg",(e.toString()));
                }
            }
        });
    }

    /**
     * Fetches MESSAGEURL and shows at most one notification that is neither aimed at the installed
     * versionCode nor shown before.
     */
    private class Update extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            Activity activity = activityContainer.get();
            // If the activity is gone it returns an empty string, which onPostExecute treats as
            // nothing to do.
            if (activity == null) return "";

            try {
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            locale = activity.getResources().getConfiguration().locale.toString();

            String urle = "";

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(MESSAGEURL);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                InputStream inputStream = httpResponse.getEntity().getContent();


                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String bufferedStrChunk;
                while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                    // Lines are joined without newlines, which the JSON parse does not need.
                    urle += bufferedStrChunk;
                }
                bufferedReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the connection manager releases the connection whether or not the
                // read succeeded.
                httpClient.getConnectionManager().shutdown();
            }

            return urle;
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.equals("", result))
                return;

            JSONObject json;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            JSONArray notificationCollection = json.optJSONArray("notifications");
            if (notificationCollection == null)
                return;

            Activity activity = activityContainer.get();
            if (activity == null)
                return;

            context = activity.getApplicationContext();
            if (context == null) return;

            // MESSAGEURL also serves as the preference key; the stored value is the shown ids,
            // each followed by ';'.
            String showedMessages = PreferenceManager.getDefaultSharedPreferences(context).getString(MESSAGEURL, "");

            JSONObject jsonNotification;
            for (int i = 0; i < notificationCollection.length(); i++) {
                jsonNotification = notificationCollection.optJSONObject(i);
                // A null entry stops the whole scan, not just that one item.
                if (jsonNotification == null)
                    return;

                int version = jsonNotification.optInt("version");
                if (version == versionCode)
                    continue;

                int id = jsonNotification.optInt("id");
                // The leading ';' lets the first id match too. With stored "3;7;", id 7 gives
                // ";7;" inside ";3;7;" and is skipped, while id 17 needs ";17;" and is not.
                if ((";" + showedMessages).contains(";" + id + ";"))
                    continue;

                // The id is recorded as shown before the notification is built, so an entry with
                // empty title and text is marked even though buildNotification shows nothing.
                showedMessages += id + ";";
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MESSAGEURL, showedMessages).commit();

                Intent intent;
                // A non-empty action is opened as a URI view; otherwise the notification reopens
                // this activity's class.
                if (!TextUtils.equals("", jsonNotification.optString("action", ""))) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonNotification.optString("action", "")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent = new Intent(activity, activity.getClass());
                }
                // The id is used as the request code, so each notification keeps its own
                // PendingIntent.
                PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, 0);
                buildNotification(jsonNotification.optString("title", ""), jsonNotification.optString("text", ""), pIntent, id);

                // Stops after the first posted notification; the rest wait for later launches.
                break;
            }
        }
    }

    /**
     * Does nothing when title and text are both empty. notify with the same id replaces an earlier
     * notification that has that id.
     */
    private void buildNotification(String title, String text, PendingIntent pIntent, int id) {
        try {
            if (!TextUtils.equals("", title) || !TextUtils.equals("", text)) {
                Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(pIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentText(text).build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(id, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads sign-in every time the activity comes back to the foreground.
        refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        allClass.flag_auth_vk = false;
    }

    /**
     * Fetches a banner id for user_id and pass and puts it into allClass.bannerid.
     */
    class bannerid extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(allClass.urlSite + "?typ=bonusid&id=" + allClass.user_id + "&pass=" + allClass.pass);

                HttpResponse response = httpclient.execute(request);
                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    str = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                Log.e("\u041e\u0428\u0418\u0411\u041A\u0410: ", e.toString());
                main.googleAnalitics(context, "\u041e\u0448\u0438\u0431\u043A\u0438", "MyActivity-bannerid-1",(e.toString()));
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any body without "error" is stored as it is. A failed request returns "" and so
            // stores an empty id, while an error reply stores "0".
            if (!result.contains("error")) {
                allClass.bannerid = result;
            } else {
                allClass.bannerid = "0";
            }
        }
    }
}
