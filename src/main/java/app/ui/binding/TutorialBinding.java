/*
 * Wraps a LinearLayout section holding a button, a video view and a help label, all required;
 * FragmentBatteryBinding builds one from its cnt_tutorial child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.TextureVideoView;

public final class TutorialBinding {

  private final LinearLayout rootView;

  public final Button gotItButton;

  public final TextureVideoView videoView;

  public final TextView helpLabel;

  private TutorialBinding(LinearLayout rootView, Button gotItButton,
      TextureVideoView videoView, TextView helpLabel) {
    this.rootView = rootView;
    this.gotItButton = gotItButton;
    this.videoView = videoView;
    this.helpLabel = helpLabel;
  }

  /**
   * Lookups run btn_got_it, img_video, lbl_help; a section lacking both img_video and lbl_help
   * fails naming img_video.
   */
  public static TutorialBinding bind(View rootView) {
    int id;
    missingId: {
      Button gotItButton = ViewBindings.findChildViewById(rootView, R.id.btn_got_it);
      if (gotItButton != null) {
        id = R.id.img_video;
        // Assignment casts the generic result to TextureVideoView, so a view of another class
        // under img_video throws ClassCastException.
        TextureVideoView videoView = ViewBindings.findChildViewById(rootView, R.id.img_video);
        if (videoView != null) {
          id = R.id.lbl_help;
          TextView helpLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_help);
          if (helpLabel != null) {
            // rootView must be a LinearLayout for this cast to succeed.
            return new TutorialBinding((LinearLayout) rootView, gotItButton, videoView, helpLabel);
          }
        }
      } else {
        id = R.id.btn_got_it;
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
