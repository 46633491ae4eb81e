package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.samsung.android.standin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A keyboard cover ends the flow on the test screens, and the report answers with a toast. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardCoverTest {
    private ActivityController<ColorChipStart> start;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Flow.resetDevice(false);
        start = Robolectric.buildActivity(ColorChipStart.class).setup();
        // optionsMenu idles the main looper first, so work the start screen posted during setup
        // has run before any test begins.
        Flow.optionsMenu(start.get());
        resolver = start.get().getContentResolver();
    }

    /**
     * The field is written by reflection; these tests use 1 for covered and 0 for open.
     */
    static void setCover(Configuration config, int covered) {
        ReflectionHelpers.setField(config, "mobileKeyboardCovered", covered);
    }

    private static Configuration withCover(Activity activity, int covered) {
        // Copies the current configuration so the change the controller delivers differs only in
        // the cover value.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        setCover(config, covered);
        return config;
    }

    private ActivityController<? extends Activity> open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(start.get(), screen)).setup();
    }

    /**
     * resetsTest means color_blind_test must end at 0, otherwise it stays at 1. turnsOff means
     * setColorBlind(false) must be recorded, otherwise colorBlind stays null because it was never
     * called.
     */
    private void coverEndsFlow(ActivityController<? extends Activity> controller, boolean resetsTest,
            boolean turnsOff) {
        Activity activity = controller.get();
        String screen = activity.getClass().getSimpleName();
        // Marks a test as in progress and runs 600 ms of posted work. Clearing the recorded calls
        // afterwards means only calls caused by the cover are counted.
        Settings.System.putInt(resolver, "color_blind_test", 1);
        Flow.idle(600);
        DeviceStandIn.reset();

        controller.configurationChange(withCover(activity, 1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(screen, dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        controller.configurationChange(withCover(activity, 0));
        assertFalse(dialog.isShowing());

        controller.configurationChange(withCover(activity, 1));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second cover must build a fresh dialog rather than reshow the one already dismissed.
        assertNotSame(dialog, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle(0);
        assertTrue(shadowOf(start.get()).getNextStartedActivity().getBooleanExtra("EXIT", false));
        assertEquals(resetsTest ? 0 : 1, Settings.System.getInt(resolver, "color_blind_test", -1));
        assertEquals(turnsOff ? Boolean.FALSE : null, DeviceStandIn.colorBlind);
    }

    @Test
    public void coverDialogEndsFlowOnEachTestScreen() {
        // The start and test screens keep color_blind_test at 1. The status screen resets it. Both
        // setting screens reset it and also switch colour correction off.
        coverEndsFlow(start, false, false);
        coverEndsFlow(open(ColorChipTest.class), false, false);
        coverEndsFlow(open(ColorChipTestStatus.class), true, false);
        coverEndsFlow(open(ColorChipSettingImage.class), true, true);
        coverEndsFlow(open(ColorChipSettingPreview.class), true, true);
    }

    @Test
    public void reportShowsToastInsteadOfLeaving() {
        ColorChipReport report = ColorChipReportTest.open(1, false);
        // The cover is written straight into the live configuration without a configuration
        // change, so no cover dialog is involved and only the toast is checked.
        setCover(report.getResources().getConfiguration(), 1);
        shadowOf(report).clickMenuItem(R.id.menu_reset);
        String toast = report.getString(R.string.mobile_cover_toast, report.getString(R.string.app_name));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        Settings.System.putInt(resolver, "color_blind", 0);
        report = ColorChipReportTest.open(-1, true);
        setCover(report.getResources().getConfiguration(), 1);
        // Clears the first toast, so the next assertion passes only if the switch click shows a
        // toast of its own.
        ShadowToast.reset();
        ColorChipReportTest.switchOf(report).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // With color_blind at 0, the switch must still be off after the click is refused.
        assertFalse(ColorChipReportTest.switchOf(report).isChecked());
        assertFalse(report.isFinishing());
    }
}
