package com.velsara.android.audiocycle.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.util.Prefs;

/**
 * The house ad shown when a network interstitial fails (AdUtils.showFallbackAd): it points to the shop.
 * Once its action is taken it is not shown again (fallbackAdClickedKey).
 */
public class AdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        findViewById(R.id.house_ad_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.putBoolean("fallbackAdClickedKey", true, AdActivity.this);
                startActivity(new Intent(AdActivity.this, InAppBillingActivity.class));
                finish();
            }
        });
        findViewById(R.id.house_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
