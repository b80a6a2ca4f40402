package com.velsara.android.audiocycle.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Purchase state of the shop's items. Billing stand-in: the app bundles no billing client, so there is
 * no store to buy from and no purchase to find; every check answers unpaid and no purchase can start.
 * Listeners hear of a change of the premium state, which therefore never comes.
 */
public final class BillingHelper {

    public static final String SKU_PREMIUM = "premium";
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /** Told when the premium state changes: the shop items show while premium is not owned. */
    public interface BillingListener {

        void onShopShown();

        void onShopHidden();
    }

    private static final List<WeakReference<BillingListener>> listeners = new ArrayList<>();
    private static boolean premiumOwned;

    private BillingHelper() {
    }

    /** Reads the purchases once at start. */
    public static void init(Context context) {
        premiumOwned = isPurchased(SKU_PREMIUM);
    }

    public static void addListener(BillingListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /** Reads the purchases again and tells the listeners if the premium state changed. */
    public static void refresh() {
        boolean owned = isPurchased(SKU_PREMIUM);
        if (owned == premiumOwned) {
            return;
        }
        premiumOwned = owned;
        for (WeakReference<BillingListener> ref : new ArrayList<>(listeners)) {
            BillingListener listener = ref.get();
            if (listener == null) {
                listeners.remove(ref);
            } else if (owned) {
                listener.onShopHidden();
            } else {
                listener.onShopShown();
            }
        }
    }

    /** Whether the item was bought: never, there is no store. */
    public static boolean isPurchased(String sku) {
        return false;
    }

    /** Starts the store's purchase flow for the item; with no billing client none starts: false. */
    public static boolean purchase(Activity activity, String sku) {
        return false;
    }
}
