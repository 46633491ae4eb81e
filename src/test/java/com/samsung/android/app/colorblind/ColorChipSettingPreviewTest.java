/*
 * Robolectric tests of the camera preview screen that shows live colour adjustment. setUp writes
 * CVD type 1, severity 0.4 and strength 0.35, makes the application reload them, builds the screen
 * and keeps its SurfaceView's holder. createSurface plays the surface's appearance to every
 * registered callback and then reads the camera the activity opened. The tests cover preview
 * sizing, autofocus on touch, release on pause, locking against the preview-start thread, cancel,
 * a video call and a camera error.
 */
package com.samsung.android.app.colorblind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.samsung.android.standin.DeviceStandIn;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ColorChipSettingPreviewTest {
    private ActivityController<ColorChipSettingPreview> controller;
    private ColorChipSettingPreview activity;
    private ShadowSurfaceView.FakeSurfaceHolder holder;

    @Before
    public void setUp() {
        Flow.resetDevice(false);
        ColorChipSettingValue app = (ColorChipSettingValue) RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "color_blind_cvdtype", 1);
        Settings.Secure.putFloat(app.getContentResolver(), "color_blind_cvdseverity", 0.4f);
        Settings.Secure.putFloat(app.getContentResolver(), "color_blind_user_parameter", 0.35f);
        app.UpdatePrefCVDSettingValue();
        controller = Robolectric.buildActivity(ColorChipSettingPreview.class,
                new Intent(app, ColorChipSettingPreview.class)).setup();
        activity = controller.get();
        // The holder is Robolectric's fake, so the surface lifecycle is driven by the test through
        // its callbacks and emitSurfaceChanged.
        holder = shadowOf((SurfaceView) activity.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
    }

    private Camera createSurface() {
        // Calls every registered callback as the system would when the surface appears; the
        // activity is expected to open the camera here.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the private mCamera field by name, so renaming that field breaks
        // these tests; null means no camera was opened.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    private void assertClosedWithToast() {
        assertEquals(activity.getString(R.string.unable_open_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void surfaceOpensCameraAtScreenRatioAndStartsPreview() throws Exception {
        // Adjustment is already on with strength 0.35 after setup, before any surface exists.
        assertEquals(Boolean.TRUE, DeviceStandIn.colorBlind);
        assertEquals(0.35f, DeviceStandIn.colorBlindParameter, 0.0001f);

        Camera camera = createSurface();
        assertNotNull(camera);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertEquals(holder, shadowCamera.getPreviewDisplay());
        // The sizes can be set only once the camera exists, because the parameters belong to it.
        // The list is cleared first and then holds one 4:3 size in each orientation and one 16:9
        // size.
        shadowOf(camera.getParameters()).initSupportedPreviewSizes();
        shadowOf(camera.getParameters()).addSupportedPreviewSize(640, 480);
        shadowOf(camera.getParameters()).addSupportedPreviewSize(480, 640);
        shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);

        assertFalse(shadowCamera.hasRequestedAutoFocus());
        // A touch anywhere on the screen must request autofocus.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(shadowCamera.hasRequestedAutoFocus());

        // Width over height is 320/470, about 0.68, against 0.75 for 480 x 640, 1.33 for 640 x 480
        // and 1.78 for 1280 x 720.
        holder.emitSurfaceChanged(0, 320, 470);
        // the screen is portrait (320 x 470), so 480 x 640 is the closest ratio
        assertEquals(480, shadowOf(camera.getParameters()).getPreviewWidth());
        assertEquals(640, shadowOf(camera.getParameters()).getPreviewHeight());
        // The preview starts on another thread, so the test polls up to 100 times at 20 ms, about
        // 2 s in all, before it asserts.
        for (int i = 0; i < 100 && !shadowCamera.isPreviewing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowCamera.isPreviewing());

        // The preview screen must show the same slider step and Done result as the image screen.
        ColorChipSettingImageTest.stepUpAndDoneStoresStrengthAndOpensReport(activity,
                (SeekBar) activity.findViewById(R.id.colour_adjustment_seekbar));
    }

    @Test
    public void pauseReleasesCameraAndCloses() {
        Camera camera = createSurface();
        // Pausing and stopping releases the camera, finishes the screen and turns adjustment off.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        assertEquals(Boolean.FALSE, DeviceStandIn.colorBlind);
    }

    @Test
    public void pauseWaitsForPreviewStartBeforeReleasingCamera() throws Exception {
        Camera camera = createSurface();
        // started makes sure the helper holds the lock before pause is called; the one-element
        // array carries the helper's reading out of the lambda.
        CountDownLatch started = new CountDownLatch(1);
        boolean[] releasedDuringStart = new boolean[1];
        // holds the activity's lock as the preview-start thread does while it starts the preview
        Thread previewStart = new Thread(() -> {
            synchronized (activity) {
                started.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
                releasedDuringStart[0] = shadowOf(camera).isReleased();
            }
        });
        previewStart.start();
        started.await();
        // pause must wait on the activity's monitor until the helper leaves it. The helper
        // therefore finds the camera still open after its 300 ms sleep, and the camera is released
        // only afterwards.
        controller.pause();
        previewStart.join();
        assertFalse(releasedDuringStart[0]);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void cancelCloses() {
        activity.findViewById(R.id.button_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoCallKeepsCameraClosed() {
        // During a video call the screen must not open the camera: mCamera stays null, a toast is
        // shown and the screen finishes.
        DeviceStandIn.videoCall = true;
        assertEquals(null, createSurface());
        assertClosedWithToast();
    }

    @Test
    public void cameraErrorCloses() {
        Camera camera = createSurface();
        // The error callback the activity registered is taken from the camera's field and called
        // as if the camera server had died.
        Camera.ErrorCallback onError = ReflectionHelpers.getField(camera, "mErrorCallback");
        onError.onError(Camera.CAMERA_ERROR_SERVER_DIED, camera);
        assertClosedWithToast();
    }
}
