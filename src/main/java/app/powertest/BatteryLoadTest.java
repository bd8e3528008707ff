/*
 * Runs a timed CPU load on one thread per core count from SystemUtils.countCpuCores(), optionally
 * with full screen brightness, a GL surface overlay and continuous vibration, and passes only if
 * the run reached its end time and the battery level fell by less than the discharge threshold.
 * isAvailable starts a run: startLoad records the start level in a Snapshot and starts the
 * LoadThreads, then started is set. Each thread spins until the end time or until stopping is set,
 * then removes itself from the shared threads list; the last one wakes waiters and posts a message
 * that makes the main-looper handler call finishTest. waitForThreads sets stopping and blocks
 * until that list is empty.
 */
package app.powertest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.device2.SystemUtils;
import app.graphics.LoadSurfaceView;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;

import test.items.TestItem;

public class BatteryLoadTest extends TestItem {

  private final TestHost host;
  private final Vibrator vibrator;
  private final Handler handler;

  /**
   * Starts at -1, the value of WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, so restoring
   * before any maximize leaves the window's default brightness in force.
   */
  private float savedBrightness=-1;

  private final Settings settings=new Settings();

  /**
   * Volatile because stopping is polled by every LoadThread loop and both flags are written on
   * other threads.
   */
  private volatile boolean started,stopping;

  private long endTimeMillis;

  /**
   * Also serves as the monitor: LoadThread removes itself while holding it, and waitForThreads
   * waits on it until it is empty.
   */
  private final List<Thread> threads= Collections.synchronizedList(new ArrayList<Thread>());

  private GLSurfaceView glView;

  /**
   * Created by startLoad and read by finishTest, so finishTest must not run before a load has been
   * started.
   */
  private Snapshot state;

  public BatteryLoadTest(TestHost host,Configuration.Test parameters) {
    super("Battery","BatteryLoad","Load",
        App.Companion.getInstance().getString(R.string.test_battery_load));
    this.host=host;

    // Message 0 is posted by the last LoadThread to exit; arg1 is 1 if the end time had passed.
    // Handling it here runs finishTest and its view changes on the main thread.
    handler=new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if(msg.what==0) {
          finishTest(msg.arg1!=0);
        }
      }
    };

    // Only keys present in the options override the Settings defaults; absent keys keep them.
    if(parameters!=null) {
      final JsonObject options=parameters.options;
      if(options!=null) {
        if(options.has("TestTime")) {
          settings.testTime=parameters.options.get("TestTime").getAsInt();
        }
        if(parameters.options.has("MinStartLevel")) {
          settings.minStartLevel=parameters.options.get("MinStartLevel").getAsInt();
        }
        if(parameters.options.has("DisChargeLevel")) {
          settings.dischargeLevel=parameters.options.get("DisChargeLevel").getAsInt();
        }
        if(parameters.options.has("Enable3d")) {
          settings.enable3d=parameters.options.get("Enable3d").getAsBoolean();
        }
        if(parameters.options.has("EnableVibro")) {
          settings.enableVibro=parameters.options.get("EnableVibro").getAsBoolean();
        }
      }
    }

    vibrator=(Vibrator)host.getContext().getSystemService(Context.VIBRATOR_SERVICE);

    final Result result=new Result(eResult.Unknown);
    result.putPayload("Validation","Manual",0,null);
    setResult(result);
  }

  /**
   * Does nothing if the activity is missing, finishing or has no window. Maximizing saves the
   * current value first so that the later restore can write it back.
   */
  private void applyBrightness(final boolean maximize) {
    final Activity act=host.getActivity();
    if(act==null||act.isFinishing()) {
      return;
    }
    final Window window=act.getWindow();
    if(window==null) {
      return;
    }
    final WindowManager.LayoutParams params=window.getAttributes();
    if(maximize) {
      savedBrightness=params.screenBrightness;
      params.screenBrightness=1.0f;
    } else {
      params.screenBrightness=savedBrightness;
    }
    window.setAttributes(params);
  }

  /**
   * Stops the vibration, removes the overlay and restores brightness, then scores the run.
   * Example: start 80%, end 77%, discharge 3 with threshold 5 passes when timeOut is true; a run
   * stopped early has timeOut false, always fails and records no extras.
   */
  private void finishTest(final boolean timeOut) {

    vibrator.cancel();

    removeOverlay();
    applyBrightness(false);

    started=false;
    state.endLevel=batteryPercent();

    final int discharge=state.startLevel-state.endLevel;
    boolean passed=timeOut&&discharge<state.dischargeThreshold;

    Result result=new Result(passed?eResult.Passed:eResult.Failed);
    if(timeOut) {
      result.putExtra("TestTime",""+state.testTimeSec,R.string.test_battery_load_test_time,
          DateUtils.formatElapsedTime(state.testTimeSec));
      result.putExtra("DisChargeLevel",""+state.dischargeThreshold,
          R.string.test_battery_load_discharge_threshold,state.dischargeThreshold+"%");
      result.putExtra("StartLevel",""+state.startLevel,R.string.test_battery_load_start_level,
          state.startLevel+"%");
      result.putExtra("EndLevel",""+state.endLevel,R.string.test_battery_load_end_level,
          state.endLevel+"%");
      result.putExtra("RealDisChargeLevel",""+discharge,R.string.test_battery_load_result_discharge,
          discharge+"%");
    }
    result.putPayload("Validation","Auto",0,null);
    setResult(result);

    host.setTestResult(passed);
  }

  /**
   * Reverses showOverlay: drops the GL view, shows the spinner again, centers the controls and
   * disables the pass control.
   */
  private void removeOverlay() {
    if(glView==null) {
      return;
    }
    final ViewGroup rootGroup=(ViewGroup)host.getOverlayParent();
    if(rootGroup!=null) {
      rootGroup.removeView(glView);
      View spinner=rootGroup.findViewById(R.id.spinner);
      if(spinner!=null) {
        spinner.setVisibility(View.VISIBLE);
      }
      View controls=rootGroup.findViewById(R.id.controls);
      if(controls!=null) {
        ((LinearLayout)controls).setGravity(Gravity.CENTER);
      }
    }
    glView=null;
    host.setPassEnabled(false);
  }

  /**
   * The end time is testTime seconds from now; the default 60 gives now plus 60000 ms. Every
   * thread is added to the list before any is started, so no thread can find the list empty and
   * finish the run while others are still to be added.
   */
  private void startLoad(final int numThreads) {

    endTimeMillis=System.currentTimeMillis()+settings.testTime*1000;

    state=new Snapshot();
    state.testTimeSec=settings.testTime;
    state.startLevel=batteryPercent();
    state.dischargeThreshold=settings.dischargeLevel;

    for(int c=0;numThreads!=c;c++) {
      Thread loadThread=new LoadThread();
      loadThread.setPriority(Thread.NORM_PRIORITY);
      loadThread.setName("BatteryLoad-"+c);
      threads.add(loadThread);
    }
    for(Thread thread:threads) {
      thread.start();
    }
  }

  /**
   * Shows the overlay only when enable3d is set, the device reports GLES 2.0 or higher and the API
   * level is at least 23; any existing overlay is replaced first.
   */
  private void showOverlay() {
    if(!settings.enable3d) {
      return;
    }
    if(!supportsGles2()) {
      return;
    }
    if(!isApiSupported()) {
      return;
    }
    if(glView!=null) {
      removeOverlay();
    }
    final ViewGroup rootGroup=(ViewGroup)host.getOverlayParent();
    if(rootGroup!=null) {
      host.setPassEnabled(true);

      glView=new LoadSurfaceView(host.getContext());
      // Index 0 places the GL view behind the other children of the parent.
      rootGroup.addView(glView,0);

      View spinner=rootGroup.findViewById(R.id.spinner);
      if(spinner!=null) {
        spinner.setVisibility(View.GONE);
      }
      View controls=rootGroup.findViewById(R.id.controls);
      if(controls!=null) {
        ((LinearLayout)controls).setGravity(Gravity.BOTTOM);
      }
    }
  }

  private boolean isApiSupported() {
    return Build.VERSION.SDK_INT>=Build.VERSION_CODES.M;
  }

  private boolean supportsGles2() {
    final ActivityManager am=(ActivityManager)host.getContext().getSystemService(
        Context.ACTIVITY_SERVICE);
    final ConfigurationInfo ci=am.getDeviceConfigurationInfo();
    // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means version 2.0.
    return ci.reqGlEsVersion>=0x20000;
  }

  /**
   * A null receiver returns the last sticky battery broadcast without registering anything.
   * Example: level 45 and scale 50 give 45*100/50 = 90; integer division drops any fraction.
   */
  private int batteryPercent() {

    final Intent batteryIntent=App.Companion.getInstance().registerReceiver(null,
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    int level=batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
    int scale=batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE,-1);

    return level*100/scale;
  }

  /**
   * Blocks the calling thread until every load thread has exited, returning at once if none are
   * running. If interrupted, the result becomes Failed and started keeps its value.
   */
  public void waitForThreads() {
    stopping=true;
    applyBrightness(false);
    try {
      synchronized(threads) {
        while(!threads.isEmpty()) {
          threads.wait();
        }
      }
      started=false;
    } catch(InterruptedException e) {
      e.printStackTrace();
      final Result result=new Result(eResult.Failed);
      result.putPayload("Validation","Auto",0,null);
      setResult(result);
    }
  }

  @Override public void reset() {
    super.reset();
    waitForThreads();
    // Clearing after the wait empties the list for the next run.
    threads.clear();
  }

  @Override public boolean syncView() {
    return true;
  }

  @Override public void onActivated() {
    super.onActivated();
    waitForThreads();
  }

  /**
   * Returns true without restarting while a run is active. If any step throws, stopping is set so
   * threads already started exit, and false is returned because started was never set.
   */
  @Override public Boolean isAvailable() {

    if(started) {
      return true;
    }

    try {
      Result result=new Result(eResult.Unknown);
      result.putPayload("Validation","Auto",0,null);
      setResult(result);

      stopping=false;

      startLoad(SystemUtils.countCpuCores());

      applyBrightness(true);

      showOverlay();
      if(settings.enableVibro) {
        // Pattern {0,1000} with repeat index 0 means no delay, 1000 ms on, then looping from the
        // start, which vibrates until finishTest cancels it.
        vibrator.vibrate(new long[] {0,1000},0);
      }

      started=true;
    } catch(Exception e) {
      e.printStackTrace();
      stopping=true;
    }

    return started;
  }

  public interface TestHost {
    Context getContext();

    FragmentActivity getActivity();

    View getOverlayParent();

    void setPassEnabled(boolean enabled);

    void setTestResult(boolean success);
  }

  public static class Settings {
    public int minStartLevel=30;
    public int testTime=60;
    public int dischargeLevel=5;
    public boolean enable3d=true;
    public boolean enableVibro=false;
  }

  public static class Snapshot {
    public int endLevel,testTimeSec,startLevel,dischargeThreshold;
  }

  private class LoadThread extends Thread implements Runnable {

    @Override public void run() {
      while(!stopping&&endTimeMillis>System.currentTimeMillis()) {
        // busy work to keep the CPU loaded
        Math.cbrt(StrictMath.tan(StrictMath.atan(StrictMath.tan(StrictMath.atan(StrictMath.tan(
            StrictMath.atan(StrictMath.tan(StrictMath.atan(StrictMath.tan(StrictMath.atan(
                1.2345678912345679E8)))))))))));
      }

      // Only the thread that empties the list notifies waiters and posts the message, so
      // finishTest runs once per run.
      synchronized(threads) {
        threads.remove(this);
        if(threads.isEmpty()) {
          threads.notifyAll();
          handler.obtainMessage(0,endTimeMillis<=System.currentTimeMillis()?1:0,0)
              .sendToTarget();
        }
      }
    }
  }

  public Settings getSettings() {
    return settings;
  }

  public long getEndTime() {
    return endTimeMillis;
  }

  public boolean isStarted() {
    return started;
  }
}
