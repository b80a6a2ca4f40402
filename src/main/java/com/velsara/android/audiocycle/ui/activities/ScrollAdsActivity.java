/*
 * Requests a batch of native ads through AdUtils.requestAd, with this activity as the listener,
 * and fills a vertical list with one row per ad when the batch arrives. Each row shows the ad's
 * title, body, call to action and icon, and is registered with the ad so that taps go to it.
 */
package com.velsara.android.audiocycle.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ads.NativeAdLoader;
import com.velsara.android.audiocycle.util.AdUtils;

/** Cross promotion ("top free apps"): a scrolling list of the native ads of one batch. */
public class ScrollAdsActivity extends AppCompatActivity implements NativeAdLoader.Listener {

    private LinearLayout list;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scroll_ads);
        list = (LinearLayout) findViewById(R.id.scroll_ads_list);
        emptyView = findViewById(R.id.scroll_ads_empty);
        AdUtils.requestAd(this, this);
    }

    @Override
    public void onAdLoaded(NativeAdsManager nativeAds) {
        // The callback can arrive after the user has left, so no rows are added to a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        NativeAd ad;
        // The loop takes ads until nextNativeAd returns null, so every ad left in the batch gets a
        // row.
        while ((ad = nativeAds.nextNativeAd()) != null) {
            // Inflating with the list as parent but without attaching gives the row the list's
            // layout params, and addView attaches it below.
            View row = inflater.inflate(R.layout.activity_scroll_ads_row, list, false);
            ((TextView) row.findViewById(R.id.scroll_ad_title)).setText(ad.getAdTitle());
            ((TextView) row.findViewById(R.id.scroll_ad_body)).setText(ad.getAdBody());
            ((TextView) row.findViewById(R.id.scroll_ad_action)).setText(ad.getAdCallToAction());
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), (ImageView) row.findViewById(R.id.scroll_ad_icon));
            ad.registerViewForInteraction(row);
            list.addView(row);
        }
        // The empty view is shown when the batch added no row.
        emptyView.setVisibility(list.getChildCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
