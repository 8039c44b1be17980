/*
 * Builds one item of a bottom panel: an icon above a text label, both created lazily and laid out
 * by hand rather than by RelativeLayout rules. setImageIcon and setItemText store sizes and
 * measure the label, and getItemViewWidth, getItemViewHeight and onLayout read those stored
 * values, so the content must be set before the item is sized or laid out. startAnimation slides
 * the whole item up into place from one panel height below. release is the last call, dropping
 * both children and the context.
 */
package com.oppo.camera.facebeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BasicItemView extends RelativeLayout {

    private static final String TAG = "BasicItemView";
    /**
     * Every dimension below is resolved by name against this package, and getDimensionPixelSize
     * throws if the name is missing, because the looked-up id is then 0.
     */
    private final String PACKAGE_NAME = "com.oppo.camera.facebeauty";
    private Context mContext = null;
    private ImageView mItemImageView = null;
    private TextView mItemTextView = null;
    /**
     * Icon box size, zero until setImageIcon runs with a non-null bitmap; onLayout and the size
     * getters read it.
     */
    private int mImageViewWidth = 0;
    private int mImageViewHeight = 0;
    private int mTextSize = 0;
    private int mTextPaddingTop = 0;
    private int mImagePadding = 0;
    private Animation mAnimation_Translate = null ;
    private static final int ANIMATION_DURATION = 400 ;

    public BasicItemView(Context context){
        super(context);
        mContext = context ;
        mTextSize = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "basic_item_text_size", "dimen", PACKAGE_NAME));
        mTextPaddingTop = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "basic_item_text_padding_top", "dimen", PACKAGE_NAME));
        mImagePadding = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "basic_item_image_padding", "dimen", PACKAGE_NAME));
        int panelHeight = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                "basic_panel_height", "dimen", PACKAGE_NAME));
        // Starts panelHeight pixels below the final spot and ends in place; the duration is set on
        // each startAnimation call.
        mAnimation_Translate = new TranslateAnimation(0, 0, panelHeight, 0);
        mAnimation_Translate.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void setImageIcon(Bitmap bitmap){
        if (mItemImageView == null) {
            mItemImageView = new ImageView(mContext);
            addView(mItemImageView);
        }
        if (bitmap != null) {
            // The box is the bitmap plus padding on both sides, e.g. a 60x60 bitmap with padding 6
            // gives 72x72.
            mImageViewWidth = bitmap.getWidth() + 2 * mImagePadding;
            mImageViewHeight = bitmap.getHeight() + 2 * mImagePadding;
        } else {
            // A null bitmap gives a 0x0 box, so the item width then comes from the text alone.
            mImageViewWidth = 0;
            mImageViewHeight = 0;
        }
        mItemImageView.setImageBitmap(bitmap);
    }

    public void setImageBackground(Drawable drawable){
        Log.v(TAG, "setImageBackground");
        // Does nothing until setImageIcon has created the image view.
        if (mItemImageView != null) {
            mItemImageView.setBackground(drawable);
        }
    }

    public void setItemText(String text){
        if (mItemTextView == null) {
            float shadowRadius = mContext.getResources().getDimensionPixelSize(mContext.getResources().getIdentifier(
                    "basic_item_text_shadow_radius", "dimen", PACKAGE_NAME));
            mItemTextView = new TextView(mContext);
            mItemTextView.setTextColor(0xafffffff);
            mItemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mItemTextView.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
            mItemTextView.setGravity(Gravity.CENTER);
            addView(mItemTextView);
        }
        mItemTextView.setText(text);
        // Plain pixel counts passed as measure specs carry zero mode bits (UNSPECIFIED), so the
        // label is measured at its natural size; getItemViewHeight and onLayout use that measured
        // height.
        mItemTextView.measure(mContext.getResources().getDisplayMetrics().widthPixels,
            mContext.getResources().getDisplayMetrics().heightPixels);
    }

    public void startAnimation(int durationInterpolator){
        // A larger argument makes the slide slower, e.g. 100 gives 500 ms.
        mAnimation_Translate.setDuration(ANIMATION_DURATION + durationInterpolator);
        startAnimation(mAnimation_Translate);
    }

    public int getItemViewWidth(){
        // The wider of the icon box and the text's drawn width, e.g. icon 72 and text 90 give 90.
        return ((mImageViewWidth > getTextViewWidth(mItemTextView)) ? mImageViewWidth : getTextViewWidth(mItemTextView));
    }

    public int getItemViewHeight(){
        // Icon box, gap and measured label height stacked, e.g. 72 + 8 + 30 = 110.
        return (mImageViewHeight + mTextPaddingTop + mItemTextView.getMeasuredHeight());
    }

    private int getTextViewWidth(TextView textView) {
        if (textView != null) {
            String text = textView.getText().toString();
            if (text != null && !text.equals("")) {
                // Uses the paint's advance width of the text, not the view's measured width; empty
                // or absent text counts as 0.
                return (int) textView.getPaint().measureText(text);
            }
        }
        return 0;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int left = 0;
        int top = 0;
        if (mItemImageView != null) {
            // The icon is pinned to the top-left at its stored size.
            mItemImageView.layout(left, top,
               left + mImageViewWidth, top + mImageViewHeight);
            // The inner padding is one pixel less than the padding that was added to the box size.
            mItemImageView.setPadding(mImagePadding - 1, mImagePadding - 1, mImagePadding - 1, mImagePadding - 1);
        }
        if (mItemTextView != null) {
            int textViewWidth = getTextViewWidth(mItemTextView);
            int textViewHeight = mItemTextView.getMeasuredHeight();
            // Centres the label horizontally, e.g. width 90 and text 60 give left 15; top = h -
            // textViewHeight aligns it to the bottom.
            left = left + (w - getTextViewWidth(mItemTextView))/2;
            top = h - textViewHeight;
            mItemTextView.layout(left, top, left + textViewWidth, top + textViewHeight);
        }
    }

    /**
     * Clears the bitmap and background before removing the children; afterwards both children and
     * mContext are null.
     */
    public void release() {
        if (mItemImageView != null) {
            mItemImageView.setImageBitmap(null);
            mItemImageView.setBackground(null);
            removeView(mItemImageView);
            mItemImageView = null;
        }
        if (mItemTextView != null) {
            removeView(mItemTextView);
            mItemTextView = null;
        }
        mContext = null;
    }

}
