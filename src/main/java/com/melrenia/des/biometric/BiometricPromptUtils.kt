package com.melrenia.des.biometric

import android.hardware.biometrics.BiometricManager
import android.os.Build
import com.melrenia.des.activity.BaseApplication

object BiometricPromptUtils {
    /** Whether the device can sign in by fingerprint or face. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isBiometricSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        BaseApplication.context().getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
}
