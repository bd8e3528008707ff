/*
 * Binds the yes/no popup layout, whose LinearLayout root holds a title label and three icons.
 * inflate builds the layout from its resource and passes the new root to bind. bind finds the four
 * children in order, or throws naming the first missing id. getRoot returns that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdadex.nsystest.R;

import androidx.viewbinding.ViewBindings;

/**
 * Binding for the view_yes_no_popup layout.
 */
public final class YesNoPopupBinding {
    private final LinearLayout root;
    public final ImageView errorIcon;
    public final ImageView passIcon;
    public final TextView titleLabel;
    public final ImageView mainIcon;

    private YesNoPopupBinding(LinearLayout root, ImageView errorIcon,
            ImageView passIcon, TextView titleLabel, ImageView mainIcon) {
        this.root = root;
        this.errorIcon = errorIcon;
        this.passIcon = passIcon;
        this.titleLabel = titleLabel;
        this.mainIcon = mainIcon;
    }

    public static YesNoPopupBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = R.id.img_error;
            ImageView errorIcon = ViewBindings.findChildViewById(rootView, R.id.img_error);
            if (errorIcon == null) {
                break missingId;
            }
            id = R.id.img_pass;
            ImageView passIcon = ViewBindings.findChildViewById(rootView, R.id.img_pass);
            if (passIcon == null) {
                break missingId;
            }
            id = R.id.lbl_title;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_title);
            if (titleLabel == null) {
                break missingId;
            }
            id = R.id.main_icon;
            ImageView mainIcon = ViewBindings.findChildViewById(rootView, R.id.main_icon);
            if (mainIcon == null) {
                break missingId;
            }
            return new YesNoPopupBinding((LinearLayout) rootView, errorIcon,
                    passIcon, titleLabel, mainIcon);
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates with no parent, so the root is returned unattached. Layout attributes that need a
     * parent to become layout parameters are not applied.
     */
    public static YesNoPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static YesNoPopupBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the view by hand below. inflate then
        // returns the popup's own root rather than the parent, and that root is what bind casts to
        // LinearLayout.
        View rootView = inflater.inflate(R.layout.view_yes_no_popup, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    /** Returns the root view this binding covers. */
    public LinearLayout getRoot() {
        return root;
    }
}
