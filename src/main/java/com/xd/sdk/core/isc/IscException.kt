package com.xd.sdk.core.isc

/**
 * Thrown when a service or method is not registered, or when the arguments of a call through ISC
 * do not fit the method.
 */
class IscException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
