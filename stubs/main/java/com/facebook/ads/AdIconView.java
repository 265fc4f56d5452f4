// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, an ad service): the view that
// shows a native ad's icon. Never filled.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
