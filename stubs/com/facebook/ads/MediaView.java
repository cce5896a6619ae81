// Stand-in for Facebook Audience Network (com.facebook.ads.MediaView).
// An empty RelativeLayout; no ad media is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Releases nothing here, unlike the real view.
     */
    public void destroy() {
    }
}
