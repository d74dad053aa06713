/*
 * Wraps one fingerprint session. startListening begins authentication only when hardware and an
 * enrolled fingerprint exist, stopListening cancels it, and the platform calls back into the four
 * overridden methods. Help and failed-match events only recolour the icon and update the text, so
 * the user can try again. A real error or a success also notifies the listener. The cancellation
 * signal and the selfCancelled flag are the shared state that stops a deliberate cancel from
 * reaching the listener as an error.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.knowhowprotector.R;

/**
 * Runs one fingerprint authentication on the platform FingerprintManager and shows its progress
 * in the dialog's icon and status text. The outcome goes to the listener.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressWarnings("MissingPermission")
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView status;
    private final FingerprintListener listener;

    private CancellationSignal cancellationSignal;
    /**
     * Set by stopListening, so the ERROR_CANCELED that the cancel itself causes is not reported.
     */
    private boolean selfCancelled;

    public FingerprintHelper(FingerprintManager fingerprintManager, ImageView icon, TextView status,
                             FingerprintListener listener) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.status = status;
        this.listener = listener;
    }

    public boolean isFingerprintAuthAvailable() {
        // A null manager, missing hardware or no enrolled fingerprints all give false, and
        // startListening then does nothing.
        return fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // Each session gets a fresh signal, since a cancelled one stays cancelled. Clearing the
        // flag here lets errors of the new session reach the listener again.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        icon.clearColorFilter();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        // Calling this twice, or after a success, does nothing because the signal is then null.
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (selfCancelled) {
            return;
        }
        showStatus(errString, R.color.block_color);
        listener.onAuthenticationError();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showStatus(helpString, R.color.block_color);
    }

    @Override
    public void onAuthenticationFailed() {
        showStatus(status.getResources().getString(R.string.fingerprint_not_recognized), R.color.block_color);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cleared so that a later stopListening neither cancels a finished session nor marks it as
        // self-cancelled.
        cancellationSignal = null;
        icon.setColorFilter(icon.getResources().getColor(R.color.access_color));
        listener.onAuthenticationSucceeded();
    }

    private void showStatus(CharSequence text, int colorId) {
        status.setText(text);
        icon.setColorFilter(icon.getResources().getColor(colorId));
    }

    public interface FingerprintListener {

        void onAuthenticationSucceeded();

        void onAuthenticationError();
    }
}
