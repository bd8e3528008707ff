/*
 * Extends the counted key test for the MENU key, so a MENU release passes through the inherited
 * key handling. It adds a second path: a close-system-dialogs broadcast with reason recentapps
 * also reports a pass. start registers the receiver once and stop unregisters it.
 */
package test.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

/**
 * Reports PASS on a release of the MENU key or when a CLOSE_SYSTEM_DIALOGS broadcast
 * with reason "recentapps" is received.
 */
public class MenuRecentButtonTest extends CountedButtonTest {

	private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private RecentAppsReceiver receiver;

	public MenuRecentButtonTest(Context ctx) {
		super("MenuRecentBtn", ctx, KeyEvent.KEYCODE_MENU, R.drawable.ic_btn_recent,
				ctx.getString(R.string.test_btn_recent_menu));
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
		
		// Registered only while the field is null, so repeated start calls add a single receiver.
		// stop nulls the field after unregistering.
		if (receiver == null) {
			receiver = new RecentAppsReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getContext().registerReceiver(receiver, filter);
			}
		}
		
		return true;
	}

	private class RecentAppsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String reason = SystemDialogReader.getCloseReason(intent);
			// A null reason covers both a different action and a missing reason extra. Any other
			// reason, such as homekey, is ignored.
			if (reason == null) return;
			if (reason.equals("recentapps")) {
				Result result = new Result(eResult.Passed);
				result.putPayload("Validation", "Auto", 0, null);
				reportResult(result);
			}
		}
	}
}
