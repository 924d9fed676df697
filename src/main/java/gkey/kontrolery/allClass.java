/*
 * Holds process-wide settings and session values as public static fields that any class can read
 * or change. The activity itself does nothing beyond calling the superclass in onCreate. These
 * values last only as long as the process, so they return to the initializers shown here when it
 * restarts.
 */
package gkey.kontrolery;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.Tracker;

public class allClass extends ActionBarActivity {

    public static int indexPage;

    /**
     * url and urle have no initializer, as with bannerid and pass, so they start as null, unlike
     * the empty-string defaults further down.
     */
    public static String url;
    public static String urle;

    /**
     * Starts as null; nothing in this class creates the tracker, so it must be assigned before
     * use.
     */
    public static Tracker googleAnalytics;
    public static boolean flag_auth_vk=true;
    public static String bonus_day="false";
    public static int zapusk=0;
    public static boolean ocenka=false;
    public static long my_data=0;
    public static int count_liked=0;
    public static boolean econom=false;

    public static int balans=0;
    /**
     * Boolean wrapper fields can be set to null, and unboxing a null one in a condition throws
     * NullPointerException.
     */
    public static Boolean vip=false;
    public static int vip_timer=0;

    /**
     * Empty strings rather than null, so these can be concatenated or compared with equals before
     * any value is assigned.
     */
    public static String access_token = "";
    public static String user_id = "";

    public static String CostBonusLike="";
    public static Boolean old=false;
    public static int banner_time=120;

    public static int costglav=10;
    public static String urlSiteSmall="https://short.example/app";

    public static Boolean flag_PiarLK=true;
    public static Boolean flag_FullBanner=true;
    public static Boolean flag_VideoBanner=false;
    public static Boolean flag_Banner=true;
    public static Boolean flag_BannerOpened=true;

    public static String PROPERTY_ID = "UA-00000000-0";

    public static String bannerid;
    public static int flag_email =0;//1 Пользователь ввел // 2 подтвержден //0 не привязали
    public static String urlSite="http://www.site.example/";
    public static String url_wall_vk="photo-000000000_000000000";
    public static String client_id="0000000";
    public static Boolean viewUrlSite=false;
    public static int count_ads=0;
    public static String frnd_ids="";
    public static String pass;

    /**
     * Only calls the superclass; no layout is set and none of the static fields are touched here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
