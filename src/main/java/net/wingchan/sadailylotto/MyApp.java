package net.wingchan.sadailylotto;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the shared preferences and the helpers that every tab uses: ball sizes, network state,
 * request signing, dates and the user's id.
 */
public class MyApp extends Application {
    public static MyApp instance;
    /** Preference that holds the results server's base URL. */
    public static final String SERVER_KEY = "server";
    public static final String DEFAULT_SERVER = "https://api.lotto-server.example";

    public SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public String getServerUrl() {
        return prefs.getString(SERVER_KEY, DEFAULT_SERVER);
    }

    /**
     * Turns a layout's scale factor (a percentage of the screen width) into the percentage to use
     * now: in landscape it is taken of the shorter side, so a row of balls keeps its height.
     */
    public int getScalePercent(int scaleFactor) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.widthPixels > dm.heightPixels) {
            return scaleFactor * dm.heightPixels / dm.widthPixels;
        }
        return scaleFactor;
    }

    /**
     * A ball's size in pixels: percent of the screen width when ofScreenWidth, else percent taken
     * as density-independent pixels, for the small balls that sit in a line of text.
     */
    public int getBallSize(int percent, boolean ofScreenWidth) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (ofScreenWidth) {
            return dm.widthPixels * percent / 100;
        }
        return Math.round(percent * dm.density);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The current time as an HTTP date in GMT, sent as x-date and signed into Authorization. */
    public String getDateHeader() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** The HMAC-SHA1 signature of date made with key, in Base64. */
    public String getAuthorization(String key, String date) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(date.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The weekday's name of a yyyy-MM-dd draw date, or null when the date doesn't parse. */
    public String getDayOfWeek(String drawDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(format.parse(drawDate));
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public String getDisclaimerText() {
        return getString(R.string.disclaimer);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** One id for this installation, made on first use and kept in prefs. */
    public String getUserId() {
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).apply();
        }
        return userId;
    }

    /** A banner as wide as the screen, in dp. */
    public AdSize getAdSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return new AdSize((int) (dm.widthPixels / dm.density), 50);
    }
}
