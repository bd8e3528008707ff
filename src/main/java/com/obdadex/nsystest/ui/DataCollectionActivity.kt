/*
 * Login screen that takes a PIN from its starting intent and sends it with collected device
 * information when OK is pressed. If the platform offers a role that is not yet held, the role
 * prompt comes first and login resumes from its result. Otherwise missing permissions are
 * requested, and login proceeds only when none are missing. The response callback reports failures
 * as toasts. On success it stores the connection ID and any test settings, then hands the PIN to
 * MainActivity. The loading view doubles as a guard against repeated taps.
 */
package com.obdadex.nsystest.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.device2.AuthRequestFactory
import app.device2.PermissionUtils
import com.obdadex.nsystest.App
import com.obdadex.nsystest.R
import com.obdadex.nsystest.net.model.LoginMessage
import com.obdadex.nsystest.net.model.LoginResponse
import device.DeviceInfo
import di.ServiceLocator
import api.ApiProvider
import api.ApiService
import org.json.JSONObject
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DataCollectionActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key used both to read the PIN on start and to pass it on to MainActivity.
         */
        @JvmField var pinExtraKey = "PIN"
    }

    private var pin: String? = null
    private var apiService: ApiService? = null
    private var loadingView: View? = null
    /**
     * Request code for the permission dialog; this class does not override
     * onRequestPermissionsResult, so login proceeds only when OK is pressed again after granting.
     */
    private val permissionRequestCode = 3

    fun openMainActivity() {
        val mainIntent = Intent(this@DataCollectionActivity, MainActivity::class.java)
        // getInstance and getResults are both force-unwrapped, so a null there throws; lastPage
        // chooses where MainActivity opens.
        val results = App.getInstance()!!.getResults()!!
        mainIntent.putExtra("START_PAGE", results.lastPage)
        mainIntent.putExtra(pinExtraKey, pin)
        startActivity(mainIntent)
        finish()
    }

    private val loginCallback = object : Callback<LoginResponse> {
        override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
            // Clearing the loading view on every outcome makes OK usable again.
            setLoading(false)
            Toast.makeText(
                this@DataCollectionActivity,
                t.message,
                Toast.LENGTH_LONG
            )
                .show()
        }

        override fun onResponse(
            call: Call<LoginResponse>,
            response: Response<LoginResponse>
        ) {
            setLoading(false)
            if (!response.isSuccessful) {
                // HTTP 401 is read as a wrong passcode; any other non-2xx status gets the generic
                // try-later message.
                if (401 == response.code()) {
                    Toast.makeText(
                        this@DataCollectionActivity,
                        R.string.msg_wrong_passcode,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        this@DataCollectionActivity,
                        R.string.msg_try_later,
                        Toast.LENGTH_LONG
                    ).show()
                }
                return
            }
            val loginResponse = response.body()
            // A null body on a successful response shows nothing and leaves the user on this
            // screen.
            if (loginResponse != null) {
                val error = loginResponse.Error
                // An Error object inside a 2xx body still counts as failure, and its Message is
                // shown.
                if (error != null) {
                    Toast.makeText(
                        this@DataCollectionActivity,
                        error.Message,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    val tag = loginResponse.ConnectionID
                    // A null or empty ConnectionID is treated as failure; otherwise it becomes the
                    // current tag, and any TestsSettings configure the tests before navigation.
                    if (tag != null && tag.isNotEmpty()) {
                        App.getInstance()!!.setCurrentTag(loginResponse.ConnectionID)
                        if (loginResponse.TestsSettings != null) {
                            App.getInstance()!!.getConfiguration()!!.init(loginResponse.TestsSettings!!)
                        }
                        openMainActivity()
                    } else {
                        Toast.makeText(
                            this@DataCollectionActivity,
                            R.string.msg_try_later,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_collection)

        loadingView = findViewById(R.id.view_loading)
        val okButton = findViewById<Button>(R.id.ok_button)!!

        okButton.setOnClickListener {
            onOkClicked(it)
        }

        apiService = ApiProvider.getService(this)

        // A missing PIN extra leaves pin null, and both login paths then stop at their isNotEmpty
        // check.
        intent?.let {
            pin = it.getStringExtra(pinExtraKey)
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    @SuppressLint("SuspiciousIndentation")
    private val roleRequestLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        onRoleResult(activityResult)
    }

    private fun onRoleResult(activityResult: ActivityResult) {
        if (activityResult.resultCode == RESULT_OK) {
            Log.i("RoleManager", "Success requesting role!")
            // After the role is granted, the same PIN and permission checks as onOkClicked run, so
            // login continues without a second tap.
            if (pin?.isNotEmpty() == true && checkPermissions(true)) {
                submitLogin()
            }
        } else {
            Log.i("RoleManager", "Failed requesting role!")
        }
    }

    /**
     * Returns true only when nothing is missing; with requestMissing it also opens the system
     * dialog for the missing permissions but still returns false for this attempt.
     */
    private fun checkPermissions(requestMissing: Boolean): Boolean {
        val required = PermissionUtils.getRequiredPermissions()
        val missing = PermissionUtils.getMissingPermissions(this, required)

        if (requestMissing && missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), permissionRequestCode)
        }

        return missing.isEmpty()
    }

    /**
     * Builds the auth request with a null argument, serializes it with Gson and parses it back so
     * it can travel inside LoginMessage as a JSONObject.
     */
    private fun collectDeviceInfo(): JSONObject {
        val deviceInfo = DeviceInfo(this, ServiceLocator.getPreferences(this))
        val factory = AuthRequestFactory(this, deviceInfo)
        val request = factory.build(null)

        val deviceInfoJson: String =
            Gson().toJson(request)
        return JSONObject(deviceInfoJson)
    }

    private fun submitLogin() {
        val deviceInfoJson = collectDeviceInfo()
        // The loading view is shown before the call is queued, and onOkClicked checks its
        // visibility to ignore taps while a request is in flight.
        setLoading(true)
        apiService?.login(
            LoginMessage(pin, deviceInfoJson, "com.obdadex.nsystest")
        )?.enqueue(loginCallback)
    }

    private fun onOkClicked(view: View) {
        if (loadingView?.visibility == View.VISIBLE) {
            return
        }

        // A role that can be requested but is not held is prompted for first, and login then
        // continues in onRoleResult.
        if (PermissionUtils.isRoleAvailable(this) && !PermissionUtils.isRoleHeld(this)) {
            PermissionUtils.requestRole(this, roleRequestLauncher)
        } else {
            if (pin?.isNotEmpty() == true && checkPermissions(true)) {
                submitLogin()
            }
        }
    }

    // Key presses are swallowed on this screen
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    /**
     * Consuming the down event as well keeps hardware keys away from the default activity
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    private fun setLoading(loading: Boolean) {
        // GONE rather than INVISIBLE, so the hidden loading view takes no layout space.
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
    }
}
