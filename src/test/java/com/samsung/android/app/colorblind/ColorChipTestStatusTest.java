/*
 * Robolectric tests of the screen shown after a test that found a deficiency, which offers camera
 * or image adjustment or a skip. open keeps a start screen alive, records a test in
 * color_blind_test and builds the status screen. The tests check the icons, which screen each
 * choice opens, how skip differs between phone and tablet, and that back and up clear the test
 * record.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ColorChipTestStatusTest {
    private ActivityController<ColorChipStart> start;

    private ColorChipTestStatus open(boolean tablet) {
        Flow.resetDevice(tablet);
        start = Robolectric.buildActivity(ColorChipStart.class).setup();
        // A test is put on record, so back and up can be seen clearing it.
        Settings.System.putInt(start.get().getContentResolver(), "color_blind_test", 1);
        return Robolectric.buildActivity(ColorChipTestStatus.class,
                new Intent(start.get(), ColorChipTestStatus.class)).setup().get();
    }

    /**
     * The shadow hands out each started intent once, so every call returns the next one in turn.
     */
    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cameraAndImageOpenTheirScreensWithBorrowedIcon() {
        Drawable cameraIcon = new ColorDrawable(Color.BLUE);
        // The camera package is installed in Robolectric's package manager with a known icon, so
        // the screen can be checked to show that exact Drawable object.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo camera = new PackageInfo();
        camera.packageName = "com.sec.android.app.camera";
        pm.installPackage(camera);
        pm.setApplicationIcon(camera.packageName, cameraIcon);

        ColorChipTestStatus activity = open(false);
        assertSame(cameraIcon, ((ImageView) activity.findViewById(R.id.camera_img)).getDrawable());
        // The image choice keeps the app's own drawable, compared by the resource it was created
        // from.
        assertEquals(R.drawable.colorblind_costomize_icon_image, shadowOf(
                ((ImageView) activity.findViewById(R.id.image_img)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(ColorChipSettingPreview.class.getName(), next(activity));
        activity.findViewById(R.id.image_button).performClick();
        assertEquals(ColorChipSettingImage.class.getName(), next(activity));
    }

    @Test
    public void skipOpensReportOnPhone() {
        ColorChipTestStatus activity = open(false);
        // On a phone, skip opens the report and finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.menu_skip);
        assertEquals(ColorChipReport.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipEndsFlowWithAdjustmentOnOnTablet() {
        ColorChipTestStatus activity = open(true);
        // On a tablet, skip instead asks the start screen to exit and writes color_blind as 1.
        shadowOf(activity).clickMenuItem(R.id.menu_skip);
        assertTrue(shadowOf(start.get()).getNextStartedActivity().getBooleanExtra("EXIT", false));
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "color_blind", 0));
    }

    @Test
    public void backAndUpForgetTheTest() {
        ColorChipTestStatus activity = open(false);
        // Back and up both clear color_blind_test to 0.
        activity.onBackPressed();
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), "color_blind_test", -1));
        assertTrue(activity.isFinishing());

        activity = open(false);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), "color_blind_test", -1));
    }
}
