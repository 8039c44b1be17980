/*
 * Checks three effect views on their own, with no mode around them: the tuning bar's touch
 * handling and the ratio it reports, the switch bar's icon and bottom margin for each visibility,
 * and how an effect item sizes itself from its icon and label. Touches go through
 * ModeHarness.touch. The tuning bar reports into the two fields below, and JUnit builds a new
 * instance for each test, so every test starts from an empty record.
 */
package com.oppo.camera.facebeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectViewsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Every ratio the bar reported, in order; lastRatio reads the newest and throws if none has
     * arrived.
     */
    private final List<Float> mRatios = new ArrayList<Float>();
    private int mButtomUps = 0;

    /** Track from y 20 to 220, button 24 high, hit window 10 beyond it. */
    private EffectTuningBar tuningBar() {
        EffectTuningBar bar = new EffectTuningBar(mContext);
        bar.setTouchListener(new EffectTuningBar.TouchListener() {
            @Override
            public void onButtomUp() {
                mButtomUps++;
            }

            @Override
            public void onRatioChanged(float ratio, int pos) {
                mRatios.add(ratio);
            }
        }, -1);
        return bar;
    }

    private float lastRatio() {
        return mRatios.get(mRatios.size() - 1);
    }

    @Test
    public void tuningRatioFollowsTheButtonAndIsClampedToTheTrack() {
        EffectTuningBar bar = tuningBar();
        // A down at y 120, the track's middle, is taken and reports 1.0. The expected values here
        // fit ratio = 1.5 - (y - 20) / 200, so y 20 gives 1.5 and y 220 gives 0.5.
        assertTrue(ModeHarness.touch(bar, MotionEvent.ACTION_DOWN, 120));
        assertEquals(1.0f, lastRatio(), 0);
        // Moves past either end of the track are clamped: -50 counts as 20 and gives 1.5, and 500
        // counts as 220 and gives 0.5.
        ModeHarness.touch(bar, MotionEvent.ACTION_MOVE, -50);
        assertEquals(1.5f, lastRatio(), 0);
        ModeHarness.touch(bar, MotionEvent.ACTION_MOVE, 500);
        assertEquals(0.5f, lastRatio(), 0);
        // y 170 gives 1.5 - 150 / 200 = 0.75.
        ModeHarness.touch(bar, MotionEvent.ACTION_MOVE, 170);
        assertEquals(0.75f, lastRatio(), 0);
        // The label is read after a draw pass. A ratio of 0.75 shows as 25%, which fits (ratio -
        // 0.5) * 100.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getBarWidth(), bar.getBarHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals("25%", ((TextView) bar.getChildAt(0)).getText().toString());
    }

    @Test
    public void tuningBarRefusesDownsOutsideTheButtonAndReportsUpOnlyAfterAPress() {
        EffectTuningBar bar = tuningBar();
        // The button spans 108 to 132 around y 120, and downs are taken 10 beyond it, from 98 to
        // 142, so 97 and 143 are refused.
        assertFalse(ModeHarness.touch(bar, MotionEvent.ACTION_DOWN, 97));
        assertFalse(ModeHarness.touch(bar, MotionEvent.ACTION_DOWN, 143));
        // An up with no press before it reports neither a ratio nor an up.
        ModeHarness.touch(bar, MotionEvent.ACTION_UP, 120);
        assertTrue(mRatios.isEmpty());
        assertEquals(0, mButtomUps);

        // 98 is the lowest y still inside the hit window, so a down there presses the button.
        assertTrue(ModeHarness.touch(bar, MotionEvent.ACTION_DOWN, 98));
        assertTrue(bar.isButtonPressed());
        ModeHarness.touch(bar, MotionEvent.ACTION_UP, 98);
        assertEquals(1, mButtomUps);
        assertFalse(bar.isButtonPressed());
    }

    @Test
    public void switchShowsDownIconWhenShownAndSitsLowWithUpIconWhenHidden() {
        Resources res = mContext.getResources();
        EffectSwichBar bar = new EffectSwichBar(mContext);
        bar.setVisibility(View.GONE, false);
        assertSame(res.getDrawable(res.getIdentifier("effect_switch_up", "drawable", mContext.getPackageName()))
                .getConstantState(), bar.getDrawable().getConstantState());
        // Hidden, the bar sits 100 px lower than its shown margin of 104.
        assertEquals(104 - 100, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
        bar.setVisibility(View.VISIBLE, false);
        assertSame(res.getDrawable(res.getIdentifier("effect_switch_down", "drawable", mContext.getPackageName()))
                .getConstantState(), bar.getDrawable().getConstantState());
        assertEquals(104, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
    }

    @Test
    public void itemSizeComesFromIconAndText() {
        BasicItemView item = new BasicItemView(mContext);
        item.setImageIcon(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        item.setItemText("A");
        TextView label = (TextView) item.getChildAt(1);
        // 64 px icon with 6 px padding each side; a 4 px gap above the label.
        assertEquals(76, item.getItemViewWidth());
        assertEquals(76 + 4 + label.getMeasuredHeight(), item.getItemViewHeight());
        // A label far wider than 76 px makes the item exactly as wide as the measured text.
        String wide = "Effect label ".repeat(8);
        item.setItemText(wide);
        assertEquals((int) label.getPaint().measureText(wide), item.getItemViewWidth());
        assertTrue(item.getItemViewWidth() > 76);
    }
}
