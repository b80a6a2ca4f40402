// Stand-in for the Facebook Audience Network SDK's AdChoicesView: the small
// "AdChoices" badge placed on a native ad. With no ad network it is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
