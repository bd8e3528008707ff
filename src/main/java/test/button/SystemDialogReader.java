package test.button;

import android.content.Intent;

public final class SystemDialogReader {

	/** Returns the reason from a CLOSE_SYSTEM_DIALOGS broadcast, or null if not relevant. */
	public static String getCloseReason(Intent intent) {
		// The intent must carry an action; a null action throws NullPointerException here.
		if (!intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) return null;
		return intent.getStringExtra("reason");
	}
}
