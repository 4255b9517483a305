// Stand-in for BiometricPromptCompat (not served here): fingerprint sign-in is not available, so
// authenticate reports error 12 (no biometric hardware) on the main thread and never succeeds.
package moe.feng.support.biometricprompt;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class BiometricPromptCompat {
    private BiometricPromptCompat() {
    }

    public void authenticate(CancellationSignal cancel, IAuthenticationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAuthenticationError(12, "设备不支持指纹识别"));
    }

    public interface IAuthenticationCallback {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded(IAuthenticationResult result);

        void onAuthenticationFailed();
    }

    public interface IAuthenticationResult {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * These setters and the negative button's listener are ignored and no prompt is ever
         * shown, unlike the library, which builds its dialog from them.
         */
        public Builder setTitle(CharSequence title) { return this; }
        public Builder setSubtitle(CharSequence subtitle) { return this; }
        public Builder setDescription(CharSequence description) { return this; }
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) { return this; }

        public BiometricPromptCompat build() {
            return new BiometricPromptCompat();
        }
    }
}
