/*
 * Wraps Firebase Remote Config behind one lazily created shared instance. On creation it registers
 * defaults taken from static fields of other classes and starts a fetch, so the first getInstance
 * call triggers network work. A fetch activates the new values only when it succeeds, then
 * notifies the callback either way. Getters read values by key; integer settings are read as
 * strings and parsed.
 */
package com.velsara.android.audiocycle.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velsara.android.audiocycle.ApiKeys;
import com.velsara.android.audiocycle.ads.InterstitialManager;
import com.velsara.android.audiocycle.ui.dialogs.AlbumArtDialog;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.ui.activities.OfferActivity;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {

	private static RemoteConfig instance;

	private FirebaseRemoteConfig remoteConfig;

	private RemoteConfigCallback callback;

	public interface RemoteConfigCallback {
		void onFetchComplete();
	}

	private RemoteConfig() {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		// The defaults are registered first so getters return them before any fetch has activated.
		setDefaults();
	}

	public static RemoteConfig getInstance() {
		if (instance == null) {
			instance = new RemoteConfig();
		}

		return instance;
	}

	private void setDefaults() {
		// Several keys take the value of another class's static field at the moment this runs, so
		// those fields must already hold their intended values.
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("fcbk_ads_enabled", InterstitialManager.enabled);
		// Stored as a string because getLatestAppVersionCode reads it with getString and parses
		// it.
		defaults.put("latest_app_version_code", String.valueOf(72));
		defaults.put("promo_enabled", OfferActivity.promoEnabled);
		defaults.put("enable_fallback_ads", InterstitialManager.testMode);
		defaults.put("ad_frequency", AdUtils.adLimitFirst);
		defaults.put("native_music_ads_enabled", AdUtils.adShown);
		defaults.put("promo_discount_percentage", InviteHelper.promoDiscountPercentage);
		defaults.put("no_of_invite", InviteHelper.noOfInvite);
		defaults.put("settings_ad_freq", AdUtils.adLimitThird);
		defaults.put("start_up_ad_freq", AdUtils.adLimitSecond);
		defaults.put("no_ad_promo_enabled", OfferActivity.noAdPromoEnabled);
		defaults.put("fcbk_ad_id", InterstitialManager.placementId);
		defaults.put("youtube_id", ApiKeys.youtubeId);
		defaults.put("enable_album_art", AlbumArtDialog.autoFetchEnabled);
		remoteConfig.setDefaults(defaults);
		fetch();
	}

	public void setCallback(RemoteConfigCallback callback) {
		this.callback = callback;
	}

	public void fetch() {
		// 3600 seconds is the cache expiration: a fetch within an hour of the last successful one
		// is served from cache.
		remoteConfig.fetch(3600L)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							remoteConfig.activateFetched();
						}
						// The callback runs after both success and failure, so it can't tell
						// whether new values were activated.
						if (callback != null) {
							callback.onFetchComplete();
						}
					}
				});
	}

	public boolean isFcbkAdsEnabled() {
		return remoteConfig.getBoolean("fcbk_ads_enabled");
	}

	public int getLatestAppVersionCode() {
		String val = remoteConfig.getString("latest_app_version_code");
		// Throws NumberFormatException if the fetched value is not an integer string; the other
		// int getters behave the same.
		return Integer.parseInt(val);
	}

	public int getAdFrequency() {
		String val = remoteConfig.getString("ad_frequency");
		return Integer.parseInt(val);
	}

	public boolean isFallbackAdsEnabled() {
		return remoteConfig.getBoolean("enable_fallback_ads");
	}

	public boolean isNativeMusicAdsEnabled() {
		return remoteConfig.getBoolean("native_music_ads_enabled");
	}

	public int getPromoDiscountPercentage() {
		String val = remoteConfig.getString("promo_discount_percentage");
		return Integer.parseInt(val);
	}

	public int getNoOfInvite() {
		String val = remoteConfig.getString("no_of_invite");
		return Integer.parseInt(val);
	}

	public int getSettingsAdFreq() {
		String val = remoteConfig.getString("settings_ad_freq");
		return Integer.parseInt(val);
	}

	public int getStartUpAdFreq() {
		String val = remoteConfig.getString("start_up_ad_freq");
		return Integer.parseInt(val);
	}

	public boolean isNoAdPromoEnabled() {
		return remoteConfig.getBoolean("no_ad_promo_enabled");
	}

	public boolean isPromoEnabled() {
		return remoteConfig.getBoolean("promo_enabled");
	}

	public String getFcbkAdId() {
		return remoteConfig.getString("fcbk_ad_id");
	}

	public String getYoutubeId() {
		return remoteConfig.getString("youtube_id");
	}

	public boolean isEnableAlbumArt() {
		return remoteConfig.getBoolean("enable_album_art");
	}
}
