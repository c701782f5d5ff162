/*
 * Holds on/off switches for Douyin share, Douyin auth, screen capture, video edit and ad features,
 * parsed from the settings entry named by SETTINGS_NAME. loadConfig falls back to a new,
 * all-enabled instance when that parse gives null. Screen capture and video edit are also gated on
 * the device reporting an ARM ABI. That check runs at most once per process, through a lazy value
 * shared by every instance, so later calls only read the cached result.
 */
package jaldalix.common.host

import android.content.Context
import android.os.Build
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import java.util.Arrays

class ComponentSwitchConfig {

  // 抖音分享
  @SerializedName("douyin_share") var awemeShareEnable: Boolean = true
  // 抖音授权
  @SerializedName("douyin_auth") var awemeAuthEnable: Boolean = true
  // 录屏
  @SerializedName("screen_cap") var screenCapEnable: Boolean = true
  // 剪辑
  @SerializedName("video_edit") var videoEditEnable: Boolean = true
  // 广告能力
  @SerializedName("ad_feature") var adFeatureEnable: Boolean = true

  // video_edit 和 screen_cap 这两个功能，需要判断芯片是否为 arm32 | arm64，如果都不是，直接返回false
  fun isVideoEditEnabled(context: Context): Boolean {
    // On a device without an ARM ABI this is false even when the setting is true; otherwise the
    // configured flag alone decides.
    return if (isArmCompatibleCached()) {
      videoEditEnable
    } else {
      false
    }
  }

  fun isScreenCapEnabled(context: Context): Boolean {
    return if (isArmCompatibleCached()) {
      screenCapEnable
    } else {
      false
    }
  }

  override fun toString(): String {
    return "ComponentSwitchConfig(awemeShareEnable=$awemeShareEnable, awemeAuthEnable=$awemeAuthEnable, screenCapEnable=$screenCapEnable, videoEditEnable=$videoEditEnable,  adFeatureEnable=$adFeatureEnable)"
  }

  companion object ConfigCompanion {
    private const val SETTINGS_NAME = "component_function_switch"
    private const val TAG = "ComponentSwitchConfig"

    // 使用懒加载避免重复计算
    private val armCompatibleLazy = lazy { checkArmCompatible() }

    // 只读方法，避免重复检查
    fun isArmCompatibleCached(): Boolean = armCompatibleLazy.value

    // 从设置中解析配置，解析不到时返回默认配置
    fun loadConfig(): ComponentSwitchConfig {
      // A null result from the parser yields a fresh instance whose five switches are all true.
      val abSettings = SettingsJsonParser.parse(ComponentSwitchConfig::class.java, SETTINGS_NAME);
      return abSettings ?: ComponentSwitchConfig()

    }

    fun checkArmCompatible(): Boolean {
      return try {
        val abi32 = Build.SUPPORTED_32_BIT_ABIS
        val abi32Details = Arrays.toString(abi32)
        val abi64 = Build.SUPPORTED_64_BIT_ABIS
        val abi64Details = Arrays.toString(abi64)
        ALogger.i(TAG, "32 -> $abi32Details, 64 -> $abi64Details")

        val isArm32 = abi32.contains("armeabi-v7a") // 32 位
        val isArm64 = abi64.contains("arm64-v8a") // 64 位

        // For example, a 32-bit list of [x86] with a 64-bit list of [x86_64] matches neither ARM
        // name, so video edit and screen capture both report disabled.
        if (!isArm32 && !isArm64) {
          return false
        }
        return true
      } catch (e : Throwable){
       ALogger.e(TAG, "isArmCompatible failed ${e.message}")
        false
      }
    }
  }
}
