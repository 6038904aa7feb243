/*
 * Builds the plan for moving from API level 28 to 29: a label, a description, and a sequence made
 * of a par block of per-feature steps, then a raw reminder, then a filtered SDK bump. Text is
 * assembled from ApiUtils helpers such as link, code, heading, ulist and item, spliced into raw
 * strings that are then trimIndent-ed. Each filtered step names a key of defaultFilterMap. In this
 * object those keys map to the filter package's Api29 searches with codes 2901 to 2906, and
 * targetSdkVersion29 maps to code 2900 while the work-in-progress flag is on.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/** Migration steps from API level 28 to API level 29. */
object Api29 {

    /**
     * The old level comes first and the new level second, matching the 28 to 29 direction in the
     * object doc.
     */
    val label = rarrow("Android 9 / API level 28", "Android 10 / API level 29")

    /**
     * trimIndent removes the blank first and last lines and the shared leading spaces. Blank lines
     * are ignored when finding the common indent, so the less indented closing line does not
     * reduce how much is removed.
     */
    val description = """
    Here are the major steps required to migrate from Android 9 (API level 28) to Android 10 (API level 29).
    $blankLine
    View the complete set of
    ${link("changes that affect apps targeting Android 10 (API level 29)", "https://developer.android.com/about/versions/10/behavior-changes-10")}.
  """.trimIndent()

    /**
     * The par block groups the per-feature steps. The reminder and the SDK bump follow it inside
     * seq.
     */
    val steps = Ordering.seq {
        // The block holds ten steps: six filtered ones, whose keys appear in defaultFilterMap with
        // codes 2901 to 2906, and four raw ones that name no filter. Adding a filtered step here
        // also needs a matching entry in defaultFilterMap, keyed by the same string.
        par {
            // Unlike raw, filtered takes a key after the title. The keys in this object are all
            // distinct, and editing a title leaves its key unchanged.
            filtered("Notifications with a full-screen intent", "fullscreenIntent") {
                // In the setFullScreenIntent address, the space in the method signature is written
                // as %20, since a URL cannot hold a raw space. The suggestion method addresses
                // further down use %3C and %3E for angle brackets in the same way.
                text("""
         If your app displays a notification with a full-screen intent,
         for example for an incoming phone call or a ringing alarm,
         you must request the
         ${link("USE_FULL_SCREEN_INTENT", "https://developer.android.com/reference/android/Manifest.permission#USE_FULL_SCREEN_INTENT")} permission in your app’s manifest file in order for the notification to work.
         You probably need to request this permission if you use the
         ${link(code("setFullScreenIntent"), "https://developer.android.com/reference/android/app/Notification.Builder#setFullScreenIntent(android.app.PendingIntent,%20boolean)")} method in your code.
         The following code snippet shows how to request the full-screen permission
         in your app’s manifest file:
        """.trimIndent())
                // Every line of this snippet starts with eight spaces, so trimIndent removes them
                // all. uses-permission then sits at column 0 like manifest, with no nesting
                // indent, and the ... lines are literal text shown to the reader.
                xml("""
        <manifest>
        ...
        <uses-permission android:name="android.permission.USE_FULL_SCREEN_INTENT" />
        ...
        </manifest>
        """.trimIndent())
                // A separate text call after the xml keeps the reference link below the snippet.
                // The three calls in this step produce text, snippet, text in the order they are
                // made.
                text("""
          For more information, see
          ${link("Show an urgent message", "https://developer.android.com/develop/ui/views/notifications/build-notification#urgent-message")}.
        """.trimIndent())
            }
            // A raw step has no filter key, so no check runs behind it and no defaultFilterMap
            // entry needs to stay in step with it. The step is built from text, a kotlin snippet,
            // then a closing text.
            raw("Multi-resume support") {
                // Two paragraphs are split by $blankLine, and the second ends with a colon that
                // leads into the kotlin call next, so keep the two calls adjacent.
                text("""
          When an app runs on Android 10, the
          ${link(code("onResume()"), "https://developer.android.com/reference/android/app/Activity#onResume()")} and
          ${link(code("onPause()"), "https://developer.android.com/reference/android/app/Activity#onPause()")} methods work differently in order to support foldables and large screen devices.
          When multiple apps appear at the same time in multi-window or multi-display mode,
          all the focusable top activities in visible stacks are in the resumed state,
          but only one of them, the "topmost resumed" activity, can actually have focus.
          $blankLine
          To get notified when your activity acquires or loses the topmost resumed position,
          subscribe to the
          ${link(code("onTopResumedActivityChanged()"), "https://developer.android.com/reference/android/app/Activity#onTopResumedActivityChanged(boolean)")} callback. It’s important to know if your activity gains or loses the topmost
          resumed activity position when it uses a shared singleton resource,
          such as the microphone or camera.
          Your app should gracefully handle events and state changes that affect available resources.
          The following code snippet shows how to use the
          ${code("onTopResumedActivityChanged()")} callback:
        """.trimIndent())
                // The snippet is a plain string, so the compiler never checks it. Raw strings
                // still expand templates, so a dollar sign in a snippet must be written as ${'$'}
                // or it is read as a template.
                kotlin("""
        override fun onTopResumedActivityChanged(topResumed: Boolean) {
            if (topResumed) {
                // Top resumed activity
                // Can be a signal to re-acquire exclusive resources
            } else {
                // No longer the top resumed activity
            }
        }
        """.trimIndent())
                // trimIndent keeps the line break after the first link's trailing and, so the two
                // links stay one sentence across two source lines.
                text("""
          For more information, see
          ${link("Multi-resume", "https://developer.android.com/guide/topics/large-screens/multi-window-support#multi-resume")} and
          ${link("Exclusive resource access", "https://developer.android.com/guide/topics/large-screens/multi-window-support#exclusive_resource_access")}.
        """.trimIndent())
            }
            // The key multiWindowSupport maps to Api29.resizeableActivities in the filter package,
            // code 2902. The key and the filter's name differ, so search by the key string when
            // tracing a step to its check.
            filtered("Multi-window support", "multiWindowSupport") {
                // One text call holds the whole step: three paragraphs split by $blankLine, with
                // no snippet and no further calls.
                text("""
          The behavior of the
          ${link(code("resizeableActivity"), "https://developer.android.com/guide/topics/ui/multi-window#resizeableActivity")} manifest attribute has changed to support foldables and large screen devices.
          If an app sets ${code("resizeableActivity=false")} in Android 10 (API level 29)
          or later,
          it might be put in compatibility mode when the available screen size changes,
          or if the app moves from one screen to another.
          $blankLine
          When ${code("resizeableActivity")} is set to ${code("false")}, apps can use the
          ${link(code("android:minAspectRatio"), "https://developer.android.com/reference/android/R.attr#minAspectRatio")} attribute to indicate the screen ratios that your app supports.
          $blankLine
          For more information, see
          ${link("resizeableActivity", "https://developer.android.com/guide/topics/manifest/activity-element#resizeableActivity")} and
          ${link("Screen sizes and aspect ratios", "https://developer.android.com/guide/topics/large-screens/support-different-screen-sizes#screen_sizes_and_aspect_ratios")}.
        """.trimIndent())
            }
            // Three heading(2, ...) sections share one step. The prose is split around the shell
            // and XML snippets so that each snippet lands under the heading that introduces it.
            // Keep these calls in this order, since each text part ends with a colon leading into
            // the snippet after it.
            raw("Scoped storage enabled by default") {
                // The heading(2, ...) values and $scopedStorage are spliced into this string
                // before its trimIndent runs. If any of them spans several lines, the column 0
                // effect described at the identifier step applies here too, so check the whole
                // rendered step after changing them.
                text("""
          When you target Android 10 (API level 29), scoped storage is enabled by default.
          With scoped storage, your app cannot access other apps’ app-specific directories
          within external storage. You must either ensure that your app works with scoped storage,
          or temporarily opt out of scoped storage in both your tests and your production app.
          ${heading(2, "Accommodate scoped storage")}
          $scopedStorage
          ${heading(2, "Temporarily opt out of scoped storage in your tests")}
          On Android 10 (API level 29) and higher,
          your app's tests run in a storage sandbox by default.
          This sandbox prevents your app from accessing files outside of
          the app-specific directory and publicly-shared directories.
          $blankLine
          If a test outputs files for the host—such as screenshots,debugging data, coverage data,
          or performance metrics—you can write these files to global directories.
          To do so, add the following flag to the relevant harness that invokes am instrument:
        """.trimIndent())
                // Only the instrumentation argument is given here. The text above tells the reader
                // to add it to whatever harness calls am instrument.
                shell("-e no-isolated-storage 1")
                // The end of the test opt-out section and the start of the production opt-out
                // section both fall inside this one string, since the third heading is spliced in
                // mid-text. The text ends with a colon that leads into the xml call after it.
                text("""
          Alternatively, you can write to app-scoped storage that's readable by the shell.
          You can then pull that app-scoped directory.
          To determine which directory to pull from, call
          ${link("getExternalMediaDirs()", "https://developer.android.com/reference/android/content/Context#getExternalMediaDirs()")}.
          $blankLine
          For more information, see
          ${link("Opt out in your tests", "https://developer.android.com/training/data-storage/use-cases#opt-out-in-tests")}.
          ${heading(2, "Temporarily opt out of scoped storage in your production app")}
          To temporarily opt out of scoped storage in your production app,
          set the value of ${code("requestLegacyExternalStorage")} to
          ${code("true")} in your app's manifest file:
        """.trimIndent())
                // The XML comment inside is part of the displayed snippet, not a note on this
                // code.
                xml("""
        <manifest ... >
          <!-- This attribute is "false" by default on apps targeting
               Android 10. -->
          <application android:requestLegacyExternalStorage="true" ... >
            ...
          </application>
        </manifest>
        """.trimIndent())
            }
            // No key and no filter: the step only shows text, a manifest snippet and a closing
            // link, in that order.
            raw("Permission to access background location") {
                // The nested list sits inside this text, so the rule below applies. The inner
                // trimIndent runs first and the outer one runs on the text after splicing.
                text("""
          You must declare the
          ${link("ACCESS_BACKGROUND_LOCATION", "https://developer.android.com/reference/android/Manifest.permission#ACCESS_BACKGROUND_LOCATION")} permission in your app's manifest in order to
          request background location access at runtime.
          An app is considered to be accessing location in the
          background unless one of the following conditions is satisfied:
          ${ulist("""
            ${item("An activity belonging to the app is visible.")}
            ${item("""
              The app is running a foreground service that has declared a
              ${link("foreground service type", "https://developer.android.com/guide/topics/manifest/service-element#foregroundservicetype")} of location.
            """.trimIndent())}
          """.trimIndent())}
          The following code snippet shows how to request background location permission:
        """.trimIndent())
                // uses-permission is indented two spaces deeper than manifest. The lines start
                // with eight and ten spaces, and trimIndent removes the common eight, so the
                // snippet shows manifest at column 0 and the permission at column 2.
                xml("""
        <manifest ... >
        ...
          <uses-permission android:name="android.permission.ACCESS_BACKGROUND_LOCATION" />
        ...
        </manifest>
        """.trimIndent())
                // Kept in its own text call so the reference link comes after the xml snippet.
                text("""
          For more information, see
          ${link("Access to device location in the background requires permission", "https://developer.android.com/about/versions/10/privacy/changes#app-access-device-location")}.
        """.trimIndent())
            }
            // The identifier lists nest ulist inside item inside ulist. Each inner string is
            // trimIndent-ed before it is spliced in, and the outer trimIndent then runs on the
            // combined text. If a spliced value spans several lines, its second and later lines
            // start at column 0. The outer call then finds no common indent and leaves the
            // surrounding lines indented as written, so re-indent every level together.
            filtered("Permission to access non-resettable identifier", "nonresettableIdentifiers") {
                // The outer list has two items, Build with one method and TelephonyManager with
                // five. Each item holds a class name line followed by its own inner ulist, and
                // every level is trimIndent-ed before it is spliced into the level above.
                text("""
          You must have the READ_PRIVILEGED_PHONE_STATE privileged permission in order to access
          the device's non-resettable identifiers, which include both IMEI and serial number.
          The READ_PRIVILEGED_PHONE_STATE permission is only granted to apps signed
          with the platform key and privileged system apps.
          $blankLine
          Affected methods include the following:
          ${ulist("""
            ${item("""
              Build
              ${ulist("""
                ${item(link("getSerial()", "https://developer.android.com/reference/android/os/Build#getSerial()"))}
              """.trimIndent())}
            """.trimIndent())}
            ${item("""
              TelephonyManager
              ${ulist("""
                ${item(link("getImei()", "https://developer.android.com/reference/android/telephony/TelephonyManager#getImei(int)"))}
                ${item(link("getDeviceId()", "https://developer.android.com/reference/android/telephony/TelephonyManager#getDeviceId(int)"))}
                ${item(link("getMeid()", "https://developer.android.com/reference/android/telephony/TelephonyManager#getMeid(int)"))}
                ${item(link("getSimSerialNumber()", "https://developer.android.com/reference/android/telephony/TelephonyManager#getSimSerialNumber()"))}
                ${item(link("getSubscriberId()", "https://developer.android.com/reference/android/telephony/TelephonyManager#getSubscriberId()"))}
              """.trimIndent())}
            """.trimIndent())}
          """.trimIndent())}
          If your app doesn't have the permission and you try asking for information
          about non-resettable identifiers anyway, a ${code("SecurityException")} occurs.
          $blankLine
          Many use cases don't need non-resettable device identifiers.
          For example, if your app uses non-resettable device identifiers
          for ad-tracking or user analytics purposes,
          ${link("use an Android Advertising ID", "https://developer.android.com/training/permissions/usage-notes#d_create_a_unique_identifier_for_advertising_or_user_analytics")} for those specific use cases instead.
          To learn more, see
          ${link("best practices for unique identifiers", "https://developer.android.com/training/articles/user-data-ids")}.
          $blankLine
          For more information, see
          ${link("Restriction on non-resettable device identifiers", "https://developer.android.com/about/versions/10/privacy/changes#non-resettable-device-ids")}.
        """.trimIndent())
            }
            // A raw step with no key; nothing in defaultFilterMap checks for the activity
            // recognition permission.
            raw("Permission to access physical activity information") {
                // Four paragraphs are split by three $blankLine markers. The last one ends with a
                // colon that leads into the xml call next, so keep those two calls together.
                text("""
          Apps that need to detect the user's step count or classify the user's physical activity,
          such as walking, biking, or moving in a vehicle, must declare the
          ${link("android.permission.ACTIVITY_RECOGNITION", "https://developer.android.com/reference/android/Manifest.permission#ACTIVITY_RECOGNITION")} runtime permission.
          This is designed to give users visibility of how device sensor data is used in Settings.
          $blankLine
          Some libraries within Google Play services, such as the
          ${link("Activity Recognition API", "https://developers.google.com/location-context/activity-recognition/")} and the
          ${link("Google Fit API", "https://developers.google.com/fit/android/authorization#android_permissions")}, don't provide results unless the user has granted your app this permission.
          $blankLine
          The only
          ${link("built-in sensors", "https://developer.android.com/guide/topics/sensors/sensors_overview")} on the device that require you to declare this permission are the
          ${link("step counter", "https://developer.android.com/guide/topics/sensors/sensors_motion#sensors-motion-stepcounter")} and
          ${link("step detector", "https://developer.android.com/guide/topics/sensors/sensors_motion#sensors-motion-stepdetector")} sensors.
          $blankLine
          The following code snippets shows how to declare
          the physical activity permission in your app’s manifest file:
        """.trimIndent())
                // Indented like the background location snippet: trimIndent removes eight spaces,
                // leaving the permission two spaces in from manifest.
                xml("""
        <manifest ... >
        ...
          <uses-permission android:name="android.permission.ACTIVITY_RECOGNITION"/>
        ...
        </manifest>
        """.trimIndent())
                // The auto-grant needs both listed conditions to hold. The bold marks the negated
                // one.
                text("""
          If you’re migrating from Android 9 (API level 28) or lower,
          the system auto-grants the android.permission.ACTIVITY_RECOGNITION permission to your app,
          as needed, if your app satisfies each of the following conditions:
          ${ulist("""
            ${item("""
              The manifest file includes the
              ${code("com.google.android.gms.permission.ACTIVITY_RECOGNITION")} permission.
            """.trimIndent())}
            ${item("""
              The manifest file ${bold("doesn't")} include the
              ${code("android.permission.ACTIVITY_RECOGNITION permission")}.
            """.trimIndent())}
          """.trimIndent())}
          If the system-auto grants the android.permission.ACTIVITY_RECOGNITION permission,
          your app retains the permission after you update your app to target Android 10.
          However, the user can revoke this permission at any time in system settings.
        """.trimIndent())
            }
            // This uses the same nesting as the identifier step. Inner lists are trimmed first,
            // then the whole text, so shifting one nesting level alone can change what the outer
            // trimIndent removes.
            filtered("Some telephony, Bluetooth, Wi-Fi APIs require FINE location permission", "fineLocationApi") {
                // Three plain lines, Telephony, Wi-Fi and Bluetooth, act as section labels, each
                // followed by its own ulist with four, four and three items. Some items are a bare
                // link with no sublist. Those pass a link straight to item with no triple-quoted
                // string, so they have no inner trimIndent to keep aligned.
                text("""
          If your app targets Android 10 or higher, it must have the
          ${link("ACCESS_FINE_LOCATION", "https://developer.android.com/reference/android/Manifest.permission#ACCESS_FINE_LOCATION")} permission in order to use several methods within the Wi-Fi, Wi-Fi Aware,
          or Bluetooth APIs. The following sections list the affected classes and methods.
          $blankLine
          Telephony
          ${ulist("""
            ${item("""
              ${link("TelephonyManager", "https://developer.android.com/reference/android/telephony/TelephonyManager")}
              ${ulist("""
                ${item("getCellLocation()")}
                ${item("getAllCellInfo()")}
                ${item("requestNetworkScan()")}
                ${item("requestCellInfoUpdate()")}
                ${item("getAvailableNetworks()")}
                ${item("getServiceState()")}
              """.trimIndent())}
            """.trimIndent())}
            ${item("""
              ${link("TelephonyScanManager", "https://developer.android.com/reference/android/telephony/TelephonyScanManager")}
              ${ulist("""
                ${item("requestNetworkScan()")}
              """.trimIndent())}
            """.trimIndent())}
            ${item("""
              ${link("TelephonyScanManager.NetworkScanCallback", "https://developer.android.com/reference/android/telephony/TelephonyScanManager.NetworkScanCallback")}
              ${ulist("""
                ${item("onResults()")}
              """.trimIndent())}
            """.trimIndent())}
            ${item("""
              ${link("PhoneStateListener", "https://developer.android.com/reference/android/telephony/PhoneStateListener")}
              ${ulist("""
                ${item("onCellLocationChanged()")}
                ${item("onCellInfoChanged()")}
                ${item("onServiceStateChanged()")}
              """.trimIndent())}
            """.trimIndent())}
          """.trimIndent())}
          Wi-Fi
          ${ulist("""
            ${item("""
              ${link("WifiManager", "https://developer.android.com/reference/android/net/wifi/WifiManager")}
              ${ulist("""
                ${item("startScan()")}
                ${item("getScanResults()")}
                ${item("getConnectionInfo()")}
                ${item("getConfiguredNetworks()")}
              """.trimIndent())}
            """.trimIndent())}
            ${item(link("WifiAwareManager", "https://developer.android.com/reference/android/net/wifi/aware/WifiAwareManager"))}
            ${item(link("WifiP2pManager", "https://developer.android.com/reference/android/net/wifi/p2p/WifiP2pManager"))}
            ${item(link("WifiRttManager", "https://developer.android.com/reference/android/net/wifi/rtt/WifiRttManager"))}
          """.trimIndent())}
          Bluetooth
          ${ulist("""
            ${item("""
              ${link("BluetoothAdapter", "https://developer.android.com/reference/android/bluetooth/BluetoothAdapter")}
              ${ulist("""
                ${item("startDiscovery()")}
                ${item("startLeScan()")}
              """.trimIndent())}
            """.trimIndent())}
            ${item(link("BluetoothAdapter.LeScanCallback", "https://developer.android.com/reference/android/bluetooth/BluetoothAdapter.LeScanCallback"))}
            ${item("""
              ${link("BluetoothLeScanner", "https://developer.android.com/reference/android/bluetooth/le/BluetoothLeScanner")}
              ${ulist("""
                ${item("startScan()")}
              """.trimIndent())}
            """.trimIndent())}
          """.trimIndent())}
          The following code snippet show how to declare the fine location permission in your app’s manifest file:
        """.trimIndent())
                // uses-permission has an explicit closing tag here and sits at the same
                // eight-space indent as manifest, so after trimIndent both start at column 0.
                xml("""
        <manifest>
        ...
        <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"></uses-permission>
        ...
        </manifest>
        """.trimIndent())
            }
            // The key maps to Api29.wifiDisEnablings in the filter package, code 2905.
            filtered("Restriction on enabling and disabling Wi-Fi", "wifiEnablingRestriction") {
                // Two paragraphs are split by $blankLine, and the second ends with a colon that
                // leads into the kotlin call after it.
                text("""
          Apps targeting Android 10 or higher cannot enable or disable Wi-Fi. The
          ${link(code("WifiManager.setWifiEnabled()"), "https://developer.android.com/reference/android/net/wifi/WifiManager#setWifiEnabled(boolean)")} method always returns false.
          $blankLine
          If you need to prompt users to enable and disable Wi-Fi, use a settings panel.
          To display a settings panel with just the Wi-Fi settings, use an intent with the
          ${link(code("ACTION_WIFI"), "https://developer.android.com/reference/android/provider/Settings.Panel#ACTION_WIFI")} action:
        """.trimIndent())
                // This is shown as text only. Nothing in it is compiled or run, so it must be kept
                // correct by hand.
                kotlin("""
        val panelIntent = Intent(Settings.Panel.ACTION_WIFI)
        startActivityForResult(panelIntent)
        """.trimIndent())
                // Kept separate so the settings panel link follows the snippet rather than the
                // prose above it.
                text("""
          For more information, see
          ${link("Settings panels", "https://developer.android.com/about/versions/10/features#settings-panels")}.
        """.trimIndent())
            }
            // The key maps to Api29.wifiDirectAccesses in the filter package, code 2906. As with
            // multiWindowSupport, the key and the filter's name differ.
            filtered("Restrictions on access to Wi-Fi networks", "wifiNetworkAccessRestriction") {
                // A single text call with a two-item ulist and no snippet. Each item string is
                // trimIndent-ed before it is spliced, and the second item holds two link calls on
                // separate lines joined by and.
                text("""
          To protect user privacy,
          manual configuration of the list of Wi-Fi networks is restricted to system apps and
          ${link("device policy controllers (DPCs)", "https://developer.android.com/work/dpc/build-dpc")}. A given DPC can be either the device owner or the profile owner.
          $blankLine
          If your app targets Android 10 or higher, and it isn't a system app or a DPC,
          use the following alternative methods:
          ${ulist("""
            ${item("""
              To trigger an instant local connection to a Wi-Fi network, use
              ${link("WifiNetworkSpecifier", "https://developer.android.com/reference/android/net/wifi/WifiNetworkSpecifier")} in a standard
              ${link("NetworkRequest", "https://developer.android.com/reference/android/net/NetworkRequest")} object.
            """.trimIndent())}
            ${item("""
              To add Wi-Fi networks for consideration for providing internet access to the user,
              work with
              ${link("WifiNetworkSuggestion", "https://developer.android.com/reference/android/net/wifi/WifiNetworkSuggestion")} objects. You can add and remove networks that appear in the auto-connect network
              selection dialog by calling
              ${link("addNetworkSuggestions()", "https://developer.android.com/reference/android/net/wifi/WifiManager#addNetworkSuggestions(java.util.List%3Candroid.net.wifi.WifiNetworkSuggestion%3E)")} and
              ${link("removeNetworkSuggestions()", "https://developer.android.com/reference/android/net/wifi/WifiManager#removeNetworkSuggestions(java.util.List%3Candroid.net.wifi.WifiNetworkSuggestion%3E)")}, respectively. These methods don't require any location permissions.
            """.trimIndent())}
          """.trimIndent())}
          For more information, see
          ${link("Restrictions on direct access to configured Wi-Fi networks", "https://developer.android.com/about/versions/10/privacy/changes#configure-wifi")}.
        """.trimIndent())
            }
        }
        // This points to the same behavior-changes page as description, so if that address
        // changes, update both.
        raw("Remember to check for other changes") {
            // The reminder is a raw step with no key, placed between the par block and the SDK
            // bump, as in Api28's plan.
            text("""
          Make sure to review the
          ${link("complete set of changes", "https://developer.android.com/about/versions/10/behavior-changes-10")}.
      """.trimIndent())
        }
        // This step stays after the par group and the reminder, because its text says to change
        // targetSdkVersion only once migrating is finished. Unlike the other keys, this one
        // carries the level number, so it must change if this block is reused for another level.
        filtered("Update the SDK version", "targetSdkVersion29") {
            // defaultFilterMap registers targetSdkVersion29, with code 2900, only while the
            // StudioFlags work-in-progress flag is on. The level number also appears in this
            // sentence and in label, so a change of level touches all of them.
            text("""
          Once you've finished migrating your code, update ${code("targetSdkVersion")} to 29.
      """.trimIndent())
        }
    }

}
