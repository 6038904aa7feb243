// Stand-in for the IDE: the feature flags, read from system properties. Not the real implementation.
package com.android.tools.idea.flags

object StudioFlags {
  /** On when the system property of the same name is "true", e.g. `-DTSDKVUA_FILTERS_WIP=true`. */
  class Flag(private val name: String) {
    fun get(): Boolean = java.lang.Boolean.getBoolean(name)
  }

  val TSDKVUA_FILTERS_WIP = Flag("TSDKVUA_FILTERS_WIP")
  val TSDKVUA_NO_FILTERS_ONSTART_RESET = Flag("TSDKVUA_NO_FILTERS_ONSTART_RESET")
  val TSDKVUA_NO_FILTERS_ONSTART = Flag("TSDKVUA_NO_FILTERS_ONSTART")
  val TSDKVUA_API_NEXT_ENABLE = Flag("TSDKVUA_API_NEXT_ENABLE")
  val TSDKVUA_OMG_76167 = Flag("TSDKVUA_OMG_76167")
}
