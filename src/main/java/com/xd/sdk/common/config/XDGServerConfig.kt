package com.xd.sdk.common.config

/**
 * Answer of GET /api/init/v1/config: the server-side part of the config, as TDSConfig declares it.
 */
class XDGServerConfig : TDSConfig()
