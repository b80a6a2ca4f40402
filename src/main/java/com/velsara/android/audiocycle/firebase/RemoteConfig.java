package com.velsara.android.audiocycle.firebase;

import com.google.android.gms.b.e;
import com.velsara.android.audiocycle.ApiKeys;
import com.velsara.android.audiocycle.ads.InterstitialManager;
import com.velsara.android.audiocycle.ui.dialogs.AlbumArtDialog;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.ui.activities.OfferActivity;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {

	private static RemoteConfig instance;

	private com.google.firebase.e.a remoteConfig;

	private RemoteConfigCallback callback;

	public interface RemoteConfigCallback {
		void onFetchComplete();
	}

	private RemoteConfig() {
		remoteConfig = com.google.firebase.e.a.a();
		setDefaults();
	}

	public static RemoteConfig getInstance() {
		if (instance == null) {
			instance = new RemoteConfig();
		}

		return instance;
	}

	private void setDefaults() {
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("fcbk_ads_enabled", InterstitialManager.enabled);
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
		remoteConfig.a(defaults);
		fetch();
	}

	public void setCallback(RemoteConfigCallback callback) {
		this.callback = callback;
	}

	public void fetch() {
		remoteConfig.a(3600L)
				.a(new com.google.android.gms.b.a<Void>() {
					@Override
					public void a(e<Void> task) {
						if (task.b()) {
							remoteConfig.b();
						}
						if (callback != null) {
							callback.onFetchComplete();
						}
					}
				});
	}

	public boolean isFcbkAdsEnabled() {
		return remoteConfig.b("fcbk_ads_enabled");
	}

	public int getLatestAppVersionCode() {
		String val = remoteConfig.a("latest_app_version_code");
		return Integer.parseInt(val);
	}

	public int getAdFrequency() {
		String val = remoteConfig.a("ad_frequency");
		return Integer.parseInt(val);
	}

	public boolean isFallbackAdsEnabled() {
		return remoteConfig.b("enable_fallback_ads");
	}

	public boolean isNativeMusicAdsEnabled() {
		return remoteConfig.b("native_music_ads_enabled");
	}

	public int getPromoDiscountPercentage() {
		String val = remoteConfig.a("promo_discount_percentage");
		return Integer.parseInt(val);
	}

	public int getNoOfInvite() {
		String val = remoteConfig.a("no_of_invite");
		return Integer.parseInt(val);
	}

	public int getSettingsAdFreq() {
		String val = remoteConfig.a("settings_ad_freq");
		return Integer.parseInt(val);
	}

	public int getStartUpAdFreq() {
		String val = remoteConfig.a("start_up_ad_freq");
		return Integer.parseInt(val);
	}

	public boolean isNoAdPromoEnabled() {
		return remoteConfig.b("no_ad_promo_enabled");
	}

	public boolean isPromoEnabled() {
		return remoteConfig.b("promo_enabled");
	}

	public String getFcbkAdId() {
		return remoteConfig.a("fcbk_ad_id");
	}

	public String getYoutubeId() {
		return remoteConfig.a("youtube_id");
	}

	public boolean isEnableAlbumArt() {
		return remoteConfig.b("enable_album_art");
	}
}
