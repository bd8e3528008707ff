/*
 * Binds the battery screen layout. bind collects sixteen required child views from a FrameLayout
 * root, including one nested section that it wraps through TutorialBinding. inflate creates the
 * layout and then calls bind. The first absent id stops the search and is named in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.ui.views.TimerView;

public final class FragmentBatteryBinding {

  /**
   * This is the view bind received, which must itself be a FrameLayout; getRoot returns it
   * unchanged.
   */
  private final FrameLayout rootView;

  public final Button skipButton;

  public final Button startButton;

  public final LinearLayout notRunningLayout;

  public final LinearLayout runningLayout;

  /**
   * Built from the cnt_tutorial view, so that section's button, video view and help label are
   * reached through this object.
   */
  public final TutorialBinding tutorialBinding;

  public final LinearLayout controlsLayout;

  public final TextView chargeLabel;

  public final TextView cyclesLabel;

  public final TextView healthLabel;

  public final TextView levelLabel;

  public final TextView timeLabel;

  public final TextView disconnectChargerLabel;

  public final TextView resultLabel;

  public final TextView thresholdLabel;

  public final TimerView timerView;

  public final ProgressBar progressSpinner;

  private FragmentBatteryBinding(FrameLayout rootView, Button skipButton, Button startButton,
      LinearLayout notRunningLayout, LinearLayout runningLayout,
      TutorialBinding tutorialBinding, LinearLayout controlsLayout, TextView chargeLabel,
      TextView cyclesLabel, TextView healthLabel, TextView levelLabel, TextView timeLabel,
      TextView disconnectChargerLabel, TextView resultLabel, TextView thresholdLabel,
      TimerView timerView, ProgressBar progressSpinner) {
    this.rootView = rootView;
    this.skipButton = skipButton;
    this.startButton = startButton;
    this.notRunningLayout = notRunningLayout;
    this.runningLayout = runningLayout;
    this.tutorialBinding = tutorialBinding;
    this.controlsLayout = controlsLayout;
    this.chargeLabel = chargeLabel;
    this.cyclesLabel = cyclesLabel;
    this.healthLabel = healthLabel;
    this.levelLabel = levelLabel;
    this.timeLabel = timeLabel;
    this.disconnectChargerLabel = disconnectChargerLabel;
    this.resultLabel = resultLabel;
    this.thresholdLabel = thresholdLabel;
    this.timerView = timerView;
    this.progressSpinner = progressSpinner;
  }

  /**
   * Lookups run in a fixed order, from btn_skip to spinner. A layout lacking both lbl_result and
   * spinner fails naming lbl_result.
   */
  public static FragmentBatteryBinding bind(View rootView) {
    int id;
    // Each level sets id before its lookup, and a null result ends the nested ifs. The labeled
    // block then exits with id on the failed lookup, so no break is needed.
    missingId: {
      Button skipButton = ViewBindings.findChildViewById(rootView, R.id.btn_skip);
      if (skipButton != null) {
        id = R.id.btn_start;
        Button startButton = ViewBindings.findChildViewById(rootView, R.id.btn_start);
        if (startButton != null) {
          id = R.id.cnt_not_running;
          LinearLayout notRunningLayout = ViewBindings.findChildViewById(rootView, R.id.cnt_not_running);
          if (notRunningLayout != null) {
            id = R.id.cnt_running;
            LinearLayout runningLayout = ViewBindings.findChildViewById(rootView, R.id.cnt_running);
            if (runningLayout != null) {
              id = R.id.cnt_tutorial;
              // Found as a plain View because it goes straight to TutorialBinding.bind, which
              // needs a LinearLayout holding btn_got_it, img_video and lbl_help.
              View cntTutorial = ViewBindings.findChildViewById(rootView, R.id.cnt_tutorial);
              if (cntTutorial != null) {
                // A failure inside TutorialBinding.bind throws straight out of this method, naming
                // the inner id, so the lookups from controls onward never run.
                TutorialBinding tutorialBinding = TutorialBinding.bind(cntTutorial);
                id = R.id.controls;
                LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, R.id.controls);
                if (controlsLayout != null) {
                  id = R.id.lbl_battery_charge;
                  TextView chargeLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_battery_charge);
                  if (chargeLabel != null) {
                    id = R.id.lbl_battery_cycles;
                    TextView cyclesLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_battery_cycles);
                    if (cyclesLabel != null) {
                      id = R.id.lbl_battery_health;
                      TextView healthLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_battery_health);
                      if (healthLabel != null) {
                        id = R.id.lbl_battery_level;
                        TextView levelLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_battery_level);
                        if (levelLabel != null) {
                          id = R.id.lbl_battery_time;
                          TextView timeLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_battery_time);
                          if (timeLabel != null) {
                            id = R.id.lbl_disconnect_charger;
                            TextView disconnectChargerLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_disconnect_charger);
                            if (disconnectChargerLabel != null) {
                              id = R.id.lbl_result;
                              TextView resultLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_result);
                              if (resultLabel != null) {
                                id = R.id.lbl_threshold;
                                TextView thresholdLabel = ViewBindings.findChildViewById(rootView, R.id.lbl_threshold);
                                if (thresholdLabel != null) {
                                  id = R.id.lbl_timer;
                                  // The generic lookup is cast to TimerView on assignment. A view
                                  // with this id but of another class throws ClassCastException
                                  // instead of being reported missing.
                                  TimerView timerView = ViewBindings.findChildViewById(rootView, R.id.lbl_timer);
                                  if (timerView != null) {
                                    id = R.id.spinner;
                                    ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, R.id.spinner);
                                    if (progressSpinner != null) {
                                      // This cast requires bind to receive a FrameLayout; any
                                      // other type throws ClassCastException.
                                      return new FragmentBatteryBinding((FrameLayout) rootView,
                                          skipButton, startButton, notRunningLayout, runningLayout,
                                          tutorialBinding, controlsLayout, chargeLabel,
                                          cyclesLabel, healthLabel, levelLabel, timeLabel,
                                          disconnectChargerLabel, resultLabel, thresholdLabel,
                                          timerView, progressSpinner);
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
              }
            }
          }
        }
      } else {
        // Only the first lookup gets its id in this else branch, since no earlier assignment
        // exists for it.
        id = R.id.btn_skip;
      }
    }
    // getResourceName turns the int id back into a package-qualified name, such as
    // package:id/spinner, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static FragmentBatteryBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflater builds no layout params for the root, so its XML layout
    // attributes are ignored.
    return inflate(inflater, null, false);
  }

  public static FragmentBatteryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false is always passed so the inflater returns the layout's own root rather than the parent,
    // which is what bind needs. Attaching, if requested, happens separately below.
    View root = inflater.inflate(R.layout.fragment_battery, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
