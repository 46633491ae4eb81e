/*
 * Checks three Utils behaviours on a device reset as a phone. Full-screen flags follow the
 * HIDE_STATUS_BAR feature only in landscape. Usage logs are broadcast only in survey mode.
 * getResourceId gives -1 for an unknown name or package. Floating features are read from system
 * properties, which resetDevice clears before each test.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private Context context;

    @Before
    public void setUp() {
        Flow.resetDevice(false);
        context = RuntimeEnvironment.getApplication();
    }

    private static int fullScreen(Activity activity) {
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * samsungFlags is read by reflection because only the patched LayoutParams has it.
     */
    private static int samsungFlags(Activity activity) {
        return ReflectionHelpers.getField(activity.getWindow().getAttributes(), "samsungFlags");
    }

    @Test
    public void landscapeFullScreenOnlyWhenFeatureSaysLand() {
        RuntimeEnvironment.setQualifiers("land");
        System.setProperty(Flow.HIDE_STATUS_BAR, "PORT");
        // A feature value of PORT leaves a landscape window not full screen.
        assertEquals(0, fullScreen(Robolectric.buildActivity(ColorChipStart.class).setup().get()));

        System.setProperty(Flow.HIDE_STATUS_BAR, "LAND");
        ActivityController<ColorChipReport> controller = Robolectric.buildActivity(ColorChipReport.class).setup();
        ColorChipReport report = controller.get();
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, fullScreen(report));
        // With LAND in landscape, the window is expected to be full screen with samsungFlags 3,
        // which sets bits 1 and 2.
        assertEquals(3, samsungFlags(report));

        RuntimeEnvironment.setQualifiers("port");
        // Without an argument, configurationChange hands the activity the configuration built from
        // the new port qualifiers.
        controller.configurationChange();
        assertEquals(0, fullScreen(report));
        // portrait clears bit 2 only, as the code is written
        assertEquals(1, samsungFlags(report));
    }

    @Test
    public void usageLogGoesToContextProviderOnlyInSurveyMode() {
        // SURVEY_MODE is unset here, so no broadcast may go out; only the string "true" turns it
        // on.
        Utils.insertLog(context, "pkg", "COAD", "Accessibility settings", 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

        System.setProperty(Flow.SURVEY_MODE, "true");
        Utils.insertLog(context, "pkg", "COAD", "Accessibility settings", 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent log = sent.get(0);
        assertEquals("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY", log.getAction());
        assertEquals("com.samsung.android.providers.context", log.getPackage());
        // app_id, feature and extra carry insertLog's second to fourth arguments; the last
        // argument is not checked.
        ContentValues data = log.getParcelableExtra("data");
        assertEquals("pkg", data.getAsString("app_id"));
        assertEquals("COAD", data.getAsString("feature"));
        assertEquals("Accessibility settings", data.getAsString("extra"));
    }

    @Test
    public void resourceIdOfNamedResourceOrMinusOne() {
        String pkg = context.getPackageName();
        assertEquals(R.string.app_name, Utils.getResourceId(context, "app_name", "string", pkg));
        assertEquals(-1, Utils.getResourceId(context, "no_such_name", "string", pkg));
        // A package that is not installed also gives -1, even when the name exists in this app.
        assertEquals(-1, Utils.getResourceId(context, "app_name", "string", "com.example.absent"));
    }
}
