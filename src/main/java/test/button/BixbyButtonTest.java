/*
 * Passes a button test by reading the system log on a background thread and looking for fixed text
 * markers that the platform writes when the watched key is handled. addIfInstalled is the only way
 * to create the test, and it adds the test only when log reading is granted and the target package
 * exists. start creates a main-thread handler and launches the reader thread, and each matching
 * line posts a pass to the main thread. stop clears the running flag and interrupts the thread.
 */
package test.button;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.List;

/**
 * Reports PASS when a Bixby key marker is seen in the logcat stream.
 * Requires android.permission.READ_LOGS.
 */
public class BixbyButtonTest extends BaseButtonTest {

    // Logcat lines that indicate the Bixby key was handled.
	private static final String[] spageLogMarkers = {
        "com.samsung.android.app.spage} is now in focus and seems to be in full-screen mode",
        "(BixbyActionLauncher) toggleAssistantHome",
        "(BixbyKeyMapper) toggleAssistantHome",
        "code:KEYCODE_WINK"
    };
	/**
	 * Created on the main looper in start before the reader thread is launched, so the loop always
	 * has a handler to post to.
	 */
	private Handler handler;
	private Thread loopThread;
	/**
	 * Volatile because start and stop write it on one thread while the reader thread reads it. It
	 * also stops start from launching a second reader while one is running.
	 */
	private volatile boolean running;
	private final Runnable loopTask = this::runLogLoop;

	private BixbyButtonTest(Context ctx) {
		super("BixbyBtn", ctx, R.drawable.ic_bixby, ctx.getString(R.string.test_btn_bixby));
	}

	/** Adds the test when spage is installed and READ_LOGS is granted. */
	public static boolean addIfInstalled(Context context, List<BaseButtonTest> items) {
		// The permission is checked first, so the package lookup is skipped when log access is
		// missing. In both failure cases nothing is added to items.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo("com.samsung.android.app.spage", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (info == null) return false;
		items.add(new BixbyButtonTest(context));
		return true;
	}

	private void runLogLoop() {
        // stop() interrupts this thread, so a loop still blocked in readLine ends even when a new
        // start sets running again.
        while (running && !Thread.currentThread().isInterrupted()) {
            try {
                // With "-T 0" logcat prints no earlier buffered lines and keeps following new
                // ones. So markers logged before start cannot trigger a pass.
                Process process = Runtime.getRuntime().exec("logcat -T 0");
                try (BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()))) {
                    String line;
                    // When readLine returns null the log stream has ended. The try block closes
                    // the reader, and the outer loop starts a fresh logcat process while running
                    // is still true.
                    while (running && !Thread.currentThread().isInterrupted() && (line = bufferedReader.readLine()) != null) {
                        for (String marker : spageLogMarkers) {
                            if (line.contains(marker)) {
                                // Posted to the main thread so reportResult runs there. The break
                                // stops checking further markers, so a line that matches two
                                // markers posts one pass, though each later matching line posts
                                // again.
                                handler.post(this::reportPassed);
                                break;
                            }
                        }
                    }
                }
            } catch (InterruptedIOException e) {
                Log.d("LogCatService", "Loop interrupted:" + e);
                // Clearing running on either failure ends the outer loop instead of restarting
                // logcat. A later start then sees running as false and launches a new thread.
                running = false;
            } catch (Exception e) {
                Log.d("LogCatService", "Loop failed:" + e);
                running = false;
            }
            Log.d("LogCatService", "Loop restarted");
        }
    }

	private void reportPassed() {
		Result result = new Result(eResult.Passed);
		result.putPayload("Validation", "Auto", 0, null);
		reportResult(result);
	}

	@Override
	public void stop() {
		super.stop();
		// Cleared before the interrupt so the reader's loop conditions already read false when it
		// wakes.
		running = false;
		if (loopThread != null) {
			loopThread.interrupt();
			loopThread = null;
		}
	}

	@Override
	public boolean start() {
		super.start();

		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}

		if (!running) {
			running = true;
			loopThread = new Thread(loopTask);
			loopThread.start();
		}
		return true;
	}

}
