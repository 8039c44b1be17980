/*
 * Draws a small toggle bar pinned to the bottom-left of a RelativeLayout parent. The constructor
 * loads its size, margins and three drawables by name, and starts in the shown state with the down
 * image. setVisibility(int, boolean) swaps the arrow image and rebuilds the layout params. When
 * hidden, the bottom margin drops by one panel height, so the bar sits a panel lower, and the
 * optional slides move it between the two positions. release drops the drawables and the context.
 */
package com.oppo.camera.facebeauty;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class EffectSwichBar extends ImageView {

    private final String PACKAGE_NAME = "com.oppo.camera.facebeauty";
    private int mWidth = 0;
    private int mHeight = 0;
    private int mBarMarginLeft = 0;
    private int mBarMarginBottom = 0;
    private Context mContext = null;
    private Drawable mBgDrawable;
    private Drawable mUpImageDrawable;
    private Drawable mDownImageDrawable;
    private int mBasicPanelHeight = 0;
    /**
     * Both slides end at the view's laid-out position: "up" starts one panel height below it and
     * "down" starts one panel height above it.
     */
    private Animation mAnimation_Translate_up = null;
    private Animation mAnimation_Translate_down = null;
    private static final int ANIMATION_DURATION = 300;
    private static final int ANIMATION_INTERPOLATOR = 50;

    public EffectSwichBar(Context context) {
        super(context);
        mContext = context;
        mWidth = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "effectswitch_bar_width", "dimen", PACKAGE_NAME));
        mHeight = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "effectswitch_bar_height", "dimen", PACKAGE_NAME));
        mBarMarginLeft = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "effectswitch_bar_margin_left", "dimen", PACKAGE_NAME));
        mBarMarginBottom = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "effectswitch_bar_margin_bottom", "dimen", PACKAGE_NAME));
        mBasicPanelHeight = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "basic_panel_height", "dimen", PACKAGE_NAME));
        mBgDrawable = mContext.getResources().getDrawable(mContext.getResources().getIdentifier(
                "effect_switch_bar_bg", "drawable", PACKAGE_NAME));
        mUpImageDrawable = mContext.getResources().getDrawable(mContext.getResources().getIdentifier(
                "effect_switch_up", "drawable", PACKAGE_NAME));
        mDownImageDrawable = mContext.getResources().getDrawable(mContext.getResources().getIdentifier(
                "effect_switch_down", "drawable", PACKAGE_NAME));

        mAnimation_Translate_up = new TranslateAnimation(0, 0, mBasicPanelHeight, 0);
        mAnimation_Translate_up.setDuration(ANIMATION_DURATION);

        mAnimation_Translate_down = new TranslateAnimation(0, 0, -mBasicPanelHeight, 0);
        mAnimation_Translate_down.setDuration(ANIMATION_DURATION);

        // The initial look matches the shown state that setVisibility(VISIBLE, ...) sets.
        this.setBackground(mBgDrawable);
        this.setImageDrawable(mDownImageDrawable);
     }

    /**
     * Only this overload moves the bar; the inherited setVisibility(int) changes visibility
     * without touching image or params.
     */
    public void setVisibility(int visibility, boolean hasAnimation) {
        Log.v("hx debug", "visibility = " + visibility + ", animation = " + hasAnimation);
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // Show
            if(hasAnimation) {
                // Cancelling a running slide first makes a quick toggle restart the new slide from
                // its beginning.
                this.clearAnimation();
                // The new position is one panel higher than the hidden one, so starting
                // panelHeight below it begins at the old spot and slides up.
                this.startAnimation(mAnimation_Translate_up);
            }
            this.setImageDrawable(mDownImageDrawable);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getBarWidth(), getBarHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.bottomMargin = getBarMarginBottom();
            params.leftMargin = getBarMarginLeft();
            // New params are built on every call, replacing any set by the parent.
            this.setLayoutParams(params);
        } else {
            // Hide
            if (hasAnimation) {
                this.clearAnimation();
                // The hidden position is one panel lower, so starting panelHeight above it begins
                // at the old spot and slides down.
                this.startAnimation(mAnimation_Translate_down);
            }
            this.setImageDrawable(mUpImageDrawable);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getBarWidth(), getBarHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Can go negative, e.g. margin 20 and panel 150 give -130, which puts the bar 130 px
            // below the parent's bottom edge.
            params.bottomMargin = getBarMarginBottom() - mBasicPanelHeight;
            params.leftMargin = getBarMarginLeft();
            this.setLayoutParams(params);
        }
    }

    public int getBarWidth() {
        return mWidth;
    }

    public int getBarHeight() {
        return mHeight;
    }

    public int getBarMarginLeft() {
        return mBarMarginLeft;
    }

    public int getBarMarginBottom() {
        return mBarMarginBottom;
    }

    /**
     * Clears the view's own references to the drawables before nulling the fields.
     */
    public void release() {
        this.setBackground(null);
        this.setImageDrawable(null);
        mBgDrawable = null;
        mUpImageDrawable = null;
        mDownImageDrawable = null;
        mContext = null;
    }

}
