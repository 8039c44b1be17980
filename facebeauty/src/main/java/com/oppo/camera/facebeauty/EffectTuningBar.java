/*
 * Draws a vertical slider on its own canvas: a track, a fill running from the knob down, a knob
 * with pressed and unpressed images, and a percentage label at the bottom right. mButtomPositionY
 * holds the knob's Y in pixels and feeds drawing, hit testing, the ratio sent to the listener and
 * the label text. A touch-down near the knob starts a drag, and each move clamps Y to the track,
 * reports it through TouchListener and redraws. Lifting the finger ends the drag and calls
 * onButtomUp. setTouchListener needs to come before any drag or resetRatio, since those call the
 * listener directly.
 */
package com.oppo.camera.facebeauty;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EffectTuningBar extends RelativeLayout {

    private static final String TAG = "EffectTuningBar";
    private static final String PACKAGE_NAME = "com.oppo.camera.facebeauty";

    private boolean mButtomPressed =false ; // 按钮是否被按下
    /**
     * Set by release; onDraw then draws nothing, because the drawables are gone.
     */
    private boolean mHasReleased =false ;
    private int mButtomPositionX = 0; // 按钮所在点的X坐标位置
    private int mButtomPositionY = 0; // 按钮所在点的Y坐标位置
    /**
     * Reused on every draw and recomputed from the current knob position.
     */
    private Rect mUnfillRect = new Rect();
    private Rect mFillRect = new Rect();
    private Rect mButtonRect = new Rect();
    private Drawable mUnfillDrawable = null;
    private Drawable mFillDrawable = null;
    private Drawable mButtonUnpress = null;
    private Drawable mButtonPress = null;
    private Drawable mDisplayViewBg = null;
    private TextView mDisplayView = null;
    private TouchListener mTouchListener = null;
    private Animation mAnimation_Translate = null;

    /**
     * Pixel sizes read once in the constructor from this package's dimens.
     */
    private final int BAR_WIDTH ;
    private final int BAR_MARGIN_TOP ;
    private final int UNFILL_MARGIN_TOP ;
    private final int UNFILL_HEIGHT ;
    private final int UNFILL_WIDTH ;
    private final int FILL_MARGIN_TOP ;
    private final int FILL_WIDTH ;
    private final int FILL_HEIGHT ;
    private final int BUTTON_WIDTH ;
    /**
     * Extra vertical tolerance above and below the knob when deciding whether a touch-down grabs
     * it.
     */
    private final int CLICK_EAREA ;
    private final int DISPLAYVIEW_MARGIN_TOP ;
    private final int DISPLAYVIEW_HEIGHT ;
    private final int DISPLAYVIEW_WIDTH ;
    private final int DISPLAYVIEW_TEXT_SIZE ;

    private static final int ANIMATION_DURATION = 400 ;

    /**
     * onRatioChanged fires on every clamped move and on resetRatio; onButtomUp fires only when a
     * drag ends.
     */
    public  interface  TouchListener {
        public void onButtomUp();
        public void onRatioChanged(float ratio, int pos);
    }

    public EffectTuningBar(Context context) {
        super(context);
        Resources res = context.getResources();
        BAR_WIDTH = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_width", "dimen", PACKAGE_NAME));
        BAR_MARGIN_TOP = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_margin_top", "dimen", PACKAGE_NAME));
        UNFILL_MARGIN_TOP = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_unfill_margin_top", "dimen", PACKAGE_NAME));
        UNFILL_HEIGHT = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_unfill_height", "dimen", PACKAGE_NAME));
        UNFILL_WIDTH = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_unfill_width", "dimen", PACKAGE_NAME));
        FILL_MARGIN_TOP = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_fill_margin_top", "dimen", PACKAGE_NAME));
        FILL_WIDTH = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_fill_width", "dimen", PACKAGE_NAME));
        FILL_HEIGHT = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_fill_height", "dimen", PACKAGE_NAME));
        BUTTON_WIDTH = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_button_width", "dimen", PACKAGE_NAME));
        CLICK_EAREA = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_button_click_earea", "dimen", PACKAGE_NAME));
        DISPLAYVIEW_MARGIN_TOP = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_displayview_margin_top", "dimen", PACKAGE_NAME));
        DISPLAYVIEW_HEIGHT = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_displayview_height", "dimen", PACKAGE_NAME));
        DISPLAYVIEW_WIDTH = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_displayview_width", "dimen", PACKAGE_NAME));
        DISPLAYVIEW_TEXT_SIZE = res.getDimensionPixelSize(context.getResources().getIdentifier(
                "effecttuning_bar_displayview_text_size", "dimen", PACKAGE_NAME));
        mUnfillDrawable = res.getDrawable(context.getResources().getIdentifier(
                "effecttuning_bar_unfill", "drawable", PACKAGE_NAME));
        mFillDrawable = res.getDrawable(context.getResources().getIdentifier(
                "effecttuning_bar_fill", "drawable", PACKAGE_NAME));
        mButtonUnpress = res.getDrawable(context.getResources().getIdentifier(
                "effecttuning_bar_unpress", "drawable", PACKAGE_NAME));
        mButtonPress = res.getDrawable(context.getResources().getIdentifier(
                "effecttuning_bar_press", "drawable", PACKAGE_NAME));
        mDisplayViewBg = res.getDrawable(context.getResources().getIdentifier(
                "effecttuning_displayview", "drawable", PACKAGE_NAME));

        // mDisplayView
        mDisplayView = new TextView(context);
        mDisplayView.setTextColor(Color.WHITE);
        mDisplayView.setBackground(mDisplayViewBg);
        mDisplayView.setGravity(Gravity.CENTER);
        mDisplayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DISPLAYVIEW_TEXT_SIZE);
        mDisplayView.setText("50%");

        LayoutParams params = new LayoutParams(DISPLAYVIEW_WIDTH, DISPLAYVIEW_HEIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        // Centres the label across BAR_WIDTH, e.g. bar 80 and label 60 give a right margin of 10.
        params.rightMargin = (BAR_WIDTH - DISPLAYVIEW_WIDTH)/2;
        addView(mDisplayView, params);

        mButtomPositionX = BAR_WIDTH/2;
        // The knob starts at the track midpoint, which gives ratio 1.0 and label 50%, matching the
        // initial text.
        mButtomPositionY = UNFILL_MARGIN_TOP + UNFILL_HEIGHT/2;
        setWillNotDraw(false);

        // Slides in horizontally from two bar widths to the right.
        mAnimation_Translate = new TranslateAnimation(2*getBarWidth(), 0, 0, 0);
        mAnimation_Translate.setDuration(ANIMATION_DURATION);
        mAnimation_Translate.setInterpolator(new AccelerateDecelerateInterpolator());
        mHasReleased = false;
    }

    public void setTouchListener(TouchListener listener, int currentPosition) {
        mTouchListener = listener;
        // A value of -1 or less keeps the current position; any other value is taken as a raw Y
        // pixel without clamping.
        if (-1 < currentPosition) {
            mButtomPositionY = currentPosition;
        }
    }

    public int getBarWidth() {
        return BAR_WIDTH;
    }

    public int getBarHeight() {
        // Track top margin and height, plus the label's margin and height, stacked.
        return UNFILL_MARGIN_TOP + UNFILL_HEIGHT + DISPLAYVIEW_MARGIN_TOP + DISPLAYVIEW_HEIGHT;
    }

    public int getBarTopMargin() {
        return BAR_MARGIN_TOP;
    }

    private void drawUnfilled(Canvas canvas) {
        Log.v(TAG, "drawUnfilled");
        // The track is centred horizontally and spans Y from UNFILL_MARGIN_TOP to
        // UNFILL_MARGIN_TOP + UNFILL_HEIGHT.
        mUnfillRect.set((BAR_WIDTH - UNFILL_WIDTH)/2, UNFILL_MARGIN_TOP,
                (BAR_WIDTH - UNFILL_WIDTH)/2 + UNFILL_WIDTH, UNFILL_MARGIN_TOP + UNFILL_HEIGHT);
        mUnfillDrawable.setBounds(mUnfillRect);
        mUnfillDrawable.draw(canvas);
    }
    private void drawFilled(Canvas canvas) {
        // The fill top follows the knob while its bottom stays at FILL_MARGIN_TOP + FILL_HEIGHT,
        // so the fill grows as the knob rises.
        mFillRect.set((BAR_WIDTH - FILL_WIDTH)/2, mButtomPositionY,
                (BAR_WIDTH - FILL_WIDTH)/2 + FILL_WIDTH, FILL_MARGIN_TOP + FILL_HEIGHT );
        mFillDrawable.setBounds(mFillRect);
        mFillDrawable.draw(canvas);
    }
    private void drawButtom(Canvas canvas) {
        if (mButtomPressed) {
            // A BUTTON_WIDTH square centred on the bar and on the knob Y; the two branches differ
            // only in the drawable.
            mButtonRect.set((BAR_WIDTH - BUTTON_WIDTH)/2, mButtomPositionY - BUTTON_WIDTH/2,
                    (BAR_WIDTH + BUTTON_WIDTH)/2, mButtomPositionY + BUTTON_WIDTH/2);
            mButtonPress.setBounds(mButtonRect);
            mButtonPress.draw(canvas);
        } else {
            mButtonRect.set((BAR_WIDTH - BUTTON_WIDTH)/2, mButtomPositionY - BUTTON_WIDTH/2,
                    (BAR_WIDTH + BUTTON_WIDTH)/2, mButtomPositionY + BUTTON_WIDTH/2);
            mButtonUnpress.setBounds(mButtonRect);
            mButtonUnpress.draw(canvas);
        }
    }

    private void ConversionPosition(int x, int y) {
        // Hit band is knob Y ± half the knob width ± CLICK_EAREA, e.g. knob 200, width 40 and area
        // 10 give 170..230. Horizontally it spans 0..BAR_WIDTH, because X stays at BAR_WIDTH/2. It
        // only ever sets the flag; ACTION_UP clears it.
        if(y >= (mButtomPositionY - BUTTON_WIDTH/2 - CLICK_EAREA)
                && y <= (mButtomPositionY + BUTTON_WIDTH/2 + CLICK_EAREA)
                && x >= (mButtomPositionX - BAR_WIDTH/2)
                && x <= (mButtomPositionX + BAR_WIDTH/2)) {
            mButtomPressed = true;
        }
    }

    private void onSliderMoved(int y) {
        mButtomPositionY = y;
        // Clamps to the track, e.g. top 20 and height 200: y 300 becomes 220 and y 5 becomes 20.
        if (mButtomPositionY >= (UNFILL_MARGIN_TOP + UNFILL_HEIGHT)) {
            mButtomPositionY = (UNFILL_MARGIN_TOP + UNFILL_HEIGHT);
        } else if ((mButtomPositionY <= UNFILL_MARGIN_TOP)) {
            mButtomPositionY = UNFILL_MARGIN_TOP;
        }
        mTouchListener.onRatioChanged(pos2Ratio(mButtomPositionY), mButtomPositionY);
        invalidate();
    }

    public void resetRatio() {
        // Back to the midpoint, with the listener notified as in a drag.
        mButtomPositionY = UNFILL_MARGIN_TOP + UNFILL_HEIGHT/2 ;
        mTouchListener.onRatioChanged(pos2Ratio(mButtomPositionY), mButtomPositionY);
        invalidate();
    }

    private float pos2Ratio(int y) {
        // Bottom of the track maps to 0.5, the middle to 1.0 and the top to 1.5, e.g. top 20,
        // height 200 and y 70 give 150/200 + 0.5 = 1.25.
        float ratio = (float)((UNFILL_MARGIN_TOP + UNFILL_HEIGHT) - y) /UNFILL_HEIGHT + 0.5F;
        return ratio;
    }

    public boolean isButtonPressed() {
        return mButtomPressed;
    }

    public void setVisibility(int visibility, boolean hasAnimation) {
        super.setVisibility(visibility);
        // Hiding, or showing without animation, cancels any running slide.
        if(hasAnimation && visibility == View.VISIBLE) {
            startAnimation(mAnimation_Translate);
        } else {
            clearAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.v(TAG, "dispatchTouchEvent, event.getX() = " + event.getX() + ", event.getY() = "+ event.getY());
        // When disabled, or on a down away from the knob, returning false lets the parent handle
        // the gesture, and the later events of that gesture are not sent here. The label child
        // never receives touches, because super.dispatchTouchEvent is not called.
        if (isEnabled()) {
            int action = event.getAction();
            int xPosition =  (int) event.getX();
            int yPosition =  (int) event.getY();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                ConversionPosition(xPosition,yPosition);
                if (mButtomPressed) {
                    // A grab jumps the knob straight to the finger's Y.
                    onSliderMoved(yPosition);
                }else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mButtomPressed) {
                    onSliderMoved(yPosition);
                }
                break;
            case MotionEvent.ACTION_UP:
                 // The listener hears about the lift only if a drag was active.
                 if (mButtomPressed) {
                     mButtomPressed = false;
                     if(mTouchListener != null) {
                         mTouchListener.onButtomUp();
                     }
                 }
                break;
            }
            // Any other action while enabled is consumed.
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mHasReleased) {
            super.onDraw(canvas);
            drawUnfilled(canvas);
            drawFilled(canvas);
            drawButtom(canvas);
            // Integer percent from the track bottom, e.g. top 20, height 200 and y 70 give 75%;
            // the ratio sent to the listener is this fraction plus 0.5.
            mDisplayView.setText(((UNFILL_MARGIN_TOP + UNFILL_HEIGHT) - mButtomPositionY) * 100 / UNFILL_HEIGHT + "%");
        }
    }

    public void release() {
        Log.v(TAG, "release()");
        // Setting the flag first stops onDraw from using the drawables and rects nulled below.
        mHasReleased = true;
        mUnfillRect = null;
        mFillRect = null;
        mButtonRect = null;
        mUnfillDrawable = null;
        mFillDrawable = null;
        mButtonUnpress = null;
        mButtonPress = null;
        mDisplayViewBg = null;
        removeView(mDisplayView);
        mDisplayView = null;
        removeAllViews();
    }

}
