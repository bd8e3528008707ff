/*
 * Passes the power button test when the screen-off broadcast arrives. start registers the receiver
 * once, and stop unregisters it and drops the reference, so a start after stop listens again.
 */
package test.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

/**
 * Reports PASS when ACTION_SCREEN_OFF is broadcast (Power button pressed).
 */
public class PowerButtonTest extends BaseButtonTest {

	private final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	private ScreenOffReceiver receiver;

	public PowerButtonTest(Context ctx) {
		super("PowerBtn", ctx, R.drawable.ic_power, ctx.getString(R.string.test_btn_power));
		Result result = new Result(eResult.Unknown);
		result.putPayload("Validation", "Auto", 0, null);
		reportResult(result);
	}

	@Override
	public void stop() {
		super.stop();
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public boolean start() {
		super.start();
		
		if (receiver == null) {
			receiver = new ScreenOffReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getContext().registerReceiver(receiver, filter);
			}
		}
		
		return true;
	}

	class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// The filter already limits delivery to this action, and the check repeats that test
			// before passing. Each further screen-off while the receiver is registered reports
			// Passed again.
			if (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) return;
			Result result = new Result(eResult.Passed);
			result.putPayload("Validation", "Auto", 0, null);
			reportResult(result);
		}
	}
}
