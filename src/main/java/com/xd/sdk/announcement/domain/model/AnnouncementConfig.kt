package com.xd.sdk.announcement.domain.model

/**
 * Which announcements the game asks for: its server's code, its channel and its own extra values.
 * Instances come from newBuilder(); the unread request sends one as its JSON body.
 */
class AnnouncementConfig private constructor(
    val serverCode: String?,
    val channel: String?,
    val extra: Map<String, Any?>?
) {
    class Builder {
        private var serverCode: String? = null
        private var channel: String? = null
        private var extra: Map<String, Any?>? = null

        fun setServerCode(serverCode: String?): Builder {
            this.serverCode = serverCode
            return this
        }

        fun setChannel(channel: String?): Builder {
            this.channel = channel
            return this
        }

        fun setExtra(extra: Map<String, Any?>?): Builder {
            this.extra = extra
            return this
        }

        fun build(): AnnouncementConfig {
            return AnnouncementConfig(serverCode, channel, extra)
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
