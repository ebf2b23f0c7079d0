// Stand-in for the com.zipoapps PremiumHelper SDK (not served here): answers not premium, shows no ads,
// offers, rating or settings screens and only logs to android.util.Log. Names are kept as the callers
// (app.fab.Analytics, app.permission.PermissionRequester) call them. Only a test's own call to
// setPremiumForTest makes the user premium.
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.zipoapps.premiumhelper.ui.settings.b_2;

public class e_2 {
    private static final String TAG = "PremiumHelper";

    public static final Companion F = new Companion();

    private static e_2 instance;
    private static boolean premium = false;

    Application application;
    PremiumHelperConfiguration configuration;

    private final AppStart appStart = new AppStart();
    private final Settings settings = new Settings();
    private final Pages pages = new Pages();
    private final Events events = new Events();

    public static class Companion {
        public e_2 a() {
            return R();
        }

        /** Registers the application and its configuration. */
        public void b(Application app, PremiumHelperConfiguration configuration) {
            e_2 helper = R();
            helper.application = app;
            helper.configuration = configuration;
            Log.i(TAG, "initialized");
        }
    }

    public static synchronized e_2 R() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    /** For tests only: the stand-in answers not premium until a test sets it. */
    public static void setPremiumForTest(boolean value) {
        premium = value;
    }

    /** Whether the user has premium. */
    public boolean c0() {
        return premium;
    }

    /** Re-reads the premium state: there is no store here, so the state stays as it is. */
    public void e0() {
        Log.i(TAG, "refresh premium: " + premium);
    }

    /** Sets the price shown for a SKU: no store screen here, so it is only logged. */
    public void B(String sku, String price) {
        Log.i(TAG, "price of " + sku + ": " + price);
    }

    /** Sets the prices shown for two SKUs, as B does. */
    public void D(String sku1, String price1, String sku2, String price2) {
        B(sku1, price1);
        B(sku2, price2);
    }

    public AppStart b0() {
        return appStart;
    }

    /** The "happy moment" (rating or offer) popup: none here. */
    public void s0(AppCompatActivity activity, int mode, int delay) {
        Log.i(TAG, "happy moment in " + activity.getClass().getSimpleName());
    }

    public Settings Y() {
        return settings;
    }

    public Pages P() {
        return pages;
    }

    /** The purchase screen: no store here, the user stays unpaid. */
    public void C0(Activity activity, String source) {
        Log.i(TAG, "purchase screen from " + source + ": not available, user stays unpaid");
    }

    public Events K() {
        return events;
    }

    /** App-start handling (app-open ads in the SDK): nothing is shown here. */
    public class AppStart {
        public void l() {
            Log.i(TAG, "app start handling on");
        }

        /** Called before the user leaves the app and comes back: that return is no app start (no ads here to skip). */
        public void d(Context context) {
            Log.i(TAG, "next app start ignored");
        }
    }

    /** The SDK's settings screen: not shown here. */
    public class Settings {
        public void g(Activity activity, b_2.a_2 config) {
            Log.i(TAG, "settings screen requested");
        }
    }

    /** Web pages (privacy policy) and the rating dialog. */
    public class Pages {
        /** Opens the page in the browser. */
        public void b(Activity activity, String title, String subtitle, String url) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Log.w(TAG, "cannot open " + url, e);
            }
        }

        /** The rating dialog: not shown here. */
        public void a(Activity activity) {
            Log.i(TAG, "rate dialog requested");
        }
    }

    /** Analytics events: logged. */
    public class Events {
        public void h0(String event) {
            Log.d(TAG, event);
        }

        public void h0(String event, Bundle params) {
            Log.d(TAG, event + " " + params);
        }
    }
}
