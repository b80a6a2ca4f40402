package com.velsara.android.audiocycle.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.firebase.InviteHelper;

/**
 * The invite offer, opened from the drawer's invite item for users who do not invite straight away
 * (DisplayUtils.canInvite): invite friends from here, and, while a promotion runs, go to the shop.
 */
public class OfferActivity extends AppCompatActivity {

    /** A discount promotion runs (remote config "promo_enabled"). */
    public static boolean promoEnabled = false;
    /** A remove-ads promotion runs (remote config "no_ad_promo_enabled"). */
    public static boolean noAdPromoEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        TextView text = (TextView) findViewById(R.id.offer_text);
        text.setText(promoEnabled ? getString(R.string.offer_promo_text, InviteHelper.promoDiscountPercentage)
                : getString(R.string.offer_invite_text));

        findViewById(R.id.offer_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteHelper.sendInvite(OfferActivity.this);
            }
        });

        View shop = findViewById(R.id.offer_shop);
        shop.setVisibility(promoEnabled || noAdPromoEnabled ? View.VISIBLE : View.GONE);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OfferActivity.this, InAppBillingActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            InviteHelper.onActivityResult(this, resultCode, data);
        }
    }
}
