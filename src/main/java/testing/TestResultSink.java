/*
 * Three calls the recorder view needs: a title to show, the audio source to record from, and
 * setResult for the answer.
 */
package testing;

import com.obdadex.nsystest.model.Result;

/**
 * A microphone step as the recorder view sees it: what to record from and where the answer goes.
 */
public interface TestResultSink {
    String getTitle();

    int getAudioSource();

    void setResult(Result result);
}
