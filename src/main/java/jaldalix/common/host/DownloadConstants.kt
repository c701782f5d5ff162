/*
 * Fixed limits used when DownloadInstance builds and pauses download tasks.
 */
package jaldalix.common.host

internal object DownloadConstants {
    const val MIN_PROGRESS_INTERVAL_MS = 1200
    const val RETRY_COUNT = 5
    const val BACKUP_URL_RETRY_COUNT = 2
    const val CANCEL_NOTIFICATION_DELAY_MS = 2000L
}
