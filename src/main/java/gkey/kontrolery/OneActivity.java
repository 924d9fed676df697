/*
 * Shows one VK like-task at a time from the app's server and lets the user like it through the VK
 * API to earn balance. refresh empties eight parallel static lists and starts GetZadaniya, which
 * parses the server text back into them and calls getItem to show the entry at index. setLike
 * sends likes.add through LongOperation: on VK success the like is reported to the server, and a
 * "true" reply credits the task's cost and advances to the next entry, while VK error codes lead
 * to a toast, a captcha dialog or a skip. banner can hide the task area behind an ad, based on a
 * stored time, a like counter and vip status. Settings live in SharedPreferences, and onResume
 * counts a launch and calls refresh.
 */
package gkey.kontrolery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OneActivity extends Fragment {

    /**
     * Number of friends reported by frnd_post's server reply; the bonus paid is cntfrd times bal.
     */
    int cntfrd = 0;
    /**
     * Likes paid per invited friend. The invite dialog shows 50 until frnd_post replaces it with
     * the server's <bal> value.
     */
    int bal = 50;
    /**
     * Captcha image address cut from a VK error reply by LongOperation and loaded by
     * captchaDialog.
     */
    String captcha_img = "";
    View view;
    /**
     * Static so that showBonusDay and the background tasks can reach the hosting activity. It is
     * set in onCreateView, and every dialog, toast and runOnUiThread call goes through it.
     */
    public static Context context;
    /**
     * The eight lists below run in parallel: position i of each describes the same task. Values
     * stay the strings parsed from the server reply, and delitem removes one position from all of
     * them at once so they stay aligned.
     */
    public static ArrayList cost = new ArrayList();
    public static ArrayList item_id = new ArrayList();
    public static ArrayList img = new ArrayList();
    public static ArrayList txt = new ArrayList();
    public static ArrayList typ = new ArrayList();
    public static ArrayList kto = new ArrayList();
    public static ArrayList likeall = new ArrayList();
    public static ArrayList owner_id = new ArrayList();
    /**
     * When true, LongOperation shows no toast for the "false 2" and "false 3" server replies and
     * only skips the task.
     */
    public static Boolean hidelike = false;
    /**
     * Position of the task on screen. Code in this file only ever sets it to 0, so the shown task
     * is the head of the lists.
     */
    public static int index = 0;
    /**
     * Raw server text listing tasks already done. getItem skips any task whose user_item_owner_kto
     * key occurs in it.
     */
    String closedTasks = "";
    ImageView myImage;
    /**
     * VK error number kept as text, cut out of the reply by LongOperation and read by
     * get_error_code.
     */
    String error_code;
    TextView textRobot;
    EditText textBox;
    ImageView imageBox;
    private AdView adView;
    public static TextView TitleClickAd, TitleLoadAd, TitleOrBuyVip;
    LinearLayout layout, layout2;
    /**
     * Opened in onCreateView. saveSettings and getSettings both go through it, so neither works
     * before the view is created.
     */
    public static SharedPreferences mSettings;
    public static String APP_PREFERENCES = "config_lkeobmen";
    Button buttonVip;

    ImageButton btnAddLike, btnNextLike, btnReload;
    /**
     * Set true in every onStart. onAdOpened resets the ad cycle only while this is true and clears
     * it in doing so, so the cycle resets at most once per start.
     */
    Boolean adOpened = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater _inflater, ViewGroup container,
                             Bundle mSavedInstanceState) {
        try {
            view = _inflater.inflate(R.layout.one, container, false);
            // Must be set before the preferences are opened below and before any listener, dialog
            // or task uses the static context.
            context = getActivity();


            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

            myImage = (ImageView) view.findViewById(R.id.imageViewFull);
            // The image's context menu comes from onCreateContextMenu, and a plain tap opens it
            // through the listener below, so tapping the task image is how the menu actions are
            // reached.
            registerForContextMenu(myImage);

            myImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        ((Activity) context).openContextMenu(v);
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }

                }
            });


            btnAddLike = (ImageButton) view.findViewById(R.id.btnAddLike);
            btnNextLike = (ImageButton) view.findViewById(R.id.btnNextLike);
            btnReload = (ImageButton) view.findViewById(R.id.btnReload);


            final CheckBox chkeconom = (CheckBox) view.findViewById(R.id.chkEconom);
            chkeconom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // getItem reads the checkbox itself, and saveSettings stores it, so a checked
                    // box shows a placeholder instead of downloading task images.
                    allClass.econom = chkeconom.isChecked();

                }
            });

            btnAddLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no tasks loaded, the like and next buttons both fall back to refresh
                    // instead of acting on an empty list.
                    if (cost.size() > 0) {
                        OneActivity.index = 0;
                        setLike();
                    } else {
                        refresh();
                    }

                }
            });

            btnNextLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cost.size() > 0) {
                        OneActivity.index = 0;
                        nextLike();
                    } else {
                        refresh();
                    }


                }
            });

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });

            // Starts from the in-memory value; getSettings later reloads it from preferences
            // during refresh.
            chkeconom.setChecked(allClass.econom);


            // The vip button and the three titles are built here but attached only by banner, once
            // its gating ad has loaded.
            buttonVip = new Button(context);
            buttonVip.setText(R.string.buy_vip_btn);
            buttonVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri u = Uri.parse(allClass.urlSite + "likeobmen/payvip.php?payvip=" + allClass.user_id);
                    startActivity(new Intent(Intent.ACTION_VIEW, u));
                }
            });

            TitleClickAd = new TextView(context);
            TitleClickAd.setGravity(Gravity.CENTER);
            TitleClickAd.setTextColor(Color.parseColor("#000000"));
            TitleClickAd.setTextSize(16);

            TitleLoadAd = new TextView(context);
            TitleLoadAd.setGravity(Gravity.CENTER);
            TitleLoadAd.setBackgroundColor(Color.parseColor("#ff0d99dd"));
            TitleLoadAd.setTextColor(Color.parseColor("#FFFFFF"));
            TitleLoadAd.setTextSize(16);
            TitleLoadAd.setPadding(0, 10, 0, 10);
            TitleLoadAd.setText(R.string.load_reklama);

            TitleOrBuyVip = new TextView(context);
            TitleOrBuyVip.setGravity(Gravity.CENTER);
            TitleOrBuyVip.setTextColor(Color.parseColor("#000000"));
            TitleOrBuyVip.setTextSize(16);
            TitleOrBuyVip.setPadding(0, 10, 0, 10);
            TitleOrBuyVip.setText(R.string.or_buy_vip);


            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            // layout holds the gating ad built by banner; layout2 holds the plain banner from
            // banner2. Both use the same adView.
            layout = (LinearLayout) view.findViewById(R.id.BannerLayout2);
            layout2 = (LinearLayout) view.findViewById(R.id.BannerLayout3);

            // The plain banner starts as soon as the view exists, independent of the gating rules
            // in banner.
            banner2();


        } catch (Exception e) {
            // Errors are logged and reported, and the possibly half-built view is still returned.
            Log.e("ОШИБКА", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity - OnCreateView", e.toString());
        }
        return view;

    }


    /**
     * Loads the plain banner into layout2 and attaches it on load unless the user is vip. A failed
     * load calls banner2 again, which clears layout2 and issues a fresh request, so retries
     * continue until a load succeeds.
     */
    void banner2() {

        try {
            // Cleared first so a retry never leaves an older copy of adView attached.
            layout2.removeAllViews();


            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


            adView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    banner2();
                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                    try {
                        // Vip users still trigger the request, but the loaded ad is never shown to
                        // them.
                        if (!allClass.vip) {
                            layout2.addView(adView);
                            main.googleAnalitics(context, "Реклама", "OneActivity", "Загружена");
                        }
                    } catch (Exception e) {

                    }
                }
            });


        } catch (Exception e) {
            Log.e("Ошибка ", e.toString());
        }
    }

    /**
     * Decides whether the task area is hidden behind an ad. When the stored time has passed,
     * flag_Banner is set, at least 10 actions are counted and the user is not vip, it loads adView
     * into layout together with titles and a vip button, and hides the task views. Otherwise it
     * makes the task views visible again.
     */
    void banner() {

        try {
            // Clearing layout on every call removes any earlier gating ad before the rules are
            // checked again.
            layout.removeAllViews();

        } catch (Exception e) {
            Log.e("Ошибка ", e.toString());
        }

        // Seconds since the epoch, the same unit as my_data, which onAdOpened sets to now plus
        // 7200.
        long tim = System.currentTimeMillis() / 1000L;

        // Example: after an ad opened at 1000 s, my_data is 8200, so until 8200 s this check fails
        // and the content stays visible no matter how many likes are counted.
        if (tim > allClass.my_data && allClass.flag_Banner && allClass.count_liked >= 10 && !allClass.vip) {


            try {
                // adView may still sit in layout2 from banner2. A view that already has a parent
                // cannot be added to another layout, so it is detached first.
                layout2.removeAllViews();

            } catch (Exception e) {
                Log.e("Ошибка ", e.toString());
            }


            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            try {


                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load calls banner again, which re-checks the rules before
                        // retrying.
                        banner();
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {


                        // Acts only on the first open since the last onStart, because the flag is
                        // cleared just below.
                        if (adOpened) {

                            try {

                                adOpened = false;
                                adView.destroy();
                                // The old view was destroyed, so a new one with the same size and
                                // unit is built for later requests.
                                adView = new AdView(context);
                                adView.setAdSize(AdSize.SMART_BANNER);
                                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                                allClass.flag_BannerOpened = false;
                                // Pushes the next gate two hours (7200 s) ahead and restarts the
                                // action count, so both conditions must build up again.
                                allClass.my_data = System.currentTimeMillis() / 1000L + 7200;
                                allClass.count_liked = 0;
                                saveSettings();
                                // With my_data now in the future, this call takes the else branch
                                // and shows the task views again.
                                banner();

                            } catch (Exception e) {
                                Log.e("", e.toString());
                            }

                        }

                    }

                    @Override
                    public void onAdLoaded() {
                        try {
                            // Hides the task list and cost so that only the ad, its titles and the
                            // vip button are visible until the ad is opened.
                            ScrollView scrollView = (ScrollView) view.findViewById(R.id.MyScrollView);
                            scrollView.setVisibility(View.INVISIBLE);
                            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCost);
                            linearLayout.setVisibility(View.INVISIBLE);

                            TitleClickAd.setPadding(0, 20, 0, 0);
                            TitleClickAd.setText(R.string.click_ad);
                            layout.addView(TitleClickAd);
                            layout.addView(adView);
                            TitleOrBuyVip.setPadding(0, 20, 0, 0);
                            layout.addView(TitleOrBuyVip);
                            layout.addView(buttonVip);

                            main.googleAnalitics(context, "Реклама", "OneActivity", "Загружена");
                        } catch (Exception e) {

                        }
                    }
                });

            } catch (Exception e) {
                Log.e("", e.toString());
                main.googleAnalitics(context, "Ошибки", "OneActivity - banner", e.toString());
            }

        } else {
            // Gate not active: show the task views, undoing any earlier hiding.
            try {
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.MyScrollView);
                scrollView.setVisibility(View.VISIBLE);
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCost);
                linearLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e("ERROR", e.toString());
            }


        }

    }


    /**
     * Writes the launch counter, the economy checkbox, the ad deadline and the action count. The
     * keys must match the ones getSettings reads, for example "my_dat" for my_data.
     */
    void saveSettings() {
        try {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt("zapusk", allClass.zapusk);
            // Reads the checkbox directly, so this throws if the view is gone; the catch below
            // only logs it.
            editor.putBoolean("econom", ((CheckBox) view.findViewById(R.id.chkEconom)).isChecked());
            editor.putLong("my_dat", allClass.my_data);
            editor.putInt("count_liked", allClass.count_liked);

            // apply writes in the background; callers continue at once.
            editor.apply();
        } catch (Exception e) {
            Log.e("saveSettings", e.toString());
        }
    }

    /**
     * Loads saved values into allClass and derives flag_BannerOpened from the stored deadline.
     * Called on every refresh, so values changed in memory but not saved are overwritten here.
     */
    void getSettings() {
        try {

            // zapusk is only replaced when it has been saved before, so on a first run the
            // in-memory count is kept.
            if (mSettings.contains("zapusk")) {
                allClass.zapusk = mSettings.getInt("zapusk", 0);
            }

            allClass.ocenka = mSettings.getBoolean("ocenka", false);
            // Economy mode defaults to on when nothing is stored.
            allClass.econom = mSettings.getBoolean("econom", true);
            allClass.my_data = mSettings.getLong("my_dat", 0);
            allClass.count_liked = mSettings.getInt("count_liked", 0);

            long tim = System.currentTimeMillis() / 1000L;
            // Example: my_data 8200 and now 5000 gives false; from 8200 on it is true. A stored 0
            // makes it true at once.
            if (tim < allClass.my_data) {
                allClass.flag_BannerOpened = false;
            } else {
                allClass.flag_BannerOpened = true;
            }

        } catch (Exception e) {
            Log.e("saveSettings", e.toString());
        }
    }

    /**
     * Turns any value into text and URL-encodes it as UTF-8. A null becomes the text "null"
     * through String.valueOf.
     */
    private static String enc(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or an
     * empty string if hashing fails.
     */
    public final static String md5(final String s) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a negative byte to 0..255, so -1 becomes "ff". Short
                // results are padded below, so 10 gives "a" and then "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();

            main.googleAnalitics(context,"Ошибки","bonus_banner-md5", e.toString());

        }
        return result;
    }

    /**
     * Reloads everything: spinner on, lists emptied, then balance, tasks, friend bonus and
     * settings fetched again and the ad gate re-checked. The network tasks finish later, so the
     * lists stay empty until GetZadaniya.onPostExecute fills them.
     */
    void refresh() {

        try {
            visibl(true);
            // Emptied before the fetch starts so the parser appends to empty lists and positions
            // start at 0.
            item_id.clear();
            typ.clear();
            likeall.clear();
            kto.clear();
            img.clear();
            txt.clear();
            owner_id.clear();
            cost.clear();
            // Runs in parallel with GetZadaniya and frnd_post; nothing here waits for them.
            new main.getBalansClass().execute();
            String urle = allClass.urlSite+"?typ=zadaniya";
            new GetZadaniya().execute(urle);
            info_friends_bonus();
            new frnd_post().execute();

            // Settings are reloaded before banner so the gate uses the stored deadline and count.
            getSettings();
            banner();


        } catch (Exception e) {
            Log.e("Ошибка 5: ", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-refresh", e.toString());
        }
    }

    /**
     * Offers free likes for inviting friends on the first launch and on every tenth (10, 20, ...).
     * Also called by frnd_post after a reply carrying <bal>.
     */
    void info_friends_bonus() {
        try {

            // Example: zapusk 10 shows the dialog; after "later" it becomes 11 and the next offer
            // waits for 20.
            if (allClass.zapusk == 1 || allClass.zapusk % 10 == 0) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(R.string.free_likes);


                // bal is 50 unless an earlier frnd_post reply has already replaced it.
                alertDialog.setMessage(getString(R.string.wont) + " " + bal + " " + getString(R.string.free_likes2) + " " + bal + " " + getString(R.string.free_likes3));
                // Accepting posts an invite message to the user's VK wall with wall.post;
                // AddVkWall shows the outcome.
                alertDialog.setPositiveButton(R.string.priglos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String mess = getString(R.string.msg_vk_add) + " " + allClass.urlSiteSmall + getString(R.string.msg_vk_add2);
                            String url_api_vk_wall = "https://api.vk.com/method/wall.post?owner_id=" + allClass.user_id + "&message=" + URLEncoder.encode(mess, "UTF-8") + "&attachments=" + allClass.url_wall_vk + "&services=twitter,facebook&access_token=" + allClass.access_token + "&v=5.21";
                            new AddVkWall().execute(url_api_vk_wall);

                        } catch (Exception e) {
                            Log.e("", e.toString());
                        }

                    }
                });

                alertDialog.setNegativeButton(R.string.no_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves the counter off the current multiple of ten so the same launch
                        // does not offer again.
                        allClass.zapusk++;
                        dialog.cancel();
                    }
                });


                alertDialog.show();

            }
        } catch (Exception e) {
            Log.e("ERROR: ", e.toString());
        }

    }

    /**
     * Returns the text after the first occurrence of marker, skipping offset characters from its
     * start. Example: with marker "cost" and offset 7 the cut falls just after the opening quote
     * of the value. If marker is missing, indexOf gives -1 and the cut starts at offset-1.
     */
    public String filtr(String result, String marker, int offset) {
        return result.substring(result.indexOf(marker) + offset);
    }

    /**
     * true disables like and next and swaps the content for the progress bar; false does the
     * reverse. Other buttons stay enabled.
     */
    void visibl(Boolean loading) {
        ProgressBar MyProgressBar = (ProgressBar) view.findViewById(R.id.MyProgressBar);
        LinearLayout MyContentView = (LinearLayout) view.findViewById(R.id.MyContentView);


        btnAddLike.setEnabled(!loading);
        btnNextLike.setEnabled(!loading);

        if (!loading) {
            MyProgressBar.setVisibility(View.INVISIBLE);
            MyContentView.setVisibility(View.VISIBLE);
        } else {
            MyProgressBar.setVisibility(View.VISIBLE);
            MyContentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the task at index: image (or the economy placeholder), text and cost. Tasks already
     * listed in closedTasks are skipped. If the lists are empty, get throws, and the catch still
     * turns the spinner off.
     */
    void getItem() {
        try {

            // Example key: user 7, item 12, owner -3, kto 9 gives "7_12_-3_9", matched as a
            // substring of the server's closedTasks text.
            String s = allClass.user_id + "_" + item_id.get(index) + "_" + owner_id.get(index) + "_" + kto.get(index);
                 // The check repeats for each new head, so a run of closed tasks is skipped one
                 // after another.
                 if (!closedTasks.contains(s)) {

                     if (!((CheckBox) view.findViewById(R.id.chkEconom)).isChecked()) {

                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.uplphoto)
                                .showImageOnFail(R.drawable.nophoto)
                                .resetViewBeforeLoading(true)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();

                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                        imageLoader.displayImage(img.get(index).toString(), myImage, options, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                            }
                        });


                    } else {
                        // Economy mode shows a fixed drawable and loads nothing over the network.
                        myImage.setImageDrawable(getResources().getDrawable(R.drawable.econom));
                    }

                    ((TextView) view.findViewById(R.id.textViewFull)).setText(txt.get(index).toString());


                    ((TextView) view.findViewById(R.id.costViewLike)).setText(cost.get(index).toString() + "  Like");
                } else {

                    // nextLike drops the closed head and already calls getItem itself; the call
                    // below shows the new head as well.
                    if (cost.size() > 0) {
                        nextLike();
                    }


                    getItem();
                }


            // Reached on both the shown and skipped paths, so the spinner always ends hidden.
            visibl(false);


        } catch (Exception e) {
            Log.e("", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-getItem", e.toString());
            visibl(false);

        }

    }


    /**
     * Fragments in a pager all receive context-menu callbacks. Returning false when not visible
     * lets the visible fragment handle the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!getUserVisibleHint()) return false;
        switch (item.getItemId()) {
            case R.id.itemLike:
                setLike();
                break;
            case R.id.itemRefresh:
                refresh();
                break;
            case R.id.itemOpen:
                openLike();
                break;
            case R.id.itemNext:
                nextLike();
                break;
            case R.id.itemBuyLike:
                buylike();
                break;
            case R.id.itemBuyVip:
                buyvip();
                break;
            case R.id.itemReauth:
                restart();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;


    }

    /**
     * Opens the server's like-purchase page in a browser, passing the user id.
     */
    void buylike() {

        Uri u = Uri.parse(allClass.urlSite + "likeobmen/?id=" + allClass.user_id);
        startActivity(new Intent(Intent.ACTION_VIEW, u));
    }

    /**
     * Same page as the vip button in onCreateView, reached from the context menu.
     */
    void buyvip() {
        Uri u = Uri.parse(allClass.urlSite + "likeobmen/payvip.php?payvip=" + allClass.user_id);
        startActivity(new Intent(Intent.ACTION_VIEW, u));

    }

    /**
     * Likes the task at index through VK likes.add; LongOperation does the request and credits the
     * result. If building the request fails, for example on empty lists, the task is skipped
     * instead.
     */
    public void setLike() {
        try {

            visibl(true);
            clearView();
            // Values from the lists are URL-encoded through enc; the token is appended as stored.
            String url = "https://api.vk.com/method/likes.add?type=" + enc(typ.get(index)) + "&owner_id=" + enc(owner_id.get(index)) + "&item_id=" + enc(item_id.get(index)) + "&access_token=" + allClass.access_token + "&v=5.21";
            new LongOperation().execute(url);

            // Saves before the request finishes, so this stores only the values already in memory.
            saveSettings();

        } catch (Exception e) {
            nextLike();
            Log.e("", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-setLike", e.toString());
        }
    }

    /**
     * Removes one position from all eight lists. Every list must be trimmed, or later positions
     * would pair one task's fields with another's.
     */
    public void delitem(int index) {
        item_id.remove(index);
        img.remove(index);
        txt.remove(index);
        typ.remove(index);
        kto.remove(index);
        likeall.remove(index);
        owner_id.remove(index);
        cost.remove(index);


    }

    /**
     * Resets image, text and cost so the old task is not shown while the next one loads.
     */
    void clearView() {
        try {
            ((ImageView) view.findViewById(R.id.imageViewFull)).setImageResource(R.drawable.nophoto);
            ((TextView) view.findViewById(R.id.textViewFull)).setText("");
            ((TextView) view.findViewById(R.id.costViewLike)).setText("0");
        } catch (Exception e) {
            Log.e("clearView", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-clearView", e.toString());
        }
    }

    /**
     * Skips the current task. It drops the head, shows the new head, counts the action toward the
     * ad gate, saves and re-checks banner. Skips count like likes, so ten skips can also trigger
     * the gate.
     */
    public void nextLike() {
        visibl(true);
        clearView();

        // On empty lists nothing is removed, and getItem fails into its catch, which hides the
        // spinner.
        if (cost.size() > 0) delitem(index);
        getItem();

        allClass.count_liked++;

        saveSettings();
        // Checked after every skip, since count_liked has just grown.
        banner();

    }

    /**
     * Opens the current task in the mobile VK site, then resets index to the head.
     */
    public void openLike() {

        try {

            String type = typ.get(index).toString();
            // Post tasks open as wall entries; other types keep their own name as the path prefix.
            if (type.contains("post")) {
                type = "wall";
            }

            Uri uri = Uri.parse("https://m.vk.com/" + type + owner_id.get(index) + "_" + item_id.get(index));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            index = 0;
        } catch (Exception e) {
            Log.e("openLike", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-openLike", e.toString());
        }

    }

    /**
     * Maps a VK error number to a localized toast; numbers not listed show nothing. Runs on
     * LongOperation's background thread, which is why it uses msg.
     */
    void get_error_code() {

        // A non-numeric error_code throws NumberFormatException here; it is caught by
        // LongOperation's outer catch.
        switch (Integer.valueOf(error_code)) {
            case 1:
                msg(getString(R.string.error_msg1));
                break;
            case 2:
                msg(getString(R.string.error_msg2));
                break;
            case 3:
                msg(getString(R.string.error_msg3));
                break;
            case 4:
                msg(getString(R.string.error_msg4));
                break;
            case 5:
                msg(getString(R.string.error_msg5));
                break;
            case 6:
                msg(getString(R.string.error_msg6));
                break;
            case 7:
                msg(getString(R.string.error_msg7));
                break;
            case 8:
                msg(getString(R.string.error_msg8));
                break;
            case 9:
                msg(getString(R.string.error_msg9));
                break;
            case 10:
                msg(getString(R.string.error_msg10));
                break;
            case 11:
                msg(getString(R.string.error_msg11));
                break;
            case 14:
                msg(getString(R.string.error_msg14));
                break;
            case 15:
                msg(getString(R.string.error_msg15));
                break;
            case 16:
                msg(getString(R.string.error_msg16));
                break;
            case 17:
                msg(getString(R.string.error_msg17));
                break;
            case 20:
                msg(getString(R.string.error_msg20));
                break;
            case 21:
                msg(getString(R.string.error_msg21));
                break;
            case 23:
                msg(getString(R.string.error_msg23));
                break;
            case 100:
                msg(getString(R.string.error_msg100));
                break;
            case 101:
                msg(getString(R.string.error_msg101));
                break;
            case 113:
                msg(getString(R.string.error_msg113));
                break;
            case 150:
                msg(getString(R.string.error_msg150));
                break;
            case 200:
                msg(getString(R.string.error_msg200));
                break;
            case 201:
                msg(getString(R.string.error_msg201));
                break;
            case 203:
                msg(getString(R.string.error_msg203));
                break;
            case 300:
                msg(getString(R.string.error_msg300));
                break;
            case 500:
                msg(getString(R.string.error_msg500));
                break;
            case 600:
                msg(getString(R.string.error_msg600));
                break;
            case 603:
                msg(getString(R.string.error_msg603));
                break;
        }
    }

    /**
     * Captcha id from a VK error 14 reply, sent back with the typed answer.
     */
    String captcha_sid;

    /**
     * Shows the captcha image with an input field. Its button resends the same likes.add request
     * with captcha_sid and the typed key, so a wrong answer comes back as error 14 and opens this
     * dialog again.
     */
    void captchaDialog() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.input_code);


            LinearLayout layout = new LinearLayout(context);

            layout.setOrientation(LinearLayout.VERTICAL);

            textRobot = new TextView(context);
            textRobot.setText(R.string.captcha_msg);
            textRobot.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(textRobot);

            imageBox = new ImageView(context);
            imageBox.setMinimumHeight(150);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.nophoto)
                    .showImageForEmptyUri(R.drawable.nophoto)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            // An empty captcha_img falls back to the nophoto drawable set for empty URIs.
            imageLoader.displayImage(captcha_img, imageBox, options);
            layout.addView(imageBox);


            textBox = new EditText(context);
            textBox.setHint(R.string.input_here);
            layout.addView(textBox);
            alertDialog.setView(layout);

            alertDialog.setNegativeButton("Готово", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        visibl(true);
                        // Built when the button is pressed, so it uses whatever task is at index
                        // at that moment.
                        String url = "https://api.vk.com/method/likes.add?type=" + enc(typ.get(index)) + "&owner_id=" + enc(owner_id.get(index)) + "&item_id=" + enc(item_id.get(index)) + "&captcha_sid=" + enc(captcha_sid) + "&captcha_key=" + URLEncoder.encode(textBox.getText().toString(), "UTF-8") + "&access_token=" + allClass.access_token + "&v=5.21";
                        new LongOperation().execute(url);
                    } catch (Exception e) {
                        Log.e("", e.toString());
                        main.googleAnalitics(context, "Ошибки", "OneActivity-captchaDialog-1_1", e.toString());
                    }

                }
            });

            AlertDialog alertdialog = alertDialog.create();
            alertdialog.show();

        } catch (Exception e) {
            Log.e("", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-captchaDialog-1_2", e.toString());
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from doInBackground as well.
     */
    public void msg(final String str) {

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(context, str,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Runs one like in two steps: the VK request in params[0], then, if VK did not answer with an
     * error, a report to the app's server. Only a server reply of "true" returns "true"; every
     * other outcome returns "error", so onPostExecute then just hides the spinner.
     */
    class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String str = "error";
            // Cleared on every request so a captcha from an earlier error is never sent again;
            // only an error 14 sets them again.
            captcha_sid = "";
            captcha_img = "";
            try {


                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(params[0]);
                    HttpResponse response = client.execute(request);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        final String vkAnswer = EntityUtils.toString(resEntity);

                        // Any occurrence of "error" in the reply counts as a VK error and goes to
                        // the else branch.
                        if (!vkAnswer.contains("error")) {
                            try {
                                    // Tells the server which task was liked, using the stored id
                                    // and pass and the task's kto, owner and item.
                                    HttpGet request1 = new HttpGet(allClass.urlSite + "?typ=like&id=" + allClass.user_id + "&pass=" + allClass.pass + "&kto=" + enc(kto.get(index)) + "&owner_id=" + enc(owner_id.get(index)) + "&item_id=" + enc(item_id.get(index)));
                                    resEntity = client.execute(request1).getEntity();
                                    if (resEntity != null) {
                                        String siteAnswer = EntityUtils.toString(resEntity);

                                        // "false 2" means liked before and "false 3" means the
                                        // task's likes ran out; both skip the task without credit.
                                        if (siteAnswer.equals("true")) {
                                            str = "true";

                                        } else if (siteAnswer.equals("false 2")) {
                                            if (!hidelike) msg(getString(R.string.liked_before));
                                            // views may only be touched on the UI thread
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    nextLike();
                                                }
                                            });
                                        } else if (siteAnswer.equals("false 3")) {
                                            if (!hidelike) msg(getString(R.string.likes_ended));
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    nextLike();
                                                }
                                            });
                                        }
                                    }
                            } catch (Exception e) {
                                Log.e("LongOperation: ", e.toString());
                                main.googleAnalitics(context, "Ошибки", "OneActivity-LongOperation-1_1", e.toString());
                            }


                        } else {

                            // Takes the text between "error_code": (13 characters) and
                            // ,"error_msg". Example: {"error":{"error_code":14,"error_msg":...
                            // gives "14".
                            error_code = vkAnswer.substring(vkAnswer.indexOf("\"error_code\":") + 13, vkAnswer.indexOf(",\"error_msg\""));
                            get_error_code();
                            // Error 14 carries captcha fields; the parsing and the dialog run on
                            // the UI thread because the dialog builds views.
                            if (error_code.equals("14")) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {

                                        // The id lies between "captcha_sid":" (15 characters) and
                                        // ","captcha_img":".
                                        captcha_sid = vkAnswer.substring(vkAnswer.indexOf("\"captcha_sid\":\"") + 15, vkAnswer.indexOf("\",\"captcha_img\":\""));
                                        // The image address runs from after ","captcha_img":" (17
                                        // characters) to "}}; backslashes are removed to undo
                                        // JSON's escaped slashes.
                                        captcha_img = vkAnswer.substring(vkAnswer.indexOf("\",\"captcha_img\":\"") + 17, vkAnswer.indexOf("\"}}")).replace("\\", "");

                                        captchaDialog();
                                    }
                                });

                            } else if (error_code.equals("15") || error_code.equals("100")) {

                                try {
                                    // For errors 15 and 100 the server is told to clear this task
                                    // (typ=clr), and the task is skipped locally.
                                    String clrUrl = allClass.urlSite + "?typ=clr&owner_id=" + enc(owner_id.get(index)) + "&item_id=" + enc(item_id.get(index)) + "&kto=" + enc(kto.get(index)) + "&type=" + enc(typ.get(index));
                                    HttpGet request1 = new HttpGet(clrUrl);
                                    client.execute(request1);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            nextLike();
                                        }
                                    });


                                } catch (Exception e) {
                                    Log.e("LongOperation2", e.toString());
                                    main.googleAnalitics(context, "Ошибки", "OneActivity-LongOperation-1_2", e.toString());
                                }
                            }
                        }
                    }


            } catch (Exception e) {
                Log.e("Ошибка 1:", e.toString());
                main.googleAnalitics(context, "Ошибки", "OneActivity-LongOperation-1_3", e.toString());
            }
            // Stays "error" unless the server answered "true" above.
            return str;
        }

        /**
         * On "true" it counts the like for the ad gate, credits the task's cost to the balance
         * (doubled for vip), shows the amount, removes the task and shows the next. The spinner is
         * hidden in every case.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("true")) {
                try {

                    allClass.count_liked++;
                    banner();

                    // Example: cost "5" gives 5, or 10 for a vip user, and the toast reads "+10
                    // Like".
                    int earned = Integer.parseInt(String.valueOf(cost.get(index)));
                    if (allClass.vip) {
                        earned = earned * 2;
                    }

                    allClass.balans = allClass.balans + earned;
                    main.viewBal();


                    msg("+" + earned + " Like");

                    // Removed only after cost has been read, because delitem shifts the lists.
                    delitem(index);

                    getItem();

                } catch (Exception e) {
                    Log.e("LongOperation3:", e.toString());
                    main.googleAnalitics(context, "Ошибки", "OneActivity-LongOperation-2", e.toString());
                }


            }

            // Runs for every result, so failed likes leave the current task on screen with the
            // buttons enabled again.
            visibl(false);

        }

    }

    /**
     * Fetches the task list from the URL in params[0] and, if it holds any task, the user's
     * closed-task text. The field str carries the reply to onPostExecute, which cuts it into the
     * parallel lists and shows the first task.
     */
    class GetZadaniya extends AsyncTask<String, Void, String> {
        /**
         * Kept at "error" when the request fails, which contains no "url", so nothing is parsed.
         */
        String str = "error";

        @Override
        protected String doInBackground(String... params) {

            try {

                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(params[0]);
                    HttpResponse response = client.execute(request);
                    HttpEntity resEntity = response.getEntity();

                    if (resEntity != null) {
                        str = EntityUtils.toString(resEntity);
                        // closedTasks is only refreshed when the reply holds at least one task;
                        // otherwise the old text stays.
                        if (str.contains("url")) {

                            HttpGet request1 = new HttpGet(allClass.urlSite+"?typ=getsp1&id=" + allClass.user_id);
                            resEntity = client.execute(request1).getEntity();
                            if (resEntity != null) {
                                // Written on the background thread and read by getItem after
                                // onPostExecute runs.
                                closedTasks = EntityUtils.toString(resEntity);
                            }
                        }

                    }


            } catch (Exception e) {
                Log.e("ОШИБКА 6: ", e.toString());
                main.googleAnalitics(context, "Ошибки", "OneActivity-GetZadaniya-1", e.toString());
            }
            return str;
        }

        /**
         * Each record is expected with keys in the order cost, url, typ, likeall, kto, img, txt,
         * owner_id, breakpoint. Each value is cut from after its "key":" to two characters before
         * the next key, which drops the closing ", pair. The loop ends when no "url" remains.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // Parses the field str, not result; both hold the same text.
                while (str.contains("url")) {

                    // Example: "cost":"5","url":"12" starts 8 characters after "cost" and ends 2
                    // before "url", giving 5.
                    cost.add(str.substring(str.indexOf("\"cost\"") + 8, str.indexOf("\"url\"") - 2));
                    // Cuts off each key after use so the next indexOf finds the following field,
                    // and, after breakpoint, the next record.
                    str = filtr(str, "cost", 7);
                    item_id.add(str.substring(str.indexOf("\"url\"") + 7, str.indexOf("\"typ\"") - 2));
                    str = filtr(str, "url", 6);
                    typ.add(str.substring(str.indexOf("\"typ\"") + 7, str.indexOf("\"likeall\"") - 2));
                    str = filtr(str, "typ", 6);
                    likeall.add(str.substring(str.indexOf("\"likeall\"") + 11, str.indexOf("\"kto\"") - 2));
                    str = filtr(str, "likeall", 10);
                    kto.add(str.substring(str.indexOf("\"kto\"") + 7, str.indexOf("\"img\"") - 2));
                    str = filtr(str, "kto", 6);
                    img.add(str.substring(str.indexOf("\"img\"") + 7, str.indexOf("\"txt\"") - 2));
                    str = filtr(str, "img", 6);
                    txt.add(str.substring(str.indexOf("\"txt\"") + 7, str.indexOf("\"owner_id\"") - 2));
                    str = filtr(str, "txt", 6);
                    owner_id.add(str.substring(str.indexOf("\"owner_id\"") + 12, str.indexOf("\"breakpoint\"") - 2));
                    // Dropping through "breakpoint" consumes the record, so the next pass starts
                    // at the next record's cost.
                    str = filtr(str, "breakpoint", 10);


                }

                // Shows the head task, or ends in getItem's catch with the spinner hidden when
                // nothing was parsed.
                getItem();

            } catch (Exception e) {
                Log.e("", e.toString());
                main.googleAnalitics(context, "Ошибки", "OneActivity-GetZadaniya-2", e.toString());
            }


        }

    }

    /**
     * Inflates the same menu for every registered view; only the task image is registered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = ((Activity) context).getMenuInflater();
        inflater.inflate(R.menu.menu_lv, menu);
    }

    /**
     * Removes all WebView cookies and then starts MyActivity.
     */
    void restart() {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Called after createInstance, which older Android versions require before cookies are
            // changed.
            cookieManager.removeAllCookie();
            Intent intent = new Intent(context, MyActivity.class);
            startActivity(intent);

        } catch (Exception e) {
            Log.e("", e.toString());
            main.googleAnalitics(context, "Ошибки", "OneActivity-restart", e.toString());
        }
    }

    /**
     * Static so it can be called without an instance; it needs the static context set by
     * onCreateView. It shows the daily bonus once, then marks it as shown.
     */
    public static void showBonusDay() {
        if (!allClass.bonus_day.equals("false")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


            alertDialog.setTitle(context.getString(R.string.bonus_day1) + " " + allClass.bonus_day + " " + context.getString(R.string.likes));
            alertDialog.setMessage(context.getString(R.string.bonus_day3) + " " + allClass.bonus_day + " " + context.getString(R.string.bonus_day4));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Set before showing, so a second call does nothing until bonus_day is set again.
            allClass.bonus_day = "false";
            AlertDialog dialog = alertDialog.show();
            // The message view exists only after the dialog has been shown, so it is looked up
            // after show.
            TextView msg=(TextView)dialog.findViewById(android.R.id.message);
            msg.setGravity(Gravity.CENTER);
            dialog.show();

        }
    }

    /**
     * Sends the wall.post request in params[0] and reports success when the reply carries a
     * post_id. A failed request returns "Not found", which shows the error toast.
     */
    class AddVkWall extends AsyncTask<String, Void, String> {
        String str = "Not found";

        @Override
        protected String doInBackground(String... params) {

            try {

                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(params[0]);
                HttpResponse response = client.execute(request);

                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    str = EntityUtils.toString(resEntity);
                }

            } catch (Exception e) {
                Log.e("AddVkWall", e.toString());
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Matched as plain text, not parsed as JSON.
                if(result.contains("response\":{\"post_id\":"))
                {
                    msg(getString(R.string.sucscess_added));
                }else{
                    msg(getString(R.string.error_added_vk));
                }

            } catch (Exception e) {
                Log.e("onPostExecute", e.toString());
            }

        }
    }

    /**
     * Every start re-arms the single ad-cycle reset done in onAdOpened.
     */
    @Override
    public void onStart() {
        super.onStart();

        try {
            adOpened = true;
        } catch (Exception e) {

        }


    }

    /**
     * Each resume counts as one launch for the invite dialog, saves it and reloads tasks, balance
     * and ad state.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adView != null) {
                adView.resume();
            }

            // Incremented before refresh so info_friends_bonus sees the new count.
            allClass.zapusk++;
            saveSettings();
            refresh();

        } catch (Exception e) {

        }

    }

    /**
     * Pauses the shared ad view while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases the ad view; a new one is only built in onCreateView or onAdOpened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the user's friend ids to the server and, if the reply reports new friends, credits bal
     * for each one and shows a congratulation dialog. The reply is read as text with <cntfrd> and
     * <bal> tags.
     */
    class frnd_post extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "error";
            try {

                HttpClient client = new DefaultHttpClient();
                HttpGet request2 = new HttpGet(allClass.urlSite + "?typ=frndadd&id=" + allClass.user_id + "&pass=" + allClass.pass + "&frnd=" + allClass.frnd_ids);
                HttpResponse response = client.execute(request2);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    result = EntityUtils.toString(resEntity);
                }
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                main.googleAnalitics(context, "Ошибки", "MyActivity-frnd", e.toString());

            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            boolean ok = true;

            // A reply of exactly "false", or any reply containing "error", including the default
            // when the request fails, is ignored.
            if (result.equals("false")) {
                ok = false;

            }
            if (result.contains("error")) {

                ok = false;

            }
            if (ok) {
                try {

                    // Without a <bal> tag nothing is credited and the invite offer is not shown
                    // from here.
                    if (result.contains("<bal>")) {

                        // Example: <cntfrd>3</cntfrd> and <bal>50</bal> give cntfrd 3 and bal 50,
                        // so the balance grows by 150.
                        cntfrd = Integer.parseInt(result.substring(result.indexOf("<cntfrd>") + 8, result.indexOf("</cntfrd>")));
                        bal = Integer.parseInt(result.substring(result.indexOf("<bal>") + 5, result.indexOf("</bal>")));


                        // Zero friends skips the credit and the dialog but still keeps the new bal
                        // for the invite offer below.
                        if (cntfrd > 0) {

                            allClass.balans += bal * cntfrd; //добавляем бонус
                            main.viewBal();

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle(R.string.pozdrav);


                            alertDialog.setMessage(getString(R.string.we_find) + " " + cntfrd + " " + getString(R.string.we_find2) + " " + cntfrd * bal + " " + getString(R.string.we_frind3) + " " + bal + " " + getString(R.string.we_frind4));

                            alertDialog.setPositiveButton(R.string.priglos, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        String mess = getString(R.string.msg_vk_add) + " " + allClass.urlSiteSmall + getString(R.string.msg_vk_add2);
                                        String url_api_vk_wall = "https://api.vk.com/method/wall.post?owner_id=" + allClass.user_id + "&message=" + URLEncoder.encode(mess, "UTF-8") + "&attachments=" + allClass.url_wall_vk + "&services=twitter,facebook&access_token=" + allClass.access_token + "&v=5.21";
                                        new AddVkWall().execute(url_api_vk_wall);

                                    } catch (Exception e) {
                                        Log.e("", e.toString());
                                    }

                                }
                            });

                            alertDialog.setNegativeButton(R.string.no_later, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    allClass.zapusk++;
                                    dialog.cancel();

                                }
                            });

                            alertDialog.show();

                        }
                        // Shows the invite offer, using the bal just parsed, when the launch
                        // counter allows it.
                        info_friends_bonus();
                    }
                } catch (Exception e) {
                    Log.e("ОШИБКА ", e.toString());
                }
            }
        }


  }
}
