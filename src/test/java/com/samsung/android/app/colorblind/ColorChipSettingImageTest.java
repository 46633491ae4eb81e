/*
 * Robolectric tests of the screen that adjusts colours over a sample image. open resets the device
 * as a phone or tablet, keeps a start screen alive and writes the CVD type, severity and strength
 * to Secure settings. It then makes the application reload them, clears DeviceStandIn and builds
 * the screen. stepUp and stepUpAndDoneStoresStrengthAndOpensReport are shared with the report and
 * preview tests, so changes to them affect those tests too.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.samsung.android.standin.DeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColorChipSettingImageTest {
    private ActivityController<ColorChipStart> start;

    /** The image screen after a test that recorded the given type and severity. */
    private ColorChipSettingImage open(boolean tablet, int type, float severity, float strength) {
        Flow.resetDevice(tablet);
        start = Robolectric.buildActivity(ColorChipStart.class).setup();
        ColorChipSettingValue app = (ColorChipSettingValue) RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "color_blind_cvdtype", type);
        Settings.Secure.putFloat(app.getContentResolver(), "color_blind_cvdseverity", severity);
        Settings.Secure.putFloat(app.getContentResolver(), "color_blind_user_parameter", strength);
        // Makes the application read back the values just written before the screen is built from
        // them.
        app.UpdatePrefCVDSettingValue();
        DeviceStandIn.reset();
        return Robolectric.buildActivity(ColorChipSettingImage.class,
                new Intent(app, ColorChipSettingImage.class)).setup().get();
    }

    /** A slider step made by the user, as the right arrow key makes it. */
    static void stepUp(SeekBar slider) {
        // The step goes through the SeekBar's own key handling, so the change reaches its listener
        // as made by the user, unlike setProgress. With a maximum of 10, the default key step is
        // one unit.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void adjustmentStartsAfterResumeFollowsSliderAndDoneStoresIt() {
        ColorChipSettingImage activity = open(false, 1, 0.4f, 0.35f);
        SeekBar slider = activity.findViewById(R.id.colour_adjustment_seekbar);
        // Strength 0.35 shows as progress 3 of 10: the slider counts tenths and drops the rest.
        assertEquals(10, slider.getMax());
        assertEquals(3, slider.getProgress());

        // The adjustment is not applied at once: nothing is recorded after the first
        // Flow.idle(300), and after the second the stored strength is applied, with weakness mode
        // on for type 1 at severity 0.4.
        Flow.idle(300);
        assertNull(DeviceStandIn.colorBlind);
        Flow.idle(300);
        assertEquals(Boolean.TRUE, DeviceStandIn.colorBlind);
        assertEquals(0.35f, DeviceStandIn.colorBlindParameter, 0.0001f);
        assertEquals(Boolean.TRUE, DeviceStandIn.colorWeaknessMode);

        stepUpAndDoneStoresStrengthAndOpensReport(activity, slider);
        assertTrue(activity.isFinishing());
    }

    /** A step from 0.35 applies 0.4 at once; Done then stores it and opens the report. */
    static void stepUpAndDoneStoresStrengthAndOpensReport(Activity activity, SeekBar slider) {
        // From 0.35 the step moves progress 3 to 4, which is applied as 0.4 before Done; Done then
        // writes the same 0.4 to color_blind_user_parameter.
        stepUp(slider);
        assertEquals(0.4f, DeviceStandIn.colorBlindParameter, 0.0001f);
        activity.findViewById(R.id.button_done).performClick();
        assertEquals(0.4f, Settings.Secure.getFloat(activity.getContentResolver(),
                "color_blind_user_parameter", 0), 0.0001f);
        assertEquals(ColorChipReport.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void severeResultAdjustsWithoutWeaknessModeAndNormalResultIsNotAdjusted() {
        // Type 0 at severity 0.8 turns adjustment on, but with weakness mode off.
        open(false, 0, 0.8f, 0.5f);
        Flow.idle(600);
        assertEquals(Boolean.TRUE, DeviceStandIn.colorBlind);
        assertEquals(Boolean.FALSE, DeviceStandIn.colorWeaknessMode);

        ColorChipSettingImage activity = open(false, 3, 0f, 0.5f);
        // Cleared again after opening, so only calls made from here on are counted.
        DeviceStandIn.reset();
        Flow.idle(600);
        // A normal result (type 3) applies nothing by itself, and a slider step then reports
        // adjustment off.
        assertNull(DeviceStandIn.colorBlind);
        stepUp((SeekBar) activity.findViewById(R.id.colour_adjustment_seekbar));
        assertEquals(Boolean.FALSE, DeviceStandIn.colorBlind);
    }

    @Test
    public void doneOnTabletEndsFlowWithAdjustmentOn() {
        ColorChipSettingImage activity = open(true, 1, 0.4f, 0.35f);
        activity.findViewById(R.id.button_done).performClick();
        // On a tablet, Done does not open the report: it asks the start screen to exit and leaves
        // color_blind at 1.
        assertTrue(shadowOf(start.get()).getNextStartedActivity().getBooleanExtra("EXIT", false));
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "color_blind", 0));
    }

    @Test
    public void cancelAndBackTurnAdjustmentOffAndClose() {
        ColorChipSettingImage activity = open(false, 1, 0.4f, 0.35f);
        Flow.idle(600);
        // Cancel turns adjustment off at once, but the screen finishes only after a further idle
        // step; back does both at once.
        activity.findViewById(R.id.button_cancel).performClick();
        assertEquals(Boolean.FALSE, DeviceStandIn.colorBlind);
        Flow.idle(100);
        assertTrue(activity.isFinishing());

        activity = open(false, 1, 0.4f, 0.35f);
        Flow.idle(600);
        activity.onBackPressed();
        assertEquals(Boolean.FALSE, DeviceStandIn.colorBlind);
        assertTrue(activity.isFinishing());
    }
}
