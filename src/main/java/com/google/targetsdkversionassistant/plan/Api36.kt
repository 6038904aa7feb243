/*
 * Api36 holds the content of the plan for moving an app from Android 15 (API level 35) to Android
 * 16 (API level 36): a label, a description, and an ordered set of steps. Each behavior change is
 * a private Ordering.seq with one titled entry, built from text, shell, xml and captioned pieces
 * whose markup comes from ApiUtils helpers such as link, code, ulist, olist, heading and bold. The
 * par blocks in behaviorChanges16 group these private values, and steps puts that group ahead of a
 * final entry about targetSdkVersion. Object properties initialize from top to bottom, so the step
 * values sit above behaviorChanges16 and steps comes last.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering

/**
 * Only label, description and steps are public. Every other property is a private building block
 * that only behaviorChanges16 refers to, so renaming or removing one only touches this object.
 */
object Api36 {
  /**
   * The source version is passed first and the target version second, so the rendered arrow points
   * from the current target to the new one. Swapping the two arguments would reverse the direction
   * of the migration shown to the reader.
   */
  val label = ApiUtils.rarrow("Android 15 / API level 35", "Android 16 / API level 36")

  /**
   * Kept private and defined above description because description interpolates it while the
   * object initializes. If it were declared below description, it would still be unset when that
   * template is evaluated.
   */
  private val api36ChangesLink = ApiUtils.link("Android 16 behavior changes", "https://developer.android.com/about/versions/16/behavior-changes-16")

  /**
   * The raw string opens and closes with lines that hold only whitespace, so trimIndent drops both
   * and removes the shared four-space indent. blankLine is placed on a line of its own to separate
   * the two paragraphs, and api36ChangesLink is interpolated into the second one.
   */
  val description = """
    Here are the major steps required to migrate from Android 15 (API level 35) to Android 16 (API level 36).
    ${ApiUtils.blankLine}
    For the complete list of changes introduced in Android 16 (API level 36), see the $api36ChangesLink.
    """.trimIndent()

  /**
   * Each step is wrapped in its own Ordering.seq holding a single entry, so it can be inserted
   * into behaviorChanges16 with the unary minus like any other ordering.
   */
  private val edgeToEdge = Ordering.seq {
    // The step is built with raw, which takes only a title and a block. The keyed steps below use
    // filtered or relevanceOnly and pass an extra key string.
    raw("Edge to edge opt-out going away") {
      // The link text itself starts the first sentence of the text block below, so the words of
      // the link and the sentence have to read together.
      val api15e2e = ApiUtils.link("Android 15 enforced edge-to-edge", "https://developer.android.com/about/versions/15/behavior-changes-15#edge-to-edge")
      // optOutAttr is the bare code span. Only its first mention uses the linked form from the
      // next line, and the later mentions in the sentence and in both list items reuse this plain
      // span.
      val optOutAttr = ApiUtils.code("R.attr#windowOptOutEdgeToEdgeEnforcement")
      // The link wraps the same code span held in optOutAttr, so the linked first mention and the
      // plain later mentions look alike.
      val optOutLink = ApiUtils.link(optOutAttr, "https://developer.android.com/reference/android/R.attr#windowOptOutEdgeToEdgeEnforcement")
      // compose and views are both used only in the last sentence of the text below. They point
      // the reader to the two guides for supporting edge to edge.
      val compose = ApiUtils.link("Compose", "https://developer.android.com/develop/ui/compose/layouts/insets")
      val views = ApiUtils.link("Views", "https://developer.android.com/develop/ui/views/layout/edge-to-edge")
      // The nested ulist is placed inside a trimIndent block. Each inner item is trimmed first, so
      // the outer trimIndent only deals with the common indentation of the enclosing text.
      text("""
          $api15e2e for apps targeting Android 15 (API level 35),
          but your app could opt-out by setting $optOutLink to ${ApiUtils.code("true")}.
          For apps targeting Android 16 (API level 36), $optOutAttr
          is deprecated and disabled, and your app can't opt-out of going edge-to-edge.
          ${ApiUtils.ulist("""
            ${ApiUtils.item("""
              If your app targets Android 16 (API level 36) and is running on an Android 15 device,
              $optOutAttr continues to work.
              """.trimIndent())}
            ${ApiUtils.item("""
              If your app targets Android 16 (API level 36) and is running on an Android 16 device,
              $optOutAttr is disabled.
              """.trimIndent())}
          """.trimIndent())}
          For testing in Android 16, ensure your app supports edge-to-edge and remove any
          use of $optOutAttr so that your app also supports edge-to-edge on an Android 15 device.
          To support edge-to-edge, see the $compose and $views guidance.
          """.trimIndent())
    }
  }

  /**
   * The step explains the predictive back default and gives two ways out: migrating to the
   * supported APIs, or setting the manifest attribute to false.
   */
  private val predictiveBack = Ordering.seq {
    raw("Migration or opt-out required for predictive back") {
      // Passing a code span as the link text makes the rendered link show the constant name in
      // code style. The same pattern is used for most API references in this object.
      val backEvent = ApiUtils.link(ApiUtils.code("KeyEvent.KEYCODE_BACK"), "https://developer.android.com/reference/android/view/KeyEvent#KEYCODE_BACK")
      val newApiLink = ApiUtils.link("update your app to use supported back navigation APIs", "https://developer.android.com/guide/navigation/custom-back/predictive-back-gesture#update-custom")
      // The attribute name is wrapped in code before being linked. The text then names the value
      // false and the two tags where it can be set.
      val optOutLink = ApiUtils.link(ApiUtils.code("android:enableOnBackInvokedCallback"), "https://developer.android.com/guide/topics/manifest/activity-element#enableOnBackInvokedCallback")
      // angle is applied before code, so the tag name gets its angle brackets first and is then
      // shown as code. act on the next line is built the same way, and the text names both tags as
      // places for the opt-out attribute.
      val app = ApiUtils.code(ApiUtils.angle("application"))
      val act = ApiUtils.code(ApiUtils.angle("activity"))
      // The two paragraphs are separated by an interpolated blankLine. The first describes the new
      // defaults, and the second offers migration or the temporary opt-out.
      text("""
          For apps targeting Android 16 (API level 36) or higher and running on an Android 16 or
          higher device, the predictive back system animations (back-to-home, cross-task, and
          cross-activity) are enabled by default. Additionally, ${ApiUtils.code("onBackPressed")} is
          not called and $backEvent is not dispatched anymore.
          ${ApiUtils.blankLine}
          If your app intercepts the back event and you haven't migrated to predictive back yet,
          $newApiLink, or temporarily opt out by setting the $optOutLink attribute to
          ${ApiUtils.code("false")} in the $app or $act tag of your app's
          ${ApiUtils.code("AndroidManifest.xml")} file.
          """.trimIndent())
    }
  }

  /**
   * The step pairs its prose with two captioned figures that compare old and new text rendering.
   */
  private val removeUiFonts = Ordering.seq {
    raw("Elegant font APIs deprecated and disabled") {
      // ethCode is the plain span, used in the captions and in the override sentence. ethLink,
      // built from it, is used where the attribute is first introduced in each paragraph.
      val ethCode = ApiUtils.code("elegantTextHeight")
      val ethLink = ApiUtils.link(ethCode, "https://developer.android.com/reference/android/R.attr#elegantTextHeight")
      // tv links the widget name that owns the attribute. It follows ethLink in the first
      // sentence.
      val tv = ApiUtils.link(ApiUtils.code("TextView"), "https://developer.android.com/reference/android/widget/TextView")
      // f holds the code span for false. It is reused in the prose and in both captions, so the
      // value is spelled the same in all three places.
      val f = ApiUtils.code("false")
      // The text block describes the Android 15 default, how to override it, and the Android 16
      // deprecation. The captioned figures that follow show the effect.
      text("""
          Apps targeting Android 15 (API level 35) have the $ethLink $tv attribute set to
          ${ApiUtils.code("true")} by default, replacing the compact font with one that is much more
          readable. You could override this by setting the $ethCode attribute to $f.
          ${ApiUtils.blankLine}
          Android 16 deprecates the $ethLink attribute, and the attribute will be ignored once your
          app targets Android 16. The "UI fonts" controlled by these APIs are being discontinued,
          so you should adapt any layouts to ensure consistent and future proof text rendering in
          Arabic, Lao, Myanmar, Tamil, Gujarati, Kannada, Malayalam, Odia, Telugu or Thai.
          """.trimIndent())

      // with(ApiUtils) puts captioned in scope. Each captioned call pairs a caption with an image
      // resource path. The before image comes first and the after image second, to match the order
      // of the two captions.
      with(ApiUtils) {
        // The resource path is relative to the classpath root. Renaming the image file without
        // updating this string breaks the figure.
        captioned("""
          $ethCode behavior for apps targeting Android 14 (API level 34) and lower, or for apps
          targeting Android 15 (API level 35) that overrode the default by setting the $ethCode
          attribute to $f.
          """.trimIndent(), "/plan/api36/elegant-text-height-before.png")
        // The second caption describes the case that is the opposite of the first: apps that did
        // not set the attribute to false, plus every app targeting Android 16. It is paired with
        // the after image, so the captions and images must be edited together.
        captioned("""
          $ethCode behavior for apps targeting Android 16 (API level 36), or for apps targeting
          Android 15 (API level 35) that didn't override the default by setting the $ethCode
          attribute to $f.
          """.trimIndent(), "/plan/api36/elegant-text-height-after.png")
      }
    }
  }

  /**
   * The private property name and the key string passed below are spelled the same, but the code
   * ties them only by convention. Renaming the property does not change the key.
   */
  private val scheduleAtFixedRate = Ordering.seq {
    // Unlike raw, this step is filtered by a key. "scheduleAtFixedRate" is the identifier the plan
    // uses to decide whether the step applies. If the key is renamed, it no longer matches
    // whatever produces that key.
    filtered("Fixed rate work scheduling optimization", "scheduleAtFixedRate") {
      // The URL fragment spells out the full parameter types of the overload, with spaces encoded
      // as %20, so it resolves to that one method signature.
      val safr = ApiUtils.link(ApiUtils.code("scheduleAtFixedRate"), "https://developer.android.com/reference/java/util/concurrent/ScheduledExecutorService#scheduleAtFixedRate(java.lang.Runnable,%20long,%20long,%20java.util.concurrent.TimeUnit)")
      // pl is interpolated where the text names the lifecycle that a task execution can fall
      // outside of.
      val pl = ApiUtils.link("process lifecycle", "https://developer.android.com/guide/components/activities/process-lifecycle")
      // The same link is defined again in adaptiveLayouts. Each step block has its own scope, so
      // the two values are separate.
      val acf = ApiUtils.link("app compatibility framework", "https://developer.android.com/guide/app-compatibility/test-debug")
      // The compat flag name is shown as code with no link. The last sentence of the text tells
      // readers to enable it for testing.
      val smmpt = ApiUtils.code("STPE_SKIP_MULTIPLE_MISSED_PERIODIC_TASKS")
      // The bold all and bold one mark the contrast between the two paragraphs. The first
      // describes the behavior before targeting Android 16, and the second the new limit of at
      // most one missed execution.
      text("""
          Prior to targeting Android 16, when $safr missed a task execution due to being outside a
          valid $pl, ${ApiUtils.bold("all")} missed executions immediately execute when the app returns to a
          valid lifecycle.
          ${ApiUtils.blankLine}
          When targeting Android 16, at most ${ApiUtils.bold("one")} missed execution of $safr is immediately
          executed when the app returns to a valid lifecycle. This behavior change is expected to
          improve app performance. Test this behavior in your app to check if your app is impacted.
          You can also test by using the $acf and enabling the $smmpt compat flag.
          """.trimIndent())
    }
  }

  /**
   * The longest step in the object. Its text blocks come in order: an intro without a heading,
   * then headed sections for ignored restrictions, common breaking changes, implementation
   * details, exceptions, and the temporary opt-out with its two XML samples.
   */
  private val adaptiveLayouts = Ordering.seq {
    // Every section of this step goes into this single raw entry, so the sections appear as
    // subheadings inside one step rather than as separate steps.
    raw("Adaptive layouts") {
      // This text is written flush-left and has no trimIndent call, so any indentation added to
      // these lines would end up in the rendered output.
      text("""With Android apps now running on a variety of devices (such as phones, tablets, foldables,
desktops, cars, and TVs) and windowing modes on large screens (such as split screen and
desktop windowing), developers should build Android apps that adapt to any screen and
window size, regardless of device orientation. Paradigms like restricting orientation and
resizability are too restrictive in today's multidevice world.""")

      // The link text is the start of a sentence. The text block below continues it with "where
      // apps are expected...", so the link and the following words must stay in that order.
      val newModel = ApiUtils.link("Android is moving toward a model", "https://android-developers.googleblog.com/2025/01/orientation-and-resizability-changes-in-android-16.html")
      // adapt also starts a sentence in the text below: "$adapt to deliver the best possible user
      // experience".
      val adapt = ApiUtils.link("Make your app adaptive", "https://developer.android.com/adaptive-apps")
      // Declared with the same text and target as the link in scheduleAtFixedRate. The two are
      // separate values because each lambda has its own scope.
      val acf = ApiUtils.link("app compatibility framework", "https://developer.android.com/guide/app-compatibility/test-debug")
      // The compat flag name is plain code. The intro paragraph names it as the way to test the
      // behavior.
      val urbd = ApiUtils.code("UNIVERSAL_RESIZABLE_BY_DEFAULT")
      // The text opens with a level-2 heading placed inside the same block. It sits on its own
      // indented line, so trimIndent removes its indent together with the prose lines.
      text("""
          ${ApiUtils.heading(2, "Ignore orientation, resizability, and aspect ratio restrictions")}
          For apps targeting Android 16 (API level 36), orientation, resizability, and aspect ratio
          restrictions no longer apply on displays with smallest width >= 600dp. Apps fill the
          entire display window, regardless of aspect ratio or a user's preferred orientation, and
          pillarboxing isn't used.
          ${ApiUtils.blankLine}
          This change introduces a new standard platform behavior. $newModel where apps are expected
          to adapt to various orientations, display sizes, and aspect ratios. Restrictions like
          fixed orientation or limited resizability hinder app adaptability. $adapt to deliver the
          best possible user experience.
          ${ApiUtils.blankLine}
          You can also test this behavior by using the $acf and enabling the $urbd compat flag.
          """.trimIndent())

      // Common breaking changes
      val adComp = ApiUtils.link("Learn more", "https://developer.android.com/develop/ui/compose/layouts/adaptive")
      // Used in the last sentence of the breaking-changes section, which is about keeping user
      // state across re-creation after rotation.
      val saveUiSt = ApiUtils.link("Save UI states", "https://developer.android.com/topic/libraries/architecture/saving-states")
      // The section covers the two risks shown: layout assumptions about aspect ratio and
      // orientation, and state lost when activities are re-created.
      text("""
          ${ApiUtils.heading(2, "Common breaking changes")}
          Ignoring orientation, resizability, and aspect ratio restrictions might impact your app's
          UI on some devices, especially elements that were designed for small layouts locked in
          portrait orientation: for example, issues like stretched layouts and off-screen animations
          and components. Any assumptions about aspect ratio or orientation can cause visual issues
          with your app. $adComp about how to avoid them and improve your app's adaptive behaviour.
          ${ApiUtils.blankLine}
          Allowing device rotation results in more activity re-creation, which can result in losing
          user state if not properly preserved. Learn how to correctly save UI state in $saveUiSt.
          """.trimIndent())

      // Implementation details
      val so = ApiUtils.code("screenOrientation")
      // sro and gro appear twice. They are link text inside ignoredApis, and they are plain spans
      // in the sentence that lists the ignored orientation values.
      val sro = ApiUtils.code("setRequestedOrientation()")
      // Built with the same code helper as sro, so the getter and setter look alike wherever they
      // are shown.
      val gro = ApiUtils.code("getRequestedOrientation()")
      // The raw string holds embedded double quotes, so the attribute value keeps its quotes in
      // the rendered code span.
      val ra = ApiUtils.code("""android:resizeableActivity="false"""")
      // minar and maxar are used only in the sentence about resizability. The ignoredApis list
      // builds its own code spans for the same attribute names without the prefix.
      val minar = ApiUtils.code("android:minAspectRatio")
      // The full attribute name with its prefix is used here, unlike the shorter name used as link
      // text in ignoredApis.
      val maxar = ApiUtils.code("android:maxAspectRatio")
      // The attribute and runtime API links, one per list entry. These are the items ignored on
      // large screens.
      val ignoredApis = ApiUtils.ulist(
        ApiUtils.link(so, "https://developer.android.com/guide/topics/manifest/activity-element#screen"),
        ApiUtils.link(ApiUtils.code("resizeableActivity"), "https://developer.android.com/guide/topics/manifest/activity-element#resizeableActivity"),
        ApiUtils.link(ApiUtils.code("minAspectRatio"), "https://developer.android.com/guide/topics/manifest/activity-element#minaspectratio"),
        ApiUtils.link(ApiUtils.code("maxAspectRatio"), "https://developer.android.com/guide/topics/manifest/activity-element#maxaspectratio"),
        ApiUtils.link(sro, "https://developer.android.com/reference/android/app/Activity#setRequestedOrientation(int)"),
        ApiUtils.link(gro, "https://developer.android.com/reference/android/app/Activity#getRequestedOrientation()"))
      // Orientation values that are ignored on large screens. Every value here is a portrait or
      // landscape lock.
      val ignoredOrientations = ApiUtils.ulist(
        ApiUtils.code("portrait"),
        ApiUtils.code("reversePortrait"),
        ApiUtils.code("sensorPortrait"),
        ApiUtils.code("userPortrait"),
        ApiUtils.code("landscape"),
        ApiUtils.code("reverseLandscape"),
        ApiUtils.code("sensorLandscape"),
        ApiUtils.code("userLandscape"))
      // The two lists built above are interpolated on lines of their own between prose lines. Each
      // one goes where the preceding sentence ends with a colon or names the values that follow.
      text("""
          ${ApiUtils.heading(2, "Implementation details")}
          The following manifest attributes and runtime APIs are ignored across large screen devices
          in full-screen and multi-window modes:
          $ignoredApis
          The following values for $so, $sro, and $gro are ignored:
          $ignoredOrientations
          Regarding display resizability, $ra, $minar, and $maxar have no effect.
          ${ApiUtils.blankLine}
          For apps targeting Android 16 (API level 36), app orientation, resizability, and aspect
          ratio constraints are ignored on large screens by default. Every app that isn't fully
          ready can temporarily override this behavior by opting out, which results in the previous
          behavior of being placed in compatibility mode.
          """.trimIndent())

      // Exceptions
      val appCat = ApiUtils.link(ApiUtils.code("android:appCategory"), "https://developer.android.com/guide/topics/manifest/application-element#appCategory")
      // Plain strings work as list items, and ApiUtils.code and link results can be interpolated
      // into them.
      val exceptions = ApiUtils.ulist(
        "Games (based on the $appCat flag)",
        "Users explicitly opting in to the app's default behavior in aspect ratio settings of the device",
        "Screens that are smaller than ${ApiUtils.code("sw600dp")}")
      // The heading, one intro sentence and the exceptions list make up the section. The list has
      // three entries, matching the three situations it names.
      text("""
          ${ApiUtils.heading(2, "Exceptions")}
          The Android 16 orientation, resizability, and aspect ratio restrictions don't apply in the
          following situations:
          $exceptions
          """.trimIndent())

      // Opt out temporarily
      val pcarr = ApiUtils.code("PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY")
      // The heading and the sentence that introduces the activity-level XML sample are one text
      // call, so the sample below follows right after them.
      text("""
          ${ApiUtils.heading(2, "Opt out temporarily")}
          To opt out a specific activity, declare the $pcarr manifest property:
          """.trimIndent())

      // The sample uses the full property name with its prefix, while pcarr shows only the last
      // part. The ... lines are literal placeholders for the rest of the element.
      xml("""
          <activity ...>
            <property android:name="android.window.PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY" android:value="true" />
            ...
          </activity>
          """.trimIndent())
      // Placed between the two XML samples so the reader moves from the per-activity opt-out to
      // the whole-app one.
      text("""
          If too many parts of your app aren't ready for Android 16, you can opt out completely by
          applying the same property at the application level:
          """.trimIndent())
      // Same property element as the activity sample, but placed under the application tag. It has
      // no ... line inside the element.
      xml("""
          <application ...>
            <property android:name="android.window.PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY" android:value="true" />
          </application>
          """.trimIndent())
      // The bold label on the first line sets the closing note apart from the body text. The note
      // says the opt-out stops applying from API level 37.
      text("""
          ${ApiUtils.bold("Important:")} The opt-out is temporary and won't apply when targeting API level 37
          in a future Android release. That is, for apps targeting API level 37, orientation,
          resizability, and aspect ratio restrictions are ignored on displays that are at least
          ${ApiUtils.code("sw600dp")}.
          """.trimIndent())
    }
  }

  /**
   * The step has two parts, a general explanation and a headed section for mobile apps, and both
   * are in the one relevanceOnly entry.
   */
  private val healthFitnessPermissions = Ordering.seq {
    // relevanceOnly with key "bodySensorPermissions": the step is shown based on this key. The key
    // string must stay stable for matching to keep working.
    relevanceOnly("Health and fitness permissions", "bodySensorPermissions") {
      // bsC holds the plain code span and bsL, on the next line, the same span wrapped in a link.
      // The text uses bsL at first mention and bsC when the name appears again.
      val bsC = ApiUtils.code("BODY_SENSORS")
      val bsL = ApiUtils.link(bsC, "https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS")
      // aph is interpolated several times, both in the prose and inside the list items, so the
      // permission group name is spelled the same everywhere.
      val aph = ApiUtils.code("android.permissions.health")
      // hc is used at both ends of the text block, in the first paragraph and in the closing
      // sentence about the permissions that guard reading data.
      val hc = ApiUtils.link("Health Connect", "https://developer.android.com/health-and-fitness/guides/health-connect")
      // The background permission follows the same pattern as BODY_SENSORS: a plain span here and
      // a linked form as bsbL.
      val bsbC = ApiUtils.code("BODY_SENSORS_BACKGROUND")
      // hrb and hrb2 link to two different APIs with similar names. hrb is the first item of
      // affectedApis, and hrb2 shares the third item with hra.
      val hrb = ApiUtils.link(ApiUtils.code("HEART_RATE_BPM"), "https://developer.android.com/reference/kotlin/androidx/health/services/client/data/DataType#HEART_RATE_BPM()")
      val sthr = ApiUtils.link(ApiUtils.code("Sensor.TYPE_HEART_RATE"), "https://developer.android.com/reference/android/hardware/Sensor#TYPE_HEART_RATE")
      val hra = ApiUtils.link(ApiUtils.code("heartRateAccuracy"), "https://developer.android.com/reference/androidx/wear/protolayout/expression/PlatformHealthSources#heartRateAccuracy()")
      val hrb2 = ApiUtils.link(ApiUtils.code("heartRateBpm"), "https://developer.android.com/reference/androidx/wear/protolayout/expression/PlatformHealthSources#heartRateBpm()")
      // fsth forms the last affectedApis item, which names the permission group as what is needed
      // in place of bsC.
      val fsth = ApiUtils.link(ApiUtils.code("FOREGROUND_SERVICE_TYPE_HEALTH"), "https://developer.android.com/develop/background-work/services/fgs/service-types#health")
      val rhrC = ApiUtils.code("READ_HEART_RATE")
      // rhrL is used once in the granular list. The plain rhrC returns in the mobile-apps section.
      val rhrL = ApiUtils.link(rhrC, "https://developer.android.com/reference/android/health/connect/HealthPermissions#READ_HEART_RATE")
      // rhdib is the replacement named for background sensor access in the second
      // granularPermissions item.
      val rhdib = ApiUtils.link(ApiUtils.code("READ_HEALTH_DATA_IN_BACKGROUND"), "https://developer.android.com/reference/android/health/connect/HealthPermissions#READ_HEALTH_DATA_IN_BACKGROUND")
      // bsbL is defined after the spans that use it in affectedApis, but before
      // granularPermissions, which is its only use.
      val bsbL = ApiUtils.link(bsbC, "https://developer.android.com/reference/android/Manifest.permission#BODY_SENSORS_BACKGROUND")
      // Each item is a plain string with links interpolated. Four items cover the data types,
      // sensor constants, tile expressions and foreground service type that the text calls
      // affected.
      val affectedApis = ApiUtils.ulist(
        "$hrb from Health Services on Wear OS",
        "$sthr from Android Sensor Manager",
        "$hra and $hrb2 from ${ApiUtils.code("ProtoLayout")} on Wear OS",
        "$fsth where the respective $aph permission is needed in place of $bsC")
      // trimMargin removes the "|" prefix, so the first item can span several source lines inside
      // an indented call.
      val granularPermissions = ApiUtils.ulist(
        """
        |For while-in-use monitoring of Heart Rate, SpO2, or Skin Temperature: request the
        |granular permission under $aph, such as $rhrL instead of $bsL.
        """.trimMargin(),
        "For background sensor access: request $rhdib instead of $bsbL.")
      // affectedApis and granularPermissions are interpolated on their own lines. Each comes right
      // after the sentence that introduces it.
      text("""
          For apps targeting Android 16 (API level 36) or higher, $bsL permissions use more granular
          permissions under $aph, which $hc also uses. As of Android 16, any API previously
          requiring $bsC or $bsbC requires the corresponding $aph permission instead. This affects
          the following data types, APIs, and foreground service types:
          $affectedApis
          If your app uses these APIs, it should request the respective granular permissions:
          $granularPermissions
          These permissions are the same as those that guard access to reading data from $hc, the
          Android datastore for health, fitness, and wellness data.
          """.trimIndent())

      // Mobile apps
      val act = ApiUtils.link("declare an activity", "https://developer.android.com/health-and-fitness/guides/health-connect/develop/get-started#show-privacy-policy")
      // The heading opens a second section inside the same step. The bold Important label marks
      // the consequence of not providing the rationale.
      text("""
          ${ApiUtils.heading(2, "Mobile apps")}
          Mobile apps migrating to use the $rhrC and other granular permissions must also $act to
          display the app's privacy policy. This is the same requirement as Health Connect.
          ${ApiUtils.blankLine}
          ${ApiUtils.bold("Important:")} Failure to provide the rationale for mobile apps will result in the
          permission being revoked.
          """.trimIndent())
    }
  }

  /**
   * The step has a section on the two new intents and a headed section on handling manufacturer
   * differences.
   */
  private val bondLossHandlingChange = Ordering.seq {
    // The key "newIntentsForBondLoss" ties this step to its relevance check. Keep it unique among
    // step keys.
    relevanceOnly("New intents to handle bond loss and encryption changes", "newIntentsForBondLoss") {
      // The URL is held in a variable because it is used twice: for the section link here and for
      // the inline "here" link in the OEM section. Keeping both in one place keeps them pointing
      // at the same page.
      val iblhURL = "https://developer.android.com/about/versions/16/behavior-changes-all#improved-bond-loss-handling"
      // iblh and aclBondInfo point to the same iblhURL, so changing that one value moves both
      // links.
      val iblh = ApiUtils.link("Improved bond loss handling", iblhURL)
      // akm is used in the first newIntents item and in both recommendedBehaviors items.
      val akm = ApiUtils.link(ApiUtils.code("ACTION_KEY_MISSING"), "https://developer.android.com/reference/android/bluetooth/BluetoothDevice#ACTION_KEY_MISSING")
      // aec is used twice in the second newIntents item, at the start and in the sentence about
      // restoring the bond.
      val aec = ApiUtils.link(ApiUtils.code("ACTION_ENCRYPTION_CHANGE"), "https://developer.android.com/reference/android/bluetooth/BluetoothDevice#ACTION_ENCRYPTION_CHANGE")
      // Each item uses trimMargin with "|" guards so it can be indented freely inside the argument
      // list while rendering without leading spaces.
      val newIntents = ApiUtils.ulist("""
              |Receive an $akm intent when remote bond loss is detected, allowing them to provide
              |more informative user feedback and take appropriate actions.""".trimMargin(),
        """
              |Receive an $aec intent whenever encryption status of the link changes. This includes
              |encryption status change, encryption algorithm change, and encryption key size
              |change. Apps must consider the bond restored if the link is successfully encrypted
              |upon receiving $aec intent later.""".trimMargin())
      // The text speaks of 2 new intents, which matches the two items in newIntents. Adding or
      // removing an item means editing that number too.
      text("""
          As part of the $iblh, Android 16 also introduces 2 new intents to provide apps with
          greater awareness of bond loss and encryption changes.
          ${ApiUtils.blankLine}
          Apps targeting Android 16 can now:
          $newIntents
          """.trimIndent())

      // Adapting to varying OEM implementations
      val aclBondInfo = ApiUtils.link("here", iblhURL)
      // These items use trimIndent rather than trimMargin. Their lines must keep a consistent
      // shared indentation, otherwise the leftover spaces show up in the output.
      val recommendedBehaviors = ApiUtils.ulist(
        """
            If the $akm intent is broadcast:
            ${ApiUtils.blankLine}
            The ACL (Asynchronous Connection-Less) link will be disconnected by the system, but the
            bond information for the device will be retained (as described $aclBondInfo).
            ${ApiUtils.blankLine}
            Your app should use this intent as the primary signal for bond loss detection and
            guiding the user to confirm the remote device is in range before initiating device
            forgetting or re-pairing.
            ${ApiUtils.blankLine}
            If a device disconnects after $akm is received, your app should be cautious about
            reconnecting, as the device may no longer be bonded with the system.
            """.trimIndent(),
        """
            If the $akm intent is NOT broadcast:
            ${ApiUtils.blankLine}
            The ACL link will remain connected, and the bond information for the device will be
            removed by the system, same to behavior in Android 15.
            ${ApiUtils.blankLine}
            In this scenario, your app should continue its existing bond loss handling mechanisms as
            in previous Android releases, to detect and manage bond loss events.
            """.trimIndent())
      // The heading and the recommendedBehaviors list are in one text block, and the list is
      // placed right after the sentence that introduces it.
      text("""
          ${ApiUtils.heading(2, "Adapting to varying OEM implementations")}
          While Android 16 introduces these new intents, their implementation and broadcasting can
          vary across different device manufacturers (OEMs). To ensure your app provides a
          consistent and reliable experience across all devices, developers should design their bond
          loss handling to gracefully adapt to these potential variations.
          ${ApiUtils.blankLine}
          We recommend the following app behaviors:
          $recommendedBehaviors
          """.trimIndent())
    }
  }

  /**
   * A short step: three links and one paragraph, covering the unpairing API and the broadcast for
   * watching bond state.
   */
  private val bondRemovalApi = Ordering.seq {
    // The key string is written in a different style from the title. Only the key is passed as the
    // second argument.
    relevanceOnly("New way to remove bluetooth bond", "newWayToRemoveBluetoothBond") {
      // cdm is the class link. rb, on the next line, is the method link on that class, and the
      // paragraph names the two in that order.
      val cdm = ApiUtils.link(ApiUtils.code("CompanionDeviceManager"), "https://developer.android.com/reference/android/companion/CompanionDeviceManager")
      val rb = ApiUtils.link(ApiUtils.code("removeBond(int)"), "https://developer.android.com/reference/android/companion/CompanionDeviceManager#removeBond(int)")
      // absc is the last interpolation in the paragraph. It names the event for monitoring bond
      // state changes after a removal.
      val absc = ApiUtils.link(ApiUtils.code("ACTION_BOND_STATE_CHANGED"), "https://developer.android.com/reference/android/bluetooth/BluetoothDevice#ACTION_BOND_STATE_CHANGED")
      text("""
          All apps targeting Android 16 are now able to unpair bluetooth devices using a public API
          in $cdm. If a companion device is being managed as a CDM association, then the app can
          trigger bluetooth bond removal by using the new $rb API on the associated device. The app
          can monitor the bond state changes by listening to the bluetooth device broadcast event
          $absc.
          """.trimIndent())
    }
  }

  /**
   * The step holds one link and one paragraph about the version string.
   */
  private val mediastoreLockdown = Ordering.seq {
    // filtered, like scheduleAtFixedRate, with key "mediaStoreLockdown". The key is case-sensitive
    // text and must match exactly wherever it is produced.
    filtered("MediaStore version lockdown", "mediaStoreLockdown") {
      // The link fragment includes the Context parameter type, even though the visible code span
      // shows the method without parameters.
      val msgv = ApiUtils.link(ApiUtils.code("MediaStore#getVersion()"), "https://developer.android.com/reference/android/provider/MediaStore#getVersion(android.content.Context)")
      // One paragraph. It tells apps to make no assumptions about the version format and says most
      // apps need no change.
      text("""
          For apps targeting Android 16 or higher, $msgv will now be unique to each app. This
          eliminates identifying properties from the version string to prevent abuse and usage for
          fingerprinting techniques. Apps shouldn't make any assumptions around the format of this
          version. Apps should already handle version changes when using this API and in most cases
          shouldn't need to change their current behavior, unless the developer has attempted to
          infer additional information that is beyond the intended scope of this API.
          """.trimIndent())
    }
  }

  /**
   * The step is laid out in sections: intro, Impact, Implementation with XML and a flag table, and
   * Testing and Debugging with a logcat filter.
   */
  private val saferIntents = Ordering.seq {
    // The key is prefixed with "api36" to set this step apart from the safer-intents changes that
    // Android 15 documents.
    relevanceOnly("Safer Intents", "api36SaferIntents") {
      // a15 is used once, in the paragraph that compares the sending-app focus of the earlier
      // release with the receiving-app focus of this one.
      val a15 = ApiUtils.link("Android 15", "https://developer.android.com/about/versions/15/behavior-changes-15#safer-intents")
      // olist renders a numbered list. Each item is its own trimIndent string and puts a short
      // label before the colon and the rule after it.
      val keyChanges = ApiUtils.olist(
        """
        Explicit Intents Must Match the Target Component's Intent Filter: If an intent
        explicitly targets a component, it should match that component's intent filter.""".trimIndent(),
        """
        Intents Without an Action Cannot Match any Intent Filter: Intents that don't have an
        action specified shouldn't be resolved to any intent filter.""".trimIndent())
      // keyChanges is interpolated after "Two key changes are being implemented:", and the list
      // has exactly two items.
      text("""
          The Safer Intents feature is a multi-phase security initiative designed to improve the
          security of Android's intent resolution mechanism. The goal is to protect apps from
          malicious actions by adding checks during intent processing and filtering intents that
          don't meet specific criteria.
          ${ApiUtils.blankLine}
          In $a15 the feature focused on the sending app. Now with Android 16, control shifts to the
          receiving app, allowing developers to opt-in to strict intent resolution using their app
          manifest.
          ${ApiUtils.blankLine}
          Two key changes are being implemented:
          $keyChanges
          These changes only apply when multiple apps are involved and don't affect intent handling
          within a single app.
          """.trimIndent())

      // Impact
      val optingInDevelopers = ApiUtils.ulist(
        "Are aware of the Safer Intents feature and its benefits.",
        "Actively choose to incorporate stricter intent handling practices into their apps.")
      // optingInDevelopers completes the sentence ending "apps whose developers:", so each item
      // begins with a verb phrase.
      text("""
          ${ApiUtils.heading(2, "Impact")}
          The opt-in nature means that developers must explicitly enable it in their app manifest
          for it to take effect. As a result, the feature's impact will be limited to apps whose
          developers:
          $optingInDevelopers
          This opt-in approach minimizes the risk of breaking existing apps that may rely on the
          current less-secure intent resolution behavior.
          ${ApiUtils.blankLine}
          While the initial impact in Android 16 may be limited, the Safer Intents initiative has a
          roadmap for broader impact in future Android releases. The plan is to eventually make
          strict intent resolution the default behavior.
          ${ApiUtils.blankLine}
          The Safer Intents feature has the potential to significantly enhance the security of the
          Android ecosystem by making it more difficult for malicious apps to exploit
          vulnerabilities in the intent resolution mechanism.
          ${ApiUtils.blankLine}
          However, the transition to opt-out and mandatory enforcement must be carefully managed to
          address potential compatibility issues with existing apps.
          """.trimIndent())

      // Implementation
      val imf = ApiUtils.link(ApiUtils.code("intentMatchingFlags"), "https://developer.android.com/guide/topics/manifest/application-element#intentMatchingFlags")
      // This text ends with a colon and leads straight into the xml call below, so the two calls
      // must stay next to each other.
      text("""
          ${ApiUtils.heading(2, "Implementation")}
          Developers need to explicitly enable stricter intent matching using the $imf attribute in
          their app manifest. Here is an example where the feature is opt-in for the entire app, but
          disabled/opt-out on a receiver:
          """.trimIndent())
      // This XML is written flush-left with no trimIndent, so its indentation is rendered exactly
      // as written in the source.
      xml("""<application android:intentMatchingFlags="enforceIntentFilter">
    <receiver android:name=".MyBroadcastReceiver" android:exported="true" android:intentMatchingFlags="none">
        <intent-filter>
            <action android:name="com.example.MY_CUSTOM_ACTION" />
        </intent-filter>
        <intent-filter>
            <action android:name="com.example.MY_ANOTHER_CUSTOM_ACTION" />
        </intent-filter>
    </receiver>
</application>""")

      // The six tag spans are built with angle and then code. app is used twice in the note below,
      // at the start and at the end.
      val app = ApiUtils.code(ApiUtils.angle("application"))
      val act = ApiUtils.code(ApiUtils.angle("activity"))
      // aa is the hyphenated tag name, also passed through angle before code.
      val aa = ApiUtils.code(ApiUtils.angle("activity-alias"))
      val r = ApiUtils.code(ApiUtils.angle("receiver"))
      val s = ApiUtils.code(ApiUtils.angle("service"))
      val p = ApiUtils.code(ApiUtils.angle("provider"))
      // The text block holds a raw HTML table. trimIndent removes only the indent shared by all
      // lines, so the nesting of the table rows and cells is kept in the output.
      text("""
          ${ApiUtils.bold("Note:")} The attribute can be specified on the $app tag as well as at the
          component tags such as $act, $aa, $r, $s, $p and the attribute on the component can be
          used to override what's on the $app tag
          ${ApiUtils.blankLine}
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
          """.trimIndent())

      // Testing and Debugging
      val log1 = ApiUtils.code("\"Intent does not match component's intent filter:\"")
      // The backslash-escaped quotes put double quotes inside the code span, so the message is
      // shown with its quotes.
      val log2 = ApiUtils.code("\"Access blocked:\"")
      // log3 is the tag name, also quoted. The sentence places it after log1 and log2 as the tag
      // of those messages.
      val log3 = ApiUtils.code("\"PackageManager.\"")
      // The text ends with "Logcat filter:", and the shell call below supplies the filter line.
      text("""
          ${ApiUtils.heading(2, "Testing and Debugging")}
          When the enforcement is active, apps should function correctly if the intent caller has
          properly populated the intent. However, blocked intents will trigger warning log messages
          like $log1 and $log2 with the tag $log3 This indicates a potential issue that could impact
          the app and requires attention.
          ${ApiUtils.blankLine}
          Logcat filter:
          """.trimIndent())
      // The filter text must match log1 and log2 word for word. Editing one without the other
      // makes the filter miss those messages.
      shell("""tag=:PackageManager & (message:"Intent does not match component's intent filter:" | message: "Access blocked:")""")
    }
  }

  /**
   * A raw step with three parts: the explanation, a Testing section with a sample denial, and an
   * FAQ numbered list.
   */
  private val gpuSyscallFiltering = Ordering.seq {
    // No key is passed, so this step is built the same way as the other raw steps.
    raw("GPU syscall filtering") {
      // armRel is interpolated after ioctlCat in the second paragraph, as the release that holds
      // that categorization file.
      val armRel = ApiUtils.link("r54p2 release", "https://developer.arm.com/downloads/-/Mali%205th%20Gen%20GPU%20Architecture")
      // ioctlCat is plain code with no link. It names the document path as the text gives it.
      val ioctlCat = ApiUtils.code("Documentation/ioctl-categories.rst")
      // Three paragraphs, separated by interpolated blankLine lines, describe the blocking, which
      // devices it affects, and which APIs and tools are not affected.
      text("""
          To harden the Mali GPU surface, Mali GPU IOCTLs that have been deprecated or are
          intended solely for GPU development have been blocked in production builds.
          Additionally, IOCTLs used for GPU profiling have been restricted to the shell
          process or debuggable applications. Refer to the SAC update for more details on
          the platform-level policy.
          ${ApiUtils.blankLine}
          This change takes place on Pixel devices using the Mali GPU (Pixel 6-9). Arm
          has provided official categorization of their IOCTLs in
          $ioctlCat of their $armRel. This
          list will continue to be maintained in future driver releases.
          ${ApiUtils.blankLine}
          This change does not impact supported graphics APIs (including Vulkan and
          OpenGL), and is not expected to impact developers or existing applications.
          GPU profiling tools such as the Streamline Performance Analyzer and the Android
          GPU Inspector won't be affected.
          """.trimIndent())

      // Testing
      text("""
          ${ApiUtils.heading(2, "Testing")}
          If you see a SELinux denial similar to the following, it is likely your
          application has been impacted by this change:
          """.trimIndent())
      // The denial sample is kept verbatim and flush-left, so its original line breaks appear in
      // the shell block.
      shell("""06-30 10:47:18.617 20360 20360 W roidJUnitRunner: type=1400 audit(0.0:85): avc:  denied  { ioctl }
for  path="/dev/mali0" dev="tmpfs" ino=1188 ioctlcmd=0x8023
scontext=u:r:untrusted_app_25:s0:c512,c768 tcontext=u:object_r:gpu_device:s0 tclass=chr_file
permissive=0 app=com.google.android.selinux.pts""")
      // Like the shell sample above it, this string is flush-left with no trimIndent, so its
      // second line starts without leading spaces in the rendered text.
      text("""If your application needs to use blocked IOCTLs, please file a bug and assign it
to gpu-triage@mail.example.""")

      // FAQ
      // The FAQ entries are question-and-answer pairs. Each entry starts with its question in bold
      // on a line of its own, followed by the answer.
      val faq = ApiUtils.olist(
        """
          ${ApiUtils.bold("Does this policy change apply to all OEMs?")}
          This change will be opt-in, but available to any OEMs who would like to use this hardening method.
          Instructions for implementing the change can be found in the implementation documentation.
          """.trimIndent(),
        """
          ${ApiUtils.bold("Is it mandatory to make changes in the OEM codebase to implement this, or does it come with a new AOSP release by default?")}
          The platform-level change will come with a new AOSP release by default.
          Vendors may opt-in to this change in their codebase if they would like to apply it.
          """.trimIndent(),
        """
          ${ApiUtils.bold("Are SoCs responsible for keeping the IOCTL list up to date? For example, if my device uses an ARM Mali GPU, would I need to reach out to ARM for any of the changes?")}
          Individual SoCs must update their IOCTL lists per device upon driver release.
          For example, ARM will update their published IOCTL list upon driver updates.
          However, OEMs should make sure that they incorporate the updates in their SEPolicy,
          and add any selected custom IOCTLs to the lists as needed.
          """.trimIndent(),
        """
          ${ApiUtils.bold("Does this change apply to all Pixel in-market devices automatically, or is a user action required to toggle something to apply this change?")}
          This change applies to all Pixel in-market devices using the Mali GPU (Pixel 6-9).
          No user action is required to apply this change.
          """.trimIndent(),
        """
          ${ApiUtils.bold("Will use of this policy impact the performance of the kernel driver?")}
          This policy was tested on the Mali GPU using GFXBench, and no measurable change to GPU performance was observed.
          """.trimIndent(),
        """
          ${ApiUtils.bold("Is it necessary for the IOCTL list to align with the current userspace and kernel driver versions?")}
          Yes, the list of allowed IOCTLs must be synchronized with the IOCTLs supported by both the userspace and kernel drivers.
          If the IOCTLs in the user space or kernel driver are updated, the SEPolicy IOCTL list must be updated to match.
          """.trimIndent(),
        """
          ${ApiUtils.bold("ARM has categorized IOCTLs as 'restricted' / 'instrumentation', but we want to use some of them in production use-cases, and/or deny others.")}
          Individual OEMs/SoCs are responsible for deciding on how to categorize the IOCTLs they use,
          based on the configuration of their userspace Mali libraries.
          ARM's list can be used to help decide on these, but each OEM/SoC's use-case may be different.
          """.trimIndent())
      // The list is built ahead of time, so this text only arranges it. Because it is indented,
      // trimIndent strips that common indentation.
      text("""
        ${ApiUtils.heading(2, "FAQ")}
        $faq
        """.trimIndent())
    }
  }

  /**
   * The step is the longest keyed entry. Its sections cover the release plan, impact, opt-in
   * guidance with adb commands, errors, and the local network definition.
   */
  private val localNetworkPermission = Ordering.seq {
    // The title and the key use the same words in different letter case. Only the key is passed as
    // the second argument.
    relevanceOnly("Local Network Permission", "localNetworkPermission") {
      // internet is used once, in the opening sentence about which apps can reach LAN devices
      // today.
      val internet = ApiUtils.code("INTERNET")
      // Two paragraphs separated by blankLine: the privacy problem, then the project that gates
      // access behind a runtime permission.
      text("""
          Devices on the LAN can be accessed by any app that has the $internet permission.
          This makes it easy for apps to connect to local devices but it also has privacy
          implications such as forming a fingerprint of the user, and being a proxy for location.
          ${ApiUtils.blankLine}
          The Local Network Protections project aims to protect the user's privacy by gating access
          to the local network behind a new runtime permission.
          """.trimIndent())

      //  Release plan
      text("""
          ${ApiUtils.heading(2, "Release plan")}
          This change will be deployed between two releases, ${ApiUtils.bold("25Q2 and 26Q2")} respectively.
          It is imperative that developers follow this guidance for ${ApiUtils.bold("25Q2")} and share
          feedback because these protections ${ApiUtils.bold("will be enforced at a later Android release")}.
          Moreover, they will need to update scenarios which depend on implicit local network access
          by using the following guidance and prepare for user rejection and revocation of the new
          permission.
          """.trimIndent())

      // Impact
      val localNetworkUses = ApiUtils.ulist(
        "Direct or library use of raw sockets on local network addresses (e.g. mDNS or SSDP " +
          "service discovery protocol)",
        "Use of framework level classes that access the local network (e.g. " +
          "NsdManager)")
      // Four items, one per traffic direction and protocol. The sentence that introduces them
      // speaks of a table, but they are rendered as a bullet list.
      val commonCases = ApiUtils.ulist(
        "Making an outgoing TCP connection",
        "Accepting incoming TCP connections",
        "Sending a UDP unicast, multicast, broadcast",
        "Receiving an incoming UDP unicast, multicast, broadcast")
      // Explicit "\n" breaks are joined with "+" because these strings are not trimmed. The line
      // breaks are kept just as written.
      val exceptions = ApiUtils.ulist(
        "If a device's DNS server is on a local network, traffic to or from it (at port 53)\n" +
          "doesn't require local network access permission.",
        "Applications using Output Switcher as their in-app picker won't need local network\n" +
          "permissions (more guidance to come in 2025Q4).")
      // The three lists built above are interpolated into this one block. Each sits on its own
      // line after the sentence that introduces it.
      text("""
          ${ApiUtils.heading(2, "Impact")}
          At the current stage, LNP is an opt-in feature which means only the apps that opt in will
          be affected. The goal of the opt-in phase is for app developers to understand which parts
          of their app depend on implicit local network access such that they can prepare to
          permission guard them for the next release.
          ${ApiUtils.blankLine}
          Apps will be affected if they access the user's local network using:
          $localNetworkUses
          Traffic ${ApiUtils.bold("to")} and ${ApiUtils.bold("from")} a local network address requires local network
          access permission. The following table lists some common cases:
          $commonCases
          These restrictions are implemented deep in the networking stack, and thus they apply to
          ${ApiUtils.bold("all networking APIs")}. This includes sockets created in native or managed code,
          networking libraries like Cronet and OkHttp, and any APIs implemented on top of those.
          Trying to resolve services on the local network (i.e. those with a .local suffix) will
          require local network permission.
          ${ApiUtils.blankLine}
          ${ApiUtils.bold("Note:")} Traffic originating from Android Webviews that require local network
          access will inherit permission state from the host app.
          ${ApiUtils.blankLine}
          Exceptions to the rules above:
          $exceptions
          ${ApiUtils.bold("Note:")} Many media casting scenarios depend on access to the local network and
          will be impacted by this change. However, not all apps which offer casting will need to
          request the new permission. Future APIs and guidance for dealing with casting scenarios
          will be provided in 25Q4.
          """.trimIndent())

      // Developer Guidance (Opt-in)
      // Three steps end with the compat toggle. Step 4 is rendered separately further down, after
      // the adb command.
      val optInSteps = ApiUtils.olist(
        "Flash the device to a build with 25Q2 Beta 3 or later.",
        "Install the app to be tested.",
        "Toggle the Appcompat flag in adb:")

      // nwd is used twice: in the restore sentence of the text below and in the first restoreSteps
      // item.
      val nwd = ApiUtils.code("NEARBY_WIFI_DEVICES")
      // The whole settings path, with its > separators and the bracketed placeholder, is one bold
      // span.
      val settingPath = ApiUtils.bold("Settings > Apps > [Application Name] > Permissions > Nearby devices > Allow")
      // Steps for restoring access: declare the permission first, then grant it in Settings.
      val restoreSteps = ApiUtils.olist(
        "Ensure the app declares the $nwd permission in its manifest.",
        "Go to $settingPath.")
      // This text ends with the three-item optInSteps list. The shell call below belongs to item
      // three, and item four follows after it.
      text("""
          ${ApiUtils.heading(2, "Developer Guidance (Opt-in)")}
          To opt into local network restrictions, do the following:
          $optInSteps
          """.trimIndent())
      // The shell block is emitted between the list's third item and its fourth. That order
      // matches the third item, which ends with a colon and introduces this command.
      shell("""adb shell am compat enable RESTRICT_LOCAL_NETWORK <package_name>""")
      // Continues the numbered list above at step 4
      text("${ApiUtils.olist(4, ApiUtils.item(ApiUtils.bold("Reboot The device")))}")

      // The text closes with a sentence that introduces the disable command, so the shell call
      // below must follow it directly.
      text("""
          Now your app's access to the local network is restricted and any attempt to access the
          local network will lead to socket errors. If you are using APIs that perform local network
          operations outside of your app process (ex: NsdManager),
          ${ApiUtils.bold("they won't be impacted during the opt-in phase")}.
          ${ApiUtils.blankLine}
          To restore access, you must grant your app permission to $nwd.
          $restoreSteps
          ${ApiUtils.bold("Note:")} In a future Android release, this feature will be guarded by a
          ${ApiUtils.italic("new")} permission in the Nearby devices permission group.
          ${ApiUtils.blankLine}
          Now your app's access to the local network should be restored and all your scenarios
          should work as they did prior to opting the app in.
          ${ApiUtils.blankLine}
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
          """.trimIndent())
      // The disable command mirrors the earlier enable command. The flag name and the package
      // placeholder must match between the two.
      shell("""adb shell am compat disable RESTRICT_LOCAL_NETWORK <package_name>""")

      // Errors
      text("""
          ${ApiUtils.heading(2, "Errors")}
          Errors arising from these restrictions will be returned to the calling socket whenever it
          invokes send or a send variant to a local network address.
          ${ApiUtils.blankLine}
          Example errors:
          """.trimIndent())
      // A flush-left raw string with an empty line between the two error lines. Without
      // trimIndent, that empty line stays in the shell block.
      shell("""sendto failed: EPERM (Operation not permitted)

sendto failed: ECONNABORTED (Operation not permitted)""")

      // Local Network Definition
      // Each CIDR entry keeps its label after "//" as literal list text, not as a code comment,
      // because it is inside the string.
      val ipv4Ranges = ApiUtils.ulist(
        "169.254.0.0/16 // Link Local",
        "100.64.0.0/10 // CGNAT",
        "10.0.0.0/8 // RFC1918",
        "172.16.0.0/12 // RFC1918",
        "192.168.0.0/16 // RFC1918")
      // ipv6Ranges holds descriptions rather than prefixes. It is interpolated under the bold IPv6
      // label in the text below.
      val ipv6Ranges = ApiUtils.ulist(
        "Link-local",
        "Directly-connected routes",
        "Stub networks like Thread",
        "Multiple-subnets (TBD)")
      // The bold IPv4 and IPv6 labels each come right before their list. The closing sentence adds
      // the multicast and broadcast addresses, which are not in either list.
      text("""
          ${ApiUtils.heading(2, "Local Network Definition")}
          A local network in this project refers to an IP network that utilizes a broadcast-capable
          network interface, such as Wi-Fi or Ethernet, but excludes cellular (WWAN) or VPN
          connections.
          ${ApiUtils.blankLine}
          The following are considered local networks:
          ${ApiUtils.blankLine}
          ${ApiUtils.bold("IPv4:")}
          $ipv4Ranges
          ${ApiUtils.bold("IPv6:")}
          $ipv6Ranges
          Additionally, both multicast addresses (224.0.0.0/4, ff00::/8) and the IPv4 broadcast
          address (255.255.255.255) are classified as local network addresses.
          """.trimIndent())
    }
  }

  /**
   * The only step in the group with localNetworkPermission that has no key.
   */
  private val photoPickerOwnedPhotos = Ordering.seq {
    // The block holds a single text call with no links or other interpolations.
    raw("App-owned photos") {
      // Flush-left with no trimIndent, so the line breaks are kept as written and the lines after
      // the first have no leading spaces.
      text("""When prompted for photo and video permissions by an app targeting SDK 36 or higher on
devices running Android 16 or higher, users who choose to limit access to selected media
will see any photos owned by the app pre-selected in the photo picker. Users can deselect
any of these pre-selected items, which will revoke the app's access to those photos and
videos.""")
    }
  }

  /**
   * Groups the Android 16 behavior changes. The outer par holds independent groups, and each inner
   * par bundles related steps that can be done in any order. Placing a step in a group changes
   * only its grouping, not whether it appears.
   */
  private val behaviorChanges16 = Ordering.par {
    // The first group holds three UI-related steps: edge-to-edge enforcement, predictive back and
    // the elegant font change.
    par {
      -edgeToEdge
      -predictiveBack
      -removeUiFonts
    }

    // A group can hold a single step. This one contains only the fixed-rate scheduling change.
    par {
      -scheduleAtFixedRate
    }

    // adaptiveLayouts has a group of its own.
    par {
      -adaptiveLayouts
    }

    // The health permissions step also stands alone in its group.
    par {
      -healthFitnessPermissions
    }

    // Both Bluetooth bond steps, one on bond loss intents and one on the removal API, share this
    // group.
    par {
      -bondLossHandlingChange
      -bondRemovalApi
    }

    // This group holds the MediaStore, safer intents and GPU filtering steps. They come from
    // different areas but share one group.
    par {
      -mediastoreLockdown
      -saferIntents
      -gpuSyscallFiltering
    }

    // The last group pairs the local network permission with the app-owned photos step.
    par {
      -localNetworkPermission
      -photoPickerOwnedPhotos
    }
  }

  /**
   * Public entry point for this migration: every behavior-change step comes first in sequence, and
   * raising targetSdkVersion is the final step, so the SDK bump is only reached after the code has
   * been migrated.
   */
  val steps = Ordering.seq {
    -behaviorChanges16
    // Emitted after behaviorChanges16 because of the enclosing seq, so the target bump always
    // appears last.
    raw("Update the SDK version") {
      // This local val named code is separate from ApiUtils.code. The call on the right is
      // qualified, so it still reaches the helper.
      val code = ApiUtils.code("targetSdkVersion")
      // Unlike the other text blocks, this one holds a single line. trimIndent drops the blank
      // first and last lines and the indent, so only the sentence remains.
      text("""
          Once you've finished migrating your code, update $code to 36.
          """.trimIndent())
    }
  }
}
