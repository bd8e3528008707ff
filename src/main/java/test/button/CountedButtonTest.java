package test.button;

import android.content.Context;

import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

/**
 * A button test that watches one key code and passes once the key has been released.
 */
public class CountedButtonTest extends BaseButtonTest {

	private final int keyCode;
	/**
	 * Starts at 1, so the first release of the key passes. Later releases drive it below zero and
	 * report Passed again.
	 */
	private int remaining = 1;

	public CountedButtonTest(String name, Context ctx, int keyCode, int iconRes, String title) {
		super(name, ctx, iconRes, title);
		this.keyCode = keyCode;
		Result result = new Result(eResult.Unknown);
		result.putPayload("Validation", "Auto", 0, null);
		reportResult(result);
	}

	@Override
	public boolean handleKey(int keyCode, boolean isDown) {
		// Other keys return false, so the caller can offer them to other tests.
		if (this.keyCode != keyCode) return false;
		// Pressed state follows both press and release. Only a release counts toward passing.
		setKeyPressed(isDown);
		// Count key releases; pass once the required number has been seen.
		if (!isDown) {
			remaining--;
			if (remaining <= 0) {
				Result result = new Result(eResult.Passed);
				result.putPayload("Validation", "Auto", 0, null);
				reportResult(result);
			}
		}
		return true;
	}

	@Override
	public boolean start() {
		super.start();
		return true;
	}
}
