/*
 * Each value is a project search composed from ProjectSearchActions. classByName finds a framework
 * class, eachThen runs a further search on every item found and joins the results, + appends one
 * search's results to another, and where keeps the items a predicate accepts. useWithoutPermission
 * pairs a permission name with a search for the uses that need it. The private calls and overrides
 * helpers build the two recurring class-then-member chains, and fineLocationApis reaches every
 * method of the three Wi-Fi managers by listing their methods and then searching references to
 * each. The uses these searches name include SyncService's setWifiEnabled, disableNetwork, getImei
 * and getSerial calls and WifiScanner's startScan and getScanResults.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.just
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.classByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.inheritors
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.manifestTagByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methodCallSites
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methodReferences
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methods
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.targetSdkVersionBelow
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.useWithoutPermission
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.values
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.hasValue

/** Filters for projects moving to target SDK 29. */
object Api29 {
  /** Manifests without USE_FULL_SCREEN_INTENT in modules that set a full-screen intent. */
  val fullscreenIntentRequestMissings =
    useWithoutPermission("USE_FULL_SCREEN_INTENT", methodCallSites("android.app.Notification.Builder", "setFullScreenIntent"))

  /**
   * Both activity and application tags are searched because the attribute can sit on either, and
   * only the exact value "false" matches.
   */
  val resizeableActivities = manifestTagByName("activity", "application")
    .where(hasValue("android:resizeableActivity", just("false")))

  /**
   * Build.getSerial is found by its call sites, while the five TelephonyManager methods go through
   * calls, which finds their references.
   */
  val nonResettableIdAccesses = methodCallSites("android.os.Build", "getSerial") +
    calls("android.telephony.TelephonyManager", "getImei", "getDeviceId", "getMeid", "getSimSerialNumber", "getSubscriberId")

  /**
   * Manifests without ACCESS_FINE_LOCATION in modules that call the listed telephony, Wi-Fi and
   * Bluetooth methods, use any method of the Wi-Fi Aware, P2P or RTT managers, or override the
   * listed callbacks.
   */
  val fineLocationApis = useWithoutPermission("ACCESS_FINE_LOCATION",
    calls("android.telephony.TelephonyManager", "getCellLocation", "getAllCellInfo", "requestNetworkScan",
      "requestCellInfoUpdate", "getAvailableNetworks", "getServiceState") +
      calls("android.telephony.TelephonyScanManager", "requestNetworkScan") +
      calls("android.net.wifi.WifiManager", "startScan", "getScanResults", "getConnectionInfo", "getConfiguredNetworks") +
      calls("android.bluetooth.BluetoothAdapter", "startDiscovery", "startLeScan") +
      calls("android.bluetooth.le.BluetoothLeScanner", "startScan") +
      (classByName("android.net.wifi.aware.WifiAwareManager") + classByName("android.net.wifi.p2p.WifiP2pManager") +
        classByName("android.net.wifi.rtt.WifiRttManager"))
        .eachThen { manager -> values(*manager.methods).eachThen(ProjectSearchActions::references) } +
      overrides("android.telephony.TelephonyScanManager.NetworkScanCallback", "onResults") +
      overrides("android.telephony.PhoneStateListener", "onCellLocationChanged", "onCellInfoChanged", "onServiceStateChanged") +
      overrides("android.bluetooth.BluetoothAdapter.LeScanCallback", "onLeScan"))

  /**
   * No argument is tested, so calls that turn Wi-Fi on or off, such as SyncService's
   * setWifiEnabled(true), both match.
   */
  val wifiDisEnablings = methodCallSites("android.net.wifi.WifiManager", "setWifiEnabled")

  val wifiDirectAccesses =
    calls("android.net.wifi.WifiManager", "addNetwork", "updateNetwork", "removeNetwork", "enableNetwork", "disableNetwork")

  /**
   * The same helper with 31 and 33 gives the matching values in Api31 and Api33.
   */
  val sdkVersionUpdateMissing = targetSdkVersionBelow(29)

  /**
   * Runs methodReferences with the one name list on each class that classByName finds.
   */
  private fun calls(className: String, vararg methodNames: String) =
    classByName(className).eachThen(methodReferences(*methodNames))

  /** The project's own overrides of the named methods, in subclasses of className. */
  private fun overrides(className: String, vararg methodNames: String) =
    classByName(className).eachThen(::inheritors).eachThen(methods(*methodNames))
}
