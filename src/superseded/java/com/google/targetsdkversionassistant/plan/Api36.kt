/*
 * Builds the migration plan from Android 15 to Android 16 (API level 35 to 36) as formatted text.
 * label and description are headline strings, and steps is a tree of Ordering.seq and par nodes.
 * Each private step val is an Ordering.seq holding a single raw step, whose lambda emits content
 * through text, xml, shell and captioned calls. Strings are formatted by the ApiUtils extensions
 * imported above. behaviorChanges16 gathers the twelve step vals into seven par groups, and steps
 * puts that collection first and the targetSdkVersion update last. The object's vals initialize
 * top to bottom on first use, so each is declared above the val that references it.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.plan.ApiUtils.angle
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.captioned
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.italic
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.olist
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * Only label, description and steps are public. api36ChangesLink reaches callers only through
 * description, and every other private val reaches them only through behaviorChanges16, which
 * steps wraps. A private val added here stays invisible until it is referenced from one of those.
 */
object Api36 {
  /**
   * rarrow is called with the source release as receiver and the target release as argument. Keep
   * that order so the label still reads from API level 35 to 36.
   */
  val label = "Android 15 / API level 35".rarrow("Android 16 / API level 36")

  /**
   * Kept private because only description uses it. link takes the visible text as receiver and the
   * target as argument, the same order every link call in this object follows.
   */
  private val api36ChangesLink =
    "Android 16 behavior changes".link("https://developer.android.com/about/versions/16/behavior-changes-16")

  /**
   * The $api36ChangesLink and $blankLine values are spliced in before trimIndent runs. Their
   * contents therefore take part in the common indent that trimIndent removes from every non-blank
   * line, along with the raw string's own leading spaces.
   */
  val description = """
    Here are the major steps required to migrate from Android 15 (API level 35) to Android 16 (API level 36).
    $blankLine
    For the complete list of changes introduced in Android 16 (API level 36), see the $api36ChangesLink.
    """.trimIndent()

  /**
   * Each behavior change is its own Ordering.seq containing exactly one raw step, so
   * behaviorChanges16 can place it as a single unit. raw gets the step title as its first argument
   * and a lambda that emits the body.
   */
  private val edgeToEdge = Ordering.seq {
    raw("Edge to edge opt-out going away") {
      val api15e2e = "Android 15 enforced edge-to-edge".link("https://developer.android.com/about/versions/15/behavior-changes-15#edge-to-edge")
      // optOutAttr is the code-formatted name without a link and is reused in every later mention.
      // optOutLink wraps that same string in a link and appears only in the first sentence. code()
      // runs before link(), so the link text carries the code formatting.
      val optOutAttr = "R.attr#windowOptOutEdgeToEdgeEnforcement".code()
      val optOutLink = optOutAttr.link("https://developer.android.com/reference/android/R.attr#windowOptOutEdgeToEdgeEnforcement")
      val compose = "Compose".link("https://developer.android.com/develop/ui/compose/layouts/insets")
      val views = "Views".link("https://developer.android.com/develop/ui/views/layout/edge-to-edge")
      // The nested ulist receives one string built from two item() results, and each item string
      // is trimmed on its own first. The outer trimIndent then runs over the whole text with the
      // ulist result already spliced in, so the lines ulist returns count toward the shared
      // indent.
      text(
        """
          $api15e2e for apps targeting Android 15 (API level 35),
          but your app could opt-out by setting $optOutLink to ${"true".code()}.
          For apps targeting Android 16 (API level 36), $optOutAttr
          is deprecated and disabled, and your app can't opt-out of going edge-to-edge.
          ${
          ulist(
            """
            ${
              item(
                """
              If your app targets Android 16 (API level 36) and is running on an Android 15 device,
              $optOutAttr continues to work.
              """.trimIndent()
              )
            }
            ${
              item(
                """
              If your app targets Android 16 (API level 36) and is running on an Android 16 device,
              $optOutAttr is disabled.
              """.trimIndent()
              )
            }
          """.trimIndent()
          )
        }
          For testing in Android 16, ensure your app supports edge-to-edge and remove any
          use of $optOutAttr so that your app also supports edge-to-edge on an Android 15 device.
          To support edge-to-edge, see the $compose and $views guidance.
        """.trimIndent()
      )
    }
  }

  private val predictiveBack = Ordering.seq {
    raw("Migration or opt-out required for predictive back") {
      // code() runs before link() here too, so the key code name is formatted first and the link
      // wraps the formatted text.
      val backEvent = "KeyEvent.KEYCODE_BACK".code().link("https://developer.android.com/reference/android/view/KeyEvent#KEYCODE_BACK")
      val newApiLink = "update your app to use supported back navigation APIs".link("https://developer.android.com/guide/navigation/custom-back/predictive-back-gesture#update-custom")
      val optOutLink = "android:enableOnBackInvokedCallback".code().link("https://developer.android.com/guide/topics/manifest/activity-element#enableOnBackInvokedCallback")
      // angle() is applied before code(), so code formatting wraps the already angled tag name.
      // app and act name the two manifest tags where the opt-out attribute may be set.
      val app = "application".angle().code()
      val act = "activity".angle().code()
      // blankLine splits the behavior description from the opt-out guidance. The onBackPressed,
      // false and manifest file names are formatted inline because each appears once.
      text(
        """
          For apps targeting Android 16 (API level 36) or higher and running on an Android 16 or
          higher device, the predictive back system animations (back-to-home, cross-task, and
          cross-activity) are enabled by default. Additionally, ${"onBackPressed".code()} is
          not called and $backEvent is not dispatched anymore.
          $blankLine
          If your app intercepts the back event and you haven't migrated to predictive back yet,
          $newApiLink, or temporarily opt out by setting the $optOutLink attribute to
          ${"false".code()} in the $app or $act tag of your app's
          ${"AndroidManifest.xml".code()} file.
        """.trimIndent()
      )
    }
  }

  /**
   * The lambda makes one text call and then two captioned calls, in that source order: the
   * explanatory paragraph first, then the before image, then the after image.
   */
  private val removeUiFonts = Ordering.seq {
    raw("Elegant font APIs deprecated and disabled") {
      val ethCode = "elegantTextHeight".code()
      // ethLink is built from ethCode, so the linked and plain mentions of the attribute share one
      // formatted string. The plain form is used in sentences that repeat the name after a linked
      // mention.
      val ethLink = ethCode.link("https://developer.android.com/reference/android/R.attr#elegantTextHeight")
      val tv = "TextView".code().link("https://developer.android.com/reference/android/widget/TextView")
      // f holds the formatted false literal shared by the paragraph and both captions, so all
      // three mention the same value.
      val f = "false".code()
      text(
        """
          Apps targeting Android 15 (API level 35) have the $ethLink $tv attribute set to
          ${"true".code()} by default, replacing the compact font with one that is much more
          readable. You could override this by setting the $ethCode attribute to $f.
          $blankLine
          Android 16 deprecates the $ethLink attribute, and the attribute will be ignored once your
          app targets Android 16. The "UI fonts" controlled by these APIs are being discontinued,
          so you should adapt any layouts to ensure consistent and future proof text rendering in
          Arabic, Lao, Myanmar, Tamil, Gujarati, Kannada, Malayalam, Odia, Telugu or Thai.
        """.trimIndent()
      )

      // captioned takes the caption text first and an image path second. This caption describes
      // the older or opted-out behavior and is paired with the image whose name ends in before.
      captioned(
        """
            $ethCode behavior for apps targeting Android 14 (API level 34) and lower, or for apps
            targeting Android 15 (API level 35) that overrode the default by setting the $ethCode
            attribute to $f.
            """.trimIndent(),
        "/plan/api36/elegant-text-height-before.png"
      )

      // This caption describes the default behavior when targeting API level 36 and is paired with
      // the after image. Keep this call below the previous one so the before image precedes the
      // after image.
      captioned(
        """
            $ethCode behavior for apps targeting Android 16 (API level 36), or for apps targeting
            Android 15 (API level 35) that didn't override the default by setting the $ethCode
            attribute to $f.
            """.trimIndent(),
        "/plan/api36/elegant-text-height-after.png"
      )
    }
  }

  private val scheduleAtFixedRate = Ordering.seq {
    raw("Fixed rate work scheduling optimization") {
      // The code-formatted method name is linked on the following line. The chained call is split
      // across two lines only to keep the long link target off the declaration line.
      val safr = "scheduleAtFixedRate".code()
        .link("https://developer.android.com/reference/java/util/concurrent/ScheduledExecutorService#scheduleAtFixedRate(java.lang.Runnable,%20long,%20long,%20java.util.concurrent.TimeUnit)")
      val pl = "process lifecycle".link("https://developer.android.com/guide/components/activities/process-lifecycle")
      val acf = "app compatibility framework".link("https://developer.android.com/guide/app-compatibility/test-debug")
      // smmpt is formatted as code but not linked, since it names a compat flag mentioned once.
      // acf and pl are plain links without code formatting.
      val smmpt = "STPE_SKIP_MULTIPLE_MISSED_PERIODIC_TASKS".code()
      // The two bold() calls put all against one. That is the only rule that differs between the
      // paragraph describing earlier targets and the paragraph describing Android 16.
      text(
        """
          Prior to targeting Android 16, when $safr missed a task execution due to being outside a
          valid $pl, ${"all".bold()} missed executions immediately execute when the app returns to a
          valid lifecycle.
          $blankLine
          When targeting Android 16, at most ${"one".bold()} missed execution of $safr is immediately
          executed when the app returns to a valid lifecycle. This behavior change is expected to
          improve app performance. Test this behavior in your app to check if your app is impacted.
          You can also test by using the $acf and enabling the $smmpt compat flag.
        """.trimIndent()
      )
    }
  }

  /**
   * The largest step. After an intro paragraph it emits five subsections, each a text call opening
   * with heading(2, ...). The last subsection interleaves text with two xml snippets and ends on a
   * bold Important paragraph.
   */
  private val adaptiveLayouts = Ordering.seq {
    raw("Adaptive layouts") {
      text(
        """
          With Android apps now running on a variety of devices (such as phones, tablets, foldables,
          desktops, cars, and TVs) and windowing modes on large screens (such as split screen and
          desktop windowing), developers should build Android apps that adapt to any screen and
          window size, regardless of device orientation. Paradigms like restricting orientation and
          resizability are too restrictive in today's multidevice world.
        """.trimIndent()
      )
      // The links for each subsection are declared just before the text call that uses them. acf
      // repeats the same label and target as in scheduleAtFixedRate, which works because each raw
      // lambda is its own scope.
      val newModel = "Android is moving toward a model".link("https://android-developers.googleblog.com/2025/01/orientation-and-resizability-changes-in-android-16.html")
      val adapt = "making your app adaptive".link("https://developer.android.com/adaptive-apps")
      val acf = "app compatibility framework".link("https://developer.android.com/guide/app-compatibility/test-debug")
      val urbd = "UNIVERSAL_RESIZABLE_BY_DEFAULT".code()
      // heading(2, ...) is interpolated at the top of the text string rather than emitted as a
      // separate call, so each heading and its body stay in one text block.
      text(
        """
          ${heading(2, "Ignore orientation, resizability, and aspect ratio restrictions")}
          For apps targeting Android 16 (API level 36), Android 16 includes changes to how the
          system manages orientation, resizability, and aspect ratio restrictions. On displays with
          smallest width >= 600dp, the restrictions no longer apply. Apps also fill the entire
          display window, regardless of aspect ratio or a user's preferred orientation, and
          pillarboxing isn't used.
          $blankLine
          This change introduces a new standard platform behavior. $newModel where apps are expected
          to adapt to various orientations, display sizes, and aspect ratios. Restrictions like
          fixed orientation or limited resizability hinder app adaptability, so we recommend $adapt
          to deliver the best possible user experience.
          $blankLine
          You can also test this behavior by using the $acf and enabling the $urbd compat flag.
        """.trimIndent()
      )

      val adComp = "Learn more".link("https://developer.android.com/develop/ui/compose/layouts/adaptive")
      val saveUiSt = "Save UI states".link("https://developer.android.com/topic/libraries/architecture/saving-states")
      text(
        """
          ${heading(2, "Common breaking changes")}
          Ignoring orientation, resizability, and aspect ratio restrictions might impact your app's
          UI on some devices, especially elements that were designed for small layouts locked in
          portrait orientation: for example, issues like stretched layouts and off-screen animations
          and components. Any assumptions about aspect ratio or orientation can cause visual issues
          with your app. $adComp about how to avoid them and improve your app's adaptive behaviour.
          $blankLine
          Allowing device rotation results in more activity re-creation, which can result in losing
          user state if not properly preserved. Learn how to correctly save UI state in $saveUiSt.
        """.trimIndent()
      )

      // so, sro and gro get vals because each appears twice: linked in the first ulist below and
      // unlinked in the sentence after it. ra, minar and maxar are used only in the resizability
      // sentence.
      val so = "screenOrientation".code()
      val sro = "setRequestedOrientation()".code()
      val gro = "getRequestedOrientation()".code()
      // The escaped quotes keep the value inside the code text, so ra shows the whole attribute
      // assignment, not just the attribute name.
      val ra = "android:resizeableActivity=\"false\"".code()
      val minar = "android:minAspectRatio".code()
      val maxar = "android:maxAspectRatio".code()
      // Both ulist calls here pass each entry as a separate argument, unlike the single-string
      // ulist in edgeToEdge. The first list has six linked names. The second has eight orientation
      // values, four portrait and four landscape.
      text(
        """
          ${heading(2, "Implementation details")}
          The following manifest attributes and runtime APIs are ignored across large screen devices
          in full-screen and multi-window modes:
          ${
          ulist(
            so.link("https://developer.android.com/guide/topics/manifest/activity-element#screen"),
            "resizeableActivity".code().link("https://developer.android.com/guide/topics/manifest/activity-element#resizeableActivity"),
            "minAspectRatio".code().link("https://developer.android.com/guide/topics/manifest/activity-element#minaspectratio"),
            "maxAspectRatio".code().link("https://developer.android.com/guide/topics/manifest/activity-element#maxaspectratio"),
            sro.link("https://developer.android.com/reference/android/app/Activity#setRequestedOrientation(int)"),
            gro.link("https://developer.android.com/reference/android/app/Activity#getRequestedOrientation()")
          )
        }
          The following values for $so, $sro, and $gro are ignored:
          ${
          ulist(
            "portrait".code(),
            "reversePortrait".code(),
            "sensorPortrait".code(),
            "userPortrait".code(),
            "landscape".code(),
            "reverseLandscape".code(),
            "sensorLandscape".code(),
            "userLandscape".code()
          )
        }
          Regarding display resizability, $ra, $minar, and $maxar have no effect.
          $blankLine
          For apps targeting Android 16 (API level 36), app orientation, resizability, and aspect
          ratio constraints are ignored on large screens by default, but every app that isn't fully
          ready can temporarily override this behavior by opting out (which results in the previous
          behavior of being placed in compatibility mode).
        """.trimIndent()
      )

      val appCat = "android:appCategory".code().link("https://developer.android.com/guide/topics/manifest/application-element#appCategory")
      // This ulist has three entries. The first interpolates the appCat link, and the third
      // formats sw600dp inline with code().
      text(
        """
          ${heading(2, "Exceptions")}
          The Android 16 orientation, resizability, and aspect ratio restrictions don't apply in the
          following situations:
          ${
          ulist(
            "Games (based on the $appCat flag)",
            "Users explicitly opting in to the app's default behavior in aspect ratio settings of the device",
            "Screens that are smaller than ${"sw600dp".code()}",
          )
        }
        """.trimIndent()
      )

      // pcarr appears only as the short property name in the text. Both xml snippets below spell
      // out the property with its android.window prefix, so renaming it means editing this val and
      // both snippets.
      val pcarr = "PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY".code()
      text(
        """
          ${heading(2, "Opt out temporarily")}
          To opt out a specific activity, declare the $pcarr manifest property:
        """.trimIndent()
      )

      // The snippet starts right after the opening quotes and its lines sit at the left margin, so
      // it is passed without trimIndent. Any indentation added to these lines would end up in the
      // snippet as written.
      xml(
        """<activity ...>
  <property android:name="android.window.PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY" android:value="true" />
  ...
</activity>"""
      )

      text(
        """
          If too many parts of your app aren't ready for Android 16, you can opt out completely by
          applying the same property at the application level:
        """.trimIndent()
      )

      // The same property at application scope, also passed untrimmed. This snippet has no
      // ellipsis line inside the tag, unlike the activity snippet.
      xml(
        """<application ...>
  <property android:name="android.window.PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY" android:value="true" />
</application>"""
      )

      // Only the Important label is bolded through interpolation. The rest of the paragraph stays
      // plain text trimmed by the surrounding trimIndent.
      text(
        """
          ${"Important:".bold()} The opt-out is temporary and won't apply when targeting API level 37
          in a future Android release. That is, for apps targeting API level 37, orientation,
          resizability, and aspect ratio restrictions are ignored on displays that are at least
          ${"sw600dp".code()}.
        """.trimIndent()
      )
    }
  }

  private val healthFitnessPermissions = Ordering.seq {
    raw("Health and fitness permissions") {
      // BODY_SENSORS, BODY_SENSORS_BACKGROUND and READ_HEART_RATE each have a code-only val (bsC,
      // bsbC, rhrC) and a linked val built from it (bsL, bsbL, rhrL). Each linked val must stay
      // declared after its code-only source.
      val bsC = "BODY_SENSORS".code()
      val bsL = bsC.link("https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS")
      val aph = "android.permissions.health".code()
      val hc =
        "Health Connect".link("https://developer.android.com/health-and-fitness/guides/health-connect")
      val bsbC = "BODY_SENSORS_BACKGROUND".code()
      val hrb = "HEART_RATE_BPM".code()
        .link("https://developer.android.com/reference/kotlin/androidx/health/services/client/data/DataType#HEART_RATE_BPM()")
      val sthr = "Sensor.TYPE_HEART_RATE".code()
        .link("https://developer.android.com/reference/android/hardware/Sensor#TYPE_HEART_RATE")
      val hra = "heartRateAccuracy".code()
        .link("https://developer.android.com/reference/androidx/wear/protolayout/expression/PlatformHealthSources#heartRateAccuracy()")
      val hrb2 = "heartRateBpm".code()
        .link("https://developer.android.com/reference/androidx/wear/protolayout/expression/PlatformHealthSources#heartRateBpm()")
      val fsth = "FOREGROUND_SERVICE_TYPE_HEALTH".code()
        .link("https://developer.android.com/develop/background-work/services/fgs/service-types#health")
      val rhrC = "READ_HEART_RATE".code()
      val rhrL = rhrC.link("https://developer.android.com/reference/android/health/connect/HealthPermissions#READ_HEART_RATE")
      val rhdib = "READ_HEALTH_DATA_IN_BACKGROUND".code()
        .link("https://developer.android.com/reference/android/health/connect/HealthPermissions#READ_HEALTH_DATA_IN_BACKGROUND")
      val bsbL = bsbC.link("https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS_BACKGROUND")

      // The first item of the second ulist uses trimMargin. Its continuation line starts with
      // source indent and then a bar, and trimMargin removes both; the first line has no bar and
      // is kept as written. The outer trimIndent then runs over the text with both lists spliced
      // in.
      text(
        """
          For apps targeting Android 16 (API level 36) or higher, $bsL permissions use more granular
          permissions under $aph, which $hc also uses. As of Android 16, any API previously
          requiring $bsC or $bsbC requires the corresponding $aph permission instead. This affects
          the following data types, APIs, and foreground service types:
          ${
          ulist(
            "$hrb from Health Services on Wear OS",
            "$sthr from Android Sensor Manager",
            "$hra and $hrb2 from ${"ProtoLayout".code()} on Wear OS",
            "$fsth where the respective $aph permission is needed in place of $bsC"
          )
        }
          If your app uses these APIs, it should request the respective granular permissions:
          ${
          ulist(
            """For while-in-use monitoring of Heart Rate, SpO2, or Skin Temperature: request the
              |granular permission under $aph, such as $rhrL instead of $bsL.""".trimMargin(),
            "For background sensor access: request $rhdib instead of $bsbL."
          )
        }
          These permissions are the same as those that guard access to reading data from $hc, the
          Android datastore for health, fitness, and wellness data.
        """.trimIndent()
      )

      // This act is a link for the privacy policy step. It is unrelated to the act tag val in
      // predictiveBack, because each raw lambda has its own scope.
      val act =
        "declare an activity".link("https://developer.android.com/health-and-fitness/guides/health-connect/develop/get-started#show-privacy-policy")
      // The Important label is bolded inline, as in the adaptive layouts step. The heading again
      // travels inside the same text string as its paragraphs.
      text(
        """
          ${heading(2, "Mobile apps")}
          Mobile apps migrating to use the $rhrC and other granular permissions must also $act to
          display the app's privacy policy. This is the same requirement as Health Connect.
          $blankLine
          ${"Important:".bold()} Failure to provide the rationale for mobile apps will result in the
          permission being revoked.
        """.trimIndent()
      )
    }
  }

  private val bondLossHandlingChange = Ordering.seq {
    raw("New intents to handle bond loss and encryption changes") {
      // The target is held in iblhURL because two links use it: iblh in the opening sentence and
      // aclBondInfo in the first bullet of the second text block.
      val iblhURL = "https://developer.android.com/about/versions/16/behavior-changes-all#improved-bond-loss-handling"
      val iblh = "Improved bond loss handling".link(iblhURL)
      val akm = "ACTION_KEY_MISSING".code()
        .link("https://developer.android.com/reference/android/bluetooth/BluetoothDevice#ACTION_KEY_MISSING")
      val aec = "ACTION_ENCRYPTION_CHANGE".code()
        .link("https://developer.android.com/reference/android/bluetooth/BluetoothDevice#ACTION_ENCRYPTION_CHANGE")

      // Both bullets use trimMargin with a bar on each continuation line, so every bullet arrives
      // flush left before the outer trimIndent processes the block.
      text(
        """
          As part of the $iblh, Android 16 also introduces 2 new intents to provide apps with
          greater awareness of bond loss and encryption changes.
          $blankLine
          Apps targeting Android 16 can now:
          ${
          ulist(
            """Receive an $akm intent when remote bond loss is detected, allowing them to provide
              |more informative user feedback and take appropriate actions.""".trimMargin(),
            """Receive an $aec intent whenever encryption status of the link changes. This includes
              |encryption status change, encryption algorithm change, and encryption key size
              |change. Apps must consider the bond restored if the link is successfully encrypted
              |upon receiving $aec intent later.""".trimMargin()
          )
        }
        """.trimIndent()
      )

      // aclBondInfo reuses iblhURL with different visible text, so both links stay in step if the
      // target changes in one place.
      val aclBondInfo = "here".link(iblhURL)
      // Each ulist entry is a multi-line string trimmed on its own with trimIndent and holding
      // several paragraphs split by blankLine. The first entry covers the case where the key
      // missing intent is broadcast, the second the case where it is not.
      text(
        """
          ${heading(2, "Adapting to varying OEM implementations")}
          While Android 16 introduces these new intents, their implementation and broadcasting can
          vary across different device manufacturers (OEMs). To ensure your app provides a
          consistent and reliable experience across all devices, developers should design their bond
          loss handling to gracefully adapt to these potential variations.
          $blankLine
          We recommend the following app behaviors:
          ${
          ulist(
            """
            If the $akm intent is broadcast:
            $blankLine
            The ACL (Asynchronous Connection-Less) link will be disconnected by the system, but the
            bond information for the device will be retained (as described $aclBondInfo).
            $blankLine
            Your app should use this intent as the primary signal for bond loss detection and
            guiding the user to confirm the remote device is in range before initiating device
            forgetting or re-pairing.
            $blankLine
            If a device disconnects after $akm is received, your app should be cautious about
            reconnecting, as the device may no longer be bonded with the system.
            """.trimIndent(),
            """
            If the $akm intent is NOT broadcast:
            $blankLine
            The ACL link will remain connected, and the bond information for the device will be
            removed by the system, same to behavior in Android 15.
            $blankLine
            In this scenario, your app should continue its existing bond loss handling mechanisms as
            in previous Android releases, to detect and manage bond loss events.
            """.trimIndent()
          )
        }
        """.trimIndent()
      )
    }
  }

  private val bondRemovalApi = Ordering.seq {
    raw("New way to remove bluetooth bond") {
      // cdm, rb and absc are each formatted as code and linked once, because each name appears
      // exactly once in the single paragraph.
      val cdm = "CompanionDeviceManager".code()
        .link("https://developer.android.com/reference/android/companion/CompanionDeviceManager")
      val rb = "removeBond(int)".code()
        .link("https://developer.android.com/reference/android/companion/CompanionDeviceManager#removeBond(int)")
      val absc = "ACTION_BOND_STATE_CHANGED".code()
        .link("https://developer.android.com/reference/android/bluetooth/BluetoothDevice#ACTION_BOND_STATE_CHANGED")
      text(
        """
          All apps targeting Android 16 are now able to unpair bluetooth devices using a public API
          in $cdm. If a companion device is being managed as a CDM association, then the app can
          trigger bluetooth bond removal by using the new $rb API on the associated device. The app
          can monitor the bond state changes by listening to the bluetooth device broadcast event
          $absc.
        """.trimIndent()
      )
    }
  }

  private val mediastoreLockdown = Ordering.seq {
    raw("MediaStore version lockdown") {
      // msgv is the only formatted value in this step. The method name is formatted as code and
      // linked in one chained call.
      val msgv = "MediaStore#getVersion()".code()
        .link("https://developer.android.com/reference/android/provider/MediaStore#getVersion(android.content.Context)")
      text(
        """
          For apps targeting Android 16 or higher, $msgv will now be unique to each app. This
          eliminates identifying properties from the version string to prevent abuse and usage for
          fingerprinting techniques. Apps shouldn't make any assumptions around the format of this
          version. Apps should already handle version changes when using this API and in most cases
          shouldn't need to change their current behavior, unless the developer has attempted to
          infer additional information that is beyond the intended scope of this API.
        """.trimIndent()
      )
    }
  }

  private val saferIntents = Ordering.seq {
    raw("Safer Intents") {
      // a15 is a link without code formatting, used once to point back to the earlier phase of the
      // feature.
      val a15 = "Android 15"
        .link("https://developer.android.com/about/versions/15/behavior-changes-15#safer-intents")
      // olist is called with 1 as its first argument, the same value the local network steps pass
      // when a numbered list starts, and 4 where one continues. Each of the two rule entries is
      // trimmed separately before the call.
      text(
        """
          The Safer Intents feature is a multi-phase security initiative designed to improve the
          security of Android's intent resolution mechanism. The goal is to protect apps from
          malicious actions by adding checks during intent processing and filtering intents that
          don't meet specific criteria.
          $blankLine
          In $a15 the feature focused on the sending app, now with Android 16, shifts control to the
          receiving app, allowing developers to opt-in to strict intent resolution using their app
          manifest.
          $blankLine
          Two key changes are being implemented:
          ${
          olist(
            1,
            """
              Explicit Intents Must Match the Target Component's Intent Filter: If an intent
              explicitly targets a component, it should match that component's intent filter.
            """.trimIndent(),
            """
              Intents Without an Action Cannot Match any Intent Filter: Intents that don't have an
              action specified shouldn't be resolved to any intent filter.
            """.trimIndent()
          )
        }
          These changes only apply when multiple apps are involved and don't affect intent handling
          within a single app.
        """.trimIndent()
      )

      text(
        """
          ${heading(2, "Impact")}
          The opt-in nature means that developers must explicitly enable it in their app manifest
          for it to take effect. As a result, the feature's impact will be limited to apps whose
          developers:
          ${
          ulist(
            "Are aware of the Safer Intents feature and its benefits.",
            "Actively choose to incorporate stricter intent handling practices into their apps."
          )
        }
          This opt-in approach minimizes the risk of breaking existing apps that may rely on the
          current less-secure intent resolution behavior.
          $blankLine
          While the initial impact in Android 16 may be limited, the Safer Intents initiative has a
          roadmap for broader impact in future Android releases. The plan is to eventually make
          strict intent resolution the default behavior.
          $blankLine
          The Safer Intents feature has the potential to significantly enhance the security of the
          Android ecosystem by making it more difficult for malicious apps to exploit
          vulnerabilities in the intent resolution mechanism.
          $blankLine
          However, the transition to opt-out and mandatory enforcement must be carefully managed to
          address potential compatibility issues with existing apps.
        """.trimIndent()
      )

      // imf appears only in the Implementation text. The xml below spells the attribute with its
      // android prefix, with enforceIntentFilter on the application tag and none on the receiver.
      val imf = "intentMatchingFlags".code()
      text(
        """
          ${heading(2, "Implementation")}
          Developers need to explicitly enable stricter intent matching using the $imf attribute in
          their app manifest. Here is an example where the feature is opt-in for the entire app, but
          disabled/opt-out on a receiver:
        """.trimIndent()
      )

      // Unlike the adaptiveLayouts snippets, this one is indented in the source and trimmed.
      // trimIndent removes the shared indent and also drops the blank first and last lines created
      // by the line breaks after and before the quotes.
      xml(
        """
        <application android:intentMatchingFlags="enforceIntentFilter">
            <receiver android:name=".MyBroadcastReceiver" android:exported="true" android:intentMatchingFlags="none">
                <intent-filter>
                    <action android:name="com.example.MY_CUSTOM_ACTION" />
                </intent-filter>
                <intent-filter>
                    <action android:name="com.example.MY_ANOTHER_CUSTOM_ACTION" />
                </intent-filter>
            </receiver>
        </application>
        """.trimIndent()
      )

      // Six tag names are built with angle() and then code(). app and act repeat names from
      // predictiveBack but are separate vals local to this lambda.
      val app = "application".angle().code()
      val act = "activity".angle().code()
      val aa = "activity-alias".angle().code()
      val r = "receiver".angle().code()
      val s = "service".angle().code()
      val p = "provider".angle().code()
      // The flag table is written as literal table tags inside the template, not through a helper.
      // trimIndent strips its shared indent together with that of the sentences around it.
      text(
        """
          ${"Note:".bold()} The attribute can be specified on the $app tag as well as at the
          component tags such as $act, $aa, $r, $s, $p and the attribute on the component can be
          used to override what's on the $app tag
          $blankLine
          More on the supported flags:
          <table>
            <tr>
              <th align="left">Flag Name</th>
              <th align="left">Description</th>
            </tr>
            <tr>
              <td>enforceIntentFilter</td>
              <td>Enforces stricter matching for incoming intents</td>
            </tr>
            <tr>
              <td>none</td>
              <td>
              Disables all special matching rules for incoming intents. When specifying multiple
              flags, conflicting values are resolved by giving precedence to the "none" flag
              </td>
            </tr>
            <tr>
              <td>allowNullAction</td>
              <td>
              Relaxes the matching rules to allow intents without an action to match. This flag to
              be used in conjunction with "enforceIntentFilter" to achieve a specific behavior
              </td>
            </tr>
          </table>
        """.trimIndent()
      )

      // Each log text is wrapped in escaped double quotes before code(), so the quotes appear as
      // part of the formatted text.
      val log1 = "\"Intent does not match component's intent filter:\"".code()
      val log2 = "\"Access blocked:\"".code()
      val log3 = "\"PackageManager.\"".code()
      text(
        """
          ${heading(2, "Testing and Debugging")}
          When the enforcement is active, apps should function correctly if the intent caller has
          properly populated the intent. However, blocked intents will trigger warning log messages
          like $log1 and $log2 with the tag $log3 This indicates a potential issue that could impact
          the app and requires attention.
          $blankLine
          Logcat filter:
        """.trimIndent()
      )

      // The filter fits on one line of a raw string, so it needs no trimIndent, and its inner
      // double quotes need no escaping inside the triple quotes.
      shell(
        """tag=:PackageManager & (message:"Intent does not match component's intent filter:" | message: "Access blocked:")"""
      )
    }
  }

  private val localNetworkPermission = Ordering.seq {
    raw("Local Network Permission") {
      val internet = "INTERNET".code()
      text(
        """
          Devices on the LAN can be accessed by any app that has the $internet permission.
          This makes it easy for apps to connect to local devices but it also has privacy
          implications such as forming a fingerprint of the user, and being a proxy for location.
          $blankLine
          The Local Network Protections project aims to protect the user's privacy by gating access
          to the local network behind a new runtime permission.
        """.trimIndent()
      )

      // The key phrases in this paragraph are bolded through interpolated bold() calls, and the
      // heading sits inside the same string.
      text(
        """
          ${heading(2, "Release plan")}
          This change will be deployed between two releases, ${"25Q2 and TBD".bold()} respectively.
          It is imperative that developers follow this guidance for ${"25Q2".bold()} and share
          feedback because these protections ${"will be enforced at a later Android release".bold()}.
          Moreover, they will need to update scenarios which depend on implicit local network access
          by using the following guidance and prepare for user rejection and revocation of the new
          permission.
        """.trimIndent()
      )

      // This one text block holds three ulist calls: affected access methods (two entries),
      // traffic cases (four), and exceptions (two). The exception entries are multi-line strings
      // trimmed one by one.
      text(
        """
          ${heading(2, "Impact")}
          At the current stage, LNP is an opt-in feature which means only the apps that opt in will
          be affected. The goal of the opt-in phase is for app developers to understand which parts
          of their app depend on implicit local network access such that they can prepare to
          permission guard them for the next release.
          $blankLine
          Apps will be affected if they access the user's local network using:
          ${
          ulist(
            "Direct or library use of raw sockets on local network addresses (e.g. mDNS or SSDP service discovery protocol)",
            "Use of framework level classes that access the local network (e.g. NsdManager)"
          )
        }
          Traffic ${"to".bold()} and ${"from".bold()} a local network address requires local network
          access permission. The following table lists some common cases:
          ${
          ulist(
            "Making an outgoing TCP connection",
            "Accepting incoming TCP connections",
            "Sending a UDP unicast, multicast, broadcast",
            "Receiving an incoming UDP unicast, multicast, broadcast"
          )
        }
          These restrictions are implemented deep in the networking stack, and thus they apply to
          ${"all networking APIs".bold()}. This includes sockets created in native or managed code,
          networking libraries like Cronet and OkHttp, and any APIs implemented on top of those.
          Trying to resolve services on the local network (i.e. those with a .local suffix) will
          require local network permission.
          $blankLine
          ${"Note:".bold()} Traffic originating from Android Webviews that require local network
          access will inherit permission state from the host app.
          $blankLine
          Exceptions to the rules above:
          ${
          ulist(
            """
            If a device's DNS server is on a local network, traffic to or from it (at port 53)
            doesn't require local network access permission.
            """.trimIndent(),
            """
            Applications using Output Switcher as their in-app picker won't need local network
            permissions (more guidance to come in 2025Q4).
            """.trimIndent()
          )
        }
          ${"Note:".bold()} Many media casting scenarios depend on access to the local network and
          will be impacted by this change. However, not all apps which offer casting will need to
          request the new permission. Future APIs and guidance for dealing with casting scenarios
          will be provided in 25Q4.
        """.trimIndent()
      )

      // This olist stops after three steps, at the adb toggle, because the command itself is
      // emitted by the separate shell call that follows.
      text(
        """
          ${heading(2, "Developer Guidance (Opt-in)")}
          To opt into local network restrictions, do the following:
          ${
          olist(
            1,
            "Flash the device to a build with 25Q2 Beta 3 or later.",
            "Install the app to be tested.",
            "Toggle the Appcompat flag in adb:"
          )
        }
        """.trimIndent()
      )

      // The enable command is its own shell call between the two olist fragments. The matching
      // disable command is emitted further down, after the permission table.
      shell("adb shell am compat enable RESTRICT_LOCAL_NETWORK <package_name>")

      // olist starts at 4 here, continuing after the three items of the olist above, so the
      // numbering runs across the shell block. Unlike the other olist calls, this one receives an
      // item() result wrapping the bolded text.
      text(olist(4, item("Reboot The device".bold())))

      val nwd = "NEARBY_WIFI_DEVICES".code()
      // The whole settings path is bolded as one string, and it is interpolated into the second
      // step of the olist below.
      val settingPath = "Settings > Apps > [Application Name] > Permissions > Nearby devices > Allow".bold()
      val s = "they won't be impacted during the opt-in phase".bold()
      // Besides a two-step olist, this block holds a literal table with one row per permission
      // state. With the permission granted, all three traffic columns read Works; without it, only
      // the internet column still works. It ends with the lead-in for the disable command.
      text(
        """
          Now your app's access to the local network is restricted and any attempt to access the
          local network will lead to socket errors. If you are using APIs that perform local network
          operations outside of your app process (ex: NsdManager),
          $s.
          $blankLine
          To restore access, you must grant your app permission to $nwd.
          ${
          olist(
            1,
            "Ensure the app declares the $nwd permission in its manifest.",
            "Go to $settingPath."
          )
        }
          ${"Note:".bold()} In a future Android release, this feature will be guarded by a
          ${"new".italic()} permission in the Nearby devices permission group.
          $blankLine
          Now your app's access to the local network should be restored and all your scenarios
          should work as they did prior to opting the app in.
          $blankLine
          Once enforcement for local network protection begins, here is how the app network traffic
          will be impacted.
          <table>
            <tr>
              <th align="left">Permission</th>
              <th align="left">Outbound LAN Request</th>
              <th align="left">Outbound/Inbound Internet Request</th>
              <th align="left">Inbound LAN Request</th>
            </tr>
            <tr>
              <td>Granted</td>
              <td>Works</td>
              <td>Works</td>
              <td>Works</td>
            </tr>
            <tr>
              <td>Not Granted</td>
              <td>Fails</td>
              <td>Works</td>
              <td>Fails</td>
            </tr>
          </table>
          Use the following command to toggle-off the App-Compat flag
        """.trimIndent()
      )

      shell("adb shell am compat disable RESTRICT_LOCAL_NETWORK <package_name>")

      text(
        """
          ${heading(2, "Errors")}
          Errors arising from these restrictions will be returned to the calling socket whenever it
          invokes send or a send variant to a local network address.
          $blankLine
          Example errors:
        """.trimIndent()
      )
      // The two error lines are split by an empty line. trimIndent ignores that blank line when
      // measuring the common indent and drops the leading blank line after the opening quotes.
      shell("""
            sendto failed: EPERM (Operation not permitted)

            sendto failed: ECONNABORTED (Operation not permitted)""".trimIndent())

      // The double slashes in the range entries sit inside string literals, so they are part of
      // the displayed text, not Kotlin comments.
      text(
        """
          ${heading(2, "Local Network Definition")}
          A local network in this project refers to an IP network that utilizes a broadcast-capable
          network interface, such as Wi-Fi or Ethernet, but excludes cellular (WWAN) or VPN
          connections.
          $blankLine
          The following are considered local networks:
          $blankLine
          ${"IPv4:".bold()}
          ${
          ulist(
            "169.254.0.0/16 // Link Local",
            "100.64.0.0/10 // CGNAT",
            "10.0.0.0/8 // RFC1918",
            "172.16.0.0/12 // RFC1918",
            "192.168.0.0/16 // RFC1918"
          )
        }
          ${"IPv6:".bold()}
          ${
          ulist(
            "Link-local",
            "Directly-connected routes",
            "Stub networks like Thread",
            "Multiple-subnets (TBD)"
          )
        }
          Additionally, both multicast addresses (224.0.0.0/4, ff00::/8) and the IPv4 broadcast
          address (255.255.255.255) are classified as local network addresses.
        """.trimIndent()
      )
    }
  }

  /**
   * The shortest step: one text call with no vals and no formatting helpers. The raw string opens
   * on the same line as text(.
   */
  private val photoPickerOwnedPhotos = Ordering.seq {
    raw("App-owned photos") {
      text("""
        When prompted for photo and video permissions by an app targeting SDK 36 or higher on
        devices running Android 16 or higher, users who choose to limit access to selected media
        will see any photos owned by the app pre-selected in the photo picker. Users can deselect
        any of these pre-selected items, which will revoke the app's access to those photos and
        videos.
      """.trimIndent())
    }
  }

  /**
   * A par of seven par groups holding twelve steps: three in the first group, one in each of the
   * next three, and two in each of the last three. Each private step val is referenced exactly
   * once here, so a new step reaches steps only once it is added to a group in this block.
   */
  private val behaviorChanges16 = Ordering.par {
    par {
      -edgeToEdge
      -predictiveBack
      -removeUiFonts
    }

    par {
      -scheduleAtFixedRate
    }

    par {
      -adaptiveLayouts
    }

    par {
      -healthFitnessPermissions
    }

    par {
      -bondLossHandlingChange
      -bondRemovalApi
    }

    par {
      -mediastoreLockdown
      -saferIntents
    }

    par {
      -localNetworkPermission
      -photoPickerOwnedPhotos
    }
  }

  /**
   * The only member built from behaviorChanges16. Its seq places that whole collection before the
   * final raw step, which is written inline because nothing else references it.
   */
  val steps = Ordering.seq {
    -behaviorChanges16

    // The closing step names targetSdkVersion and the value 36 through inline code formatting. It
    // comes after every behavior change in the seq.
    raw("Update the SDK version") {
      text(
        """
          Once you've finished migrating your code, update ${"targetSdkVersion".code()} to 36.
        """.trimIndent()
      )
    }
  }
}
