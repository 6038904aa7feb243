/*
 * Holds the content of one migration plan from API level 30 to 31: a label, an introductory
 * description and a step tree built with the Ordering DSL. All text is assembled from raw strings,
 * with the helper calls from ApiUtils interpolated so that code spans, links and blank lines come
 * out in one shared format. Steps made with filtered carry a title and a second key string, while
 * the raw step carries only a title. Everything is computed once, when the object is first
 * accessed.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

/**
 * Has no mutable state, so every caller reads the same three values.
 */
object Api31 {

  /**
   * The two arguments are the starting and the target release, in that order, and they match the
   * levels named in the description and in the final step.
   */
  val label: String = rarrow("Android 11 / API level 30", "Android 12 / API level 31")

  /**
   * trimIndent removes the common leading indentation and the first and last blank lines, so the
   * source indentation does not reach the output.
   */
  val description: String =
    """
    These are the main steps to move from Android 11 (API level 30) to Android 12 (API level 31).
    $blankLine
    Every change that applies to apps targeting Android 12 is listed on the
    ${link("Behavior changes: apps targeting Android 12", "https://developer.android.com/about/versions/12/behavior-changes-12")} page.
  """.trimIndent()

  /** The independent changes first, then the reminder, and the version bump last. */
  val steps: Seq = Ordering.seq {
    // Groups the six change-specific steps in one par block, so they come before the reminder and
    // the version bump in the outer seq.
    par {
      filtered("Bluetooth permissions", "legacyBluetooth") {
        // Inside a template expression the code is ordinary Kotlin, so the backslash-escaped
        // quotes form a normal string literal and do not end the raw string.
        text(
          """
          Android 12 replaces the old Bluetooth permissions with
          ${code("BLUETOOTH_SCAN")}, ${code("BLUETOOTH_CONNECT")} and ${code("BLUETOOTH_ADVERTISE")}.
          Request the new ones your app needs, and limit the legacy ${code("BLUETOOTH")} and
          ${code("BLUETOOTH_ADMIN")} permissions to older devices with ${code("android:maxSdkVersion=\"30\"")}.
          For more information, see ${link("Bluetooth permissions", "https://developer.android.com/develop/connectivity/bluetooth/bt-permissions")}.
        """.trimIndent()
        )
        // The sample keeps the two legacy permissions at android:maxSdkVersion 30 and adds
        // BLUETOOTH_CONNECT with no cap, which is the split the text above describes.
        xml(
          """
          <uses-permission android:name="android.permission.BLUETOOTH" android:maxSdkVersion="30" />
          <uses-permission android:name="android.permission.BLUETOOTH_ADMIN" android:maxSdkVersion="30" />
          <uses-permission android:name="android.permission.BLUETOOTH_CONNECT" />
        """.trimIndent()
        )
      }
      // Gives text only, with no snippet, because the change concerns how location is requested at
      // runtime rather than a manifest entry.
      filtered("Approximate location", "fineLocationWithoutCoarse") {
        text(
          """
          On Android 12 the user can grant an app approximate location only, even when it asks for precise location.
          An app that targets Android 12 and requests ${code("ACCESS_FINE_LOCATION")} must also request
          ${code("ACCESS_COARSE_LOCATION")} in the same request, and must keep working when only the coarse one is granted.
          For more information, see
          ${link("Approximate location", "https://developer.android.com/about/versions/12/behavior-changes-12#approximate-location")}.
        """.trimIndent()
        )
      }
      filtered("Safer component exporting", "intentFilterMissing") {
        text(
          """
          Every activity, service or broadcast receiver that has an intent filter must now set
          ${code("android:exported")} explicitly. Otherwise the app fails to install on Android 12.
          Set it to ${code("true")} only if other apps should be able to start the component.
          For more information, see
          ${link("Safer component exporting", "https://developer.android.com/about/versions/12/behavior-changes-12#exported")}.
        """.trimIndent()
        )
        // The sample sets exported to true because a MAIN and LAUNCHER filter must be startable by
        // the system launcher, which is the case the text allows.
        xml(
          """
          <activity android:name=".MainActivity" android:exported="true">
              <intent-filter>
                  <action android:name="android.intent.action.MAIN" />
                  <category android:name="android.intent.category.LAUNCHER" />
              </intent-filter>
          </activity>
        """.trimIndent()
        )
      }
      filtered("Pending intent mutability", "pendingIntentMutability") {
        text(
          """
          Each ${code("PendingIntent")} an app creates must say whether it can be changed, with
          ${code("FLAG_IMMUTABLE")} or ${code("FLAG_MUTABLE")}. Without either flag, creating it throws an
          ${code("IllegalArgumentException")}. Prefer ${code("FLAG_IMMUTABLE")} unless something must fill in the intent later.
          For more information, see
          ${link("Pending intent mutability", "https://developer.android.com/about/versions/12/behavior-changes-12#pending-intent-mutability")}.
        """.trimIndent()
        )
        // Passes request code 0 and only FLAG_IMMUTABLE, the flag the text recommends by default.
        kotlin(
          """
          val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        """.trimIndent()
        )
      }
      // The reference link wraps the result of code, so the class name is shown in code style
      // inside the link text.
      filtered("Custom notifications", "customNotifications") {
        text(
          """
          Notifications whose content is a fully custom view no longer fill the whole notification:
          the system wraps them in its standard template, with the app icon, name and expand control.
          Check how your custom notifications look, and consider
          ${link(code("Notification.DecoratedCustomViewStyle"), "https://developer.android.com/reference/android/app/Notification.DecoratedCustomViewStyle")}.
          For more information, see
          ${link("Custom notifications", "https://developer.android.com/about/versions/12/behavior-changes-12#custom-notifications")}.
        """.trimIndent()
        )
      }
      // Lists the action, the categories and the scheme an autoVerify filter needs, but gives no
      // snippet.
      filtered("App Links verification", "appLinkVerification") {
        text(
          """
          On Android 12, a web link opens in your app only when your App Links are verified, so an
          intent filter with ${code("android:autoVerify=\"true\"")} must be complete: the ${code("VIEW")} action,
          the ${code("BROWSABLE")} and ${code("DEFAULT")} categories, and an ${code("https")} data scheme.
          For more information, see
          ${link("Verify Android App Links", "https://developer.android.com/training/app-links/verify-android-applinks")}.
        """.trimIndent()
        )
      }
    }
    // Uses raw instead of filtered and passes no key, unlike the steps around it.
    raw("Remember to check for other changes") {
      text(
        """
        Make sure to review the
        ${link("complete set of changes", "https://developer.android.com/about/versions/12/behavior-changes-12")}.
      """.trimIndent()
      )
    }
    // The number 31 in the text and in the key matches the target level in label.
    filtered("Update the SDK version", "targetSdkVersion31") {
      text("Once you've finished migrating your code, update ${code("targetSdkVersion")} to 31.")
    }
  }
}
