/*
 * Runs the registered filters directly on small projects written to temporary directories. For
 * each filter, it compares the set of places it reports, written as path:line:column. openFixture
 * writes the files and opens the directory in StandInIde. manifest builds a module manifest line
 * by line. found turns a filter map into reported places per key, and level picks the filters of
 * one API level. Most fixtures pair a manifest line or call that should be reported with a near
 * copy that differs in one attribute, module or form and should not, so a filter that reports too
 * much or too little changes the expected map.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.metrics.Tracker
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import standin.StandInIde

/** [dir] opened in the stand-in IDE after each (path, text) file is written into it. */
internal fun openFixture(dir: Path, vararg files: Pair<String, String>): Project {
  for ((path, text) in files) dir.resolve(path).apply { parent.createDirectories() }.writeText(text.trimIndent() + "\n")
  return StandInIde.open(dir)
}

/**
 * The registered filters, run as FilterService runs them, on fixture projects opened in the stand-in
 * IDE: one per API level, each with an app module (which also has a merged manifest) and modules
 * that must not be reported.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FiltersOnProjectTest {
  /**
   * Only the app module gets a build file applying the application plugin; other modules are bare
   * directories.
   */
  private val appBuild = "app/build.gradle" to "plugins { id 'com.android.application' }"

  private fun manifest(module: String, vararg lines: String) = "$module/src/main/AndroidManifest.xml" to
    (listOf("""<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.$module">""") +
      lines + "</manifest>").joinToString("\n")

  /**
   * Each fixture gets a fresh directory under the shared tmp.
   */
  private fun open(vararg files: Pair<String, String>) = openFixture(Files.createTempDirectory(tmp, "fixture"), *files)

  /**
   * Each filter's reported places, as path:line:column. A tag found both in the merged manifest and
   * in the manifest PSI counts once, as in the verify message.
   */
  private fun Project.found(filters: Map<String, Filter>): Map<String, Set<String>> = filters.mapValues { (_, filter) ->
    filter.relevantLocations(FilterContext(this, Tracker.testTracker(this), null)).map { it.location.humanReadable }.toSet()
  }

  /** All registered filters, the targetSdkVersion ones (behind TSDKVUA_FILTERS_WIP) included. */
  private val withWip by lazy {
    // The property is set only while defaultFilterMap is read. It is cleared in finally even if
    // that read throws, so reads elsewhere see it unset.
    System.setProperty("TSDKVUA_FILTERS_WIP", "true")
    try {
      defaultFilterMap
    } finally {
      System.clearProperty("TSDKVUA_FILTERS_WIP")
    }
  }

  /** The registered filters of one API level (their metrics ids start with it). */
  private fun level(api: Int) = defaultFilterMap.filterValues { it.metricsId!!.id / 100 == api }

  /**
   * The prefix of every place expected in the app module's manifest.
   */
  private val app = "app/src/main/AndroidManifest.xml"

  companion object {
    /** Shared by all tests, since the lazily opened fixtures are. */
    @TempDir @JvmStatic lateinit var tmp: Path
  }

  @Test
  fun `api 28 reports foreground services and serial reads`() {
    // The lib module declares both permissions, yet only the app manifest root is expected. Code
    // in lib is still scanned, as Lib.kt shows.
    val project = open(
      appBuild,
      manifest("app", "  <application />"),
      manifest("lib", """  <uses-permission android:name="android.permission.FOREGROUND_SERVICE" />""",
        """  <uses-permission android:name="android.permission.READ_PHONE_STATE" />"""),
      "app/src/main/java/com/example/app/Fg.kt" to """
        package com.example.app

        import android.app.Service

        class Fg : Service() {
          fun start() = startForeground(1, null)
        }""",
      "app/src/main/java/com/example/app/Serial.java" to """
        package com.example.app;

        import android.os.Build;

        class Serial {
          String read() {
            return Build.SERIAL + Build.getSerial();
          }
        }""",
      "lib/src/main/kotlin/com/example/lib/Lib.kt" to """
        package com.example.lib

        val serial: String = android.os.Build.SERIAL""",
    )
    assertEquals(mapOf(
      "foregroundServices" to setOf("$app:1:1"),
      "buildSerialReferences" to setOf("$app:1:1", "app/src/main/java/com/example/app/Serial.java:7:18",
        "lib/src/main/kotlin/com/example/lib/Lib.kt:3:39"),
    ), project.found(level(28)))
  }

  @Test
  fun `api 29 reports manifests of modules using an API without its permission`() {
    // App calls setFullScreenIntent without USE_FULL_SCREEN_INTENT, so its manifest root is
    // expected. Lib declares that permission and is not expected. fineLocationApi likewise names
    // only app's root, since only lib declares ACCESS_FINE_LOCATION, and the other module has
    // neither code nor permissions.
    val project = open(
      appBuild,
      manifest("app", """  <application android:resizeableActivity="false">""",
        """    <activity android:name=".Main" android:resizeableActivity="true" />""", "  </application>"),
      manifest("lib", """  <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />""",
        """  <uses-permission android:name="android.permission.USE_FULL_SCREEN_INTENT" />"""),
      manifest("other"),
      "app/src/main/java/com/example/app/Radio.java" to """
        package com.example.app;

        import android.app.Notification;
        import android.net.wifi.WifiManager;
        import android.telephony.TelephonyManager;

        class Radio {
          void run(Notification.Builder builder, TelephonyManager telephony, WifiManager wifi) {
            builder.setFullScreenIntent(null, true);
            telephony.getImei();
            wifi.setWifiEnabled(false);
            wifi.removeNetwork(1);
          }
        }""",
      "app/src/main/kotlin/com/example/app/Cells.kt" to """
        package com.example.app

        import android.telephony.PhoneStateListener

        class Cells : PhoneStateListener() {
          override fun onCellLocationChanged(location: Any?) {}
        }""",
      "lib/src/main/java/com/example/lib/Scan.java" to """
        package com.example.lib;

        import android.app.Notification;
        import android.net.wifi.WifiManager;

        class Scan {
          void run(Notification.Builder builder, WifiManager wifi) {
            builder.setFullScreenIntent(null, false);
            wifi.startScan();
          }
        }""",
    )
    val radio = "app/src/main/java/com/example/app/Radio.java"
    assertEquals(mapOf(
      "fullscreenIntent" to setOf("$app:1:1"),
      "multiWindowSupport" to setOf("$app:2:3"),
      "nonresettableIdentifiers" to setOf("$radio:10:15"),
      "fineLocationApi" to setOf("$app:1:1"),
      "wifiEnablingRestriction" to setOf("$radio:11:10"),
      "wifiNetworkAccessRestriction" to setOf("$radio:12:10"),
    ), project.found(level(29)))
  }

  private val api30 by lazy {
    open(
      appBuild,
      manifest("app", """  <uses-permission android:name="android.permission.ACCESS_BACKGROUND_LOCATION" />""",
        """  <application android:requestLegacyExternalStorage="true">""",
        """    <service android:name=".Camera" android:foregroundServiceType="camera" />""", "  </application>"),
      manifest("lib", """  <uses-permission android:name="android.permission.ACCESS_BACKGROUND_LOCATION" />""",
        """  <application android:requestLegacyExternalStorage="false">""",
        """    <service android:name=".Tracker" android:foregroundServiceType="location" />""", "  </application>"),
    )
  }

  @Test
  fun `api 30 reports legacy storage and background location`() {
    // Only backgroundLocationAccess reports lib's manifest, at 2:3; scopedStorage passes over
    // lib's false value.
    assertEquals(mapOf(
      "scopedStorage" to setOf("$app:3:3"),
      "incrementalLocationRequest" to setOf("$app:2:3"),
      "backgroundLocationAccess" to setOf("$app:2:3", "lib/src/main/AndroidManifest.xml:2:3"),
    ), api30.found(level(30)))
  }

  @Test
  fun `a tag found in the merged manifest and in the manifest PSI names one place`() {
    val found = defaultFilterMap.getValue("scopedStorage").relevantLocations(FilterContext(api30, Tracker.testTracker(api30), null))
    // Before the set in found merges them, the list holds the merged-manifest element first and
    // then the PSI element for the same tag.
    assertEquals(listOf(ElementLocationProvider::class, PsiElementLocationProvider::class), found.map { it::class })
    assertEquals(listOf("$app:3:3", "$app:3:3"), found.map { it.location.humanReadable })
    // The two providers give equal navigation targets, not only equal text.
    assertEquals(found[0].getNavigatable(), found[1].getNavigatable())
  }

  private val api31 by lazy {
    open(
      appBuild,
      manifest("app", """  <uses-sdk android:targetSdkVersion="31" />""",
        """  <uses-permission android:name="android.permission.BLUETOOTH" />""",
        """  <uses-permission android:name="android.permission.BLUETOOTH_ADMIN" android:maxSdkVersion="30" />""",
        """  <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />""",
        "  <application>",
        """    <activity android:name=".Link">""",
        """      <intent-filter android:autoVerify="true">""",
        """        <category android:name="android.intent.category.BROWSABLE" />""",
        "      </intent-filter>",
        "    </activity>",
        """    <activity android:name=".Verified" android:exported="true">""",
        """      <intent-filter android:autoVerify="true">""",
        """        <category android:name="android.intent.category.BROWSABLE" />""",
        """        <data android:scheme="https" />""",
        "      </intent-filter>",
        "    </activity>",
        "  </application>"),
      manifest("lib", """  <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />""",
        """  <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />"""),
      "app/src/main/java/com/example/app/Alarms.java" to """
        package com.example.app;

        import android.app.Notification;
        import android.app.PendingIntent;
        import android.content.Context;
        import android.content.Intent;
        import android.widget.RemoteViews;

        class Alarms {
          void run(Context context, Intent intent, Notification.Builder builder, RemoteViews views) {
            int flags = PendingIntent.FLAG_IMMUTABLE;
            flags = 0;
            PendingIntent.getActivity(context, 0, intent, flags);
            int immutable = 0;
            immutable = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent.getBroadcast(context, 0, intent, immutable);
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            builder.setCustomContentView(views);
          }
        }""",
      "app/src/main/kotlin/com/example/app/Styles.kt" to """
        package com.example.app

        import android.app.Notification
        import android.app.PendingIntent
        import android.content.Context
        import android.content.Intent

        class Chat : Notification.MediaStyle()

        fun schedule(context: Context, intent: Intent) {
          val mutable = PendingIntent.FLAG_MUTABLE
          PendingIntent.getActivity(context, 1, intent, mutable)
          PendingIntent.getService(context, 1, intent, 0)
        }""",
    )
  }

  @Test
  fun `api 31 reports permissions, components, unflagged pending intents and custom notifications`() {
    val alarms = "app/src/main/java/com/example/app/Alarms.java"
    // In Styles.kt, the literal 0 passed to getService sits at 13:48, and 8:7 is the name Chat in
    // the MediaStyle subclass. getActivity with a FLAG_MUTABLE variable is not expected.
    val styles = "app/src/main/kotlin/com/example/app/Styles.kt"
    assertEquals(mapOf(
      "legacyBluetooth" to setOf("$app:3:3"),
      "fineLocationWithoutCoarse" to setOf("$app:5:3"),
      "intentFilterMissing" to setOf("$app:7:5"),
      "pendingIntentMutability" to setOf("$alarms:13:51", "$styles:13:48"),
      "customNotifications" to setOf("$alarms:18:13", "$styles:8:7"),
      "appLinkVerification" to setOf("$app:8:7"),
    ), api31.found(level(31)))
  }

  @Test
  fun `targetSdkVersion filters report manifests below their level`() {
    // App targets 31, which is below 33, 34 and 35 only, so the lower levels do not report it. Lib
    // sets no targetSdkVersion and is reported at every level listed.
    val lib = "lib/src/main/AndroidManifest.xml:1:1"
    assertEquals(mapOf(
      "targetSdkVersion35" to setOf("$app:1:1", lib),
      "targetSdkVersion34" to setOf("$app:1:1", lib),
      "targetSdkVersion33" to setOf("$app:1:1", lib),
      "targetSdkVersion31" to setOf(lib),
      "targetSdkVersion30" to setOf(lib),
      "targetSdkVersion29" to setOf(lib),
      "targetSdkVersion28" to setOf(lib),
    ), api31.found(withWip.filterKeys { it.startsWith("targetSdkVersion") }))
  }

  @Test
  fun `api 33 reports wifi, media, sensor and dark theme uses`() {
    val project = open(
      appBuild,
      manifest("app", """  <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />""",
        """  <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />""",
        """  <uses-permission android:name="android.permission.BODY_SENSORS" />"""),
      manifest("lib", """  <uses-permission android:name="android.permission.NEARBY_WIFI_DEVICES" />""",
        """  <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />""",
        """  <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" android:maxSdkVersion="32" />""",
        """  <uses-permission android:name="android.permission.BODY_SENSORS" />""",
        """  <uses-permission android:name="android.permission.BODY_SENSORS_BACKGROUND" />"""),
      "app/src/main/java/com/example/app/Media.java" to """
        package com.example.app;

        import android.app.Notification;
        import android.net.wifi.WifiManager;
        import android.webkit.WebSettings;

        class Media {
          void run(WifiManager wifi, WebSettings settings) {
            new Notification.MediaStyle().setShowActionsInCompactView(0);
            settings.setForceDark(2);
            wifi.startLocalOnlyHotspot(null, null);
          }
        }""",
      "app/src/main/kotlin/com/example/app/Player.kt" to """
        package com.example.app

        import android.app.Notification

        fun style() = Notification.MediaStyle()""",
    )
    val media = "app/src/main/java/com/example/app/Media.java"
    assertEquals(mapOf(
      "wifiInsteadOfLocations" to setOf("$app:1:1", "$app:2:3"),
      "externalMediaRequest" to setOf("$app:3:3"),
      "bodySensorsWithoutBackground" to setOf("$app:4:3"),
      "mediaControlFromPlaybackState" to setOf("$media:9:22", "$media:9:35", "app/src/main/kotlin/com/example/app/Player.kt:5:28"),
      "manualDarkThemeSetting" to setOf("$media:10:14"),
    ), project.found(level(33)))
  }

  @Test
  fun `api 34 reports untyped services and JDK calls`() {
    val project = open(
      appBuild,
      manifest("app", "  <application>", """    <service android:name=".Sync" />""",
        """    <service android:name=".Camera" android:foregroundServiceType="camera" />""", "  </application>"),
      "app/src/main/java/com/example/app/Sync.java" to """
        package com.example.app;

        import android.app.Service;
        import java.io.IOException;
        import java.util.UUID;
        import java.util.zip.ZipFile;
        import java.util.zip.ZipInputStream;

        class Sync extends Service {
          void run(ZipInputStream zip) throws IOException {
            startForeground(1, null);
            UUID.fromString("x");
            new ZipFile("a.zip");
            zip.getNextEntry();
          }
        }""",
      "app/src/main/kotlin/com/example/app/Unzip.kt" to """
        package com.example.app

        import java.io.File
        import java.util.UUID
        import java.util.zip.ZipFile
        import java.util.zip.ZipInputStream

        fun unzip(zip: ZipInputStream) = listOf(ZipFile(File("a.zip")), UUID.fromString("y"), zip.nextEntry)""",
    )
    val sync = "app/src/main/java/com/example/app/Sync.java"
    val unzip = "app/src/main/kotlin/com/example/app/Unzip.kt"
    // Kotlin property access counts as its Java getter: zip.nextEntry at 8:91 is reported like
    // getNextEntry at 14:9. The ZipFile constructors taking a File and a String are both expected,
    // at 8:41 and 13:9.
    assertEquals(mapOf(
      "foregroundServiceTypeMissing" to setOf("$app:3:5"),
      "openJdk17ChangesUUID" to setOf("$sync:12:10", "$unzip:8:70"),
      "zipPathTraversal" to setOf("$sync:13:9", "$sync:14:9", "$unzip:8:41", "$unzip:8:91"),
    ), project.found(level(34)))
  }

  @Test
  fun `api 35 reports services, receivers and behavior-changed calls`() {
    val project = open(
      appBuild,
      manifest("app", """  <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW" />""",
        "  <application>",
        """    <receiver android:name=".Boot">""",
        "      <intent-filter>",
        """        <action android:name="android.intent.action.BOOT_COMPLETED" />""",
        "      </intent-filter>",
        "    </receiver>",
        """    <service android:name=".Sync" android:foregroundServiceType="dataSync" />""",
        "  </application>"),
      "app/src/main/java/com/example/app/Legacy.java" to """
        package com.example.app;

        import android.app.NotificationManager;
        import android.content.Intent;
        import android.content.res.Configuration;
        import android.media.AudioManager;
        import android.view.Display;
        import java.util.List;
        import java.util.Random;

        class Legacy {
          Object run(AudioManager audio, NotificationManager notifications, Configuration config, Display display, List<String> list) {
            audio.requestAudioFocus(null, 0, 0);
            notifications.setInterruptionFilter(1);
            display.getSize(null);
            return String.format("%d", config.screenWidthDp) + new Random().ints() + list.toArray() + new Intent();
          }
        }""",
      // Kotlin's String.format is the stdlib's, not java.lang.String's.
      "app/src/main/kotlin/com/example/app/Modern.kt" to """
        package com.example.app

        import android.content.Intent
        import android.content.res.Configuration

        fun modern(config: Configuration) = String.format("%d", config.orientation) + Intent("a")""",
    )
    val legacy = "app/src/main/java/com/example/app/Legacy.java"
    val modern = "app/src/main/kotlin/com/example/app/Modern.kt"
    assertEquals(mapOf(
      "bootCompletedForegroundServices" to setOf("$app:4:5", "$app:9:5"),
      "requestsAudioFocus" to setOf("$legacy:13:11"),
      "dataSyncMediaProcessingForegroundServices" to setOf("$app:9:5"),
      "systemAlertWindowPermission" to setOf("$app:2:3", "$app:9:5"),
      "modifiedDND" to setOf("$legacy:14:19"),
      "stringFormattingAPIs" to setOf("$legacy:16:19"),
      "randomIntSeqs" to setOf("$legacy:16:69"),
      "collectionToArray" to setOf("$legacy:16:83"),
      "saferIntents" to setOf("$legacy:16:99", "$modern:6:79"),
      "stableConfiguration" to setOf("$legacy:15:13", "$legacy:16:39", "$modern:6:64"),
    ), project.found(level(35)))
  }

  @Test
  fun `api 37 reports widgets, input services and permission uses`() {
    // Manifest lines: 2 to 5 hold the four permissions, 7 the compat resizability property and 8
    // the input method service.
    val project = open(
      appBuild,
      manifest("app", """  <uses-permission android:name="android.permission.INTERNET" />""",
        """  <uses-permission android:name="android.permission.READ_SMS" />""",
        """  <uses-permission android:name="android.permission.WRITE_CONTACTS" />""",
        """  <uses-permission android:name="android.permission.BLUETOOTH_CONNECT" />""",
        "  <application>",
        """    <property android:name="android.window.PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY" android:value="true" />""",
        """    <service android:name=".Keyboard" android:permission="android.permission.BIND_INPUT_METHOD" />""",
        "  </application>"),
      "app/src/main/java/com/example/app/Widgets.java" to """
        package com.example.app;

        import android.app.ActivityOptions;
        import android.content.Context;
        import android.content.IntentSender;
        import android.view.contentcapture.ContentCaptureManager;
        import android.view.inputmethod.BaseInputConnection;
        import android.widget.RemoteViews;

        class Widgets {
          void run(Context context, RemoteViews views, IntentSender sender, ContentCaptureManager capture) {
            views.setImageViewBitmap(1, null);
            sender.sendIntent(context, ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED, null, null, null);
            capture.setContentCaptureEnabled(false);
            new BaseInputConnection(null, false);
          }
        }""",
      "app/src/main/kotlin/com/example/app/Keyboard.kt" to """
        package com.example.app

        import android.bluetooth.BluetoothSocket
        import android.graphics.Bitmap
        import android.inputmethodservice.InputMethodService
        import android.view.inputmethod.InputConnection
        import androidx.glance.ImageProvider

        class Keyboard : InputMethodService()

        class Connection : InputConnection

        fun read(socket: BluetoothSocket) = socket.inputStream

        fun icons(bitmap: Bitmap) = listOf(ImageProvider(bitmap), ImageProvider(0))""",
    )
    val widgets = "app/src/main/java/com/example/app/Widgets.java"
    val keyboard = "app/src/main/kotlin/com/example/app/Keyboard.kt"
    // In Widgets.java, sendIntent at 13:12 and the ActivityOptions constant at 13:48 are both
    // expected. In Keyboard.kt, ImageProvider(bitmap) at 15:36 is expected but ImageProvider(0) is
    // not; 9:7 and 11:7 are the two class names, and 13:44 is inputStream.
    assertEquals(mapOf(
      "memoryLimitWidget" to setOf("$widgets:12:11", "$keyboard:15:36"),
      "a11yImePk" to setOf("$keyboard:9:7", "$keyboard:11:7", "$widgets:15:9", "$app:8:5"),
      "encryptedClientHello" to setOf("$app:2:3"),
      "localNetworkProtectionPermission" to setOf("$app:2:3"),
      "smsOtpProtection" to setOf("$app:3:3"),
      "activitySecurity" to setOf("$widgets:13:48", "$widgets:13:12"),
      "ctEnabledByDefault" to setOf("$app:2:3"),
      "restrictPiiColumnsCp2DataView" to setOf("$app:4:3"),
      "deprecateSetcontentcaptureenabled" to setOf("$widgets:14:13"),
      "largeScreenIgnoreConstraints" to setOf("$app:7:5"),
      "bluetoothRfcommSocketChange" to setOf("$app:5:3", "$keyboard:13:44"),
    ), project.found(level(37)))
  }

  @Test
  fun `a clean project gives every filter nothing, though its own code shares SDK names`() {
    // Nothing here should be reported, although it looks like code that is. The app has its own
    // Service class with a SERIAL field and a startForeground method, a target of 36, an exported
    // MAIN activity and the Kotlin stdlib String.format.
    val project = open(
      appBuild,
      manifest("app", """  <uses-sdk android:targetSdkVersion="36" />""",
        "  <application>",
        """    <activity android:name=".Main" android:exported="true">""",
        "      <intent-filter>",
        """        <action android:name="android.intent.action.MAIN" />""",
        "      </intent-filter>",
        "    </activity>",
        "  </application>"),
      "app/src/main/java/com/example/app/Service.java" to """
        package com.example.app;

        class Service {
          static final String SERIAL = "";

          void startForeground(int id, Object notification) {
            startForeground(1, SERIAL);
          }
        }""",
      "app/src/main/kotlin/com/example/app/Greeting.kt" to """
        package com.example.app

        fun greet(name: String) = String.format("Hi %s", name)""",
    )
    // Every key, the targetSdkVersion ones included, must map to an empty set, so any filter that
    // reports even one place fails the test.
    assertEquals(withWip.mapValues { emptySet<String>() }, project.found(withWip))
  }
}
