/*
 * Builds a horizontal row of tappable effect items from resources looked up by name, with one icon
 * and label per position. A tap highlights that item's image and reports its position to the
 * listener, while setEffectItemListListener sets the listener and the highlight without reporting
 * anything. The constructor measures the row so its width is known before layout. setVisibility
 * can stagger the item animations, and release tears the items down and drops the held references.
 */
package com.oppo.camera.facebeauty;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Horizontal row of effect items, one BasicItemView per effect. Item i stands for entry i of
 * FaceBeautyCapMode's effect types, and item 0 for no effect.
 */
public class EffectsPanelLayout extends LinearLayout {

    private static final String TAG = "EffectsPanelLayout";
    private final String PACKAGE_NAME = "com.oppo.camera.facebeauty";
    /**
     * Bounds mItemViews and every loop, so the resources must supply at least 8 names and icons
     * effect_item_icon_0 to effect_item_icon_7, or itemNames[i] fails.
     */
    private static final int EFFECT_ITEM_COUNT = 8;
    /**
     * Used as the per-item delay step, so item 3 starts at 3 * 50 = 150.
     */
    private static final int ANIMATION_INTERPOLATOR = 50;

    public interface EffectItemListListener {
        public void onItemSelected(int key);
    }

    private Context mContext = null;
    private EffectItemListListener mEffectItemListListener = null;
    private BasicItemView[] mItemViews = new BasicItemView[EFFECT_ITEM_COUNT];
    private Drawable mSelectedDrawable = null;
    /**
     * A value of -1 means no item is highlighted.
     */
    private int mSelectedPos = -1;
    private int mPanelHeight = 0;

    public EffectsPanelLayout(Context context) {
        super(context);
        mContext = context;
        Resources res = mContext.getResources();
        mPanelHeight = res.getDimensionPixelSize(res.getIdentifier(
                "basic_panel_height", "dimen", PACKAGE_NAME));
        mSelectedDrawable = res.getDrawable(res.getIdentifier(
                "effect_item_selected", "drawable", PACKAGE_NAME));
        String[] itemNames = res.getStringArray(res.getIdentifier(
                "effect_item_names", "array", PACKAGE_NAME));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(res.getDrawable(res.getIdentifier(
                "effects_panel_bg", "drawable", PACKAGE_NAME)));

        for (int i = 0; i < EFFECT_ITEM_COUNT; i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int pos = i;
            BasicItemView itemView = new BasicItemView(mContext);
            itemView.setImageIcon(BitmapFactory.decodeResource(res, res.getIdentifier(
                    "effect_item_icon_" + i, "drawable", PACKAGE_NAME)));
            itemView.setItemText(itemNames[i]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "onClick, pos = " + pos);
                    setSelectedItem(pos);
                    // With no listener set, for example after release, a tap only moves the
                    // highlight.
                    if (mEffectItemListListener != null) {
                        mEffectItemListListener.onItemSelected(pos);
                    }
                }
            });
            addView(itemView, new LinearLayout.LayoutParams(itemView.getItemViewWidth(),
                    itemView.getItemViewHeight()));
            mItemViews[i] = itemView;
        }
        // The caller sizes the panel from getMeasuredWidth, so the items' total width is measured
        // here.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(mPanelHeight, MeasureSpec.EXACTLY));
    }

    /**
     * pos must be -1 or 0 to 7, since any other value indexes past mItemViews. The old highlight
     * is cleared before the new one is stored, so at most one item shows the selected background.
     */
    private void setSelectedItem(int pos) {
        if (mSelectedPos >= 0) {
            mItemViews[mSelectedPos].setImageBackground(null);
        }
        mSelectedPos = pos;
        if (mSelectedPos >= 0) {
            mItemViews[mSelectedPos].setImageBackground(mSelectedDrawable);
        }
    }

    /**
     * pos 0 to 7 marks that item selected without telling the listener; -1 marks none.
     */
    public void setEffectItemListListener(EffectItemListListener listener, int pos) {
        mEffectItemListListener = listener;
        setSelectedItem(pos);
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    /**
     * The visibility is applied first. Animation runs only when showing, so hiding with animation
     * just hides.
     */
    public void setVisibility(int visibility, boolean hasAnimation) {
        Log.v(TAG, "visibility = " + visibility + ", animation = " + hasAnimation);
        super.setVisibility(visibility);
        if (hasAnimation && visibility == View.VISIBLE) {
            // Later items start later, so the row slides in from left to right.
            for (int i = 0; i < EFFECT_ITEM_COUNT; i++) {
                mItemViews[i].startAnimation(i * ANIMATION_INTERPOLATOR);
            }
        }
    }

    /**
     * Items are released while mItemViews still references them, then removed from the row.
     */
    public void release() {
        Log.v(TAG, "release()");
        for (int i = 0; i < EFFECT_ITEM_COUNT; i++) {
            mItemViews[i].release();
        }
        removeAllViews();
        mEffectItemListListener = null;
        mSelectedDrawable = null;
        mContext = null;
    }
}
