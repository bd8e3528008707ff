package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

/**
 * Runs the callback after five minutes while the device is not plugged in (onBattery).
 */
public final class ChargerMonitor {

    private final Context context;
    private final BroadcastReceiver batteryReceiver;
    private Handler handler;

    private Runnable callback;
    private boolean registered = false;
    private boolean onBattery;

    public ChargerMonitor(Context context, Runnable runnable) {
        this.context = context;
        this.callback = runnable;

        this.batteryReceiver = new BatteryReceiver();
        this.handler = new Handler();
    }

    private void cancelPending() {
        // Removes everything queued on this handler, including receiver updates that have not run
        // yet.
        handler.removeCallbacksAndMessages(null);
    }

    private void setOnBattery(boolean onBattery) {
        boolean changed = this.onBattery != onBattery;
        this.onBattery = onBattery;
        // Before start and after stop the state is only stored, and no timer is set. A broadcast
        // that keeps the plug state leaves the countdown running.
        if (this.registered && changed) {
            schedule();
        }
    }

    private void register() {
        if (!this.registered) {
            // The battery broadcast is sticky, so the current charger state arrives soon after
            // registering.
            this.context.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            this.registered = true;
        }

    }

    private void unregister() {
        if (this.registered) {
            this.context.unregisterReceiver(this.batteryReceiver);
            this.registered = false;
        }
    }

    public void schedule() {
        // Every call restarts the countdown from zero, including each battery broadcast that
        // changes the plug state while registered.
        cancelPending();
        if (this.onBattery) {
            // 300000 ms is 300 s, or five minutes; the callback runs once per countdown.
            this.handler.postDelayed(this.callback, 300000L);
        }
    }

    public void stop() {
        cancelPending();
        unregister();
    }

    public void start() {
        register();
        schedule();
    }

    private final class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing extra yields -1, so it counts as unplugged.
                final boolean isPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setOnBattery(!isPlugged);
                    }
                });
            }
        }

    }
}
