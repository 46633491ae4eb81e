/*
 * Robolectric tests of the start screen of the colour test. Opening the screen clears any colour
 * adjustment. In portrait a start button opens ColorChipTest, and in landscape the button gives
 * way to a start menu item that does the same. The up item finishes the screen, and the
 * show_button_background setting gives the button a layered shape.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.LayerDrawable;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import com.samsung.android.standin.DeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColorChipStartTest {
    @Before
    public void setUp() {
        Flow.resetDevice(false);
    }

    private static Configuration rotated(ColorChipStart activity, int orientation) {
        // The configuration is copied, so the activity's live one stays unchanged until
        // configurationChange hands over the new one.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }

    @Test
    public void openingResetsAdjustmentAndRotationSwapsButtonForActionItem() {
        putSystem("color_blind", 1);
        ActivityController<ColorChipStart> controller = Robolectric.buildActivity(ColorChipStart.class).setup();
        ColorChipStart activity = controller.get();
        // Even with color_blind 1 beforehand, opening the start screen writes 0 and turns
        // adjustment off.
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), "color_blind", -1));
        assertEquals(Boolean.FALSE, DeviceStandIn.colorBlind);

        View button = activity.findViewById(R.id.start_btn);
        Menu menu = Flow.optionsMenu(activity);
        assertTrue(button.isShown());
        assertFalse(menu.findItem(R.id.menu_start).isVisible());
        // Without show_button_background, the button has no shape layer.
        assertFalse(hasButtonShape(button));

        // Turning to landscape hides the button and shows menu_start, while menu_cancel stays
        // hidden.
        controller.configurationChange(rotated(activity, Configuration.ORIENTATION_LANDSCAPE));
        assertFalse(button.isShown());
        assertTrue(menu.findItem(R.id.menu_start).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_start);
        assertEquals(ColorChipTest.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Turning back to portrait restores the button and hides the menu item again.
        controller.configurationChange(rotated(activity, Configuration.ORIENTATION_PORTRAIT));
        assertTrue(button.isShown());
        assertFalse(menu.findItem(R.id.menu_start).isVisible());
        button.performClick();
        assertEquals(ColorChipTest.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The up (home) item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonBackgroundSettingGivesStartButtonItsShape() {
        putSystem("show_button_background", 1);
        ColorChipStart activity = Robolectric.buildActivity(ColorChipStart.class).setup().get();
        assertTrue(hasButtonShape(activity.findViewById(R.id.start_btn)));
    }

    static boolean hasButtonShape(View button) {
        // The shape counts only when the background is a LayerDrawable with a layer whose id is
        // shape_image; any other background gives false.
        return button.getBackground() instanceof LayerDrawable
                && ((LayerDrawable) button.getBackground()).findDrawableByLayerId(R.id.shape_image) != null;
    }

    private static void putSystem(String name, int value) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), name, value);
    }
}
