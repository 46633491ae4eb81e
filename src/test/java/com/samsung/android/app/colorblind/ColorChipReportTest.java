/*
 * Robolectric tests of the report screen that ends the colour test and is also opened from the
 * settings. setUp resets the device through Flow and keeps a live start screen, so intents sent
 * back to it, such as EXIT, can be read from its shadow. open writes a test record into System and
 * Secure settings, clears DeviceStandIn and builds the report. Each test then checks the result
 * text, the switch and its label, the color_blind setting, the calls DeviceStandIn recorded and
 * the retest menu item.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.standin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class ColorChipReportTest {
    private ActivityController<ColorChipStart> start;
    private ContentResolver resolver;
    private ColorChipReport activity;

    @Before
    public void setUp() {
        Flow.resetDevice(false);
        // Fixes the device to have no permanent menu key, so the onKeyUp results for KEYCODE_MENU
        // checked below do not depend on the host configuration.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        // The start screen stays alive for the whole test so its shadow can record the intents
        // that later screens send to it.
        start = Robolectric.buildActivity(ColorChipStart.class).setup();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The report after a test of the given type (-1: no test on record). */
    static ColorChipReport open(int type, boolean fromSetting) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A negative type records that no test was taken: open(-1, true) stores color_blind_test 0
        // and clamps the type to 0, while open(1, false) stores 1 and type 1.
        Settings.System.putInt(resolver, "color_blind_test", type < 0 ? 0 : 1);
        Settings.Secure.putInt(resolver, "color_blind_cvdtype", Math.max(type, 0));
        // Severity and strength are fixed for every case; the strength 0.5 is what later shows as
        // slider progress 5.
        Settings.Secure.putFloat(resolver, "color_blind_cvdseverity", 0.4f);
        Settings.Secure.putFloat(resolver, "color_blind_user_parameter", 0.5f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorChipReport.class);
        if (fromSetting) {
            // Only this extra marks the launch as coming from the settings; without it the report
            // acts as the end of the test flow, and back sends EXIT to the start screen.
            intent.putExtra("toStartActivity", "fromSetting");
        }
        // Clears what DeviceStandIn has recorded, so the assertions see only the calls made while
        // the report is set up and used.
        DeviceStandIn.reset();
        return Robolectric.buildActivity(ColorChipReport.class, intent).setup().get();
    }

    static Switch switchOf(ColorChipReport activity) {
        return activity.findViewById(R.id.switch_widget);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int colorBlindSetting() {
        return Settings.System.getInt(resolver, "color_blind", -1);
    }

    @Test
    public void resultTextFollowsTestRecord() {
        // Type -1 gives the no-result text, type 3 the normal text with the slider and its label
        // hidden, and type 1 the result text with the slider shown.
        activity = open(-1, true);
        assertEquals(activity.getString(R.string.no_result), text(R.id.result_text));
        activity = open(3, false);
        assertEquals(activity.getString(R.string.you_are_normal), text(R.id.result_text));
        assertEquals(View.GONE, activity.findViewById(R.id.colour_adjustment_seekbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.colour_adjustment_text).getVisibility());
        activity = open(1, false);
        assertEquals(activity.getString(R.string.test_result), text(R.id.result_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colour_adjustment_seekbar).getVisibility());
    }

    @Test
    public void switchTurnsAdjustmentOnAndOffWithSliderAndRetestItem() {
        activity = open(1, false);
        Switch onOff = switchOf(activity);
        SeekBar slider = activity.findViewById(R.id.colour_adjustment_seekbar);
        assertTrue(onOff.isChecked());
        assertEquals(activity.getString(R.string.switch_on_text), text(R.id.switch_text));
        // Opened from the flow rather than the settings, the report turns adjustment on:
        // color_blind is written as 1 and DeviceStandIn records both the colour-blind and the
        // fluid calls as on.
        assertEquals(1, colorBlindSetting());
        assertEquals(Boolean.TRUE, DeviceStandIn.colorBlind);
        assertEquals(Boolean.TRUE, DeviceStandIn.fluidEnabled);
        assertEquals(5, slider.getProgress());
        assertTrue(Flow.optionsMenu(activity).findItem(R.id.menu_reset).isVisible());

        // One key step moves the progress from 5 to 6, which is applied at once as parameter 0.6.
        ColorChipSettingImageTest.stepUp(slider);
        assertEquals(0.6f, DeviceStandIn.colorBlindParameter, 0.0001f);
        KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        // While adjustment is on, the menu key is not consumed (false); once it is switched off,
        // the same key is consumed (true).
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey));

        // Switching off writes color_blind 0, disables the slider and dims it to alpha 0.5, and
        // hides the retest item.
        onOff.performClick();
        assertEquals(activity.getString(R.string.switch_off_text), text(R.id.switch_text));
        assertEquals(0, colorBlindSetting());
        assertEquals(Boolean.FALSE, DeviceStandIn.colorBlind);
        assertFalse(slider.isEnabled());
        assertEquals(0.5f, slider.getAlpha(), 0.001f);
        assertFalse(Flow.optionsMenu(activity).findItem(R.id.menu_reset).isVisible());
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, menuKey));

        // A second click undoes all of it: color_blind goes back to 1 and the slider is enabled
        // again.
        onOff.performClick();
        assertEquals(1, colorBlindSetting());
        assertTrue(slider.isEnabled());
        assertEquals(Boolean.TRUE, DeviceStandIn.colorBlind);
    }

    @Test
    public void fromSettingsSwitchMirrorsColorBlindAndBackLeavesFlowAlone() {
        // color_blind is 0 before launch, so the report opened from the settings shows the switch
        // off and then follows each later write to the setting.
        Settings.System.putInt(resolver, "color_blind", 0);
        activity = open(1, true);
        assertFalse(switchOf(activity).isChecked());

        Settings.System.putInt(resolver, "color_blind", 1);
        // The switch is expected to match each write only after Flow.idle(0) has run.
        Flow.idle(0);
        assertTrue(switchOf(activity).isChecked());
        Settings.System.putInt(resolver, "color_blind", 0);
        Flow.idle(0);
        assertFalse(switchOf(activity).isChecked());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // When launched from the settings, back only finishes the report and sends nothing to the
        // start screen.
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void colourModeTurnedOnElsewhereHidesRetestItem() {
        // Each mode is tried in its own round; after each round the mode is reset to 0 and the
        // activity finished, so the next round starts clean.
        for (String mode : new String[] {"high_contrast", "greyscale_mode"}) {
            activity = open(1, false);
            assertTrue(Flow.optionsMenu(activity).findItem(R.id.menu_reset).isVisible());
            // Turning the mode on from outside the screen must hide the retest item; the mode name
            // is the failure message.
            Settings.System.putInt(resolver, mode, 1);
            assertFalse(mode, Flow.optionsMenu(activity).findItem(R.id.menu_reset).isVisible());
            Settings.System.putInt(resolver, mode, 0);
            activity.finish();
        }
    }

    @Test
    public void backFromTheFlowEndsIt() {
        activity = open(1, false);
        activity.onBackPressed();
        // Opened from the flow, back asks the start screen to close the whole flow through a true
        // EXIT extra.
        assertTrue(shadowOf(start.get()).getNextStartedActivity().getBooleanExtra("EXIT", false));
    }

    /** Switching on with negative colours, greyscale or both asks to turn them off first. */
    @Test
    public void conflictingColourModesAskBeforeSwitchingOn() {
        // The three tables are matched by index: modes[i] are switched on, accessibilityModes[i]
        // is the value DeviceStandIn must receive, and titles[i] is the string name the dialog
        // message must contain. With both modes on, the dialog names negative colours.
        String[][] modes = {{"high_contrast"}, {"greyscale_mode"}, {"greyscale_mode", "high_contrast"}};
        int[] accessibilityModes = {1, 4, 5};
        String[] titles = {"negative_colour_title", "greyscale_mode_title", "negative_colour_title"};
        for (int i = 0; i < modes.length; i++) {
            // Each case is answered three ways: with the positive button, with the negative
            // button, and with 0, which means the dialog is cancelled and no button is clicked.
            for (int answer : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0}) {
                Settings.System.putInt(resolver, "color_blind", 0);
                activity = open(1, true);
                for (String mode : modes[i]) {
                    Settings.System.putInt(resolver, mode, 1);
                }
                switchOf(activity).performClick();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(dialog.isShowing());
                // The title is looked up by its name, so the table can hold plain names; the
                // dialog message must contain that text.
                int title = activity.getResources().getIdentifier(titles[i], "string", activity.getPackageName());
                assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(title)));
                if (answer == 0) {
                    dialog.cancel();
                } else {
                    dialog.getButton(answer).performClick();
                }
                Flow.idle(0);
                // Only the positive answer turns adjustment on and writes the conflicting modes to
                // 0; with any other answer they stay 1. For example, i = 2 answered positively
                // leaves both modes at 0 and accessibilityMode at 5.
                boolean on = answer == DialogInterface.BUTTON_POSITIVE;
                assertEquals(on, switchOf(activity).isChecked());
                assertEquals(on ? 1 : 0, colorBlindSetting());
                for (String mode : modes[i]) {
                    assertEquals(on ? 0 : 1, Settings.System.getInt(resolver, mode, -1));
                    Settings.System.putInt(resolver, mode, 0);
                }
                // The mode handed to DeviceStandIn, with enabled false, is checked only when the
                // answer turned adjustment on.
                if (on) {
                    assertEquals(accessibilityModes[i], (int) DeviceStandIn.accessibilityMode);
                    assertEquals(Boolean.FALSE, DeviceStandIn.accessibilityModeEnabled);
                }
                activity.finish();
            }
        }
    }

    @Test
    public void switchingOnWithoutTestOnRecordStartsRetest() {
        // With no test on record there is no result to apply, so switching on must start the test
        // again.
        Settings.System.putInt(resolver, "color_blind", 0);
        activity = open(-1, true);
        switchOf(activity).performClick();
        assertRetest();
    }

    @Test
    public void retestItemRestartsTest() {
        activity = open(1, false);
        shadowOf(activity).clickMenuItem(R.id.menu_reset);
        assertRetest();
    }

    /**
     * Both retest paths must give the same end state: ColorChipStart is started with
     * toStartActivity set to fromSwitchOn, the report finishes, and color_blind_test and
     * color_blind are both cleared to 0.
     */
    private void assertRetest() {
        Intent retest = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorChipStart.class.getName(), retest.getComponent().getClassName());
        assertEquals("fromSwitchOn", retest.getStringExtra("toStartActivity"));
        assertTrue(activity.isFinishing());
        assertEquals(0, Settings.System.getInt(resolver, "color_blind_test", -1));
        assertEquals(0, colorBlindSetting());
    }
}
