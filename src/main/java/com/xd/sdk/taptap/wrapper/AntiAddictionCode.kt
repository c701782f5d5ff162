/*
 * Models anti-addiction status codes as a sealed hierarchy, so a `when` over them can be
 * exhaustive. Two cases cover errors and unknown values, and the rest name outcomes such as login,
 * exit, time limits and account switch.
 */
package com.xd.sdk.taptap.wrapper

/**
 * Every subtype overrides code, so the raw integer stays available whichever case is matched.
 */
sealed class AntiAddictionCode(open val code: Int) {
  data class InvalidClientOrNetworkError(override val code: Int) : AntiAddictionCode(code)
  data class Unknown(override val code: Int) : AntiAddictionCode(code)

  data class LoginSuccess(override val code: Int) : AntiAddictionCode(code)
  data class Exited(override val code: Int) : AntiAddictionCode(code)
  data class PeriodRestrict(override val code: Int) : AntiAddictionCode(code)
  data class DurationLimit(override val code: Int) : AntiAddictionCode(code)
  data class RealNameStop(override val code: Int) : AntiAddictionCode(code)
  data class AgeLimit(override val code: Int) : AntiAddictionCode(code)
  data class SwitchAccount(override val code: Int) : AntiAddictionCode(code)
}
