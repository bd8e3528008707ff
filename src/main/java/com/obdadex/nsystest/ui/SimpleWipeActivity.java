/*
 * Asks the server to approve an erase for the current tag and then wipes the device through device
 * admin. onCreate reads an optional wipe type, shows the loading view and enqueues the request. A
 * successful reply with no Error calls startWipe, and any other outcome shows a toast and closes
 * the screen. startWipe stops early while admin is not granted, and onActivityResult runs it again
 * when a non-cancelled result for REQUEST_ENABLE_ADMIN arrives.
 */
package com.obdadex.nsystest.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.net.model.EraseRequest;
import com.obdadex.nsystest.net.model.EraseResponse;

import api.ApiProvider;
import api.ApiService;
import logging.AppLog;
import app.device2.DeviceAdminHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimpleWipeActivity extends AppCompatActivity {
    private static final int REQUEST_ENABLE_ADMIN = 101;

    /**
     * The field is static, so a type set by one launch carries over to later launches that omit
     * WIPE_TYPE.
     */
    private static String wipeType = "ERASESECURE";

    private DeviceAdminHelper wipeHelper;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_wipe);

        loadingView = findViewById(R.id.view_loading);
        wipeHelper = new DeviceAdminHelper(this);
        Intent intent = getIntent();
        if(intent != null) {
            String type = intent.getStringExtra("WIPE_TYPE");
            if (type != null)
                wipeType = type;
        }
        requestErase();
    }

    private void requestErase() {
        loadingView.setVisibility(View.VISIBLE);

        ApiService apiService = ApiProvider.getService(this);

        App app = App.Companion.getInstance();
        String uuid = app.getCurrentTag();
        EraseRequest request = new EraseRequest(uuid);

        apiService.eraseDevice(request).enqueue(new Callback<EraseResponse>() {
            @Override
            public void onResponse(@NonNull Call<EraseResponse> call, Response<EraseResponse> response) {
                // Success needs an HTTP success code, a body and a null Error; anything else ends
                // the screen.
                if (response.isSuccessful() && (response.body() != null) && (response.body().Error == null)) {
                    startWipe();
                } else {
                    AppLog.error("SimpleWipeActivity", "ChargeLicense failed " + response.code());
                    // The server's error message is preferred, and the fallback uses the HTTP
                    // code, for example "Error code:500".
                    String message = (response.body() != null) && (response.body().Error != null) ?
                            response.body().Error.getMessage() : null;
                    Toast.makeText(SimpleWipeActivity.this, (message != null) ? message : "Error code:" + response.code(),
                            Toast.LENGTH_LONG).show();
                    loadingView.setVisibility(View.GONE);
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<EraseResponse> call, @NonNull Throwable t) {
                AppLog.logException("SimpleWipeActivity", "ChargeLicense failed", t);
                loadingView.setVisibility(View.GONE);
                Toast.makeText(SimpleWipeActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void startWipe() {
        AppLog.debug("SimpleWipeActivity", getString(R.string.msg_wipe_initiated));
        // Returns while admin rights are missing, and a later onActivityResult can call this
        // method again.
        if (!wipeHelper.requestAdmin(this)) return;
        Toast.makeText(this, getString(R.string.msg_wipe_initiated), Toast.LENGTH_LONG).show();
        loadingView.setVisibility(View.VISIBLE);
        // Both ERASEALL and ERASESECURE pass true, and any other type passes false.
        wipeHelper.wipeDevice("ERASEALL".equals(wipeType) || "ERASESECURE".equals(wipeType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_ENABLE_ADMIN == requestCode && resultCode != RESULT_CANCELED) {
            startWipe();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
