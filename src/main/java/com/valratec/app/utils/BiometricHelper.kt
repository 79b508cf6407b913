/*
 * Checks whether the device can verify the user with a strong biometric or the screen-lock
 * credential, and shows a system prompt that reports the result through two callbacks. Both
 * methods branch on Android R: from R on, they request strong biometrics or the device credential
 * together. Below R, the availability check also accepts a secure keyguard, and the prompt enables
 * the credential through the older builder flag. Exceptions in either method become false or an
 * onError call.
 */
package com.valratec.app.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object BiometricHelper {

    fun isBiometricAvailable(context: Context): Boolean {
        return try {
            val biometricManager = BiometricManager.from(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS
            } else {
                val canBio = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
                val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                // A null KeyguardManager counts as not secure, so below R availability then rests
                // on the biometric check alone.
                val isSecure = km?.isDeviceSecure == true
                canBio || isSecure
            }
        } catch (e: Exception) {
            false
        }
    }

    fun showBiometricPrompt(
        activity: FragmentActivity,
        title: String = "Unlock Parent Portal",
        subtitle: String = "Authenticate using your fingerprint, face, or device PIN",
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val executor = ContextCompat.getMainExecutor(activity)
            // The callback runs on the main executor, so onSuccess and onError are delivered on
            // the main thread.
            val callback = object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    onSuccess()
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    onError(errString.toString())
                }

                // A rejected attempt, such as an unrecognised finger, leaves the prompt open for
                // another try, so nothing is reported here. onError fires only once the prompt
                // ends, including when the user cancels.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                }
            }

            val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            } else {
                // Below R, this older flag lets the PIN, pattern or password fallback appear in
                // place of setAllowedAuthenticators.
                promptInfoBuilder.setDeviceCredentialAllowed(true)
            }

            val promptInfo = promptInfoBuilder.build()
            val biometricPrompt = BiometricPrompt(activity, executor, callback)
            biometricPrompt.authenticate(promptInfo)
        } catch (e: Exception) {
            // Failures while building or showing the prompt reach the caller through onError, with
            // a fallback text when the exception has no message.
            onError(e.message ?: "Authentication error")
        }
    }
}
