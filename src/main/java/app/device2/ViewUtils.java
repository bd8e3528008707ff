/*
 * UI helpers for Activities: listing a ViewGroup's direct children, hiding and showing the soft
 * keyboard, and showing a centered icon-only toast for a pass or fail result. getChildViews is the
 * list TaggedViewGroup walks when it searches by tag.
 */
package app.device2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.eResult;

import java.util.ArrayList;

public class ViewUtils {
    public static ArrayList<View> getChildViews(ViewGroup vg) {
        ArrayList<View> ret = new ArrayList<>();
        // Compares the index with getChildCount on every pass, so an empty group gives an empty
        // list; only direct children are returned, in index order.
        for (int index = 0; ; index++) {
            if (vg.getChildCount() == index) break;
            ret.add(vg.getChildAt(index));
        }
        return ret;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View that is not attached to any window is used, so the hide
        // call still runs with a null window token.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        // Focus is requested first so the input method targets this EditText when asked to show.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows a vertically centered toast with a passed or failed icon.
     */
    public static Toast makeResultToast(Activity context, eResult result) {
        int margin = context.getResources().getDimensionPixelSize(R.dimen.toast_image_padding);
        ImageView image = new ImageView(context);
        // Any result other than Passed, including null, shows the failed icon.
        image.setImageResource(eResult.Passed == result ? R.drawable.ic_check_passed_big : R.drawable.ic_check_failed_big);
        image.setBackgroundResource(R.drawable.square_rounded_modal);
        // The same dimension pads all four sides around the icon.
        image.setPadding(margin, margin, margin, margin);

        // The toast is shown before it is returned, so the caller needs the reference only to
        // cancel it.
        Toast t = new Toast(context);
        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        t.setDuration(Toast.LENGTH_SHORT);
        t.setView(image);
        t.show();
        return t;
    }
}
