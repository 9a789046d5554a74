/*
 * Drives the player's screen orientation from a fake accelerometer. The test serves a one-channel
 * list from a local server and stores rotation as allowed. It registers an accelerometer with
 * Robolectric's sensor manager before the activity starts, then feeds gravity readings and checks
 * the orientation the activity requests after each one. hold() only reaches the activity if the
 * sensor was added first, because its events go to the listeners registered on that sensor.
 */
package com.seltalio.lt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Job 20: with rotation allowed, the accelerometer's angle picks landscape or reverse landscape. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    /**
     * Set by the test before the activity starts and read by hold(), so every event names the
     * sensor the activity registered with.
     */
    private Sensor accelerometer;

    /** The device is held so that the sensor reports gravity along its x and y axes. */
    private void hold(float x, float y) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, 0f}).setTimestamp(System.nanoTime()).build());
        // Running the main looper lets any work the listener posted finish before the caller reads
        // the requested orientation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sensorAnglePicksLandscapeOrReverse() throws Exception {
        TestServer server = new TestServer();
        server.routes.put("/list.txt", "$c_startNews$c_end\nOne,rtsp://127.0.0.1:1/one\n");
        Harness.live().edit().putString("ChannelListUrl", server.url("/list.txt"))
                .putString("epgApi", server.url("/epg")).putString("weatherApi", server.url("/weather"))
                .putBoolean("allowScreenScroll", true).commit();
        // Added before Harness.start(), so that the activity finds an accelerometer when it
        // registers its listener.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        Harness.mediaForEveryAddress();
        Activity activity = Harness.start().get();

        hold(-9.8f, 0f); // turned to 90°
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        hold(9.8f, 0f); // 270°
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        hold(0f, -9.8f); // 180°
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        // With x and y of equal size, the reading lies midway between the two ranges; the asserted
        // value is the one from the previous step, so no new orientation was chosen.
        hold(-6.9f, 6.9f); // 45°: between the ranges, the orientation stays
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        hold(0f, 9.8f); // 0°
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        server.stop();
    }
}
