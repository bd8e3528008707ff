package app.diagnostics.fragments;

import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;
import java.util.List;

/** The pager's part, as the Camera and Battery pages see it, for their rule tests. */
public class TmpHost extends AppCompatActivity implements BaseTestFragment.TestHost {
    public int finished, started;
    @Override protected void onCreate(Bundle b) { setTheme(com.obdadex.nsystest.R.style.AppTheme); super.onCreate(b); FrameLayout f = new FrameLayout(this); f.setId(4242); setContentView(f); }
    public void returnHome() {}
    public boolean startTest(BaseTestFragment2 step) { started++; return step.noneFinished(); }
    public void setNextEnabled(boolean enabled) {}
    public boolean isComplete() { return true; }
    public void setPrevEnabled(boolean enabled) {}
    public void setHomeEnabled(boolean enabled) {}
    public void restartTests() {}
    public void setKeepAwake(boolean enabled) {}
    public void setSoundToggle(boolean show) {}
    public void goToNextTest() {}
    public boolean isFinished() { return true; }
    public boolean isPermissionGranted() { return true; }
    public void setSystemBarsVisible(boolean visible) {}
    public void setActionBarVisible(boolean visible) {}
    public void finishTests() { finished++; }
    public void requestPermissions(List<String> permissions, Consumer<Boolean> callback) { callback.accept(true); }
    public void setStepTimeout(int seconds) {}
    public boolean hasHeadset() { return false; }
    public void reset() {}
    public void showSummary() {}
    public void resetResults() {}
    public void showWipeScreen() {}
    public void showPage(int page) {}
}
