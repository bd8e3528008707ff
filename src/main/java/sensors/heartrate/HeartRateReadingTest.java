/*
 * Shows heart-rate readings from the platform heart-rate sensor and passes the test on the first
 * plausible value.
 */
package sensors.heartrate;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Build;

import com.obdadex.nsystest.R;

import sensors2.SensorTest;

public class HeartRateReadingTest extends SensorTest {
	
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public HeartRateReadingTest(Context context) {
		super("HRM", context, Sensor.TYPE_HEART_RATE, 
				R.drawable.ic_hrm, "android.hardware.sensor.heartrate", context.getString(R.string.test_hrm));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// Accuracy 0 shows the unreliable message and -1 the no-contact message; neither of these
		// paths shows a value or can pass the test.
		if (event.accuracy == 0) {
			showMessage(R.string.lbl_unreliable);
		}		
		else if (event.accuracy == -1) {
			showMessage(R.string.lbl_no_contact);
		}
		else {
			float bpm = event.values[0];
			showText(getContext().getString(R.string.lbl_bpm_f, bpm));
		   
			// hasResult limits setPassed to one call; a reading of 72 passes, while 0 or 200 do
			// not because both bounds are exclusive.
			if (!hasResult() && bpm > 0 && bpm < 200) setPassed();
		}
	}
}
