/*
 * startListening registers this listener on the default light sensor, but only when settings
 * enable auto-torch. onSensorChanged compares each reading with the two thresholds, and
 * dispatchScreenState posts the resulting torch state through the handler. The proximitySensor
 * field serves as the flag that stopListening checks and then clears.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import camera.ScreenController;
import camera.SettingsStore;

// Watches the ambient light sensor and switches the torch on in the dark and off in bright light.
public final class ProximitySensorMonitor implements SensorEventListener {

  // Separate thresholds (in lux) for switching on and off, so values in between change nothing
  private static final float LOW_VALUE = 45;
  private static final float HIGH_VALUE = 450;
  private Context context;
  private ScreenController screenController;
  private SettingsStore settings;
  private Sensor proximitySensor;
  private Handler handler;

  public ProximitySensorMonitor(Context context, ScreenController screenController, SettingsStore settings) {
    this.context = context;
    this.screenController = screenController;
    this.settings = settings;

    // A Handler built without a Looper binds to the constructing thread, so setTorch runs on that
    // thread whichever thread delivers sensor events.
    this.handler = new Handler();
  }

  private void dispatchScreenState(final boolean isOn) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        screenController.setTorch(isOn);
      }
    });

  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int paramInt) {
  }

  public void startListening() {
    // With auto-torch off, nothing is registered; a device with no light sensor returns null here
    // and is skipped too.
    if (settings.isAutoTorchEnabled()) {
      SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
      proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      if (proximitySensor != null) {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
      }
    }
  }

  public void stopListening() {
    if (proximitySensor != null) {
      SensorManager sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
      sensorManager.unregisterListener(this);
      proximitySensor = null;
    }
  }

  @Override
  public void onSensorChanged(SensorEvent p1) {
    float value = p1.values[0];
    if (screenController != null) {
      // Each reading at or below 45 posts setTorch(true) again, even when the torch is already on.
      // A reading of 200 posts nothing and keeps the current state.
      if (value <= LOW_VALUE) {
        dispatchScreenState(true);
      } else if (value >= HIGH_VALUE) {
        dispatchScreenState(false);
      }
    }
  }
}
