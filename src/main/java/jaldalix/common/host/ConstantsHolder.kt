/*
 * Shared constants: a log tag and the remote config repository key used when clearing settings
 * entries.
 */
package jaldalix.common.host

object ConstantsHolder {

  // 日志 TAG
  const val TAG = "Luffy"
  const val REMOTE_CONFIG_REPO = "_gsdk_remote_config_repo"
}
