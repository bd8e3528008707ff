/*
 * Binds the options popup layout. bind requires six child views under a LinearLayout root, checks
 * their ids in a fixed order and throws naming the first absent one. inflate builds the layout
 * unattached and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;

public final class ViewOptionsPopupBinding {

  private final LinearLayout rootView;

  public final ImageView errorImage;

  public final ImageView option0Image;

  public final ImageView option1Image;

  public final ImageView option2Image;

  public final TextView titleLabel;

  public final ImageView mainIcon;

  private ViewOptionsPopupBinding(LinearLayout rootView, ImageView errorImage,
      ImageView option0Image, ImageView option1Image, ImageView option2Image,
      TextView titleLabel, ImageView mainIcon) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.option0Image = option0Image;
    this.option1Image = option1Image;
    this.option2Image = option2Image;
    this.titleLabel = titleLabel;
    this.mainIcon = mainIcon;
  }

  /**
   * Lookup order is img_error, img_opt0, img_opt1, img_opt2, lbl_title, main_icon. A layout
   * lacking only main_icon passes five lookups and then throws naming main_icon.
   */
  public static ViewOptionsPopupBinding bind(View rootView) {
    int id;
    // The block ends without break: a null lookup falls past the remaining ifs, and id is already
    // set to that lookup's id.
    missingId: {
      ImageView errorImage = ViewBindings.findChildViewById(rootView, R.id.img_error);
      if (errorImage != null) {
        id = R.id.img_opt0;
        ImageView option0Image = ViewBindings.findChildViewById(rootView, R.id.img_opt0);
        if (option0Image != null) {
          id = R.id.img_opt1;
          ImageView option1Image = ViewBindings.findChildViewById(rootView, R.id.img_opt1);
          if (option1Image != null) {
            id = R.id.img_opt2;
            ImageView option2Image = ViewBindings.findChildViewById(rootView, R.id.img_opt2);
            if (option2Image != null) {
              id = R.id.lbl_title;
              TextView titleLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_title);
              if (titleLabel != null) {
                id = R.id.main_icon;
                ImageView mainIcon = ViewBindings.findChildViewById(rootView, R.id.main_icon);
                if (mainIcon != null) {
                  return new ViewOptionsPopupBinding((LinearLayout) rootView, errorImage, option0Image, option1Image, option2Image, titleLabel, mainIcon);
                }
              }
            }
          }
        }
      } else {
        id = R.id.img_error;
      }
    }
    // The NullPointerException message ends with the package-qualified name returned by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ViewOptionsPopupBinding inflate(LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params for the root, so its XML layout
    // attributes are ignored.
    return inflate(inflater, null, false);
  }

  public static ViewOptionsPopupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached so bind receives the popup's own LinearLayout root. When
    // attachToParent is true the root is added to parent afterwards, and parent must then not be
    // null.
    View root = inflater.inflate(R.layout.view_options_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
