package com.galvalia.screenshare.premium.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Black full-screen holder of a page's custom (video) view; touches stop here.
 */
class CustomViewContainer extends FrameLayout {

    CustomViewContainer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
