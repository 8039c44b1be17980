package com.oppo.camera.facebeauty;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the effect panel sideways when it is wider than the screen.
 */
public class OppoHorizontalscrollview extends HorizontalScrollView {

    public OppoHorizontalscrollview(Context context) {
        super(context);
    }
}
