/*
 * Passes an NFC hardware test as soon as any tag is detected. create yields an instance only when
 * the NFC service and its default adapter exist. start registers an adapter-state receiver on API
 * 18 and later, then uses reader mode on API 19 and later, whose callback reports Passed via the
 * UI thread, or else foreground dispatch plus an EventBus subscription feeding onEvent. stop
 * undoes the same branches, so each start needs a matching stop.
 */
package nfc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.items.HardwareTestItem;

public class NfcTest extends HardwareTestItem {
    private final NfcAdapter adapter;
    private final Activity activity;
    /**
     * Adapter-state listener; start creates it when it is null, and stop unregisters and clears
     * it.
     */
    private BroadcastReceiver receiver;

    /**
     * Private so every instance comes through create's null checks; the result starts as Unknown
     * until a tag arrives.
     */
    private NfcTest(Activity activity, NfcAdapter adapter) {
        super("Buttons", "Sensors", "NFC", activity, R.drawable.ic_nfc, App.Companion.getInstance().getString(R.string.test_nfc));
        this.activity = activity;
        this.adapter = adapter;
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    /**
     * Returns null on devices lacking an NFC service or adapter, so callers must check.
     */
    public static HardwareTestItem create(Activity activity) {
        NfcManager manager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
        if (manager == null) return null;
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter == null) return null;
        return new NfcTest(activity, adapter);
    }

    private void enableForegroundDispatch() {
        IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndefFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            techFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        IntentFilter[] filters = {
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                ndefFilter,
                techFilter
        };

        // Android 12 and later require an explicit mutability flag; mutable lets the system add
        // the tag extras to the intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(
                activity,
                0,
                new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                flags);
        String[][] techLists = new String[][]{
                new String[]{
                        NfcA.class.getName(),
                        NfcB.class.getName(),
                        NfcF.class.getName(),
                        NfcV.class.getName(),
                        Ndef.class.getName(),
                        IsoDep.class.getName(),
                        MifareClassic.class.getName(),
                        MifareUltralight.class.getName(),
                }
        };

        // Android requires this call on the main thread while the activity is resumed; the
        // disableForegroundDispatch in stop is the matching release.
        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techLists);
    }

    private void reportPassed() {
        Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }

    /**
     * Reader-mode callback: the tag is not inspected, and the result change is posted to the UI
     * thread with runOnUiThread.
     */
    private void onTagDiscovered(final Tag tag) {
        activity.runOnUiThread(this::reportPassed);
    }

    @Override
    public void stop() {
        super.stop();
        // Clearing the field after unregistering stops a second stop from calling
        // unregisterReceiver again, which throws IllegalArgumentException for a receiver that is
        // not registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adapter.disableReaderMode(activity);
        } else {
            EventBus.getDefault().unregister(this);
            adapter.disableForegroundDispatch(activity);
        }
    }

    @Override
    public boolean start() {
        super.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action == null || !action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                            return;
                        }
                        // A missing extra defaults to STATE_OFF; the receiver only shows messages
                        // and never changes the result.
                        int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                        if (NfcAdapter.STATE_OFF == state) {
                            showMessage(R.string.msg_state_disabled);
                        } else if (NfcAdapter.STATE_TURNING_OFF == state) {
                            showMessage(R.string.msg_state_disabling);
                        } else if (NfcAdapter.STATE_ON == state) {
                            showMessage(R.string.msg_state_enabled);
                        } else if (NfcAdapter.STATE_TURNING_ON == state) {
                            showMessage(R.string.msg_state_enabling);
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            // API 34 and later take an explicit export flag; a NOT_EXPORTED receiver still gets
            // the system's adapter-state broadcast.
            if (Build.VERSION.SDK_INT >= 34) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Polls NFC-A, B, F, V and barcode tags; SKIP_NDEF_CHECK avoids reading NDEF data,
            // since any detected tag already counts as a pass.
            adapter.enableReaderMode(activity, this::onTagDiscovered,
                    NfcAdapter.FLAG_READER_NFC_A
                            | NfcAdapter.FLAG_READER_NFC_B
                            | NfcAdapter.FLAG_READER_NFC_F
                            | NfcAdapter.FLAG_READER_NFC_V
                            | NfcAdapter.FLAG_READER_NFC_BARCODE
                            | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                    , null);
        } else {
            // Older devices fall back to foreground dispatch; tags arrive as bus events.
            enableForegroundDispatch();
            EventBus.getDefault().register(this);
        }
        return true;
    }

    /**
     * Only resets the result to Unknown and returns true; Passed is set solely by reportPassed and
     * onEvent.
     */
    @Override
    public Boolean runTest() {
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
        return true;
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so no runOnUiThread hop is needed; events arrive
     * only between start and stop on pre-KitKat devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NfcTagEvent event) {
        Result result = new Result(eResult.Passed);
        result.putPayload("Validation", "Auto", 0, null);
        setResult(result);
    }
}
