/*
 * Binds a RelativeLayout containing three sections and wraps each found child in its own binding
 * instead of keeping the raw view. Lookups run in the order record_voice_test, test_track,
 * view_check_result_test. Each section is bound as soon as it is found, before the next lookup.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.obdadex.nsystest.R;

public final class RecordVoiceTestBinding {

  private final RelativeLayout rootView;

  public final VoiceRecordBinding recordVoiceTest;

  public final SoundCompareBinding testTrack;

  public final ResultBinding checkResult;

  private RecordVoiceTestBinding(RelativeLayout rootView,
      VoiceRecordBinding recordVoiceTest, SoundCompareBinding testTrack,
      ResultBinding checkResult) {
    this.rootView = rootView;
    this.recordVoiceTest = recordVoiceTest;
    this.testTrack = testTrack;
    this.checkResult = checkResult;
  }

  public static RecordVoiceTestBinding bind(View rootView) {
    int id;
    missingId: {
      View recordVoiceTest = ViewBindings.findChildViewById(rootView, R.id.record_voice_test);
      if (recordVoiceTest != null) {
        // Any exception thrown by the nested bind propagates from here unchanged, so the later
        // sections are never searched.
        VoiceRecordBinding recordVoiceTestBinding = VoiceRecordBinding.bind(recordVoiceTest);
        id = R.id.test_track;
        View testTrack = ViewBindings.findChildViewById(rootView, R.id.test_track);
        if (testTrack != null) {
          SoundCompareBinding testTrackBinding = SoundCompareBinding.bind(testTrack);
          id = R.id.view_check_result_test;
          View viewCheckResultTest = ViewBindings.findChildViewById(rootView, R.id.view_check_result_test);
          if (viewCheckResultTest != null) {
            // ResultBinding.bind casts this view to GridLayout and requires error_btn and pass_btn
            // inside it.
            ResultBinding checkResultBinding = ResultBinding.bind(viewCheckResultTest);
            // The root cast requires bind to receive a RelativeLayout.
            return new RecordVoiceTestBinding((RelativeLayout) rootView, recordVoiceTestBinding, testTrackBinding,
                checkResultBinding);
          }
        }
      } else {
        id = R.id.record_voice_test;
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
