/*
 * Robolectric tests of the chip-ordering colour test. setUp presses the start button and builds
 * ColorChipTest from the intent that the button sent. The upper row starts with the 15 chips in
 * shuffled slots, and the lower row fills with them in the order they are tapped or dragged. The
 * helpers find which chip a view shows from the resource its background was created from. The
 * tests cover tapping, long-press drags, reordering the lower row, a pause during a drag, Done
 * with an ordered and with a crossing result, and cancel.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.standin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ColorChipTestTest {
    /**
     * BLANK stands for a slot that shows no numbered chip: one with no background, or with a
     * drawable outside the 15 chip drawables.
     */
    private static final int BLANK = 0;
    private ActivityController<ColorChipStart> start;
    private ActivityController<ColorChipTest> controller;
    private ColorChipTest activity;

    @Before
    public void setUp() {
        Flow.resetDevice(false);
        start = Robolectric.buildActivity(ColorChipStart.class).setup();
        // The test screen is opened with the same intent the start button sends, so any extras it
        // carries reach the test.
        start.get().findViewById(R.id.start_btn).performClick();
        Intent intent = shadowOf(start.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ColorChipTest.class, intent).setup();
        activity = controller.get();
    }

    private ImageView upper(int slot) {
        // Slot ids are taken to be consecutive from color_01, and below from colorChipimg01, so
        // slot n is that id plus n.
        return activity.findViewById(R.id.color_01 + slot);
    }

    private ImageView lower(int slot) {
        return activity.findViewById(R.id.colorChipimg01 + slot);
    }

    /** The chip number (1..15) a view shows, or BLANK. */
    private static int chip(ImageView v, int firstChipDrawable) {
        if (v.getBackground() == null) {
            return BLANK;
        }
        int resId = shadowOf(v.getBackground()).getCreatedFromResId();
        // Chip drawables are taken to be consecutive: the first one gives 1 and firstChipDrawable
        // + 6 gives 7, while the blank and selected drawables fall outside 1..15 and give BLANK.
        int number = resId - firstChipDrawable + 1;
        return number >= 1 && number <= 15 ? number : BLANK;
    }

    private int upperChip(int slot) {
        return chip(upper(slot), R.drawable.cb_test_color_01_btn);
    }

    private int lowerChip(int slot) {
        return chip(lower(slot), R.drawable.colorblind_chip_small_01);
    }

    private int upperSlotOf(int chip) {
        for (int slot = 0; slot < 15; slot++) {
            if (upperChip(slot) == chip) {
                return slot;
            }
        }
        // A chip that has already been moved below is no longer found above.
        throw new AssertionError("chip " + chip + " is not above");
    }

    private void tapChips(int... chips) {
        for (int chip : chips) {
            Flow.tap(upper(upperSlotOf(chip)));
        }
    }

    /** The chips lifted into the overlay window. */
    private int overlays() {
        int count = 0;
        // Each ImageView the window manager holds is a chip lifted into the overlay during a drag.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            if (view instanceof ImageView) {
                count++;
            }
        }
        return count;
    }

    private View done() {
        return activity.findViewById(R.id.actionbar_done);
    }

    @Test
    public void tapMovesChipToFirstBlankSlotUntilAllArePlaced() {
        Set<Integer> shown = new HashSet<Integer>();
        // At the start the upper row holds all 15 chips once each, with 15 distinct values and
        // none BLANK, and the lower row is empty.
        for (int slot = 0; slot < 15; slot++) {
            shown.add(upperChip(slot));
            assertEquals(BLANK, lowerChip(slot));
        }
        assertEquals(15, shown.size());
        assertFalse(shown.contains(BLANK));
        assertFalse(done().isEnabled());

        // The first tapped chip goes to lower slot 0 and leaves the blank drawable in its upper
        // slot.
        int slot = upperSlotOf(7);
        Flow.tap(upper(slot));
        assertEquals(7, lowerChip(0));
        assertEquals(BLANK, upperChip(slot));
        assertEquals(R.drawable.colorblind_chip_blank,
                shadowOf(upper(slot).getBackground()).getCreatedFromResId());

        // a taken chip can't be taken again
        Flow.tap(upper(slot));
        assertEquals(BLANK, lowerChip(1));

        // Done stays disabled until all 15 chips are placed: it is still off after 14 and on after
        // the 15th.
        tapChips(1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13);
        assertFalse(done().isEnabled());
        tapChips(14);
        assertFalse(done().isEnabled());
        tapChips(15);
        assertTrue(done().isEnabled());
    }

    @Test
    public void longPressDragsUpperChipToFirstBlankSlot() {
        tapChips(1);
        ImageView source = upper(upperSlotOf(5));
        // Holding for 100 ms lifts chip 5 into one overlay and marks lower slot 1, the first blank
        // slot, as the drop target, since chip 1 already fills slot 0.
        Flow.touch(source, MotionEvent.ACTION_DOWN, 1, 1);
        Flow.idle(100);
        assertEquals(1, overlays());
        assertEquals(R.drawable.colorblind_chip_small_selected,
                shadowOf(lower(1).getBackground()).getCreatedFromResId());

        // Releasing drops chip 5 into slot 1 and blanks its upper slot.
        Flow.touch(source, MotionEvent.ACTION_UP, 1, 1);
        Flow.idle(0);
        assertEquals(1, lowerChip(0));
        assertEquals(5, lowerChip(1));
        assertEquals(BLANK, chip(source, R.drawable.cb_test_color_01_btn));
        // the chip is taken: a tap on it places nothing
        Flow.tap(source);
        assertEquals(BLANK, lowerChip(2));
    }

    @Test
    public void placedChipDraggedAlongTheRowTradesPlaces() {
        // The lower row starts as 4, 9, 2.
        tapChips(4, 9, 2);
        ImageView first = lower(0);
        View upperRow = activity.findViewById(R.id.upper);
        float widget = activity.getResources().getDimensionPixelSize(R.dimen.widgetSize);
        float margin = activity.getResources().getDimensionPixelSize(R.dimen.widget_marginY);
        // the overlay is drawn widgetSize + margin above the finger, so it covers the lower row
        float y = upperRow.getY() + upperRow.getHeight() + widget + margin;
        // The drag starts at slot 0's x and later moves to slot 2's x at the same height.
        float x = first.getX();

        Flow.touch(first, MotionEvent.ACTION_DOWN, x, y);
        Flow.idle(100);
        // While chip 4 is held, its slot 0 shows empty.
        assertEquals(BLANK, lowerChip(0));

        Flow.touch(first, MotionEvent.ACTION_MOVE, lower(2).getX(), y);
        // Held over slot 2 for 400 ms, chips 9 and 2 shift one place left into slots 0 and 1.
        Flow.idle(400);
        assertEquals(9, lowerChip(0));
        assertEquals(2, lowerChip(1));

        // Release puts 4 into slot 2, so 4, 9, 2 becomes 9, 2, 4; slot 3 stays blank because only
        // three chips were placed.
        Flow.touch(first, MotionEvent.ACTION_UP, lower(2).getX(), y);
        Flow.idle(0);
        assertEquals(9, lowerChip(0));
        assertEquals(2, lowerChip(1));
        assertEquals(4, lowerChip(2));
        assertEquals(BLANK, lowerChip(3));
    }

    @Test
    public void dragHeldWhenScreenPausesIsDropped() {
        ImageView source = upper(upperSlotOf(3));
        Flow.touch(source, MotionEvent.ACTION_DOWN, 1, 1);
        Flow.idle(100);
        assertEquals(1, overlays());

        // Pausing removes the overlay and puts the held chip into the first blank slot, as a
        // release would.
        controller.pause();
        assertEquals(0, overlays());
        assertEquals(3, lowerChip(0));
    }

    @Test
    public void doneInOrderOpensNormalReport() {
        // Placing the chips in order 1..15 gives a normal result: that order is handed on
        // unchanged, the report opens and no broadcast is sent.
        tapChips(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        done().performClick();

        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
                DeviceStandIn.colorBlindOrder);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorChipReport.class.getName(), next.getComponent().getClassName());
        ColorChipSettingValue app = (ColorChipSettingValue) activity.getApplicationContext();
        assertEquals(ColorChipSettingValue.CVD_NORMAL, app.getCVDType());
        // Outside survey mode no broadcast is sent, while survey mode below sends exactly one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        ColorChipReport report = Robolectric.buildActivity(ColorChipReport.class, next).setup().get();
        assertEquals(report.getString(R.string.you_are_normal),
                ((android.widget.TextView) report.findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void doneWithCrossingsOpensAdjustmentChoiceAndLogsInSurveyMode() {
        // Survey mode is switched on through the system property named by Flow.SURVEY_MODE.
        System.setProperty(Flow.SURVEY_MODE, "true");
        // This order jumps between the two ends of the range (1, 15, 2, 14, …), so it crosses back
        // and forth and must score as a deficiency with a severity above 0.
        tapChips(1, 15, 2, 14, 3, 13, 4, 12, 5, 11, 6, 10, 7, 9, 8);
        done().performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorChipTestStatus.class.getName(), next.getComponent().getClassName());
        ColorChipSettingValue app = (ColorChipSettingValue) activity.getApplicationContext();
        // The type the application holds must match the value written to color_blind_cvdtype.
        assertEquals(Settings.Secure.getInt(activity.getContentResolver(), "color_blind_cvdtype", -1),
                app.getCVDType());
        assertTrue(app.getCVDType() != ColorChipSettingValue.CVD_NORMAL);
        assertTrue(app.getCVDseverity() > 0);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void cancelEndsTheWholeFlow() {
        // Cancel sends EXIT to the start screen, a start screen built from that intent finishes at
        // once, and no chip order is recorded.
        activity.findViewById(R.id.actionbar_cancel).performClick();
        Intent exit = shadowOf(start.get()).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("EXIT", false));
        assertTrue(Robolectric.buildActivity(ColorChipStart.class, exit).setup().get().isFinishing());
        assertNull(DeviceStandIn.colorBlindOrder);
    }
}
