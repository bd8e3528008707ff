/*
 * Collects the twelve required child views of an already inflated view into public final fields,
 * together with its LinearLayout root. bind searches the ids one after another and stops at the
 * first absent one, throwing an exception that names it. When every view is found, bind returns
 * the wrapped set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;

public final class BandsBinding {

  private final LinearLayout rootView;

  public final ImageButton noButton;

  public final ImageButton repeatButton;

  public final ImageButton yesButton;

  public final GridLayout bandsLayout;

  public final LinearLayout manualLayout;

  public final ImageView fromImage;

  public final ImageView toImage;

  public final TextView freq0Label;

  public final TextView freq1Label;

  public final TextView freq2Label;

  public final TextView fromLabel;

  public final TextView toLabel;

  private BandsBinding(LinearLayout rootView, ImageButton noButton, ImageButton repeatButton,
      ImageButton yesButton, GridLayout bandsLayout, LinearLayout manualLayout,
      ImageView fromImage, ImageView toImage, TextView freq0Label, TextView freq1Label,
      TextView freq2Label, TextView fromLabel, TextView toLabel) {
    this.rootView = rootView;
    this.noButton = noButton;
    this.repeatButton = repeatButton;
    this.yesButton = yesButton;
    this.bandsLayout = bandsLayout;
    this.manualLayout = manualLayout;
    this.fromImage = fromImage;
    this.toImage = toImage;
    this.freq0Label = freq0Label;
    this.freq1Label = freq1Label;
    this.freq2Label = freq2Label;
    this.fromLabel = fromLabel;
    this.toLabel = toLabel;
  }

  /**
   * Lookups run in a fixed order, so only the first absent view is reported: a layout missing both
   * btn_yes and lbl_to fails naming btn_yes.
   */
  public static BandsBinding bind(View rootView) {
    int id;
    // The labeled block has no break. A null lookup skips the remaining nested ifs and reaches the
    // end of the block, where id still holds the failed lookup's id.
    missingId: {
      ImageButton noButton = ViewBindings.findChildViewById(rootView, R.id.btn_no);
      if (noButton != null) {
        id = R.id.btn_repeat;
        ImageButton repeatButton = ViewBindings.findChildViewById(rootView, R.id.btn_repeat);
        if (repeatButton != null) {
          id = R.id.btn_yes;
          ImageButton yesButton = ViewBindings.findChildViewById(rootView, R.id.btn_yes);
          if (yesButton != null) {
            id = R.id.cnt_bands;
            GridLayout bandsLayout = ViewBindings.findChildViewById(rootView, R.id.cnt_bands);
            if (bandsLayout != null) {
              id = R.id.cnt_manual;
              LinearLayout manualLayout = ViewBindings.findChildViewById(rootView, R.id.cnt_manual);
              if (manualLayout != null) {
                id = R.id.img_from;
                ImageView fromImage = ViewBindings.findChildViewById(rootView, R.id.img_from);
                if (fromImage != null) {
                  id = R.id.img_to;
                  ImageView toImage = ViewBindings.findChildViewById(rootView, R.id.img_to);
                  if (toImage != null) {
                    id = R.id.lbl_freq_0;
                    TextView freq0Label = ViewBindings.findChildViewById(rootView, R.id.lbl_freq_0);
                    if (freq0Label != null) {
                      id = R.id.lbl_freq_1;
                      TextView freq1Label = ViewBindings.findChildViewById(rootView, R.id.lbl_freq_1);
                      if (freq1Label != null) {
                        id = R.id.lbl_freq_2;
                        TextView freq2Label = ViewBindings.findChildViewById(rootView, R.id.lbl_freq_2);
                        if (freq2Label != null) {
                          id = R.id.lbl_from;
                          TextView fromLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_from);
                          if (fromLabel != null) {
                            id = R.id.lbl_to;
                            TextView toLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_to);
                            if (toLabel != null) {
                              // The cast requires the passed view itself to be a LinearLayout; any
                              // other root type throws ClassCastException.
                              return new BandsBinding((LinearLayout) rootView, noButton, repeatButton,
                                  yesButton, bandsLayout, manualLayout, fromImage, toImage, freq0Label,
                                  freq1Label, freq2Label, fromLabel, toLabel);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      } else {
        // The first lookup has no earlier assignment to fall back on, so this branch sets id for
        // it.
        id = R.id.btn_no;
      }
    }
    // getResourceName gives the package-qualified name of the id, such as package:id/lbl_to, for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
