/*
 * Uploads the collected test results to the server and records whether the latest upload
 * succeeded, for activities that host the test fragments. sendResults builds a message from the
 * app's current tag, the results JSON and the testing time. It then shows a loading view and
 * enqueues the call. The callback hides the loader, records the HTTP outcome, and either posts a
 * ResultsSentEvent and shows the server's reply in a dialog or shows a toast with the failure.
 * isSendSucceeded and isResultsSent both read one flag, which sendResults and showSummary reset to
 * false.
 */
package com.obdadex.nsystest.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonObject;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.net.model.ResultsMessage;
import com.obdadex.nsystest.net.model.ResultsResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.diagnostics.fragments.BaseTestFragment;
import app.areas.PageFactory;
import logging.AppLog;
import ui.Pages;
import events.ResultsSentEvent;
import callbacks.TestCallbacks;
import api.ApiService;
import api.ApiProvider;

abstract class BaseResultsActivity extends AppCompatActivity implements BaseTestFragment.TestHost, TestCallbacks {
    /**
     * Written in three places: cleared at the start of each upload, set from the HTTP status in
     * onResponse, and cleared by showSummary. onFailure leaves it false.
     */
    private boolean sendSucceeded = false;

    private View loadingView;
    protected TextView resultView;

    private ApiService apiService;

    /**
     * The loading view is looked up on first use and cached, so this needs the content view to be
     * set already.
     */
    private void showLoading(boolean show) {
        if (null == loadingView)
            loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The response's Price becomes the dialog title and its Message the body; the OK button has no
     * listener and only dismisses the dialog.
     */
    private void showResultDialogFor(ResultsResponse resultsResponse) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.AlertDialogStyle);
        alertDialog.setTitle(resultsResponse.Price);
        alertDialog.setMessage(resultsResponse.Message);
        alertDialog.setPositiveButton(android.R.string.ok, null);
        alertDialog.show();
    }

    @Override
    public void sendResults() {
        // Cleared before the request so that an earlier success is not reported while this upload
        // is pending.
        sendSucceeded = false;

        final App app = App.Companion.getInstance();

        // The service is created once per activity and reused for later uploads.
        if (apiService == null)
            apiService = ApiProvider.getService(this);

        long timeSpent = App.Companion.getInstance().getResults().getTestingTime();
        JsonObject resultsJson = null;
        try {
            // If serialization fails, the upload still goes out with null results.
            resultsJson = app.getResults().getResultsJSON();
        } catch (RuntimeException e) {
            AppLog.logException("MainActivityBase", "getResultsJSON failed", e);
        }

        // The tag is the app's current tag, which StartupActivity sets to the login response's
        // ConnectionID.
        ResultsMessage message = new ResultsMessage(app.getCurrentTag(), resultsJson, timeSpent);
        showLoading(true);
        Call<ResultsResponse> call = apiService.submitResults(message);
        call.enqueue(new Callback<ResultsResponse>() {
            @Override
            public void onResponse(Call<ResultsResponse> call, Response<ResultsResponse> response) {
                showLoading(false);
                // Any 2xx status counts as success, even when the body is empty.
                sendSucceeded = response.isSuccessful();

                if (sendSucceeded) {
                    ResultsResponse resultsResponse = response.body();
                    // The event is posted before the dialog, and a null body skips only the
                    // dialog.
                    EventBus.getDefault().post(new ResultsSentEvent());
                    if (resultsResponse != null)
                        showResultDialogFor(resultsResponse);
                } else {
                    // The toast shows the failure text, a space and the HTTP status code, for
                    // example the text followed by " 500".
                    Toast.makeText(BaseResultsActivity.this, getString(R.string.msd_send_failed) + " " + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResultsResponse> call, Throwable t) {
                showLoading(false);
                // A network or conversion error ends up here; the flag stays false from the reset
                // at the start of sendResults.
                Toast.makeText(BaseResultsActivity.this, getString(R.string.msd_send_failed) + " " + t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public boolean isSendSucceeded() {
        return sendSucceeded;
    }

    /**
     * Leaving the Results page uploads the results.
     */
    @Override
    public void onReturnHome() {
        // Every return home starts a new upload, even after an earlier one succeeded.
        sendResults();
    }

    /**
     * The wipe is offered once the results are sent.
     */
    @Override
    public boolean isResultsSent() {
        return isSendSucceeded();
    }

    @Override
    public boolean isPermissionGranted() {
        // Always reports permission as not granted to the hosted fragments.
        return false;
    }

    protected TestCallbacks asTestCallbacks() {
        return this;
    }

    public Pages createPagerAdapter() {
        // The page list is built by PageFactory from this activity's resources, and the adapter
        // uses the support fragment manager.
        return new Pages(getSupportFragmentManager(), PageFactory.createPageList(this.getResources()));
    }

    @Override
    public void showSummary() {
        // Clearing the flag makes isResultsSent false again until another upload succeeds.
        sendSucceeded = false;
    }
}
