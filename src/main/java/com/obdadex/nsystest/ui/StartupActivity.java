/*
 * Login screen that takes a PIN of at least five characters, and sometimes an IMEI or serial
 * number, and authenticates the device with the server before moving to the next screen. A PIN
 * from the CODE_AUTH intent extra or from AuthCodeProvider is submitted at once. Otherwise, typing
 * the fifth character or pressing send submits it. submitPinRequest turns an AuthRequest into
 * JSON, adds the extra identifier and enqueues the login call. loginCallback then asks for more
 * input, starts the wipe flow in ERASEMODE, or applies the returned settings and opens
 * DataCollectionActivity or MainActivity. Role and permission requests run before submitting, and
 * onRequestPermissionsResult resumes the step that matches the request code.
 */
package com.obdadex.nsystest.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.obdadex.nsystest.App;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.net.model.LoginMessage;
import com.obdadex.nsystest.net.model.LoginResponse;
import com.obdadex.nsystest.ui.debug.LogActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import logging.AppLog;
import device.DeviceInfo;
import device.FrpAccountDetector;
import app.device2.AuthRequest;
import app.device2.AuthRequestFactory;
import app.device2.DeviceAdminHelper;
import app.device2.PermissionUtils;
import app.device2.ViewUtils;
import crash.CrashHandler;
import crash.CrashReporter;
import api.ApiProvider;
import api.ApiService;
import api.AuthCodeProvider;
import di.ServiceLocator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartupActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts. The result is only logged, and PIN submission does not wait for it.
     */
    final ActivityResultLauncher<Intent> roleLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
                    AppLog.info("RoleManager", result.getResultCode() == Activity.RESULT_OK
                            ? "Success requesting role!"
                            : "Failed requesting role!")
            );
    /**
     * The kind of identifier the extra field expects. It stays Any until a server prompt sets IMEI
     * or Serial, and it decides both how input is validated and which JSON key addDeviceId writes.
     */
    private InputType inputType = InputType.Any;
    /**
     * Handles the login reply. On rejection, on a server error and on a missing ConnectionID it
     * clears both the PIN field and the stored pin, so the user types the PIN again.
     */
    private final Callback<LoginResponse> loginCallback = new Callback<LoginResponse>() {
        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            showLoadingState(false);
            if (!response.isSuccessful()) {
                pinField.getText().clear();
                pin = "";
                (401 == response.code() ? Toast.makeText(StartupActivity.this, R.string.msg_wrong_passcode, Toast.LENGTH_LONG) : Toast.makeText(StartupActivity.this, R.string.msg_try_later, Toast.LENGTH_LONG)).show();
                return;
            }

            final LoginResponse responseModel = response.body();
            // An empty body only hides the loader and leaves the screen as it is.
            if (responseModel == null)
                return;

            // A 2xx reply can still carry an Error object, whose message is shown as a toast.
            if (responseModel.Error != null) {
                pinField.getText().clear();
                pin = "";
                Toast.makeText(StartupActivity.this, responseModel.Error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            // Without automatic IMEI detection the user has to enter the properties the server requires
            if (!needsImeiAutoDetection(responseModel)) {
                // areRequirementsMet is false when the server lists any required property. In that
                // case the server's message is shown with the extra field, and the next submission
                // sends the value through addDeviceId.
                if (!areRequirementsMet(responseModel)) {
                    showInputPromptText(responseModel.Requirements.Message);
                    return;
                }
                // Once accepted, the extra field is hidden and cleared, so later validation and
                // addDeviceId skip it.
                hideAdditionalInput();
                String connectionId = responseModel.ConnectionID;
                // A missing or empty ConnectionID is handled like a server problem, because it
                // becomes the tag that BaseResultsActivity sends with the results.
                if (connectionId == null || connectionId.isEmpty()) {
                    pinField.getText().clear();
                    pin = "";
                    Toast.makeText(StartupActivity.this, R.string.msg_try_later, Toast.LENGTH_LONG).show();
                    return;
                }
                App.Companion.getInstance().setCurrentTag(responseModel.ConnectionID);
            }
            ViewUtils.hideKeyboard(StartupActivity.this);

            // Kept in a field for openMainScreen, which may also run later from
            // onRequestPermissionsResult.
            loginResponse = responseModel;
            // ERASEMODE leads to the wipe flow. NORMALMODE and any unknown mode take the same
            // route, and an unknown mode is only logged first.
            if ("ERASEMODE".equals(loginResponse.Mode)) {
                showWipeDialog();
            } else if ("NORMALMODE".equals(loginResponse.Mode)) {
                // HelpWindow is a nullable Boolean, and null counts as false.
                App.Companion.getInstance().setEnabled(responseModel.HelpWindow != null && responseModel.HelpWindow);
                // On the auto-detection path no tag is set above, and the data collection screen
                // opens instead of the main screen.
                if (needsImeiAutoDetection(responseModel)) {
                    openDataCollection(true);
                    return;
                }
                openMainScreen(true);
            } else {
                AppLog.error("StartupActivity", "Unknown mode passed " + loginResponse.Mode);
                App.Companion.getInstance().setEnabled(responseModel.HelpWindow != null && responseModel.HelpWindow);
                if (needsImeiAutoDetection(responseModel)) {
                    openDataCollection(true);
                    return;
                }
                openMainScreen(true);
            }
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {
            // something went completely south (like no internet connection)
            showLoadingState(false);
            pinField.getText().clear();
            pin = "";
            Toast.makeText(StartupActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    };
    private View sendButton;
    private View loadingView;
    private EditText pinField;
    private View additionalInputContainer;
    private EditText additionalInput;
    private TextView messageLabel;
    private ApiService apiService;
    private String pin;
    private LoginResponse loginResponse;

    /**
     * Writes the extra identifier into the request's device object, but only when the extra field
     * is visible and that object exists. With a known type, the value goes under IMEI or serial
     * without a format check. With Any, it is classified by format: "123456789012345" (15 digits)
     * goes under IMEI, "R58M12ABC" goes under serial, and a value that matches neither is left
     * out.
     */
    private void addDeviceId(JSONObject authRequest) {

        if (View.GONE == additionalInputContainer.getVisibility())
            return;
        if (null == authRequest)
            return;

        try {
            JSONObject device = authRequest.optJSONObject("device");
            if (null == device)
                return;

            String input = getAdditionalInputValue();
            if (InputType.IMEI == inputType) {
                device.put("IMEI", input);
            } else if (InputType.Serial == inputType) {
                device.put("serial", input);
            } else {
                if (isImeiFormat(input))
                    device.put("IMEI", input);
                else if (isSerialFormat(input))
                    device.put("serial", input);
            }
        } catch (JSONException e) {
            // A JSON error is only printed, and the caller still sends the request.
            e.printStackTrace();
        }
    }

    /**
     * Needs device admin enabled, no managed profile, and the server's AutoImeiDetection flag set
     * to true; a null flag counts as false.
     */
    private boolean needsImeiAutoDetection(LoginResponse responseModel) {
        return PermissionUtils.isAdminEnabled(this)
                && !PermissionUtils.isManagedProfile(this)
                && (responseModel.AutoImeiDetection != null && responseModel.AutoImeiDetection);
    }

    /**
     * True when Requirements, its Properties, or the list is null or empty; any listed property
     * means the user must supply input.
     */
    private boolean areRequirementsMet(LoginResponse responseModel) {
        return !(responseModel.Requirements != null
                && responseModel.Requirements.Properties != null
                && !responseModel.Requirements.Properties.isEmpty());
    }

    /**
     * Navigates only when all required permissions are already granted. It passes the PIN on and
     * finishes this activity, so Back does not return to the login screen.
     */
    private void openDataCollection(boolean requestIfNotGranted) {
        if (ensurePermissions(requestIfNotGranted)) {
            Intent dataCollectionIntent = new Intent(this, DataCollectionActivity.class);
            dataCollectionIntent.putExtra(DataCollectionActivity.pinExtraKey, pin);
            startActivity(dataCollectionIntent);
            finish();
        }
    }

    private String getAdditionalInputValue() {
        // Strips spaces and dashes, so "35-693 803" becomes "35693803" before the format checks.
        return additionalInput.getText().toString().replace(" ", "").replace("-", "");
    }

    /**
     * The CODE_AUTH extra takes priority over AuthCodeProvider. An empty extra is returned as it
     * is, not replaced.
     */
    private String getStartPin() {
        Intent intent = getIntent();
        String startPin = null;
        if (intent != null) {
            startPin = intent.getStringExtra("CODE_AUTH");
            if (startPin != null)
                return startPin;
        }
        return AuthCodeProvider.getAuthCode(this);
    }

    private void hideAdditionalInput() {
        additionalInputContainer.setVisibility(View.GONE);
        additionalInput.setText("");
    }

    private static boolean isImeiFormat(String input) {
        // IMEI format means 13 to 15 digits only; a 12-digit value fails.
        return input.matches("[0-9]{13,15}");
    }

    private static boolean isSerialFormat(String input) {
        // Serial format means 7 to 14 ASCII letters or digits. A 13- or 14-digit number matches
        // both patterns, which is why addDeviceId tests IMEI first.
        return input.matches("[a-zA-Z0-9]{7,14}");
    }

    private void onSendClicked(View _view) {
        try {
            // When something is missing, this only starts the requests, and submission resumes in
            // onRequestPermissionsResult with code 3.
            if (ensureRoleAndPermissions(true)) {
                submitPinRequest();
            }
        } catch (JSONException ex) {
            // The checked JSONException is rethrown unchecked and reaches the default uncaught
            // exception handler.
            throw new RuntimeException(ex);
        }
    }

    private void focusPin() {
        ViewUtils.showKeyboard(pinField);
    }

    private boolean onLogoLongClick(View v) {
        LogActivity.start(this);
        // Returning true consumes the long click.
        return true;
    }

    private void submitPinRequest() throws JSONException {
        pin = pinField.getText().toString();
        // A PIN shorter than five characters is ignored silently; "1234" sends nothing.
        if (pin.length() < 5)
            return;

        // The error text is put on the extra field even when the PIN is what triggered the submit.
        if (!validateInput()) {
            additionalInput.setError(getString(R.string.msg_input));
            return;
        }

        // The AuthRequest goes through a Gson and org.json round trip so that addDeviceId can add
        // keys to its device object.
        AuthRequest request = new AuthRequestFactory(this, new DeviceInfo(this, ServiceLocator.getPreferences(this))).build(null);
        String json = new Gson().toJson(request);

        JSONObject authRequest = new JSONObject(json);
        addDeviceId(authRequest);
        showLoadingState(true);
        // Test mode is worked out again on every submission by comparing the PIN with a fixed
        // literal, and it is set before the service is fetched.
        boolean isTestMode = "93213".equals(pin);
        ApiProvider.setTestMode(isTestMode);

        // Fetched again after the test-mode switch instead of reusing the instance from onCreate.
        apiService = ApiProvider.getService(this);
        LoginMessage message = new LoginMessage(pin, authRequest, "com.obdadex.nsystest");
        Call<LoginResponse> loginCall = apiService.login(message);
        loginCall.enqueue(loginCallback);
    }

    private void showInputPromptText(String messageText) {
        messageLabel.setText(messageText);
        // The type comes from the server's message text. A message that contains "IMEI" in any
        // letter case selects IMEI, and any other message selects Serial. After a prompt, Any is
        // not set again.
        inputType = messageText.toUpperCase(Locale.ENGLISH).contains("IMEI") ? InputType.IMEI : InputType.Serial;
        // IMEI entry gets a numeric keyboard, and serial entry gets a text keyboard.
        additionalInput.setInputType(InputType.IMEI == inputType ? android.text.InputType.TYPE_CLASS_NUMBER : android.text.InputType.TYPE_CLASS_TEXT);
        additionalInputContainer.setVisibility(View.VISIBLE);
        ViewUtils.showKeyboard(additionalInput);
    }

    private void showLoadingState(boolean show) {
        // loadingView must already be assigned in onCreate; unlike BaseResultsActivity, it is not
        // looked up lazily here.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showWipeDialog() {
        // Without a trusted account the wipe screen opens directly. Otherwise a cancelable dialog
        // reports that accounts were found, and nothing else happens.
        if (!FrpAccountDetector.hasTrustedAccount(this)) startActivity(new Intent(this, SimpleWipeActivity.class));
        else
            (new MaterialAlertDialogBuilder(StartupActivity.this, R.style.AlertDialogStyle))
                    .setTitle(getString(R.string.title_activity_wipe))
                    .setMessage(getString(R.string.msg_accounts_found))
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
    }

    private boolean validateInput() {
        // A hidden extra field always passes.
        if (View.GONE == additionalInputContainer.getVisibility())
            return true;

        String input = getAdditionalInputValue();
        // With Any, "1234567" passes as a serial, while "12345" fails both formats.
        if (InputType.Any == inputType)
            return isImeiFormat(input) || isSerialFormat(input);
        else if (inputType == InputType.IMEI)
            return isImeiFormat(input);
        else
            return isSerialFormat(input);
    }

    /**
     * When asked to request, it requests the role every time regardless of permissions, and it
     * requests missing permissions with code 3. It returns true only when nothing was missing at
     * call time, so the caller carries on right away only in that case.
     */
    public boolean ensureRoleAndPermissions(boolean requestIfNotGranted) {
        List<String> missingPermissions = PermissionUtils.getMissingPermissions(this, PermissionUtils.getRequiredPermissions());
        if (requestIfNotGranted) {
            PermissionUtils.requestRole(this, roleLauncher);
            if (!missingPermissions.isEmpty()) {
                // request code 3: the PIN is submitted once granted
                ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 3);
            }
        }
        return missingPermissions.isEmpty();
    }

    /**
     * Same check as above but without the role request, and it uses code 1, which
     * onRequestPermissionsResult maps to openMainScreen.
     */
    public boolean ensurePermissions(boolean requestIfNotGranted) {
        List<String> missingPermissions = PermissionUtils.getMissingPermissions(this, PermissionUtils.getRequiredPermissions());
        if (requestIfNotGranted && !missingPermissions.isEmpty()) {
            // request code 1: the main screen is opened once granted
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), 1);
        }
        return missingPermissions.isEmpty();
    }

    /**
     * Requires loginResponse to be set by the callback. Test and countdown settings are copied
     * into the app configuration only when present, so null settings leave the existing
     * configuration unchanged.
     */
    public void openMainScreen(boolean requestIfNotGranted) {
        if (ensurePermissions(requestIfNotGranted)) {
            if (loginResponse.TestsSettings != null) {
                App.Companion.getInstance().getConfiguration().init(loginResponse.TestsSettings);
            }
            if (loginResponse.CountDownSettings != null) {
                App.Companion.getInstance().getConfiguration().setMCountDownConfig(loginResponse.CountDownSettings);
            }

            Intent mainIntent = new Intent(this, MainActivity.class);
            // MainActivity starts at the last page stored in the results.
            mainIntent.putExtra("START_PAGE", App.Companion.getInstance().getResults().getLastPage());
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is logged as a role outcome, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.info("RoleManager", resultCode == Activity.RESULT_OK
                ? "Success requesting role!"
                : "Failed requesting role!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // Results from an earlier session are cleared each time the login screen is created.
        App.Companion.getInstance().getResults().clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final DeviceAdminHelper devHelper = new DeviceAdminHelper(this);
            int manageLevel = devHelper.getManagementLevel();
            // On Lollipop and later, ADB is enabled unless the management level is 1.
            if (manageLevel != 1) {
                devHelper.enableAdb();
            }
        }

        pinField = findViewById(R.id.ed_pin);
        final String startPin = getStartPin();
        // Only whether a PIN was provided is logged, never its value.
        AppLog.info("StartupActivity", "Using PIN " + (startPin != null && !startPin.isEmpty() ? "<provided>" : "<none>"));
        // The text is set before the watcher below is attached, so a start PIN does not trigger
        // the watcher and is submitted only once, further down.
        if (startPin != null && !startPin.isEmpty())
            pinField.setText(startPin);
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                int codeLength = 5;
                // Fires only when the length becomes exactly five and the extra field is valid, so
                // longer PINs need the send button.
                if (s.length() == codeLength && validateInput()) {
                    try {
                        if (ensureRoleAndPermissions(true)) {
                            submitPinRequest();
                        }
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        });

        loadingView = findViewById(R.id.view_loading);

        additionalInputContainer = findViewById(R.id.cnt_additional_input);
        additionalInput = additionalInputContainer.findViewById(R.id.ed_input);
        sendButton = additionalInputContainer.findViewById(R.id.btn_send);
        messageLabel = additionalInputContainer.findViewById(R.id.lbl_message);
        sendButton.setOnClickListener(StartupActivity.this::onSendClicked);
        // Stays disabled until the PIN has five characters and the extra value is valid; only
        // edits to the extra field re-evaluate this.
        sendButton.setEnabled(false);
        additionalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                sendButton.setEnabled(pinField.length() == 5 && validateInput());
            }
        });

        // Init crash handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        CrashReporter.install(this);

        // Created here so a service exists before any login; submitPinRequest replaces it.
        apiService = ApiProvider.getService(this);

        // A PIN from the intent or from AuthCodeProvider is submitted without waiting for user
        // input.
        if (startPin != null && !startPin.isEmpty()) {
            try {
                if (ensureRoleAndPermissions(true)) {
                    submitPinRequest();
                }
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            // Without a start PIN, the keyboard is brought up for the PIN field after 500 ms.
            pinField.postDelayed(this::focusPin, 500);
        }

        findViewById(R.id.img_logo).setOnLongClickListener(this::onLogoLongClick);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new CODE_AUTH extra replaces the PIN text. With exactly five characters and a valid
        // extra field, the PIN watcher then submits it.
        final String startPin = intent.getStringExtra("CODE_AUTH");
        if (startPin != null)
            pinField.setText(startPin);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array leaves allGranted true.
        boolean allGranted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        // Only a full grant resumes the pending step. Code 3 submits the PIN, code 1 opens the
        // main screen, and code 2 shows the wipe dialog. After a denial the screen waits.
        if (allGranted) {
            if (3 == requestCode)
            {
                try {
                    submitPinRequest();
                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
            } else if (1 == requestCode) {
                openMainScreen(false);
            } else if (2 == requestCode) {
                showWipeDialog();
            }
        }
    }

    /**
     * This enum's name clashes with android.text.InputType, which is why that class is written out
     * in full above.
     */
    private enum InputType {
        IMEI, Serial, Any
    }
}
