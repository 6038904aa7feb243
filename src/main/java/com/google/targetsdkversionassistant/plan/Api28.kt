/*
 * Defines the plan for moving from API level 27 to 28: a label, a description and steps built with
 * Ordering.seq. Its filtered steps name keys of defaultFilterMap, so the checks behind them are
 * the filters registered under foregroundServices, buildSerialReferences and targetSdkVersion28.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

object Api28 {

  val label: String = rarrow("Android 8.1 / API level 27", "Android 9 / API level 28")

  val description: String =
    """
    These are the main steps to move from Android 8.1 (API level 27) to Android 9 (API level 28).
    $blankLine
    Every change that applies to apps targeting Android 9 is listed on the
    ${link("Behavior changes: apps targeting API level 28+", "https://developer.android.com/about/versions/pie/android-9.0-changes-28")} page.
  """.trimIndent()

  /** The independent changes first, then the reminder, and the version bump last. */
  val steps: Seq = Ordering.seq {
    // Both steps in this block are filtered; defaultFilterMap registers their keys with codes 2801
    // and 2802.
    par {
      // This key must match a defaultFilterMap key exactly; there it maps to
      // Api28.foregroundServices from the filter package.
      filtered("Foreground service permission", "foregroundServices") {
        text(
          """
          An app that targets Android 9 and starts a foreground service must hold the
          ${link(code("FOREGROUND_SERVICE"), "https://developer.android.com/reference/android/Manifest.permission#FOREGROUND_SERVICE")}
          permission, or ${code("startForeground()")} throws a ${code("SecurityException")}.
          It is a normal permission: declaring it in the manifest is enough, the system grants it at install time.
        """.trimIndent()
        )
        // trimIndent strips the shared ten spaces, so manifest starts at column 0 and the lines
        // inside it keep a four-space indent.
        xml(
          """
          <manifest ...>
              <uses-permission android:name="android.permission.FOREGROUND_SERVICE" />
              ...
          </manifest>
        """.trimIndent()
        )
      }
      // Maps to Api28.buildSerialReferences in the filter package, code 2802.
      filtered("Build serial number", "buildSerialReferences") {
        text(
          """
          For apps that target Android 9, ${link(code("Build.SERIAL"), "https://developer.android.com/reference/android/os/Build#SERIAL")}
          always reads ${code("UNKNOWN")}. An app that really needs the hardware serial number must hold the
          ${code("READ_PHONE_STATE")} permission and call
          ${link(code("Build.getSerial()"), "https://developer.android.com/reference/android/os/Build#getSerial()")} instead.
          Where you can, use an app-scoped identifier rather than a hardware one.
        """.trimIndent()
        )
      }
    }
    // A raw step carries no key, so no filter run is tied to it.
    raw("Remember to check for other changes") {
      text(
        """
        Make sure to review the
        ${link("complete set of changes", "https://developer.android.com/about/versions/pie/android-9.0-changes-28")}.
      """.trimIndent()
      )
    }
    // defaultFilterMap holds targetSdkVersion28 only while the StudioFlags work-in-progress flag
    // is on, with code 2800.
    filtered("Update the SDK version", "targetSdkVersion28") {
      text("Once you've finished migrating your code, update ${code("targetSdkVersion")} to 28.")
    }
  }
}
