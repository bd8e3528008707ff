/*
 * Wraps a GridLayout holding two required image views, looked up in the order error_btn then
 * pass_btn. The first absent id is named in a NullPointerException, and getRoot returns the grid.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;

public final class ResultBinding {

  private final GridLayout rootView;

  public final ImageView errorButton;

  public final ImageView passButton;

  private ResultBinding(GridLayout rootView, ImageView errorButton, ImageView passButton) {
    this.rootView = rootView;
    this.errorButton = errorButton;
    this.passButton = passButton;
  }

  /**
   * RecordVoiceTestBinding calls this with a child it has already found, so that child must itself
   * be a GridLayout.
   */
  public static ResultBinding bind(View rootView) {
    int id;
    missingId: {
      ImageView errorButton = ViewBindings.findChildViewById(rootView, R.id.error_btn);
      if (errorButton != null) {
        id = R.id.pass_btn;
        ImageView passButton = ViewBindings.findChildViewById(rootView, R.id.pass_btn);
        if (passButton != null) {
          return new ResultBinding((GridLayout) rootView, errorButton, passButton);
        }
      } else {
        // The else sets id for the first lookup, the only one without a prior assignment.
        id = R.id.error_btn;
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public GridLayout getRoot() {
    return rootView;
  }
}
