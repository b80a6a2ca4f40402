/*
 * Shows the two shop items, each with a buy button whose label and enabled state come from
 * BillingHelper.isPurchased. A click starts BillingHelper.purchase for that item, and a toast
 * appears when purchase returns false.
 */
package com.velsara.android.audiocycle.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.utils.BillingHelper;

/** The shop: premium and remove-ads, each shown as owned or with a buy button. */
public class InAppBillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        setupItem((Button) findViewById(R.id.shop_premium_buy), BillingHelper.SKU_PREMIUM);
        setupItem((Button) findViewById(R.id.shop_remove_ads_buy), BillingHelper.SKU_REMOVE_ADS);
    }

    private void setupItem(Button button, final String sku) {
        // Ownership is read only when the screen is created. An owned item gets the owned label
        // and a disabled button, so only an unowned item can start a purchase.
        boolean owned = BillingHelper.isPurchased(sku);
        button.setText(owned ? R.string.shop_owned : R.string.shop_buy);
        button.setEnabled(!owned);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BillingHelper.purchase(InAppBillingActivity.this, sku)) {
                    Toast.makeText(InAppBillingActivity.this, R.string.shop_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
