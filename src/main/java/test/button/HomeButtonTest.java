/*
 * Passes the Home button test from close-system-dialogs broadcasts, using a flag to tell a real
 * Home press from a homekey reason that follows a recent-apps one. start registers the receiver
 * once and stop unregisters it. resume and isAvailable clear the flag, so earlier events do not
 * suppress the next Home press.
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
 * Reports PASS on a CLOSE_SYSTEM_DIALOGS broadcast with reason:
 * - "homekey"     -> Home was pressed, unless a "recentapps" reason was seen just before.
 * - "recentapps"  -> arms the flag above, never passes.
 */
public class HomeButtonTest extends BaseButtonTest {

	private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private HomeKeyReceiver receiver;
	/**
	 * Set by the receiver on a recentapps reason and cleared after it suppresses one homekey. For
	 * example, recentapps then homekey gives no pass, and a second homekey after that passes.
	 */
	private boolean recentPressed;

	public HomeButtonTest(Context ctx) {
		super("HomeBtn", ctx, R.drawable.ic_home, ctx.getString(R.string.test_btn_home));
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
		// The null check means repeated start calls register only once. stop nulls the field, so
		// the next start registers again.
		if (receiver == null) {
			receiver = new HomeKeyReceiver();
			// On API 34 and later the flagged overload is used to mark the receiver as not
			// exported, and older versions use the two-argument call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getContext().registerReceiver(receiver, filter);
			}
		}
		return true;
	}

	@Override
	public void resume() {
		super.resume();
		recentPressed = false;
	}

	@Override
	public Boolean isAvailable() {
		// Clear any stale recent-apps flag.
		recentPressed = false;
		return super.isAvailable();
	}

	private class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String reason = SystemDialogReader.getCloseReason(intent);
			if (reason == null) return;
			if (reason.equals("recentapps")) {
				recentPressed = true;
				return;
			}
			if (!reason.equals("homekey")) return;
			if (recentPressed) {
				recentPressed = false;
				return;
			}
			Result result = new Result(eResult.Passed);
			result.putPayload("Validation", "Auto", 0, null);
			reportResult(result);
		}
	}
}
