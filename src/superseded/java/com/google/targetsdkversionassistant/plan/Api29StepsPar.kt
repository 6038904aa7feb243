/*
 * Fills a Par with the steps for moving an app's target to API level 29, one titled section per
 * behavior change, by calling par.raw or par.filtered in a fixed order. Some section bodies are
 * values defined elsewhere, and the rest are lambdas that call text, xml and kotlin to emit prose,
 * manifest snippets and code. Prose is built as raw string templates with ApiUtils helpers such as
 * ulist, item, link, code, bold and blankLine interpolated into them. Each template is passed
 * through trimIndent before it reaches text. The object is itself a function of Par, so callers
 * invoke it with a Par and get nothing back.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Par
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * Because the object is a (Par) -> Unit, it can be passed wherever a Par-consuming function is
 * expected and called as Api29StepsPar(par). It declares no fields of its own, so everything it
 * contributes goes through calls on the given Par.
 */
object Api29StepsPar : (Par) -> Unit {
  /**
   * Sections are handed to par in source order: ten in total, six through filtered and four
   * through raw. Moving a call here changes the position of its section in whatever par builds
   * from them.
   */
  override fun invoke(par: Par) {
    // filtered takes a title, then a key string, then the body. The key is the only extra argument
    // compared with raw, and what happens to it is decided inside Par. Each filtered call below
    // passes a different key.
    par.filtered("Notifications with a full-screen intent", "fullscreenIntent", Api29_Steps_1_1_1)
    // raw receives only a title and a body, with no key. The body here is the externally defined
    // Api29_Steps_1_1_2, passed as a value rather than written inline.
    par.raw("Multi-resume support", Api29_Steps_1_1_2)
    par.filtered("Multi-window support", "multiWindowSupport", Api29_Steps_1_1_3)
    par.raw("Scoped storage enabled by default", Api29_Steps_1_1_4)
    par.raw("Permission to access background location", Api29_Steps_1_1_5)
    // The body lambda is passed inside the parentheses as the third argument, unlike the raw call
    // further down, which uses trailing-lambda syntax. Both forms give Par the same kind of
    // function value.
    par.filtered("Permission to access non-resettable identifier", "nonresettableIdentifiers", {
      // The nested ulist calls build a two-level list. Each outer item is a class name whose own
      // ulist holds linked method items. Every inner literal is trimmed with trimIndent before it
      // is spliced in, so that literal's own indentation is stripped first.
      text(
          """
          You must have the READ_PRIVILEGED_PHONE_STATE privileged permission in order to access
          the device's non-resettable identifiers, which include both IMEI and serial number.
          The READ_PRIVILEGED_PHONE_STATE permission is only granted to apps signed
          with the platform key and privileged system apps.
          ${blankLine}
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
          ${blankLine}
          Many use cases don't need non-resettable device identifiers.
          For example, if your app uses non-resettable device identifiers
          for ad-tracking or user analytics purposes,
          ${link("use an Android Advertising ID",
            "https://developer.android.com/training/permissions/usage-notes#d_create_a_unique_identifier_for_advertising_or_user_analytics")} for those specific use cases instead.
          To learn more, see
          ${link("best practices for unique identifiers", "https://developer.android.com/training/articles/user-data-ids")}.
          ${blankLine}
          For more information, see
          ${link("Restriction on non-resettable device identifiers", "https://developer.android.com/about/versions/10/privacy/changes#non-resettable-device-ids")}.
        """.trimIndent()
      )
    })
    // This body calls three emitters in order: text, xml, then text again. Their call order is the
    // order the reader sees the content: prose, then the manifest snippet, then more prose.
    par.raw("Permission to access physical activity information") {
      text(
          """
          Apps that need to detect the user's step count or classify the user's physical activity,
          such as walking, biking, or moving in a vehicle, must declare the
          ${link("android.permission.ACTIVITY_RECOGNITION", "https://developer.android.com/reference/android/Manifest.permission#ACTIVITY_RECOGNITION")} runtime permission.
          This is designed to give users visibility of how device sensor data is used in Settings.
          ${blankLine}
          Some libraries within Google Play services, such as the
          ${link("Activity Recognition API", "https://developers.google.com/location-context/activity-recognition/")} and the
          ${link("Google Fit API", "https://developers.google.com/fit/android/authorization#android_permissions")}, don't provide results unless the user has granted your app this permission.
          ${blankLine}
          The only
          ${link("built-in sensors", "https://developer.android.com/guide/topics/sensors/sensors_overview")} on the device that require you to declare this permission are the
          ${link("step counter", "https://developer.android.com/guide/topics/sensors/sensors_motion#sensors-motion-stepcounter")} and
          ${link("step detector", "https://developer.android.com/guide/topics/sensors/sensors_motion#sensors-motion-stepdetector")} sensors.
          ${blankLine}
          The following code snippets shows how to declare
          the physical activity permission in your app’s manifest file:
        """.trimIndent()
      )
      // The manifest is passed to xml rather than embedded in a text template, which keeps the
      // markup out of the prose strings. The ellipses are literal characters of the snippet.
      xml("""
        <manifest ... >
        ...
          <uses-permission android:name="android.permission.ACTIVITY_RECOGNITION"/>
        ...
        </manifest>
      """.trimIndent()
      )
      // bold wraps only the word that separates the two conditions, so the two list items differ
      // visibly even though both name an ACTIVITY_RECOGNITION permission.
      text(
          """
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
        """.trimIndent()
      )
    }
    // The title and key are split across two lines, and the lambda still follows as the third
    // argument inside the parentheses.
    par.filtered("Some telephony, Bluetooth, Wi-Fi APIs require FINE location permission",
        "fineLocationApi", {
      // Three groups, Telephony, Wi-Fi and Bluetooth, each appear as a plain heading line followed
      // by a ulist. Entries that list methods nest a second ulist. WifiAwareManager,
      // WifiP2pManager, WifiRttManager and BluetoothAdapter.LeScanCallback are single linked items
      // with no method list under them.
      text(
          """
          If your app targets Android 10 or higher, it must have the
          ${link("ACCESS_FINE_LOCATION", "https://developer.android.com/reference/android/Manifest.permission#ACCESS_FINE_LOCATION")} permission in order to use several methods within the Wi-Fi, Wi-Fi Aware,
          or Bluetooth APIs. The following sections list the affected classes and methods.
          ${blankLine}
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
              ${link("TelephonyScanManager.NetworkScanCallback",
                "https://developer.android.com/reference/android/telephony/TelephonyScanManager.NetworkScanCallback")}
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
        """.trimIndent()
      )
      // xml is called right after the text whose last sentence ends in a colon, so that sentence
      // sits directly above the snippet it introduces.
      xml("""
        <manifest>
        ...
        <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"></uses-permission>
        ...
        </manifest>
      """.trimIndent()
      )
    })
    // This body follows the same pattern as the physical-activity section: prose, then a snippet,
    // then prose. The snippet here goes to kotlin instead of xml.
    par.filtered("Restriction on enabling and disabling Wi-Fi", "wifiEnablingRestriction", {
      // link receives the output of code as its label, so the method name appears as code inside
      // the link. The same nesting is used for ACTION_WIFI a few lines later.
      text(
          """
          Apps targeting Android 10 or higher cannot enable or disable Wi-Fi. The
          ${link(code("WifiManager.setWifiEnabled()"),
            "https://developer.android.com/reference/android/net/wifi/WifiManager#setWifiEnabled(boolean)")} method always returns false.
          ${blankLine}
          If you need to prompt users to enable and disable Wi-Fi, use a settings panel.
          To display a settings panel with just the Wi-Fi settings, use an intent with the
          ${link(code("ACTION_WIFI"), "https://developer.android.com/reference/android/provider/Settings.Panel#ACTION_WIFI")} action:
        """.trimIndent()
      )
      // The kotlin call carries the snippet as its own block between two text calls. The closing
      // quotes sit on their own indented line, which is blank, so trimIndent drops that line along
      // with the blank first line.
      kotlin("""
        val panelIntent = Intent(Settings.Panel.ACTION_WIFI)
        startActivityForResult(panelIntent)
        """.trimIndent())
      // A separate text call follows the code block because this link must come after the snippet.
      // Placing it in the earlier template would put it before the code.
      text(
          """
          For more information, see
          ${link("Settings panels", "https://developer.android.com/about/versions/10/features#settings-panels")}.
        """.trimIndent()
      )
    })
    // This is the last section. Its body, Api29_Steps_1_1_10, is passed directly without a lambda
    // wrapper, like the other externally defined bodies.
    par.filtered("Restrictions on access to Wi-Fi networks", "wifiNetworkAccessRestriction", Api29_Steps_1_1_10)
  }
}
