/*
 * Shows a heading from the accelerometer and the magnetometer. The sensors are registered in
 * onResume and dropped in onPause. Each reading is copied into gravity or geomagnetic. Once both
 * have arrived, the rotation matrix yields the azimuth, which sets the degree text, the direction
 * name and the dial's rotation.
 */
package com.obtador.tools.tool.compass;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtador.tools.R;
import com.obtador.tools.tool.ToolBaseActivity;

import java.util.Locale;

/**
 * The compass: the heading from the accelerometer and the magnetic field sensors, in degrees from
 * north and as one of eight directions; the dial turns so that its north points north.
 */
public class CompassActivity extends ToolBaseActivity implements SensorEventListener {
  private final float[] gravity = new float[3];
  private final float[] geomagnetic = new float[3];
  /**
   * A heading needs both vectors, so nothing is shown until each sensor has reported at least
   * once.
   */
  private boolean hasGravity, hasGeomagnetic;
  private SensorManager sensorManager;
  private ImageView dial;
  private TextView degree, direction;
  private String[] directions;

  @Override
  protected View setRealContentView(FrameLayout content) {
    View view = LayoutInflater.from(this).inflate(R.layout.activity_compass, null);
    dial = view.findViewById(R.id.compass_dial);
    degree = view.findViewById(R.id.tv_degree);
    direction = view.findViewById(R.id.tv_direction);
    directions = getResources().getStringArray(R.array.compass_directions);
    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    return view;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A missing sensor is skipped, and without either one no heading is ever shown.
    for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
      Sensor sensor = sensorManager.getDefaultSensor(type);
      if (sensor != null) {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      System.arraycopy(event.values, 0, gravity, 0, 3);
      hasGravity = true;
    } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
      System.arraycopy(event.values, 0, geomagnetic, 0, 3);
      hasGeomagnetic = true;
    }
    float[] rotation = new float[9];
    if (!hasGravity || !hasGeomagnetic
        || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
      return;
    }
    float[] orientation = new float[3];
    SensorManager.getOrientation(rotation, orientation);
    // The azimuth comes in radians from -π to π. Adding 360 before % 360 maps it to 0–359, so -90°
    // becomes 270.
    int heading = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
    degree.setText(String.format(Locale.CHINA, getString(R.string.str_du), heading));
    // Each of the eight entries covers 45° centred on its direction: 350 gives (372/45)%8 = 0, 23
    // gives 1, and 337 gives 7.
    direction.setText(directions[((heading + 22) / 45) % 8]);
    // Turning the dial by minus the heading keeps its north mark pointing north.
    dial.setRotation(-heading);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  protected Drawable setBackground() {
    return null;
  }

  @Override
  protected int getToolName() {
    return R.string.str_znz;
  }
}
