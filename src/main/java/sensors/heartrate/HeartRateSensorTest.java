/*
 * Runs the heart-rate test on a sensor extension while also listening to the platform heart-rate
 * sensor. The platform callback onSensorChanged only caches the last reliable beats-per-minute in
 * lastBpm. The extension callback OnSensorChanged shows that cached value next to the rounded raw
 * extension value, and it tracks the smallest and largest raw value in valueRange. syncView
 * registers both extension listeners once, guarded by extensionRegistered, and reset removes them
 * again.
 */
package sensors.heartrate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;

import com.obdadex.nsystest.R;
import com.samsung.android.sdk.sensorextension.Ssensor;
import com.samsung.android.sdk.sensorextension.SsensorEvent;
import com.samsung.android.sdk.sensorextension.SsensorEventListener;
import com.samsung.android.sdk.sensorextension.SsensorExtension;
import com.samsung.android.sdk.sensorextension.SsensorManager;

import java.util.List;

import test.items.ContentItem;
import sensors2.SensorTest;

@SuppressLint("InlinedApi")
public class HeartRateSensorTest extends SensorTest implements SsensorEventListener {
	
	private final SsensorManager extensionManager;
	private final Ssensor heartRateSensor;
	private final Ssensor secondarySensor;
	private boolean extensionRegistered;
	private PointF valueRange;
	/**
	 * -1 means no reliable platform reading has arrived yet; while it holds, OnSensorChanged shows
	 * only the raw value.
	 */
	private float lastBpm = -1;
	
	/**
	 * Registered on secondarySensor in syncView and removed again in reset.
	 */
	private final SsensorEventListener noOpListener = new SsensorEventListener() {

		@Override
		public void OnSensorChanged(SsensorEvent event) {
			// events of the secondary sensor are ignored
		}

		@Override
		public void OnAccuracyChanged(Ssensor sensor, int accuracy) {}
		
	};
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public HeartRateSensorTest(Context context, SsensorManager sensorManager) {
		super("HRM", context, Sensor.TYPE_HEART_RATE, 
				R.drawable.ic_hrm, "android.hardware.sensor.heartrate", context.getString(R.string.test_hrm));
		this.extensionManager = sensorManager;
		heartRateSensor = sensorManager.getDefaultSensor(2);
		secondarySensor = sensorManager.getDefaultSensor(3);
	}

	/**
	 * Adds an instance of this test to the list if the sensor extension can be initialized.
	 * @return true if the test was added
	 */
	public static boolean addIfSupported(Context context, List<ContentItem> items) {
		// Any exception during extension initialization or manager creation returns false before
		// the test is added to items.
		try {
	    	SsensorExtension extension = new SsensorExtension();
	        extension.initialize(context);
        	SsensorManager manager = new SsensorManager(context, extension);
			items.add(new HeartRateSensorTest(context, manager));
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	

	@Override
	public boolean checkAvailable() {
		return true;
	}

	
	@Override
	public Boolean isAvailable() {
		// Starts a fresh range each time availability is queried, before the base check runs.
		valueRange = new PointF(Float.MAX_VALUE, Float.MIN_VALUE);
		return super.isAvailable();
	}
	
	@Override
	public void OnAccuracyChanged(Ssensor sensor, int accuracy) {
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void OnSensorChanged(SsensorEvent event) {
		
		int accuracy = event.accuracy;
		if (accuracy == 0) {
			showMessage(R.string.lbl_unreliable);
		}
		else {
			float value = event.values[0];
			// %.0f rounds, so a raw 71.6 shows as (72); with lastBpm 70 the text becomes the
			// formatted bpm label followed by (72).
			String valueText = String.format("(%.0f)", value);
			if (lastBpm < 0) {
				showText(valueText);
			}
			else {
				String bpmText = getContext().getString(R.string.lbl_bpm_f, lastBpm);
				showText(bpmText + " " + valueText);
			}
			   
		    if (!hasResult()) {
		    	if (valueRange.x > value) valueRange.x = value;
		    	if (valueRange.y < value) valueRange.y = value;
		    	// Passes once the maximum exceeds four times the minimum; for example, values 20
		    	// and 90 give 80 < 90. hasResult stops range updates after that.
		    	if (valueRange.x*4<valueRange.y) setPassed();
		    }
		}	
	}
	
	@Override
	public void reset() {
		super.reset();
		if (heartRateSensor == null) return;
		// Listeners are removed only while the flag is set, and clearing the flag lets the next
		// syncView register them again.
		if (!extensionRegistered) return;
		extensionManager.unregisterListener(this, heartRateSensor);
		extensionManager.unregisterListener(noOpListener, secondarySensor);
		extensionRegistered = false;
	}

	@Override
	public boolean syncView() {
		super.syncView();
		if (heartRateSensor != null && !extensionRegistered) {
			// The flag is set before registering, so a repeated syncView never adds the listeners
			// twice; the range is reset on every call regardless.
			extensionRegistered = true;
			extensionManager.registerListener(this, heartRateSensor, SensorManager.SENSOR_DELAY_NORMAL);
			extensionManager.registerListener(noOpListener, secondarySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		valueRange = new PointF(Float.MAX_VALUE, Float.MIN_VALUE);
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Accuracy 0 or -1 stores -1, so the extension display drops the bpm part until a reliable
		// event arrives.
		lastBpm = event.accuracy == 0 || event.accuracy == -1 ? -1 : event.values[0];
	}

}
