/*
 * Holds the content for the Android 14 to Android 15 migration plan: a label, an introductory
 * description, the body of the dataSync/mediaProcessing timeout step, the ordered steps and a
 * table of reference addresses. The description and the timeout block both build their links from
 * the single Urls instance, so urls must be initialized before either reads it. The timeout block
 * is a lambda with an ElementListBuilder receiver. It renders nothing until a builder invokes it,
 * and then it alternates text and shell calls, starting with text, for four shell snippets in all:
 * the logged exception message and three adb commands. Inline fragments such as links, code spans
 * and list items come from ApiUtils helpers placed into trimmed string templates.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder
import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.italic
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.olist
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

/**
 * As a Kotlin object, Api35 is created once, on first access. Its properties are initialized top
 * to bottom, so a property initializer may only read properties declared above it.
 */
object Api35 {

  /**
   * Built once when Api35 initializes. The first argument is the release being migrated from and
   * the second the release being migrated to, in the order rarrow receives them.
   */
  val label = rarrow(
    "Android 14 / API level 34",
    "Android 15 / API level 35"
  )

  /**
   * Declared before description because description reads urls.behaviorChanges while it
   * initializes. If urls were moved below description, it would still be null at that point, and
   * the dereference would throw during Api35 initialization.
   */
  internal val urls: Urls = Urls()

  /**
   * trimIndent runs on the text after interpolation, so any lines produced by blankLine or link
   * count when the common indent is measured. The blank first line and the whitespace-only last
   * line are dropped, so the result starts at "Here are".
   */
  val description = """
    Here are the major steps required to migrate from Android 14 (API level 34) to Android 15 (API level 35).
    $blankLine
    For the complete list of changes introduced in Android 15 (API level 35), see the ${
      link("Android 15 behavior changes", urls.behaviorChanges)
  }.
  """.trimIndent()

  /**
   * The body of the dataSync step, which Api35StepsPar puts in the plan. It must stay above steps:
   * Ordering.seq runs at once, so a block declared later would still be null.
   */
  val dataSyncForegroundServiceTimeoutBlock: ElementListBuilder.() -> Unit = {
        val ds = code("dataSync")
        val mp = code("mediaProcessing")

        val dsmp = "$ds/$mp"

        val logcatLink = link("Logcat", "https://developer.android.com/tools/logcat")

        val dataSyncAltApiLink =
          link(
            "alternative API",
            "https://developer.android.com/develop/background-work/background-tasks/data-transfer-options"
          )

        text(
          """
            Android 15 introduces a new timeout behavior to $ds for
            apps targeting Android 15 (API level 35) or higher.
            This behavior also applies to the new
            ${
              link("$mp foreground service type", urls.mediaProcessing)
            }.
            This service type is appropriate for operations like transcoding media files.
            For example, a media app might download an audio file and need to convert it
            to a different format before playing it. You can use a $mp foreground service
            to make sure the conversion continues even while the app is in the background.
            $blankLine
            The system permits an app's $dsmp services to run for a total of 6 hours in a
            24-hour period, after which the system calls the running service's
            ${
              link(code("Service.onTimeout(int, int)"), urls.onTimeout)
            } method
            (introduced in Android 15). At this time, the service has a few seconds to call
            ${link(code("Service.stopSelf()"), urls.stopSelf)}.
            When ${code("Service.onTimeout()")} is called,
            the service is no longer considered a foreground service.
            If the service does not call ${code("Service.stopSelf()")},
            the system throws an internal exception.
            The exception is logged in $logcatLink with the following message:
            """.trimIndent()
        )

        shell(
          "Fatal Exception: android.app.RemoteServiceException: \"A foreground service of\n" +
            "type [dataSync|mediaProcessing] did not stop within its timeout: [component name]\""
        )

        val adb = code("adb")
        val adbLink = link(adb, "https://developer.android.com/tools/adb")

        text(
          """
            The 6-hour time limit is shared by all of an app's
            $dsmp foreground services. For example,
            if an app runs a $dsmp service for four hours,
            then starts a different $dsmp service,
            that second service will only be allowed to run for two hours.
            However, if the user brings the app to the foreground,
            the timer resets and the app has 6 hours available.
            $blankLine
            To avoid problems with this behavior change, you can do one or more of the following:
            ${
          olist(
            """
              ${
              item(
                """
                Have your service implement the new
                ${code("Service.onTimeout(int, int)")} method. When your app receives the
                callback, make sure to call ${code("stopSelf()")} within a few seconds.
                (If you don't stop the app right away, the system generates a failure.)
              """.trimIndent()
              )
            }
              ${
              item(
                """
                Make sure your app's $dsmp services don't run for more than
                a total of 6 hours in any 24-hour period (unless the user interacts with the
                app, resetting the timer).
              """.trimIndent()
              )
            }
              ${
              item(
                """
                Only start $dsmp foreground services as a result of direct
                user interaction; since your app is in the foreground when the service starts,
                your service has the full six hours after the app goes to the background.
              """.trimIndent()
              )
            }
              ${
              item(
                """
                Instead of using a $ds foreground service, use an $dataSyncAltApiLink.
                Instead of using a $mp foreground service, use an
                ${
                  link(
                    "alternative API",
                    urls.mediaProcessingAltApi
                  )
                } like WorkManager.
              """.trimIndent()
              )
            }
            """.trimIndent()
          )
        }
            If your app's $dsmp foreground services have run for 6 hours in
            the last 24, you cannot start another $dsmp foreground service
            ${italic("unless")} the user has brought your app to the foreground (which resets
            the timer). If you try to start another $dsmp foreground service,
            the system throws
            ${
          link(
            code("ForegroundServiceStartNotAllowedException"),
            urls.foregroundServiceStartNotAllowedException
          )
        } with an error message like
            "Time limit already exhausted for foreground service type dataSync".
            $blankLine
            For more information about the $mp service type, see
            ${
          link(
            "Changes to foreground service types for Android 15: Media processing",
            urls.mediaProcessing
          )
        }.
            ${heading(2, "Testing")}
            To test your app's behavior,
            you can enable data sync timeouts even if your app is not targeting Android 15
            (as long as the app is running on an Android 15 device).
            To enable timeouts, run the following $adbLink command:
          """.trimIndent()
        )

        shell("adb shell am compat enable FGS_INTRODUCE_TIME_LIMITS <your-package-name>")

        text(
          """
              You can also adjust the timeout period,
              to make it easier to test how your app behaves when the limit is reached.
              To set a new $ds timeout period, run the following $adb command:
            """.trimIndent()
        )

        shell("adb shell device_config put activity_manager data_sync_fgs_timeout_duration <duration-in-milliseconds>")

        text(
          """
              To set a new $mp timeout period, run the following $adb command:
            """.trimIndent()
        )

        shell("adb shell device_config put activity_manager media_processing_fgs_timeout_duration <duration-in-milliseconds>")
  }

  /**
   * Built eagerly during Api35 initialization by passing the Api35Steps definition to
   * Ordering.seq. Every property above is already set at that moment, and the reference is
   * assigned only once.
   */
  val steps: Seq = Ordering.seq(Api35Steps)

  /**
   * A single instance lives in urls. Each field is a constant address string with no logic, and
   * the class holds no other state, so adding a link means adding one val here and reading it
   * through urls.
   */
  internal class Urls {
    // Read by description for its closing link to the full list of behavior changes.
    val behaviorChanges =
      "https://developer.android.com/about/versions/15/behavior-changes-15"
    // The entries from dataSync through microphone share one page and differ only in the fragment
    // after #, which selects the section for that foreground service type.
    val dataSync =
      "https://developer.android.com/develop/background-work/services/fg-service-types#data-sync"
    val camera =
        "https://developer.android.com/develop/background-work/services/fg-service-types#camera"
    val mediaPlayback =
        "https://developer.android.com/develop/background-work/services/fg-service-types#media"
    val phoneCall =
        "https://developer.android.com/develop/background-work/services/fg-service-types#phone-call"
    val mediaProjection =
        "https://developer.android.com/develop/background-work/services/fg-service-types#media-projection"
    val microphone =
        "https://developer.android.com/develop/background-work/services/fg-service-types#microphone"
    val foregroundServiceStartNotAllowed =
      "https://developer.android.com/reference/android/app/ForegroundServiceStartNotAllowedException"
    val elegantTextHeight =
      "https://developer.android.com/reference/android/R.attr#elegantTextHeight"
    val textView =
      "https://developer.android.com/reference/android/widget/TextView"
    val fallbackLineSpacing =
      "https://developer.android.com/reference/android/widget/TextView#attr_android:fallbackLineSpacing"
    // Unlike elegantTextHeight above, which targets the attribute reference, this targets the
    // elegant-text-height section of the same behavior-changes page that behaviorChanges opens.
    val elegantTextHeightChange =
      "https://developer.android.com/about/versions/15/behavior-changes-15#elegant-text-height"
    // Each of the four Window entries names its setter and the parameter type in the fragment, for
    // example setNavigationBarColor(int). The fragment must match the reference page's anchor
    // exactly for the link to land on that method.
    val setNavigationBarColor =
      "https://developer.android.com/reference/android/view/Window#setNavigationBarColor(int)"
    val setNavigationBarContrastEnforced =
      "https://developer.android.com/reference/android/view/Window#setNavigationBarContrastEnforced(boolean)"
    val setStatusBarColor =
      "https://developer.android.com/reference/android/view/Window#setStatusBarColor(int)"
    val setStatusBarContrastEnforced =
      "https://developer.android.com/reference/android/view/Window#setStatusBarContrastEnforced(boolean)"
    val insets =
      "https://developer.android.com/develop/ui/compose/layouts/insets"
    val material3 =
      "https://developer.android.com/reference/kotlin/androidx/compose/material3/package-summary"
    val material2 =
      "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary"
    val material2_160 =
      "https://developer.android.com/jetpack/androidx/releases/compose-material#1.6.0-alpha03"
    // Fragments for the Material composables list every parameter type, fully qualified and
    // separated by commas without spaces. Any change to the string makes the link miss the entry
    // with that exact signature.
    val bottomAppBar =
      "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary#BottomAppBar(androidx.compose.foundation.layout.WindowInsets,androidx.compose.ui.Modifier,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Shape,androidx.compose.ui.unit.Dp,androidx.compose.foundation.layout.PaddingValues,kotlin.Function1)"
    val topAppBar =
      "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary#TopAppBar(androidx.compose.foundation.layout.WindowInsets,androidx.compose.ui.Modifier,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.unit.Dp,androidx.compose.foundation.layout.PaddingValues,kotlin.Function1)"
    val bottomNavigation =
      "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary#BottomNavigation(androidx.compose.foundation.layout.WindowInsets,androidx.compose.ui.Modifier,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.unit.Dp,kotlin.Function1)"
    val navigationRail =
      "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary#NavigationRail(androidx.compose.foundation.layout.WindowInsets,androidx.compose.ui.Modifier,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.unit.Dp,kotlin.Function1,kotlin.Function1)"
    val scaffold =
      "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary#Scaffold(androidx.compose.foundation.layout.WindowInsets,androidx.compose.ui.Modifier,androidx.compose.material.ScaffoldState,kotlin.Function0,kotlin.Function0,kotlin.Function1,kotlin.Function0,androidx.compose.material.FabPosition,kotlin.Boolean,kotlin.Function1,kotlin.Boolean,androidx.compose.ui.graphics.Shape,androidx.compose.ui.unit.Dp,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,kotlin.Function1)"
    val materialComponents =
      "https://developer.android.com/reference/com/google/android/material/classes"
    // scaffoldPadding and windowInsets open the same page as insets and differ only in the section
    // fragment.
    val scaffoldPadding =
      "https://developer.android.com/develop/ui/compose/layouts/insets#scaffold"
    val windowInsets =
      "https://developer.android.com/develop/ui/compose/layouts/insets#inset-fundamentals"
    val overlaps =
      "https://developer.android.com/develop/ui/views/layout/edge-to-edge#handle-overlaps"
    val tappable =
      "https://developer.android.com/reference/android/view/WindowInsets.Type#tappableElement()"
    val statusBars =
      "https://developer.android.com/reference/android/view/WindowInsets.Type#statusBars()"
    val e2eViews =
      "https://developer.android.com/develop/ui/views/layout/edge-to-edge"
    // As with the Window entries, the fragment carries the full parameter type, here
    // android.media.AudioFocusRequest, to target that one method.
    val requestAudioFocus =
      "https://developer.android.com/reference/android/media/AudioManager#requestAudioFocus(android.media.AudioFocusRequest)"
    val audioFocusRequestFailed =
      "https://developer.android.com/reference/android/media/AudioManager#AUDIOFOCUS_REQUEST_FAILED"
    val manageAudioFocus =
      "https://developer.android.com/media/optimize/audio-focus"
    // Read twice by the timeout block: first for the inline link on the mediaProcessing foreground
    // service type, and again for the closing "Changes to foreground service types" link.
    val mediaProcessing =
      "https://developer.android.com/about/versions/15/changes/foreground-service-types#media-processing"
    // The %20 is the percent-encoded space from the anchor onTimeout(int, int). A raw space is not
    // allowed in a URL, so it is written in encoded form here.
    val onTimeout =
      "https://developer.android.com/reference/android/app/Service#onTimeout(int,%20int)"
    // The timeout block links only the first mention of Service.stopSelf(); later mentions are
    // plain code spans.
    val stopSelf =
      "https://developer.android.com/reference/android/app/Service#stopSelf()"
    // Read by the timeout block for the link on ForegroundServiceStartNotAllowedException. That is
    // the exception raised when a new dataSync or mediaProcessing service starts after six hours
    // of use in the past day, for example after a four-hour run followed by a two-hour run.
    val foregroundServiceStartNotAllowedException =
      "https://developer.android.com/reference/android/app/ForegroundServiceStartNotAllowedException"
    // Read by the timeout block for the second "alternative API" link, in the list item about
    // replacing a mediaProcessing service. The dataSync alternative uses an address written inline
    // in the block instead.
    val mediaProcessingAltApi =
      "https://developer.android.com/develop/background-work/services/foreground-services#purpose-built-apis"
  }

}
