/*
 * Finds a client app by package name, checks its signing certificate, binds to its billing service
 * and asks whether the host app is licensed. Construction reads the package info once and fills
 * hasInstalled, drawable, label and the signature flag. connect binds only when that flag is set,
 * and it stores the connection and, once bound, the service binder. checkLicense and sendRequest
 * both need the binder and report licensed exactly when the service returns code 0. The first
 * reports through its own callback and the second through the callback kept from connect. destroy
 * unbinds on the main thread and clears both.
 */
package com.taptap.sdk.license.billingservice

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.IBinder
import android.text.TextUtils

import com.play.taptap.service.ICallback
import com.play.taptap.service.IInAppBillingService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.license.extensions.byte2HexFormatted
import com.taptap.sdk.license.extensions.runOnMain
import com.taptap.sdk.license.utils.LicenseSettings

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import kotlinx.coroutines.Job

/**
 * Subclasses supply the client package name and the way to open the client; packageName is read
 * during construction and again on every connect.
 */
abstract class AbsIabService(private val mActivity: Activity?) {
    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect or destroy; while it is
     * null, no license request can be sent.
     */
    private var mBillingService: IInAppBillingService? = null
    /**
     * Set at the start of a bind attempt and reset on a failed bind or destroy; together with a
     * non-null binder it means connect can answer at once.
     */
    private var mConnection: ServiceConnection? = null
    /**
     * Kept from the last connect call so that sendRequest has somewhere to deliver results;
     * sendRequest does nothing while it is null.
     */
    private var mBillingCallback: IBillingCallback? = null
    /**
     * True once package info for packageName was found, even when the signature check then failed.
     */
    var hasInstalled = false
    private var mPackageManager: PackageManager? = null
    /**
     * Result of signatureRight at construction; connect refuses to bind while it is false.
     */
    private var mSignatureVerified = false

    var drawable: Drawable? = null

    var label: String? = null

    abstract val packageName: String

    abstract fun openTapTap()

    /**
     * A missing package or any failed lookup leaves hasInstalled false; getPackageInfo throws
     * NameNotFoundException for a package that is not installed.
     */
    init {
        mPackageManager = mActivity?.packageManager
        try {
            // From API 28 on, certificates come from signingInfo, so the flag requested depends on
            // the platform version.
            val packageInfo: PackageInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mPackageManager?.getPackageInfo(
                    packageName,
                    PackageManager.GET_META_DATA or PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                mPackageManager?.getPackageInfo(
                    packageName,
                    PackageManager.GET_META_DATA or PackageManager.GET_SIGNATURES
                )
            }
            if (packageInfo == null) {
                hasInstalled = false
            } else {
                val appInfo = packageInfo.applicationInfo
                drawable = appInfo?.loadIcon(mPackageManager)
                val bundle = appInfo?.metaData
                // The label is read only from the app's meta-data entry under SDK_LABEL; otherwise
                // it stays null.
                if (bundle != null && bundle.containsKey(SDK_LABEL)) {
                    label = appInfo?.metaData?.getCharSequence(SDK_LABEL).toString()
                }
                mSignatureVerified = signatureRight(packageInfo)
                if (!mSignatureVerified) {
                    TapLogger.loge("IabServiceError", "$packageName sign error !")
                }
                hasInstalled = true
            }
        } catch (e: Throwable) {
            hasInstalled = false
            e.printStackTrace()
        }
    }

    // Checks that the client's first signing certificate has the expected SHA-1 fingerprint
    private fun signatureRight(packageInfo: PackageInfo): Boolean {
        // On API 28 and later, apkContentsSigners lists the current signers; a null or empty list
        // counts as a mismatch.
        val signatures =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.signingInfo?.apkContentsSigners else packageInfo.signatures
        if (signatures.isNullOrEmpty()) {
            return false
        }
        // Only the first signer is checked, so an app signed by several certificates passes when
        // its first one matches.
        val byteArrayInputStream = ByteArrayInputStream(signatures[0].toByteArray())
        var certFactory: CertificateFactory? = null
        var x509cert: X509Certificate? = null
        try {
            certFactory = CertificateFactory.getInstance("X.509")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (certFactory == null) {
            return false
        }
        try {
            x509cert = certFactory.generateCertificate(byteArrayInputStream) as X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (x509cert == null) {
            return false
        }
        val md: MessageDigest
        var sha1: String? = null
        try {
            // The digest covers the whole encoded certificate and is compared as text, so
            // byte2HexFormatted must produce the same colon-separated upper-case pairs that
            // IAB_SHA1_CERT uses.
            md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(x509cert.encoded)
            sha1 = byte2HexFormatted(publicKey)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        }
        // Any failure above leaves sha1 null, which is treated as a mismatch.
        if (TextUtils.isEmpty(sha1)) {
            return false
        }
        // Leading and trailing whitespace and control characters are dropped before the exact
        // comparison.
        sha1 = sha1?.trim { it <= ' ' }
        return TextUtils.equals(sha1, IAB_SHA1_CERT)
    }

    /**
     * Uses the already bound service and reports to the given callback instead of the one kept
     * from connect; it fails at once when no binder is held. On each licensed result it records at
     * most one more timestamp in LicenseSettings.
     */
    fun checkLicense(callback: TapTapCallback<Boolean>) {
        if (mBillingService == null) {
            callback.onFail(TapTapException("connect fail or invalid state"))
            return
        }
        TapLogger.logi("TapLicense", "start checkLicense")
        mBillingService?.isAppLicensed(3, mActivity?.packageName, 0, object : ICallback.Stub() {
            override fun onResultBack(code: Int) {
                val licensed = code == 0
                callback.onSuccess(licensed)
                TapLogger.logi("TapLicense", "checkLicense check result: licensed=$licensed, code=$code")
                if (licensed) {
                    // A zero licensedDate means none is stored yet, so the first licensed result
                    // saves it; only a later licensed result saves the five-day value, and each is
                    // written once.
                    if (LicenseSettings.licensedDate == 0L) {
                        LicenseSettings.saveLicensedDate()
                    } else if (LicenseSettings.licenseAfterFiveDays == 0L) {
                        LicenseSettings.saveLicenseAfterFiveDays()
                    }
                }
            }
        })
    }

    /**
     * Stores the callback, then reports true at once if already bound, or false if the signature
     * did not verify, or else starts an asynchronous bind. onConnected(true) arrives later from
     * onServiceConnected. A false bindService result resets mConnection so a later call can retry.
     * A throw from bindService is rethrown as TapSdkException.
     */
    fun connect(callback: IBillingCallback) {
        mBillingCallback = callback
        if (mConnection != null && mBillingService != null) {
            callback.onConnected(true)
            return
        }
        if (!mSignatureVerified) {
            TapLogger.logi("TapLicense", "billingService connect failed: $packageName sign error")
            callback.onConnected(false)
            return
        }
        // The callback captured here is the parameter of this call, so a later connect while the
        // bind is pending does not redirect this connected notice.
        mConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                TapLogger.logi("TapLicense", "billingService connected: name=$name, service=$service")
                mBillingService = IInAppBillingService.Stub.asInterface(service)
                callback.onConnected(true)
            }

            // Only the binder is cleared; checkLicense and sendRequest fail until
            // onServiceConnected runs again.
            override fun onServiceDisconnected(name: ComponentName?) {
                TapLogger.logi("TapLicense", "billingService disconnected: name=$name")
                mBillingService = null
            }
        }
        val intent = Intent()
        // The component pairs the client package with the fixed service class name, so the bind
        // uses an explicit intent.
        val component = ComponentName(packageName, TAP_IN_APP_BILLING_SERVICE_PACKAGE)
        intent.component = component
        try {
            // A null activity makes the bind count as failed.
            val isSuccess = mConnection?.let {
                mActivity?.bindService(intent, it, Context.BIND_AUTO_CREATE)
            } ?: false
            if (!isSuccess) {
                TapLogger.logi("TapLicense", "billingService connect failed: bind fail")
                mConnection = null
                callback.onConnected(false)
            }
        } catch (e: Throwable) {
            throw TapSdkException("billingService connect failed, $packageName")
        }
    }

    /**
     * Asks the connected service whether the host app is licensed. The answer arrives through the
     * IBillingCallback given to connect: onCheckLicenseResult, or onSendRequestFailed when the
     * request cannot be sent.
     */
    fun sendRequest() {
        // Without a prior connect there is no callback, so the request is skipped silently.
        val callback = mBillingCallback ?: return
        val service = mBillingService
        if (service == null) {
            callback.onBillingLocalException("connect fail or invalid state")
            return
        }
        TapLogger.logi("TapLicense", "start sendRequest")
        // Remote failures such as a dead binder throw from this call and go to
        // onSendRequestFailed.
        try {
            service.isAppLicensed(3, mActivity?.packageName, 0, object : ICallback.Stub() {
                override fun onResultBack(code: Int) {
                    TapLogger.logi("TapLicense", "sendRequest result: code=$code")
                    callback.onCheckLicenseResult(code == 0)
                }
            })
        } catch (e: Throwable) {
            callback.onSendRequestFailed(e)
        }
    }

    /**
     * Unbinds on the main thread and returns the Job so that callers can wait for it; because
     * mConnection is cleared, a second call does nothing. The callback kept from connect is not
     * cleared.
     */
    fun destroy(): Job {
        return runOnMain {
            if (mConnection != null) {
                mActivity?.unbindService(mConnection!!)
                mConnection = null
                mBillingService = null
            }
        }
    }

    companion object {
        /**
         * Fingerprint that signatureRight compares against.
         */
        const val IAB_SHA1_CERT =
            "A9:99:C3:23:96:07:DC:BC:9C:7A:2B:49:52:4B:27:BA:14:BA:21:D5"
        /**
         * Class name of the remote service, used with packageName to build the bind component.
         */
        const val TAP_IN_APP_BILLING_SERVICE_PACKAGE =
            "com.play.taptap.service.InAppBillingService"

        const val SDK_LABEL = "taptap_sdk_label"
    }
}
