// Stand-in for the Facebook Audience Network SDK (obfuscated name `b` = AdChoicesView): the small
// "AdChoices" badge placed on a native ad. With no ad network it is an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {

    public b(Context context, n ad, boolean expandable) {
        super(context);
    }
}
