/*
 * Binds the log screen layout. bind looks up four required child views by id and keeps them,
 * together with the LinearLayout root, in final fields. inflate creates the layout and hands it to
 * bind, which throws if any view is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;

public final class ActivityLogBinding {

  private final LinearLayout rootView;

  public final Button clearButton;

  public final Button sendButton;

  public final ScrollView scrollView;

  public final TextView logView;

  private ActivityLogBinding(LinearLayout rootView, Button clearButton, Button sendButton,
      ScrollView scrollView, TextView logView) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.sendButton = sendButton;
    this.scrollView = scrollView;
    this.logView = logView;
  }

  public static ActivityLogBinding bind(View rootView) {
    int id;
    // id is set before each lookup to the view about to be searched. When a lookup returns null,
    // control falls out of this block with id naming that view.
    missingId: {
      Button clearButton = ViewBindings.findChildViewById(rootView, R.id.btn_clear);
      if (clearButton != null) {
        id = R.id.btn_send;
        Button sendButton = ViewBindings.findChildViewById(rootView, R.id.btn_send);
        if (sendButton != null) {
          id = R.id.cnt_scroll;
          ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.cnt_scroll);
          if (scrollView != null) {
            id = R.id.log;
            TextView logView = ViewBindings.findChildViewById(rootView, R.id.log);
            if (logView != null) {
              // The root must itself be a LinearLayout; any other type throws ClassCastException
              // here.
              return new ActivityLogBinding((LinearLayout) rootView, clearButton, sendButton, scrollView, logView);
            }
          }
        }
      } else {
        id = R.id.btn_clear;
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ActivityLogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityLogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false still lets the parent supply layout params while the view stays unattached.
    // Attaching happens below, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.activity_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
