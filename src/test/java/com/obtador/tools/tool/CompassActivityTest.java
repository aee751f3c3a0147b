/*
 * Feeds fixed accelerometer and magnetometer readings through Robolectric's shadow sensor manager
 * to the compass screen and checks the heading in degrees and the Chinese direction word it shows.
 */
package com.obtador.tools.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.tool.compass.CompassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

  /**
   * Builds one three-axis event for the given sensor and hands it to the listeners registered with
   * the shadow manager, the way a real reading would arrive.
   */
  private static void send(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
  }

  @Test
  public void showsTheHeadingOfTheSensors() {
    SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    ShadowSensorManager sensors = shadowOf(manager);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    // Both sensors are added before the activity is built, so they are already in the manager
    // whenever the activity looks them up during setup.
    sensors.addSensor(accelerometer);
    sensors.addSensor(magnetic);
    CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
    TextView degree = activity.findViewById(R.id.tv_degree);
    TextView direction = activity.findViewById(R.id.tv_direction);

    // Lying flat, the top of the phone towards magnetic north.
    send(sensors, accelerometer, 0, 0, 9.81f);
    // Gravity along z means the phone is flat, so only the field's x and y set the heading: (0,
    // 30) lies wholly along the top edge, giving 0°.
    send(sensors, magnetic, 0, 30, -40);
    assertEquals("0°", degree.getText().toString());
    assertEquals("北", direction.getText().toString());

    // North now lies to the phone's left: its top points east.
    send(sensors, magnetic, -30, 0, -40);
    assertEquals("90°", degree.getText().toString());
    assertEquals("东", direction.getText().toString());
  }
}
