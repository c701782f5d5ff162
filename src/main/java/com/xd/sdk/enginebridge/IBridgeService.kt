package com.xd.sdk.enginebridge

/**
 * Marks a bridge service: an interface annotated with @BridgeService whose @BridgeMethod methods
 * the engine calls by name, and the classes that implement it.
 */
interface IBridgeService
