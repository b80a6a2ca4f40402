package com.velsara.android.audiocycle.util;

import android.content.Context;
import com.velsara.android.audiocycle.firebase.RemoteConfig;
import com.velsara.android.audiocycle.R;
import android.widget.Toast;
import android.support.v7.app.AppCompatActivity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velsara.android.audiocycle.utils.BillingHelper;

import java.util.Locale;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** A layout wider than it is tall, or a tablet: the player shows art and controls side by side. */
    public static boolean isWideLayout(Context context) {
        return isLandscape(context) || isTablet(context);
    }

    /** Height of the status bar, which lists and the fast scroller keep clear of. */
    public static int getTopInset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPx(context, 24);
    }

    /** Side of a square album art image fitted to the shorter screen edge. */
    public static int getAlbumArtSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopOrLater() {
        return isLollipop();
    }

    public static boolean hasLollipop() {
        return isLollipop();
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isKitKatOrLater() {
        return isKitKat();
    }

    public static boolean hasKitKat() {
        return isKitKat();
    }

    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean supportsRipple() {
        return isLollipop();
    }

    /** Animator.pause() and resume() came with API 19. */
    public static boolean isAnimationSupported() {
        return isKitKat();
    }

    /** android.media.audiofx.LoudnessEnhancer came with API 19. */
    public static boolean isLoudnessSupported() {
        return isKitKat();
    }

    public static boolean isLoudnessAvailable() {
        return isLoudnessSupported();
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Trims a typed title and collapses runs of white space. */
    public static String formatTitle(String title) {
        return title == null ? null : title.trim().replaceAll("\\s+", " ");
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The premium item was bought. There is no billing client: BillingHelper answers unpaid. */
    public static boolean isPremiumUser(Context context) {
        return BillingHelper.isPurchased(BillingHelper.SKU_PREMIUM);
    }

    /** The remove-ads item was bought. */
    public static boolean isAdFreeUser(Context context) {
        return BillingHelper.isPurchased(BillingHelper.SKU_REMOVE_ADS);
    }

    public static boolean hasRemovedAds(Context context) {
        return isPremiumUser(context);
    }

    public static boolean isAdFree(Context context) {
        return isAdFreeUser(context);
    }

    /** Premium users invite friends straight away; everyone else is shown the offer screen first. */
    public static boolean canInvite(Context context) {
        return isPremiumUser(context);
    }

    /** Lower-case ISO country code of the SIM, else of the network, else of the locale. */
    public static String getCountryCode(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return country.toLowerCase(Locale.US);
    }

    private static int adCheckCount;

    /**
     * Counts one more chance to show an interstitial (a back press) and gives the count modulo the
     * interval n. AdUtils shows the ad when this equals n / 2: first after n / 2 presses, then every n.
     */
    public static int getAdCheckValue(int interval) {
        adCheckCount++;
        return interval > 0 ? adCheckCount % interval : 0;
    }

    /** A list whose size does not follow its content, without change animations (the layout manager is the caller's). */
    public static void setupList(RecyclerView recyclerView, Context context) {
        recyclerView.setHasFixedSize(true);
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    public static void setupGrid(RecyclerView recyclerView, Context context) {
        setupList(recyclerView, context);
    }

    public static void styleRecyclerView(RecyclerView recyclerView, Context context) {
        setupList(recyclerView, context);
    }

    /** Offers the update when remote config names a newer version code; {@code manual} also says when there is none. */
    public static void showUpdateMessage(AppCompatActivity activity, boolean manual) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (RemoteConfig.getInstance().getLatestAppVersionCode() > installed) {
            Navigator.showAppUpdateDialog(activity);
        } else if (manual) {
            Toast.makeText(activity, R.string.about_up_to_date, Toast.LENGTH_SHORT).show();
        }
    }
}
