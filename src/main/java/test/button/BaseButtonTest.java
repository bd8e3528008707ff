package test.button;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import test.items.HardwareTestItem;

/**
 * Base class for the auto-validating button tests in the "Buttons" group.
 * Subclasses override {@link #handleKey} for the key they watch.
 */
public abstract class BaseButtonTest extends HardwareTestItem {

	public BaseButtonTest(String name, Context context, int iconRes, String title) {
		// Every subclass is registered under "Buttons" for both leading arguments.
		super("Buttons", "Buttons", name, context, iconRes, title);
	}

	/**
	 * Returns whether the key event was consumed by this test.
	 */
	public boolean handleKey(int keyCode, boolean isDown) {
		// By default no key is consumed, so key events pass to other handlers unless a subclass
		// matches them.
		return false;
	}

	@Override
	public Boolean isAvailable() {
		reportResult(new Result(eResult.Unknown).putPayload("Validation", "Auto", 0, null));
		setStatusText(R.string.lbl_press_to_test);
		return true;
	}

	@Override
	public void createView(LinearLayout viewResult, LayoutInflater layoutInflater) {
		// The base view is built first. Only then is the initial Unknown result reported and the
		// prompt shown.
		super.createView(viewResult, layoutInflater);
		Result result = new Result(eResult.Unknown);
		result.putPayload("Validation", "Auto", 0, null);
		reportResult(result);
		setStatusText(R.string.lbl_press_to_test);
	}
}
