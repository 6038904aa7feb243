/*
 * Describes the migration from API level 32 to API level 33 entirely as data: a label, an
 * introductory description and an ordered Seq of steps built with the Ordering DSL. The steps
 * block groups ten change-specific steps under par, then adds a reminder to review the full change
 * list and a final step that tells the reader to raise targetSdkVersion to 33. Each step body
 * calls text, xml or kotlin in source order, and the prose strings are built from the ApiUtils
 * helpers (link, code, bold, lists, headings) and normalized with trimIndent. Six steps are
 * declared with filtered, which passes an extra identifier string; the other six use raw.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.olist
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * Holds only vals and no methods, so each value is computed once, when the object is first used,
 * and callers just read label, description and steps.
 */
object Api33 {
  /**
   * The first argument names the source release and the second names the target, in the same
   * from-to order that description and the steps use.
   */
  val label: String = rarrow("Android 12L / API level 32", "Android 13 / API level 33")

  /**
   * The link call is evaluated while the string is built, and its result is spliced into the text
   * before trimIndent runs. trimIndent removes the leading and trailing blank lines and the shared
   * indent. It measures that indent over the final, spliced lines, so a helper that returns
   * several unindented lines would lower the amount of indent removed.
   */
  val description: String = """
    Here are the major steps required to migrate from
    Android 12L (API level 32) to Android 13 (API level 33).
    $blankLine
    For the complete list of changes introduced in Android 13 (API level 33), see the
    ${link("behavior changes page", "https://developer.android.com/about/versions/13/behavior-changes-13")}.
  """.trimIndent()

  /**
   * Built as a val initializer, so Ordering.seq is called during object initialization. The seq
   * has three direct children: the par group, the review reminder and the filtered target-version
   * step, in that order.
   */
  val steps: Seq = Ordering.seq {
    // Ten steps sit inside this group: five raw and five filtered. Whatever par means to the DSL,
    // these steps form one element of the outer seq and come before the reminder and the version
    // bump. Adding a new API 33 behaviour change here keeps it ahead of the final targetSdkVersion
    // step.
    par {
      // Declared with raw, so it takes only a title and no identifier string. Its body calls text,
      // then xml, then text, which places the manifest snippet between the introduction and the
      // explanation of the permission dialog.
      raw("Permission for notifications") {
        text("""
            Apps targeting Android 13 (API level 33) and higher require the ${link(code("POST_NOTIFICATIONS"), "https://developer.android.com/reference/android/Manifest.permission#POST_NOTIFICATIONS")} permission to post most notifications.
            $blankLine
            Request the new permission by declaring it in your app's manifest file such as in the following code snippet:
          """.trimIndent())
        // The closing quotes are on a blank line, and trimIndent drops that line and ignores it
        // when measuring indent. The remaining lines share a 12-space indent, so <manifest> ends
        // up at column 0 and the nested elements keep their relative 4- and 8-space offsets. The
        // ... placeholders are literal text.
        xml("""
            <manifest ...>
                <uses-permission android:name="android.permission.POST_NOTIFICATIONS"/>
                <application ...>
                    ...
                </application>
            </manifest>
        """.trimIndent())
        // The ulist argument is trimmed on its own before being spliced in, and the outer
        // trimIndent then runs over the combined string. Any change to the indentation of the
        // nested items can therefore shift how much indent the surrounding paragraphs lose. The
        // three user choices are explained as Allow, Don't allow (with its two exemptions) and
        // dismissing the dialog, which leaves the permission unchanged.
        text("""
            Apps targeting Android 13 or higher with ${code("POST_NOTIFICATIONS")} in their manifests
            have complete control over when the permission dialog is displayed.
            Initially, ${bold("notifications are off by default")} so you must request and acquire the notification permission
            if you want to post notifications. There are several ${link("best practices for when and how to do this", "https://developer.android.com/develop/ui/views/notifications/notification-permission#best-practices")}.
            $blankLine
            When users are presented with the notifications permission dialog they have three options:
            $blankLine
            If the user selects "Allow" then your app can send notifications on all ${link("notification channels", "https://developer.android.com/develop/ui/views/notifications/channels")} and post ${link("notifications related to foreground services", "https://developer.android.com/develop/ui/views/notifications#foreground-service")} that appear in the ${link("notification drawer", "https://developer.android.com/develop/ui/views/notifications#bar-and-drawer")}.
            $blankLine
            If the user selects "Don't allow" then your app can't send notifications unless it qualifies for an exemption.
            The user will see notices about foreground services in the ${link("Task Manager", "https://developer.android.com/guide/components/foreground-services#handle-user-initiated-stop")}, but not in the ${link("notification drawer", "https://developer.android.com/develop/ui/views/notifications#bar-and-drawer")}.
            Exemptions include:
            ${ulist("""
              ${item("Notifications related to ${link("media sessions", "https://developer.android.com/guide/topics/media-apps/working-with-a-media-session")}")}
              ${item("Notifications that use ${link(code("Notification.CallStyle"), "https://developer.android.com/reference/android/app/Notification.CallStyle")} if your app ${link("configures itself to self-manage phone calls", "https://developer.android.com/develop/ui/views/notifications/notification-permission#exemptions-self-manage-phone-calls")}")}
            """.trimIndent())}
            If the user swipes away the dialog then the state of the permission doesn't change.
            $blankLine
            For more information, see ${link("Notification runtime permission", "https://developer.android.com/develop/ui/views/notifications/notification-permission")}.
          """.trimIndent())
      }

      // Unlike the raw steps, filtered takes a second argument, here "wifiInsteadOfLocations".
      // Each such identifier in this object is distinct, so a new filtered step should use a fresh
      // one.
      filtered("Permission for nearby Wi-Fi devices", "wifiInsteadOfLocations") {
        // Advises replacing ACCESS_FINE_LOCATION with NEARBY_WIFI_DEVICES only when the app
        // derives no location from Wi-Fi. The olist holds two items: set usesPermissionFlags to
        // neverForLocation, and drop the location permission if nothing else needs it. Each item
        // string is trimmed before item is applied.
        text("""
          If your app uses Wi-Fi APIs and doesn't derive physical location information from them,
          request users to grant your app the
          ${link(code("NEARBY_WIFI_DEVICES"), "https://developer.android.com/reference/android/Manifest.permission#NEARBY_WIFI_DEVICES")} permission instead of the
          ${link(code("ACCESS_FINE_LOCATION"), "https://developer.android.com/reference/android/Manifest.permission#ACCESS_FINE_LOCATION")} permission.
          $blankLine
          The runtime permission
          ${link(code("NEARBY_WIFI_DEVICES"), "https://developer.android.com/reference/android/Manifest.permission#NEARBY_WIFI_DEVICES")} introduced in Android 13 (API level 33) is in the
          ${link(code("NEARBY_DEVICES"), "https://developer.android.com/reference/android/Manifest.permission_group#NEARBY_DEVICES")} permission group for apps that manage a device's connections to nearby access points
          over Wi-Fi. This permission addresses the difficulties a user might have
          associating location permissions with Wi-Fi functionality,
          and fulfills several common Wi-Fi use cases.
          $blankLine
          When you declare the
          ${code("NEARBY_WIFI_DEVICES")} permission, strongly assert that your app never derives physical location information
          from Wi-Fi APIs. To do so, complete the following steps:
          ${olist("""
            ${item("""
              Add the
              ${code("android:usesPermissionFlags")} attribute to your
              ${code("NEARBY_WIFI_DEVICES")} permission declaration, and set this attribute’s value to
              ${code("neverForLocation")}.
            """.trimIndent())}
            ${item("""
              If your location isn’t otherwise needed for your app, remove the
              ${code("ACCESS_FINE_LOCATION")} permission from your app’s manifest.
            """.trimIndent())}
          """.trimIndent())}
          The following code snippet shows how to update your app's manifest file:
        """.trimIndent())

        // The <!-- --> blocks are XML comments inside the snippet string, not Kotlin comments, so
        // they are shown to the reader. The snippet keeps ACCESS_FINE_LOCATION declared and
        // explains in its comment when it can be removed. This matches the second olist item
        // above.
        xml("""
          <manifest>
              <!-- Include "neverForLocation" only if you can strongly assert that
                   your app never derives physical location from Wi-Fi APIs. -->
              <uses-permission android:name="android.permission.NEARBY_WIFI_DEVICES"
                               android:usesPermissionFlags="neverForLocation" />

              <!-- Not needed if you can strongly assert that your app never derives
                   physical location from Wi-Fi APIs and doesn't need location
                   access for any other purpose. -->
              <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
              ...
          </manifest>
          """.trimIndent())

        // Closing text of the Wi-Fi step. It points to the permission guide and to the list of
        // APIs that need the new permission, and it follows the snippet so the links come after
        // the manifest example.
        text("""
          For more information, read about how to
          ${link("request permission to access nearby Wi-Fi devices", "https://developer.android.com/guide/topics/connectivity/wifi-permissions")} and view the
          ${link("list of affected APIs", "https://developer.android.com/guide/topics/connectivity/wifi-permissions#check-for-apis-that-require-permission")}.
        """.trimIndent())
      }

      // Carries the identifier "externalMediaRequest". The body follows the same text, xml, text
      // pattern as the Wi-Fi step.
      filtered("Granular media permissions", "externalMediaRequest") {
        // The mapping is written as a literal HTML table inside the string passed to text, with
        // code links nested in the cells. It has three data rows: images and photos map to
        // READ_MEDIA_IMAGES, videos to READ_MEDIA_VIDEO and audio to READ_MEDIA_AUDIO. Adding a
        // media type means adding a <tr> with two <td> cells to match the two header columns.
        text("""
          If your app needs to access media files that other apps have created,
          you must request one or more of the following granular media permissions instead of the
          ${link(code("READ_EXTERNAL_STORAGE"), "https://developer.android.com/reference/android/Manifest.permission#READ_EXTERNAL_STORAGE")} permission:
          <table>
            <tr>
              <th align="left" valign="top">Type of media</th>
              <th align="left" valign="top">Permission to request</th>
            </tr>
            <tr>
              <td align="left" valign="top">Images and photos</td>
              <td align="left" valign="top">
                ${link(code("READ_MEDIA_IMAGES"), "https://developer.android.com/reference/android/Manifest.permission#READ_MEDIA_IMAGES")}
              </td>
            </tr>
            <tr>
              <td align="left" valign="top">Videos</td>
              <td align="left" valign="top">
                ${link(code("READ_MEDIA_VIDEO"), "https://developer.android.com/reference/android/Manifest.permission#READ_MEDIA_VIDEO")}
              </td>
            </tr>
            <tr>
              <td align="left" valign="top">Audio files</td>
              <td align="left" valign="top">
                ${link(code("READ_MEDIA_AUDIO"), "https://developer.android.com/reference/android/Manifest.permission#READ_MEDIA_AUDIO")}
              </td>
            </tr>
          </table>
          The following code snippet demonstrates how to declare
          the appropriate storage permissions in the app’s manifest file:
        """.trimIndent())
        // The snippet has no <manifest> wrapper; it lists sibling uses-permission elements only.
        // The android:maxSdkVersion attribute limits a permission request to API levels up to that
        // value. With it, READ_EXTERNAL_STORAGE is requested only through 32 and
        // WRITE_EXTERNAL_STORAGE only through 29, so a device at 33 requests just the granular
        // permissions.
        xml("""
          <!-- Required only if your app needs to access images or photos
               that other apps created. -->
          <uses-permission android:name="android.permission.READ_MEDIA_IMAGES" />

          <!-- Required only if your app needs to access videos
               that other apps created. -->
          <uses-permission android:name="android.permission.READ_MEDIA_VIDEO" />

          <!-- Required only if your app needs to access audio files
               that other apps created. -->
          <uses-permission android:name="android.permission.READ_MEDIA_AUDIO" />

          <!-- If your app doesn't need to access media files that other apps created,
               set the "maxSdkVersion" attribute to "28" instead. -->
          <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE"
                           android:maxSdkVersion="32" />

          <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"
                           android:maxSdkVersion="29" />
        """.trimIndent())
        // Follows the snippet with runtime guidance. It says to check the granular grant before
        // each access, notes that requesting images and video together produces a single dialog,
        // and suggests the photo picker as an alternative when only visual media is needed.
        text("""
          Before you access another app's media files,
          verify that the user has granted the appropriate granular media permissions to your app.
          $blankLine
          If you request both the
          ${code("READ_MEDIA_IMAGES")} permission and the
          ${code("READ_MEDIA_VIDEO")} permission at the same time,
          the system shows a single runtime permission dialog that mentions both permissions.
          $blankLine
          If your app only needs to access images, photos, and videos, consider using the
          ${link("photo picker", "https://developer.android.com/about/versions/13/features/photopicker")} instead of declaring the
          ${code("READ_MEDIA_IMAGES")} and
          ${code("READ_MEDIA_VIDEO")} permissions.
          $blankLine
          For more information, read about
          ${link("access to other apps' media files", "https://developer.android.com/training/data-storage/shared/media#access-other-apps-files")}.
        """.trimIndent())
      }

      // Identifier "bodySensorsWithoutBackground". Unlike most permission steps, this one contains
      // prose only, with no manifest snippet.
      filtered("Permission for body sensors in the background", "bodySensorsWithoutBackground") {
        // Explains that background access needs BODY_SENSORS_BACKGROUND in addition to
        // BODY_SENSORS, not instead of it. It also notes that the permission is hard-restricted
        // until the installer allowlists it, and compares the model to background location in API
        // level 29.
        text("""
          If your app requires access to body sensor information while running in the background,
          you must declare the
          ${link(code("BODY_SENSORS_BACKGROUND"), "https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS_BACKGROUND")} permission in addition to the existing
          ${link(code("BODY_SENSORS"), "https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS")} permission.
          $blankLine
          The
          ${code("BODY_SENSORS_BACKGROUND")} permission allows your app to access data from sensors that the user uses to measure what
          is happening inside their body, such as heart rate.
          The permission is a "hard-restricted" permission that cannot be held by an app until
          the device's installer allowlists the permission for your app.
          The access model for background body sensor information introduced in
          Android 13 (API level 33) is similar to the one introduced for
          ${link("location in Android 10 (API level 29)", "https://developer.android.com/about/versions/10/privacy/changes#app-access-device-location")}.
          $blankLine
          For more information, read about the
          ${link(code("BODY_SENSORS_BACKGROUND"), "https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS_BACKGROUND")} permission and
          ${link("restricted permissions", "https://android.googlesource.com/platform/frameworks/base/+/master/core/java/android/permission/Permissions.md#restricted-permissions")}.
        """.trimIndent())
      }

      // A raw step with a single text call. The three-item ulist lays out the battery options
      // before the paragraph about their effect on boot broadcasts.
      raw("Battery resource utilization") {
        // The key behaviour is conditional on both the app targeting 33 and the user choosing
        // Restricted. In that case BOOT_COMPLETED and LOCKED_BOOT_COMPLETED are held back until
        // the app is started for another reason. Unrestricted and Optimized are listed for context
        // only.
        text("""
          On the
          ${link("battery usage page within system settings", "https://support.google.com/pixelphone/answer/7015477")}, a user can choose from the following options:
          ${ulist("""
            ${item("""
              ${bold("Unrestricted")}: Allow all background work,
              which might consume more battery.
            """.trimIndent())}
            ${item("""
              ${bold("Optimized (default)")}: Optimize an app's ability to perform background
              work, based on how the user interacts with the app.
            """.trimIndent())}
            ${item("""
              ${bold("Restricted")}: Fully prevents an app from running in the background.
              Apps might not work as expected.
            """.trimIndent())}
          """.trimIndent())}
          If a user places your app in the "restricted" state for background battery usage
          while your app targets Android 13 (API level 33),
          the system doesn't deliver the ${code("BOOT_COMPLETED")} broadcast
          or the ${code("LOCKED_BOOT_COMPLETED")} broadcast until
          the app is started for other reasons.
          $blankLine
          For more information, read about
          ${link("user-initiated restrictions", "https://developer.android.com/topic/performance/background-optimization#bg-restrict")}.
        """.trimIndent())
      }

      // Identifier "mediaControlFromPlaybackState". The step is a single text call that contrasts
      // the API 32 behaviour with the API 33 behaviour.
      filtered("Media controls derived from PlaybackState", "mediaControlFromPlaybackState") {
        // The table's first data row carries the Slot cell with rowspan="3", so it covers the
        // Play, Loading spinner and Pause rows. The two rows after it have only two cells each.
        // Adding or removing an action row for slot 1 requires changing rowspan to match, for
        // example 4 for four rows. The Pause criterion is defined as "none of the above" and
        // depends on the two state lists before it.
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

      // Identifier "manualDarkThemeSetting". The step is a single text call about WebView
      // dark-mode handling.
      filtered("Automatic WebView content theming", "manualDarkThemeSetting") {
        // States the mapping rule: if isLightTheme is true or unset, prefers-color-scheme is
        // light; any other value gives dark. setForceDark is described as a no-op, and
        // setAlgorithmicDarkeningAllowed (platform and AndroidX) is given as the replacement for
        // custom control.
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

      // A raw step that follows the text, xml, text pattern. The snippet sits between the
      // requirement and the notes on what happens without the permission.
      raw("Permission for advertising ID") {
        // AD_ID is described as a normal permission, so the step asks only for a manifest
        // declaration and no runtime request.
        text("""
          If your app uses the Google Play services
          ${link("advertising ID", "https://support.google.com/googleplay/android-developer/answer/6048248")}, you must declare the
          ${link(code("AD_ID"), "https://developers.google.com/android/reference/com/google/android/gms/ads/identifier/AdvertisingIdClient.Info#public-string-getid")} normal permission in the app's manifest file, as follows:
        """.trimIndent())
        // The snippet's XML comment restricts the need for the declaration to apps targeting 13 or
        // higher. The <application> element is shown with ... placeholders only to anchor where
        // uses-permission goes.
        xml("""
          <manifest ...>
              <!-- Required only if your app targets Android 13 or higher. -->
              <uses-permission android:name="com.google.android.gms.permission.AD_ID"/>

              <application ...>
                  ...
              </application>
          </manifest>
          """.trimIndent())
        // Covers the two outcomes: if the permission is undeclared, the ID is replaced with zeros;
        // if an SDK already declares the permission in its library manifest, manifest merging
        // supplies it and no app-level declaration is needed.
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

      // A raw step with one paragraph and three links: how to test, what changed in 13, and the
      // full blocked list.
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

      // The largest step. It contains one long text, two kotlin snippets joined by a one-line
      // text, and a closing text, in that order.
      raw("Schedule exact alarms are denied by default") {
        // Uses heading level 2 for three sections (affected apps, alternatives, migration) and
        // level 3 for the five alternative workflows, all inside one string. trimIndent keeps
        // interior blank lines, so the doubled empty lines before each level-2 heading remain in
        // the text. The olist has four items that are trimmed one by one; the second item includes
        // $blankLine within it.
        text("""
            Exact alarms are meant for user-intentioned notifications or actions that need to happen at a precise time.
            $blankLine
            ${link(code("SCHEDULE_EXACT_ALARM"), "https://developer.android.com/reference/android/Manifest.permission#SCHEDULE_EXACT_ALARM")}, the permission introduced in Android 12 for apps to schedule exact alarms,
            is ${bold("no longer being pre-granted to most newly installed apps targeting Android 13 and higher")}
            (will be set to denied by default).
            $blankLine
            The ${code("SCHEDULE_EXACT_ALARM")} permission is required to initiate exact alarms
            via the following APIs or a ${code("SecurityException")} will be thrown.
            ${ulist("""
              ${item(link("setExact()", "https://developer.android.com/reference/android/app/AlarmManager#setExact(int,%20long,%20android.app.PendingIntent)"))}
              ${item(link("setExactAndAllowWhileIdle()", "https://developer.android.com/reference/android/app/AlarmManager#setExactAndAllowWhileIdle(int,%20long,%20android.app.PendingIntent)"))}
              ${item(link("setAlarmClock()", "https://developer.android.com/reference/android/app/AlarmManager#setAlarmClock(android.app.AlarmManager.AlarmClockInfo,%20android.app.PendingIntent)"))}
            """.trimIndent())}


            ${heading(2, "Affected apps")}
            If a device is running Android 14 (API level 34) or higher,
            this change will affect a newly installed app that has the following characteristics:
            ${ulist("""
              ${item("Targets Android 13 (API level 33) or higher")}
              ${item("Declares the ${code("SCHEDULE_EXACT_ALARM")} permission in the manifest")}
              ${item("Doesn't fall under an exemption or pre-grant scenario")}
              ${item("${bold("Isn't")} a calendar or alarm clock app")}
            """.trimIndent())}


            ${heading(2, "Use cases that might not require exact alarms")}
            Because the ${code("SCHEDULE_EXACT_ALARM")} permission is now denied by default and
            the permission grant process requires extra steps from users,
            developers are strongly encouraged to evaluate their use cases and
            determine if exact alarms still make sense for their use cases.
            $blankLine
            The following list shows common workflows that may not require an exact alarm:
              ${heading(3, "Scheduling repeated work during the lifetime of your app")}
              The ${link(code("set()"), "https://developer.android.com/reference/android/app/AlarmManager#set(int,%20long,%20android.app.PendingIntent)")} method is useful if the task needs to keep real-time constraints in mind,
              such as going off at 2:00 PM tomorrow or in 30 minutes.
              Otherwise, it's recommended to use the ${link(code("postAtTime()"), "https://developer.android.com/reference/android/os/Handler#postAtTime(java.lang.Runnable,%20long)")} or ${link(code("postDelayed()"), "https://developer.android.com/reference/android/os/Handler#postDelayed(java.lang.Runnable,%20long)")} methods instead.

              ${heading(3, "Scheduled background work, such as updating your app and uploading logs")}
              ${code("WorkManager")} provides a way to ${link("schedule timing-sensitive periodic work", "https://developer.android.com/topic/libraries/architecture/workmanager/how-to/define-work#flexible_run_intervals")}. You can provide a repeat interval and flexInterval (15 minutes minimum) to define granular runtime for the work.

              ${heading(3, "Need alarm to go off at an approximate time while system is in idle state")}
              Use an inexact alarm. Specifically, call ${link(code("setAndAllowWhileIdle()"), "https://developer.android.com/reference/android/app/AlarmManager#setAndAllowWhileIdle(int,%20long,%20android.app.PendingIntent)")}.

              ${heading(3, "User-specified action that should happen after a specific time")}
              Use an inexact alarm. Specifically, call ${link(code("set()"), "https://developer.android.com/reference/android/app/AlarmManager#set(int,%20long,%20android.app.PendingIntent)")}.

              ${heading(3, "User-specified action that can happen within a time window")}
              Use an inexact alarm. Specifically, call ${link(code("setWindow()"), "https://developer.android.com/reference/android/app/AlarmManager#setWindow(int,%20long,%20long,%20android.app.PendingIntent)")}. Note that the smallest allowed window length is 10 minutes.


            ${heading(2, "Migration steps to continue using exact alarms")}
            At a minimum, apps must check to see if they have the permission before scheduling exact alarms.
            If apps don't have the permission, they must request it from the user by invoking an intent.
            $blankLine
            This is the same as the standard workflow for ${link("requesting a special permission", "https://developer.android.com/training/permissions/requesting-special")}:
            ${olist("""
              ${item("""
                Apps should call ${link(code("AlarmManager.canScheduleExactAlarms()"), "https://developer.android.com/reference/android/app/AlarmManager#canScheduleExactAlarms()")} to confirm that it has the appropriate permission.
                """.trimIndent())}
              ${item("""
                If the app doesn't have the permission, invoke an intent that includes the ${link(code("ACTION_REQUEST_SCHEDULE_EXACT_ALARM"), "https://developer.android.com/reference/android/provider/Settings#ACTION_REQUEST_SCHEDULE_EXACT_ALARM")}, along with the app's package name, to ask users to grant the permission.
                $blankLine
                ${link("Check the user's decision", "https://developer.android.com/reference/android/app/AlarmManager#set(int,%20long,%20android.app.PendingIntent)")} in the ${link(code("onResume()"), "https://developer.android.com/guide/components/activities/activity-lifecycle#onresume")} method of your app.
                 """.trimIndent())}
              ${item("""
                Listen for the ${link(code("AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"), "https://developer.android.com/reference/android/app/AlarmManager#ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")} broadcasts that are sent if the user grants the permission.
                """.trimIndent())}
              ${item("""
                If the user granted the permission to your app, your app can set exact alarms.
                If the user denied the permission instead, ${link("gracefully degrade your app experience", "https://developer.android.com/about/versions/14/changes/schedule-exact-alarms#gracefully-degrade")} so that it provides functionality to the user without the information that's protected by that permission.
                """.trimIndent())}
            """.trimIndent())}
            The following code snippet demonstrates how to check for the ${code("SCHEDULE_EXACT_ALARM")} permission:
            """.trimIndent())

        // Passed to kotlin as a string, so it is displayed, not compiled, and names such as
        // context and the ... arguments are illustrative. The when expression checks
        // canScheduleExactAlarms first; only if that is false does it send the user to the
        // settings screen.
        kotlin("""
            val alarmManager: AlarmManager = context.getSystemService<AlarmManager>()!!
            when {
               // If permission is granted, proceed with scheduling exact alarms.
               alarmManager.canScheduleExactAlarms() -> {
                   alarmManager.setExact(...)
               }
               else -> {
                   // Ask users to go to exact alarm page in system settings.
                   startActivity(Intent(ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
               }
            }
          """.trimIndent())
        // A single-line string with no indentation, so unlike the other text calls it needs no
        // trimIndent.
        text("Sample code to check the permission and handle the user's decisions in ${code("onResume()")}:")

        // Shows the check repeated in onResume after the user returns from settings. If the
        // permission is granted, setExact is used; otherwise the code falls back to the inexact
        // setWindow. The … line is a literal placeholder character.
        kotlin("""
          override fun onResume() {
              …
              if (alarmManager.canScheduleExactAlarms()) {
                  // Set exact alarms.
                  alarmManager.setExact(...)
              }
              else {
                  // Permission not yet approved. Display user notice and revert to a fallback
                  // approach.
                  alarmManager.setWindow(...)
              }
          }
          """.trimIndent())

        // trimIndent here drops the blank first and last lines, leaving just the one sentence with
        // its link.
        text("""
            For more information, see ${link("Schedule exact alarms are denied by default", "https://developer.android.com/about/versions/14/changes/schedule-exact-alarms")}.
          """.trimIndent())
      }
    }

    // Sits outside par as the second element of the seq. It comes after every specific change and
    // before the version bump, so the reader reviews the full change list before changing
    // targetSdkVersion.
    raw("Remember to check for other changes") {
      text("""
        Make sure to review the
        ${link("complete set of changes", "https://developer.android.com/about/versions/13/behavior-changes-13")}.
      """.trimIndent())
    }

    // Carries the identifier "targetSdkVersion33" and is the last element of the seq. Keeping it
    // last matches its own text, which says to update the version once the code migration is done.
    filtered("Update the SDK version", "targetSdkVersion33") {
      text("""
        Once you've finished migrating your code, update ${code("targetSdkVersion")} to 33.
      """.trimIndent())
    }
  }
}
