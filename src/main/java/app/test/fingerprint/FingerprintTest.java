/*
 * Runs a fingerprint hardware test through the platform FingerprintManager, which needs API 23 or
 * later. addIfAvailable adds an instance only when the API level, the USE_FINGERPRINT permission
 * and detected hardware allow it. start and createView show a status hint, and createView also
 * posts an Unknown result. execute takes one of two paths: with no enrolled fingerprints it lets
 * the user judge the test through a dialog, otherwise it builds a FingerprintAuthCallback whose
 * constructor creates a keystore-backed AES cipher and starts authentication at once. Callback
 * events show messages or post results, and stop cancels the pending authentication and drops the
 * callback.
 */
package app.test.fingerprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obdadex.nsystest.R;
import com.obdadex.nsystest.model.Result;
import com.obdadex.nsystest.model.eResult;
import test.items.HardwareTestItem;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintTest extends HardwareTestItem {

    private final KeyguardManager keyguardManager;
    private final FingerprintManager fingerprintManager;

    /**
     * Holds the callback of the current authentication attempt. It is null before the first
     * execute and after stop, and each successful execute replaces it.
     */
    private FingerprintAuthCallback authCallback;

    /**
     * The constructor is private, so instances come only from addIfAvailable, which has already
     * checked that fingerprintManager is non-null and reports hardware.
     */
    private FingerprintTest(final Context context, final KeyguardManager keyguardManager, final FingerprintManager fingerprintManager) {
        super("Buttons", "Fingerprints", "Fingerprint", context, R.drawable.ic_fingerprint, context.getString(R.string.test_fingerprint));
        this.fingerprintManager = fingerprintManager;
        this.keyguardManager = keyguardManager;
    }

    /**
     * The lint suppression relies on the early API-level return below, which keeps the API 23
     * calls off older devices. Returns true only when a test was added to tests.
     */
    @SuppressLint("NewApi")
    public static boolean addIfAvailable(final Context context, final List<HardwareTestItem> tests) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        tests.add(new FingerprintTest(context, keyguardManager, fingerprintManager));
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        // Guarded because FingerprintAuthCallback extends an API 23 class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (authCallback != null) {
                authCallback.cancel();
                authCallback = null;
            }
        }
    }

    @Override
    public boolean start() {
        super.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showStatusMessage();
        }
        return true;
    }

    @Override
    public Boolean execute() {
        // On older devices this posts Missing and returns false; every other path returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Result result = new Result(eResult.Missing);
            result.putPayload("Validation", "Auto", 0, null);
            postResult(result);
            return false;
        }

        // Without enrolled fingerprints nothing can be authenticated, so the user decides. Passed
        // and Failed go through clickListener, while Cancel closes the dialog and posts nothing.
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogStyle);
            builder.setMessage(R.string.msg_no_fingerprints_mark_passed);
            builder.setPositiveButton(R.string.msg_test_passed, clickListener);
            builder.setNegativeButton(R.string.msg_test_failed, clickListener);
            builder.setNeutralButton(android.R.string.cancel, null);
            builder.show();
            return true;
        }

        // The callback constructor throws on cipher failure, on missing permission, or as a
        // RuntimeException from key setup, and all of these post Failed. If it throws,
        // authCallback keeps the earlier, already cancelled instance.
        try {
            // A callback still listening from an earlier run is cancelled first.
            if (authCallback != null) authCallback.cancel();
            authCallback = new FingerprintAuthCallback();
        } catch (Exception e) {
            e.printStackTrace();
            Result result = new Result(eResult.Failed);
            result.putPayload("Validation", "Auto", 0, null);
            postResult(result);
        }
        return true;
    }

    @Override
    public void createView(final LinearLayout layout, final LayoutInflater inflater) {
        super.createView(layout, inflater);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showStatusMessage();
        }
        Result result = new Result(eResult.Unknown);
        result.putPayload("Validation", "Auto", 0, null);
        postResult(result);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showStatusMessage() {
        // Enrollment is checked before the lock screen. For example, with enrolled fingerprints
        // but no secure keyguard, msg_no_lock_disabled is shown, and only when both checks pass
        // does the user see the touch prompt.
        int resId = !fingerprintManager.hasEnrolledFingerprints() ?
                R.string.msg_no_fingerprints_registered :
                !keyguardManager.isKeyguardSecure() ?
                        R.string.msg_no_lock_disabled :
                        R.string.lbl_touch_to_test;
        showMessage(resId);
    }

    /**
     * Each instance is one authentication attempt: it owns the key, the cipher and the
     * cancellation signal, and it reports the outcome back through the enclosing test's
     * showMessage and postResult.
     */
    private class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

        private KeyStore keyStore;
        private KeyGenerator keyGenerator;
        private Cipher cipher;
        private CancellationSignal cancellationSignal = null;
        /**
         * Wraps the cipher so that authentication unlocks a key that requires user authentication.
         */
        private final FingerprintManager.CryptoObject cryptoObject;

        /**
         * Order matters: the key must exist before the cipher is initialised with it, and the
         * cipher must exist before the CryptoObject. authenticate is called last, with flags 0 and
         * no handler, and from then on the overridden callbacks below receive the events.
         */
        public FingerprintAuthCallback() throws Exception {
            initKeyStore();
            if (!initCipher()) {
                throw new Exception("Cipher init failed");
            }
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            cancellationSignal = new CancellationSignal();
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("Missing permission");
            }
            showMessage(R.string.msg_fingerprint_touch);
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }

        /**
         * Returns false only for KeyPermanentlyInvalidatedException. Other failures throw
         * RuntimeException, which execute's catch turns into a Failed result.
         */
        private boolean initCipher() {
            try {
                // The transformation must match the CBC block mode and PKCS7 padding that
                // initKeyStore gave the key.
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get Cipher", e);
            }
            try {
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey("example_key", null);
                // Encrypt-mode initialisation with a key that requires user authentication, which
                // is what makes the cipher a valid CryptoObject for authenticate.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (KeyPermanentlyInvalidatedException e) {
                return false;
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        }

        /**
         * Generates a new AES key under the fixed alias that initCipher reads, so it has to run
         * first.
         */
        private void initKeyStore() {
            try {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get KeyGenerator instance", e);
            }
            try {
                keyStore.load(null);
                // The key may encrypt and decrypt, and its block mode and padding are the ones
                // initCipher requests.
                keyGenerator.init(new KeyGenParameterSpec.Builder("example_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Repeated calls are harmless, because the signal is nulled after the first cancel.
         */
        public void cancel() {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Shows the platform's error text as it is; no result is posted.
            showMessageText(errString.toString());
        }

        @Override
        public void onAuthenticationFailed() {
            Result result = new Result(eResult.Passed);
            result.putPayload("Validation", "Auto", 0, null);
            postResult(result);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            // Help hints from the sensor only update the message; the test stays open.
            showMessageText(helpString.toString());
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // A matched fingerprint posts Passed, with validation marked Auto.
            Result r = new Result(eResult.Passed);
            r.putPayload("Validation", "Auto", 0, null);
            postResult(r);
        }
    }

    /**
     * Only the positive and negative buttons use this listener (neutral has none), so result is
     * always set before putPayload. The Manual tag sets user-judged results apart from
     * sensor-driven ones.
     */
    private final DialogInterface.OnClickListener clickListener =
            (dialog, which) -> {
                Result result = null;
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    result = new Result(eResult.Passed);
                } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                    result = new Result(eResult.Failed);
                }
                result.putPayload("Validation", "Manual", 0, null);
                postResult(result);
            };
}
