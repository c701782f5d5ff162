package com.xd.sdk.core.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import io.reactivex.Observable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Reads the Google advertising id from Google Play services' advertising-id service, through its
 * binder interface, and keeps the last one read for the request parameters.
 */
object GoogleAdsIdUtils {

    private const val GMS_PACKAGE = "com.google.android.gms"
    private const val ACTION_ADS_ID_SERVICE = "com.google.android.gms.ads.identifier.service.START"
    private const val ADS_ID_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
    private const val TRANSACTION_GET_ID = 1
    private const val BIND_TIMEOUT_SECONDS = 10L

    @Volatile
    private var googleAdsId = ""

    /**
     * Emits the id once, or an error when Play services are missing or do not answer. It blocks
     * while it waits for the service, so it is subscribed off the main thread.
     */
    @JvmStatic
    fun fetchGoogleAdsIdAsync(context: Context): Observable<String> {
        return Observable.fromCallable { queryGoogleAdsId(context.applicationContext) }
            .doOnNext { googleAdsId = it }
    }

    /**
     * The id read last, or "" before the first read succeeds.
     */
    @JvmStatic
    fun getGoogleAdsIdSync(): String = googleAdsId

    private fun queryGoogleAdsId(context: Context): String {
        val intent = Intent(ACTION_ADS_ID_SERVICE).setPackage(GMS_PACKAGE)
        if (context.packageManager.resolveService(intent, 0) == null) {
            throw IllegalStateException("Google Play services advertising id service not found")
        }
        val binders = LinkedBlockingQueue<IBinder>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                service?.let { binders.offer(it) }
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw IllegalStateException("bind advertising id service failed")
        }
        try {
            val binder = binders.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                ?: throw TimeoutException("advertising id service did not connect")
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(ADS_ID_INTERFACE)
                binder.transact(TRANSACTION_GET_ID, data, reply, 0)
                reply.readException()
                return reply.readString() ?: ""
            } finally {
                reply.recycle()
                data.recycle()
            }
        } finally {
            context.unbindService(connection)
        }
    }
}
