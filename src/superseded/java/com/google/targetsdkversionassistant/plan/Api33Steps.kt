/*
 * Builds the ordered list of migration steps for moving an app to API level 33 by calling into a
 * Seq builder. Invoking the single object first opens a par block that registers one entry per
 * behavior change, then adds a general reminder and finally the step that raises the target SDK.
 * Entries come in two forms: raw(title, content) and filtered(title, key, content). Content is
 * either a named value or an inline block that assembles text from ApiUtils helpers (code, link,
 * bold, ulist, item, blankLine) and, in one place, an xml snippet.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * Being an object that implements (Seq) -> Unit, it has one stateless instance. It can be passed
 * wherever such a function is accepted or called directly as Api33Steps(seq).
 */
object Api33Steps : (Seq) -> Unit {
  /**
   * The calls below run in source order on the given seq, so reordering them changes the order of
   * the generated plan.
   */
  override fun invoke(seq: Seq) {
    // Every behavior-change entry is registered inside this one par block. The two seq calls after
    // it run only once par returns, which keeps the reminder and the SDK update after all change
    // entries.
    seq.par {
      // raw takes only a title and content. filtered also takes a second string key, such as
      // "wifiInsteadOfLocations" below, which each filtered entry passes verbatim. Here the
      // content is a named value rather than an inline block.
      raw("Permission for notifications", permissionForNotifications)
      filtered("Permission for nearby Wi-Fi devices", "wifiInsteadOfLocations",
       wifiPermissionForNearbyDevices)
      filtered("Granular media permissions", "externalMediaRequest", granularMediaPermissions)
      filtered("Permission for body sensors in the background", "bodySensorsWithoutBackground",
       bodySensorsPermissionInBackground)
      raw("Battery resource utilization", batteryResourceUtilization)
      // This entry uses the trailing-lambda form, so its content is built by the text call inside
      // the block instead of being passed as a named value.
      filtered(
        "Media controls derived from PlaybackState",
        "mediaControlFromPlaybackState") {
        // The ${...} templates are evaluated before trimIndent runs. trimIndent then removes the
        // smallest common leading indent from the resulting lines, which keeps the table's nested
        // tags relatively indented. Each ulist argument is trimIndent-ed on its own first, so its
        // item lines start unindented before ulist receives them. The final link nests code()
        // inside its label string.
        text("""
          In Android 12L (API level 32) and lower, the system displays up to five actions from the
          ${code("MediaStyle")} notification in the order in which they were
          ${link("added", "https://developer.android.com/reference/android/app/Notification.Builder#addAction(android.app.Notification.Action)")}. In compact mode—for example,
          in the collapsed quick settings—up to three actions specified with
          ${link(code("setShowActionsInCompactView()"), "https://developer.android.com/reference/androidx/media/app/NotificationCompat.MediaStyle#setShowActionsInCompactView(int...)")} are shown.
          $blankLine
          In Android 13 (API level 33), the system derives media controls from
          ${link(code("PlaybackState"), "https://developer.android.com/reference/android/media/session/PlaybackState")} actions, and displays up to five action buttons based on the ${code("PlaybackState")}.
          In compact mode, only the first three action slots are displayed.
          Custom actions are placed in the order in which they were added to the
          ${code("PlaybackState")}.
          $blankLine
          For which action buttons the system displays based on the
          ${code("PlaybackState")}, see the table in the
          ${link("user experience page", "https://developer.android.com/about/versions/13/behavior-changes-13#playback-controls")}. For example, the first slot has the following action buttons.
          <table>
            <tr>
              <th align="left" valign="top">Slot</th>
              <th align="left" valign="top">Action</th>
              <th align="left" valign="top">Criteria</th>
            </tr>
            <tr>
              <td align="left" rowspan="3" valign="top">1</td>
              <td align="left" valign="top">Play</td>
              <td align="left" valign="top">
                Current
                ${link("state", "https://developer.android.com/reference/android/media/session/PlaybackState#getState()")} of the ${code("PlaybackState")} is one of the following:
                ${ulist("""
                  ${item(bold("STATE_NONE"))}
                  ${item(bold("STATE_STOPPED"))}
                  ${item(bold("STATE_PAUSED"))}
                  ${item(bold("STATE_ERROR"))}
                """.trimIndent())}
              </td>
            </tr>
            <tr>
              <td align="left" valign="top">Loading spinner</td>
              <td align="left" valign="top">
                Current
                ${link("state", "https://developer.android.com/reference/android/media/session/PlaybackState#getState()")} of the ${code("PlaybackState")} is one of the following:
                ${ulist("""
                  ${item(bold("STATE_CONNECTING"))}
                  ${item(bold("STATE_BUFFERING"))}
                """.trimIndent())}
              </td>
            </tr>
            <tr>
              <td align="left" valign="top">Pause</td>
              <td align="left" valign="top">
                Current
                ${link("state", "https://developer.android.com/reference/android/media/session/PlaybackState#getState()")} of the ${code("PlaybackState")} is none of the above.
              </td>
            </tr>
          </table>
          For more information, read about
          ${link("media controls derived from ${code("PlaybackState")}", "https://developer.android.com/about/versions/13/behavior-changes-13#playback-controls")}.
        """.trimIndent())
      }
      // Two links share the label setAlgorithmicDarkeningAllowed() but point to different targets:
      // the platform WebSettings method and the AndroidX WebSettingsCompat method. Edit them
      // separately.
      filtered("Automatic WebView content theming", "manualDarkThemeSetting") {
        text("""
          You can no longer use the
          ${link(code("setForceDark()"), "https://developer.android.com/reference/android/webkit/WebSettings#setForceDark(int)")} method. Calling the method results in a no-op.
          $blankLine
          Instead, WebView sets the media query
          ${code("prefers-color-scheme")} according to the app's theme attribute,
          ${link(code("isLightTheme"), "https://developer.android.com/reference/android/R.styleable#Theme_isLightTheme")}. In other words, if
          ${code("isLightTheme")} is
          ${code("true")} or not specified,
          ${code("prefers-color-scheme")} is
          ${code("light")}; otherwise, it is
          ${code("dark")}. This behavior means that the web content's light or dark style is applied
          automatically to match the app's theme if the content supports it.
          $blankLine
          For most apps, the new behavior should apply the appropriate app styles automatically,
          however you should test your app to check for any cases where you might be manually
          controlling dark mode settings.
          $blankLine
          If you still need to customize your app's color theme behavior, use the
          ${link(code("setAlgorithmicDarkeningAllowed()"), "https://developer.android.com/reference/android/webkit/WebSettings#setAlgorithmicDarkeningAllowed(boolean)")} method instead. For backward compatibility with previous Android versions,
          we recommend using the equivalent
          ${link(code("setAlgorithmicDarkeningAllowed()"), "https://developer.android.com/reference/androidx/webkit/WebSettingsCompat#setAlgorithmicDarkeningAllowed(android.webkit.WebSettings,%20boolean)")} method in AndroidX. See the documentation for the methods to learn more about
          what behavior you can expect in your app depending on your app's
          ${code("targetSdkVersion")} and theme settings.
          $blankLine
          For more information, read about
          ${link("darkening web content in WebView", "https://developer.android.com/develop/ui/views/layout/webapps/dark-theme")}.
        """.trimIndent())
      }
      // This block calls text, xml and text in that order, so the manifest snippet appears between
      // the explanatory paragraph and the follow-up notes.
      raw("Permission for advertising ID") {
        text("""
          If your app uses the Google Play services
          ${link("advertising ID", "https://support.google.com/googleplay/android-developer/answer/6048248")}, you must declare the
          ${link(code("AD_ID"), "https://developers.google.com/android/reference/com/google/android/gms/ads/identifier/AdvertisingIdClient.Info#public-string-getid")} normal permission in the app's manifest file, as follows:
        """.trimIndent())

        // The XML lines are written at column 0, so the smallest common indent is 0 and trimIndent
        // strips nothing from them. For example, the uses-permission line keeps its 4 spaces. Only
        // the blank first line and the whitespace-only closing line are dropped. Indenting this
        // literal to match the surrounding code would shift every line equally, and trimIndent
        // would remove that shift again.
        xml("""
<manifest ...>
    <!-- Required only if your app targets Android 13 or higher. -->
    <uses-permission android:name="com.google.android.gms.permission.AD_ID"/>

    <application ...>
        ...
    </application>
</manifest>
        """.trimIndent())

        // blankLine is interpolated on its own line to separate paragraphs within a single text
        // call. The same pattern is used in the other text blocks.
        text("""
          If your app does not declare this permission,
          the advertising ID is automatically removed and replaced with a string of zeros.
          $blankLine
          If your app uses SDKs that declare the
          ${code("AD_ID")}
          permission in the library's manifest,
          then the permission is merged with your app's manifest file by default.
          In this case, you don't need to declare the permission in your app's manifest file.
          $blankLine
          For more information, read about the
          ${link("advertising ID", "https://support.google.com/googleplay/android-developer/answer/6048248")} in the Play Console Help.
        """.trimIndent())
      }
      // This is a raw entry with inline content, so unlike the filtered entries it has no key.
      raw("Non-SDK restrictions") {
        text("""
          Apps are not recommended to use non-SDK interfaces,
          because some non-SDK interfaces are blocked in Android 13.
          If you are unsure if your app uses non-SDK interfaces, you can
          ${link("test your app", "https://developer.android.com/guide/app-compatibility/restrictions-non-sdk-interfaces#test-for-non-sdk")} to find out.
          $blankLine
          For more information, read about
          ${link("updates to non-SDK interface restrictions in Android 13", "https://developer.android.com/about/versions/13/changes/non-sdk-13")}. For a comprehensive list of blocked non-SDK interfaces, see
          ${link("Non-SDK interfaces that are now blocked in Android 13", "https://developer.android.com/about/versions/13/changes/non-sdk-13#new-blocked")}.
        """.trimIndent())
      }
      // This is the last entry in the par block and, like the first, is passed as a named value.
      raw("Schedule exact alarms are denied by default", exactAlarmsDeniedByDefault)
    }
    // This call is on seq itself, outside par, so the reminder follows every change entry.
    seq.raw("Remember to check for other changes") {
      text("""
        Make sure to review the
        ${link("complete set of changes", "https://developer.android.com/about/versions/13/behavior-changes-13")}.
      """.trimIndent())
    }
    // This is the closing step, and its text assumes the migration above is done. Moving it
    // earlier would tell users to set targetSdkVersion to 33 before reviewing the changes. Its
    // key, "targetSdkVersion33", follows the same filtered form as the entries above.
    seq.filtered("Update the SDK version", "targetSdkVersion33") {
      text("""
        Once you've finished migrating your code, update ${code("targetSdkVersion")} to 33.
      """.trimIndent())
    }
  }
}
