/*
 * Shows the final summary page. When it becomes active, it rebuilds a section per configured page
 * in the configured order, then adds the total testing time and device details such as serial,
 * IMEIs, RAM, flash and FRP, and shows a completion toast. The wipe button and the reminder depend
 * on the host's sent and complete state. That state is re-read on activation, on resume, and on
 * each ResultsSentEvent, which arrives through EventBus while the fragment is resumed. Tapping a
 * section header asks the host to show that page.
 */
package app.diagnostics.fragments;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.device2.SizeFormat;
import app.device2.SystemUtils;
import events.ResultsSentEvent;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Configuration;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.Results;
import com.obdadex.nsystest.model.eResult;
import com.obdadex.nsystest.ui.views.ResultsListHeader;

import device.DeviceInfo;
import device.FlashInfo;
import device.FrpAccountDetector;
import device.MemoryInfo;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultsFragment extends BaseTestFragment {
    private LinearLayout resultsContainer;

    private View reminderView;
    private View wipeButton;

    /**
     * Confirming opens the host's wipe screen, and cancel only dismisses the dialog.
     */
    private void showWipeDialog() {
        new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogStyle)
                .setTitle(getString(R.string.title_activity_wipe))
                .setMessage(getString(R.string.msg_wipe_confirm))
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onWipeConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void updateWipeVisibility() {
        TestHost host = getTestHost();
        // Wipe is offered only once the results are sent and all tests are complete. Until they are
        // sent, the reminder is shown instead.
        if (host.isResultsSent()) {
            reminderView.setVisibility(View.GONE);
            wipeButton.setVisibility(host.isComplete() ? View.VISIBLE : View.GONE);
        } else {
            reminderView.setVisibility(View.VISIBLE);
            wipeButton.setVisibility(View.GONE);
        }
    }

    private void onWipeConfirmed(DialogInterface dialog, int which) {
        getTestHost().showWipeScreen();
    }

    private void onWipeClick(View v) {
        showWipeDialog();
    }

    private void onResetClick(View v) {
        getTestHost().reset();
    }

    private static void stopTesting(TestHost host) {
        host.setSwipeEnabled(false);
    }

    private static void onMainClick(TestHost host, View v) {
        host.returnHome();
    }

    /**
     * The index is the section's position among the headers actually shown, not its position in
     * Results.sAreas.
     */
    private static void onSectionClick(TestHost host, int index, View v) {
        host.showPage(index);
    }

    public static ResultsFragment newInstance() {
        return new ResultsFragment();
    }

    /**
     * Shows a centered white text view on the modal background as a short toast, centered
     * vertically.
     */
    private void showCompleteToast() {
        FragmentActivity activity = getActivity();
        final int toastPadding = getResources().getDimensionPixelSize(R.dimen.toast_text_padding);
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.end_popup_text_size));
        text.setTextColor(getResources().getColor(android.R.color.white));
        text.setText(R.string.msg_tests_complete);
        text.setBackgroundResource(R.drawable.square_rounded_modal);
        text.setGravity(Gravity.CENTER);
        text.setPadding(toastPadding, toastPadding, toastPadding, toastPadding);

        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text);
        toast.show();
    }

    private void buildResults() {
        final TestHost host = getTestHost();
        host.goToNextTest();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Cleared first, so repeated activations do not stack duplicate sections.
        resultsContainer.removeAllViews();

        App app = App.Companion.getInstance();
        Results results = app.getResults();
        Configuration config = app.getConfiguration();

        // Titles are looked up by position in Results.sAreas, so page_titles must follow that
        // array's order.
        String[] areaTitles = getResources().getStringArray(R.array.page_titles);
        String[] areas = config.getPageOrder();
        int position = 0;
        for (String area : areas) {
            // Areas that are not configured pages, or not in sAreas, get no section and take no
            // position.
            if (!config.hasPage(area)) {
                continue;
            }
            int index = Arrays.asList(Results.sAreas).indexOf(area);
            if (-1 == index) {
                continue;
            }

            List<String> tests = results.getAreaTests(area);
            ResultsListHeader header = (ResultsListHeader) inflater.inflate(R.layout.view_list_header, resultsContainer, false);
            header.setTitle(areaTitles[index]);

            // A section fails if any shown result is Failed. Null and Missing results are skipped,
            // and other values do not fail it.
            boolean failed = false;
            for (String test : tests) {
                final Result result = results.get(test);
                if (result == null) {
                    continue;
                }

                if (eResult.Missing == result.value) {
                    continue; // not visible
                }

                String title = results.getDisplayName(test);
                header.addResultEntry(inflater, title, result);
                if (!failed && eResult.Failed == result.value) {
                    failed = true;
                }
            }

            // Positions count only the sections added. For a page order A, B, C where B is
            // skipped, A gets 0 and C gets 1.
            final int sectionPosition = position++;
            header.findViewById(R.id.cnt_header).setOnClickListener(e -> onSectionClick(host, sectionPosition, e));
            header.setOverallResult(!failed);
            // Animates the header's own child changes, such as entries expanding.
            header.setLayoutTransition(new LayoutTransition());
            resultsContainer.addView(header);
        }

        View timeItem = inflater.inflate(R.layout.view_results_testing_time, resultsContainer, false);
        TextView timeLabel = timeItem.findViewById(R.id.lbl_time);
        timeLabel.setText(SystemUtils.formatDuration(results.getTestingTime(), false));
        resultsContainer.addView(timeItem);

        addExtras(inflater, app);
    }

    private void addExtras(LayoutInflater inflater, App app) {
        DeviceInfo.Companion info = DeviceInfo.Companion;

        String serial = info.getInstance().getSystemSerial();
        if(serial != null) {
            addExtraEntry(inflater, "serial", serial);
        }

        String deviceId = info.getInstance().getSerialNumber() ;
        if(deviceId != null) {
            addExtraEntry(inflater, "deviceId", deviceId);
        }

        List<String> imeis = info.getInstance().getIMEIs() ;
        // Numbers appear only when there are several IMEIs. One shows as "IMEI", two as "IMEI1"
        // and "IMEI2".
        boolean managedImeis = imeis.size() > 1 ;
        for(int i = 0; i < imeis.size(); ++i) {
            addExtraEntry(inflater, "IMEI" + (managedImeis ? i + 1 : ""), imeis.get(i));
        }

        // Each size row is added only when its reading is available, and bytes is reused for both.
        Long bytes = MemoryInfo.getRamBytes(app);
        if(bytes != null) {
            addExtraEntry(inflater, "RAM", SizeFormat.formatRam(bytes));
        }

        bytes = FlashInfo.getFlashBytes();
        if(bytes != null) {
            addExtraEntry(inflater, "Flash", SizeFormat.formatFlash(bytes));
        }

        boolean frpPresent = FrpAccountDetector.hasTrustedAccount(app);
        // The FRP row is always added, as ON or OFF.
        addExtraEntry(inflater, "FRP", frpPresent ? "ON" : "OFF");
    }

    private void addExtraEntry(LayoutInflater inflater, String title, String value) {
        View extras = inflater.inflate(R.layout.view_result_entry_extra, resultsContainer, false);
        TextView titleLabel = extras.findViewById(R.id.lbl_extras_title);
        titleLabel.setText(title);

        TextView valueLabel = extras.findViewById(R.id.lbl_extras_value);
        valueLabel.setText(value);

        resultsContainer.addView(extras);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_results, null);

        resultsContainer = view.findViewById(R.id.controls);

        reminderView = view.findViewById(R.id.lbl_connect_reminder);

        wipeButton = view.findViewById(R.id.view_wipe_button);
        wipeButton.setOnClickListener(v -> onWipeClick(v));

        view.findViewById(R.id.btn_reset).setOnClickListener(v -> onResetClick(v));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The EventBus subscription lasts only while resumed. onResume re-reads the wipe state to
        // cover events missed in between.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        updateWipeVisibility();
    }

    @Override
    protected void onActive() {
        final TestHost host = getTestHost();
        host.setTopBarVisible(true);
        host.setTitleVisible(true);
        host.setActionBarVisible(false);
        // A timeout of 0 is passed to the host for this page.
        host.setStepTimeout(0);
        host.setPagerBarVisible(true);
        host.setDoneVisible(false);
        // Swiping is switched off 500 ms later on this thread's looper, not immediately.
        new Handler().postDelayed(() -> stopTesting(host), 500);

        buildResults();
        // With permission granted, the host returns home right away. Otherwise it shows the
        // summary, and tapping the reminder returns home.
        if (host.isPermissionGranted()) {
            host.returnHome();
        } else {
            host.showSummary();
            reminderView.setOnClickListener(v -> onMainClick(host, v));
        }
        updateWipeVisibility();
        showCompleteToast();
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResultsSentEvent event) {
        updateWipeVisibility();
    }
}
