/*
 * Builds the migration plan from Android 16 (API level 36) to Android 17 (API level 37) as one
 * object of guidance text and step trees. Seventeen private section values each wrap one behavior
 * change in an Ordering.seq block. Each block uses one of the relevanceOnly, raw or filtered
 * builders and is filled through text, shell and kotlin calls, with the content assembled from
 * ApiUtils formatting helpers. behaviorChanges17 gathers the sections into nine par groups, and
 * steps puts that tree ahead of a final step that sets targetSdkVersion to 37. Only label,
 * description and steps are public, and every value must be declared above any value that reads
 * it.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Par
import com.google.targetsdkversionassistant.dsl.Seq

/**
 * Holds no mutable state. Every property is a val, assigned once when the object is first
 * accessed, in the order the properties are declared.
 */
object Api37 {
  /**
   * The old release is passed first and the new release second to ApiUtils.rarrow.
   */
  val label: String = ApiUtils.rarrow("Android 16 / API level 36", "Android 17 / API level 37")
  
  /**
   * Private because only description interpolates it. It must stay above description: a val read
   * before its initializer has run is still null, and a string template would print the word null
   * in its place.
   */
  private val api37ChangesLink: String =
      ApiUtils.link("Android 17 behavior changes", "https://developer.android.com/about/versions/17/behavior-changes-17")
  
  /**
   * The raw string starts and ends with a line break. trimIndent drops those blank first and last
   * lines and removes the shared leading indent, so the result starts with the first sentence.
   * Templates are evaluated before trimIndent runs, so any line breaks inside interpolated values
   * also count in the indent calculation.
   */
  val description: String = """
    Here are the major steps required to migrate from Android 16 (API level 36) to Android 17 (API level 37).
    ${ApiUtils.blankLine}
    For the complete list of changes introduced in Android 17 (API level 37), see the $api37ChangesLink.
    """.trimIndent()
  
  
  /**
   * This is the longest section. Its calls appear in reading order: the rule, the exception
   * message, the fallback for lower targets, how the ceiling is computed, the mitigation list with
   * a code sample in the middle, and finally the dumpsys command.
   */
  private val memoryLimitWidget: Seq = Ordering.seq {
    // The second argument repeats the property name. It does so in every relevanceOnly and
    // filtered section of this object, while raw sections pass only a title.
    relevanceOnly("Memory limit widget", "memoryLimitWidget") {
      // The link target keeps the method signature, with the space written as %20 so the fragment
      // stays one URL token.
      val uawLink = ApiUtils.link(ApiUtils.code("AppWidgetManager.updateAppWidget"), "https://developer.android.com/reference/android/appwidget/AppWidgetManager#updateAppWidget(int,%20android.widget.RemoteViews)")
      // These short names are locals of this lambda and stay visible to every later text call in
      // it. rv and ss, for instance, recur in the ceiling list and again in the mitigation steps.
      val rv = ApiUtils.code("RemoteViews")
      val ss = ApiUtils.code("system_server")
      val maxwbm = ApiUtils.code("mMaxWidgetBitmapMemory")
      val iae = ApiUtils.code("IllegalArgumentException")
      
      // The paragraph ends with a colon because the shell call right after it shows the exception
      // text it introduces.
      text(
        """
        Beginning with Android 17, the system enforces a strict memory limit on $rv updates for apps targeting Android 17 (API level 37) or higher.
        When an app passes a $rv object to $uawLink, $ss calculates the total memory footprint of all image data across every orientation and size bucket in the payload.
        If the total memory exceeds the system ceiling ($maxwbm), the system rejects the update and throws an $iae:
        """.trimIndent()
      )
      
      // This is a one-line raw string with no trimming call, so it reaches shell exactly as
      // written.
      shell("""java.lang.IllegalArgumentException: RemoteViews for widget update exceeds maximum bitmap memory usage (used: XXXXX, max: YYYYY)""")
      
      // Kept as its own text call after the shell block, so the behavior for lower targets reads
      // as a follow-up to the exception message.
      text(
        """
        For apps targeting API level 36 or lower, the system logs this memory violation as a warning (${ApiUtils.code("Slog.w")}) without throwing an exception.
        """.trimIndent()
      )
      
      // bmLink and iLink are used only at the first mention in the ceiling list. Later mentions
      // interpolate the plain bm and i, so each reference page is linked once.
      val bm = ApiUtils.code("Bitmap")
      val bmLink = ApiUtils.link(bm, "https://developer.android.com/reference/android/graphics/Bitmap")
      val i = ApiUtils.code("Icon")
      val iLink = ApiUtils.link(i, "https://developer.android.com/reference/android/graphics/drawable/Icon")
      // shortCalc and longCalc state the same budget, since 1.5 × 4 = 6. For a 1080 × 2400 window,
      // a full-screen ARGB_8888 buffer is 4 × 1080 × 2400 = 10,368,000 bytes. One and a half times
      // that, which equals 6 × 1080 × 2400, is 15,552,000 bytes.
      val shortCalc = ApiUtils.code("6 * width * height")
      val longCalc = ApiUtils.code("1.5 * 4 * width * height")
      val argb8888 = ApiUtils.code("ARGB_8888")
      val itbm = ApiUtils.code("Icon.TYPE_BITMAP")
      val itabm = ApiUtils.code("Icon.TYPE_ADAPTIVE_BITMAP")
      val rvmbc = ApiUtils.code("RemoteViews.mBitmapCache")
      val sivb = ApiUtils.code("setImageViewBitmap")
      val icwb = ApiUtils.code("Icon.createWithBitmap")
      val icwab = ApiUtils.code("Icon.createWithAdaptiveBitmap")
      val ipb = ApiUtils.code("ImageProvider(bitmap)")
      // mbc is the unqualified field name. It is used after the qualified rvmbc has already
      // appeared in the same list item.
      val mbc = ApiUtils.code("mBitmapCache")
      val icwcu = ApiUtils.code("Icon.createWithContentUri")
      val sivu = ApiUtils.code("setImageViewUri")
      val ipu = ApiUtils.code("ImageProvider(uri)")
      val c = ApiUtils.code("content://")
      // c, ccd and fp back the URI item. That item says the host decodes the content URI file at
      // full resolution, so a downsampled copy goes under the cache directory and is shared
      // through FileProvider.
      val ccd = ApiUtils.code("context.cacheDir")
      val fp = ApiUtils.code("FileProvider")
      
      // Each ulist item is trimIndent-ed on its own before it is passed in. The outer trimIndent
      // then runs over the whole assembled string, including whatever ulist returns.
      text(
        """
        ${ApiUtils.heading(2, "How the system calculates the memory ceiling")}
        The system sets the widget bitmap memory budget at $shortCalc bytes ($longCalc, equivalent to 1.5 times the size of a full-screen $argb8888 buffer) for the active display configuration.
        Under API level 37 and higher, this calculation includes both of the following:
        ${ApiUtils.ulist("""
          In-memory $bmLink and bitmap-backed $iLink objects ($itbm and $itabm) stored in $rvmbc (such as calls to $sivb, $icwb, $icwab, or Jetpack Glance $ipb).
          Each unique $bm or bitmap-backed $i instance in $mbc is counted once per $rv hierarchy.
          """.trimIndent(), """
          URI-backed images ($icwcu, $sivu, or Glance $ipu) don't count toward the $rv IPC byte cap in $ss, but the widget host process decodes the referenced $c file at full resolution into its own heap.
          Always write a downsampled image into $ccd before exposing it through a $fp URI.
          """.trimIndent())}
        """.trimIndent()
      )
      
      // oce is declared here but is only interpolated in the later four-item list, in the error
      // fallback step. wm, wmcwmb and rdm feed the next text call.
      val oce = ApiUtils.link(ApiUtils.code("onCompositionError"), "https://developer.android.com/develop/ui/compose/glance/error-handling")
      val wm = ApiUtils.code("WindowMetrics")
      val wmcwmb = ApiUtils.code("WindowManager.currentWindowMetrics.bounds")
      val rdm = ApiUtils.code("resources.displayMetrics")
      
      // Starts the mitigation steps with a one-item ordered list built through ApiUtils.item. The
      // list breaks after this step so the kotlin sample can follow it before the remaining steps
      // resume.
      text(
        """
        ${ApiUtils.heading(2, "Mitigation steps")}
        To keep your widget updates within the memory ceiling across phones, tablets, and foldables, do the following:
        ${ApiUtils.olist(ApiUtils.item("""
            ${ApiUtils.bold("Compute your runtime memory budget from $wm:")}
            On API level 30 and higher, read the active window bounds from $wmcwmb rather than $rdm.
            On multi-resolution devices and foldables, ${ApiUtils.code("displayMetrics")} can report inactive display dimensions.
            Estimate your total widget image budget at ${ApiUtils.code("6L * bounds.width() * bounds.height()")} as shown in the following example:
            """.trimIndent()))}
        """.trimIndent()
      )
      
      // trimMargin cuts each line up to and including its leading |, so the sample keeps its own
      // indentation however deeply this source is indented. The bare | line leaves a blank line
      // after the constant. In the sample, API level 30 (R) and above read the window bounds, so a
      // 1080 × 2400 window gives 6L × 1080 × 2400 = 15,552,000. A null WindowManager returns
      // FALLBACK_MAX_BYTES instead. Older levels compute the same product from displayMetrics, and
      // the 6L literal makes every product a Long.
      kotlin("""
        |private const val FALLBACK_MAX_BYTES = 15_000_000L
        |
        |fun calculateWidgetMemoryCapBytes(context: Context): Long {
        |    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        |        val wm = context.getSystemService(WindowManager::class.java)
        |            ?: return FALLBACK_MAX_BYTES
        |        val bounds = wm.currentWindowMetrics.bounds
        |        return 6L * bounds.width().toLong() * bounds.height().toLong()
        |    }
        |    val dm = context.resources.displayMetrics
        |    return 6L * dm.widthPixels.toLong() * dm.heightPixels.toLong()
        |}
        """.trimMargin())
      
      // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, so a 600 × 400 thumbnail drops
      // from 960,000 to 480,000 bytes. An inSampleSize of 2 halves both dimensions and leaves a
      // quarter of the pixels.
      val rgb565 = ApiUtils.code("RGB_565")
      val bfoss = ApiUtils.code("BitmapFactory.Options.inSampleSize")
      val mwd = ApiUtils.code("maxWidthDp")
      val mhd = ApiUtils.code("maxHeightDp")
      val bc565 = ApiUtils.code("Bitmap.Config.RGB_565")
      val pc = ApiUtils.code("provideContent")
      
      // Continues the steps with the olist overload that takes an Int ahead of its four items,
      // unlike the single-item call above the sample. The closing sentence leads into the shell
      // command that follows.
      text(
        """
        ${ApiUtils.olist(2, """
          ${ApiUtils.bold("Downsample images to the widget's viewable dimensions and use $rgb565:")}
          Decode bitmaps with power-of-two $bfoss values sized to the widget's maximum display dimensions ($mwd by $mhd),
          and use $bc565 (${ApiUtils.code("2")} bytes per pixel) instead of $argb8888 (${ApiUtils.code("4")} bytes per pixel) for opaque photographs and thumbnails.
          """.trimIndent(), """
          ${ApiUtils.bold("Hoist bitmap decoding outside $pc in Jetpack Glance:")}
          When using ${ApiUtils.code("SizeMode.Responsive")} or ${ApiUtils.code("SizeMode.Exact")}, Glance invokes your $pc lambda once per size bucket.
          Decode each shared $bm once inside ${ApiUtils.code("provideGlance")} ${ApiUtils.italic("before")} calling $pc so all size buckets reference the same $bm instance in $rvmbc.
          """.trimIndent(), """
          ${ApiUtils.bold("Use full ${ApiUtils.code("updateAppWidget")} calls when replacing images:")}
          In classic ${ApiUtils.code("AppWidgetProvider")} implementations, avoid calling ${ApiUtils.code("AppWidgetManager.partiallyUpdateAppWidget")} to swap $bm or $i views.
          Partial updates merge new actions into the existing $rv tree in $ss without evicting previously cached image actions.
          Build a complete $rv layout and call ${ApiUtils.code("updateAppWidget")} instead.
          """.trimIndent(), """
          ${ApiUtils.bold("Provide an error fallback layout:")}
          In Jetpack Glance, override $oce to render a zero-bitmap $rv fallback if an update fails.
          """.trimIndent())}
        You can inspect your widget's current serialized bitmap memory usage on a connected device by running the following:
        """.trimIndent()
      )
      
      // This command is the last content of the section and completes the colon-ended sentence
      // above it.
      shell("""adb shell dumpsys appwidget""")
    }
  }
  
  /**
   * A raw section with a single text call. Instead of listing mitigations inline, it points to a
   * separate guidance page.
   */
  private val lockFreeMessagequeue: Seq = Ordering.seq {
    raw("New lock-free implementation of MessageQueue") {
      // mqRef links the fully qualified class once, and mq is the short name used for the later
      // mention.
      val mqRef = ApiUtils.link(ApiUtils.code("android.os.MessageQueue"), "https://developer.android.com/reference/android/os/MessageQueue")
      val mq = ApiUtils.code("MessageQueue")
      val mqDoc = ApiUtils.link("MessageQueue behavior change guidance", "https://developer.android.com/about/versions/17/changes/messagequeue")
      
      text(
        """
        Beginning with Android 17, apps targeting Android 17 (API level 37) or higher receive a new lock-free implementation of $mqRef.
        The new implementation improves performance and reduces missed frames, but may break clients that reflect on $mq private fields and methods.
        ${ApiUtils.blankLine}
        For more information, including mitigation strategies, see $mqDoc.
        """.trimIndent()
      )
    }
  }
  
  /**
   * The smallest shape of section: one raw block, one local and one paragraph with no links.
   */
  private val staticFinalFields: Seq = Ordering.seq {
    raw("Static final fields are now unmodifiable") {
      // sf is interpolated in the first two sentences. The JNI sentence formats its own function
      // name inline.
      val sf = ApiUtils.code("static final")
      
      text(
        """
        Apps running on Android 17 or higher that target Android 17 (API level 37) or higher cannot change $sf fields.
        If an app attempts to change a $sf field by using reflection, it will cause an ${ApiUtils.code("IllegalAccessException")}.
        Attempting to modify one of these fields through JNI APIs (such as ${ApiUtils.code("SetStaticLongField()")}) will cause the app to crash.
        """.trimIndent()
      )
    }
  }
  
  /**
   * Two text calls: the first describes the new APIs, and the second adds an App adoption heading
   * with a three-item unordered list, one item per kind of app.
   */
  private val a11yImePk: Seq = Ordering.seq {
    relevanceOnly("Accessibility support of complex IME physical keyboard typing", "a11yImePk") {
      val ae = ApiUtils.link(ApiUtils.code("AccessibilityEvent"), "https://developer.android.com/reference/android/view/accessibility/AccessibilityEvent")
      val ta = ApiUtils.link(ApiUtils.code("TextAttribute"), "https://developer.android.com/reference/android/view/inputmethod/TextAttribute")
      
      text(
        """
        This feature introduces new $ae and $ta APIs to enhance screen reader spoken feedback for CJKV language input.
        CJKV IME apps can now signal whether a text conversion candidate has been selected during text composition.
        Apps with edit fields can specify ${ApiUtils.italic("text change types")} when sending text changed accessibility events.
        For example, apps can specify that a text change occurred during text composition, or that a text change resulted from a commit.
        Doing this enables accessibility services such as screen readers to deliver more precise feedback based on the nature of the text modification.
        """.trimIndent()
      )
      
      // stss is used only in the IME item. The other API names, TYPE_VIEW_TEXT_CHANGED included,
      // are formatted inline at each use instead of through locals.
      val stss = ApiUtils.code("TextAttribute.Builder.setTextSuggestionSelected()")
      
      text(
        """
        ${ApiUtils.heading(2, "App adoption")}
        ${ApiUtils.ulist("""
          ${ApiUtils.bold("IME Apps:")} When setting composing text in edit fields, IMEs can use $stss to indicate whether a specific conversion candidate was selected.
          """.trimIndent(), """
          ${ApiUtils.bold("Apps with Edit Fields:")} Apps that maintain a custom ${ApiUtils.code("InputConnection")} can retrieve candidate selection data by calling ${ApiUtils.code("TextAttribute.isTextSuggestionSelected()")}.
          These apps should then call ${ApiUtils.code("AccessibilityEvent.setTextChangeTypes()")} when dispatching ${ApiUtils.code("TYPE_VIEW_TEXT_CHANGED")} events.
          Apps targeting Android 17 (API level 37) that use the standard ${ApiUtils.code("TextView")} will have this feature enabled by default.
          (That is, ${ApiUtils.code("TextView")} will handle retrieving data from the IME and setting text change types when sending events to accessibility services).
          """.trimIndent(), """
          ${ApiUtils.bold("Accessibility Services:")} Accessibility services that process ${ApiUtils.code("TYPE_VIEW_TEXT_CHANGED")} events can call ${ApiUtils.code("AccessibilityEvent.getTextChangeTypes()")} to identify the nature of the modification and adjust their feedback strategies accordingly.
          """.trimIndent())}
        """.trimIndent()
      )
    }
  }
  
  /**
   * Every local here is a link. domainEncryption is linked once where the element is introduced,
   * while its later mention and the base-config and domain-config tags are formatted inline
   * without links.
   */
  private val encryptedClientHello: Seq = Ordering.seq {
    relevanceOnly("ECH (Encrypted Client Hello) enabled", "encryptedClientHello") {
      val rfc9849 = ApiUtils.link("RFC 9849", "https://www.rfc-editor.org/rfc/rfc9849.html#name-grease-ech")
      val domainEncryption = ApiUtils.link(ApiUtils.code(ApiUtils.angle("domainEncryption")), "https://developer.android.com/privacy-and-security/security-config#domainEncryption")
      val ech = ApiUtils.link("Encrypted Client Hello", "https://developer.android.com/privacy-and-security/security-config#EncryptedClientHelloSummary")
      
      // The escaped quotes in the enabled and disabled arguments keep the quote marks as part of
      // the displayed values.
      text(
        """
        Android 17 introduces platform support for Encrypted Client Hello (ECH), a TLS extension that enhances user privacy by encrypting the Server Name Indication (SNI) in the TLS handshake.
        This encryption helps prevent network observers from easily identifying the specific domain your app is connecting to.
        ${ApiUtils.blankLine}
        For apps targeting Android 17 (API level 37) or higher, ECH is used for TLS connections.
        ECH is active only if the networking library used by the app (for example, HttpEngine, WebView, or OkHttp) has integrated ECH support and the remote server also supports the ECH protocol.
        If ECH cannot be negotiated, the client sends an ECH extension with randomized contents (a mechanism called ECH GREASE).
        See $rfc9849 for more details on how ECH GREASE works.
        ${ApiUtils.blankLine}
        To allow apps to customize this behavior, Android 17 adds a new $domainEncryption element to the Network Security Configuration file.
        Developers can use ${ApiUtils.code(ApiUtils.angle("domainEncryption"))} within ${ApiUtils.code(ApiUtils.angle("base-config"))} or ${ApiUtils.code(ApiUtils.angle("domain-config"))} tags to select an ECH mode (for example, ${ApiUtils.code("\"enabled\"")} or ${ApiUtils.code("\"disabled\"")}) on a global or per-domain basis.
        ${ApiUtils.blankLine}
        For more information, see the $ech documentation.
        """.trimIndent()
      )
    }
  }
  
  /**
   * One text call, split by blank lines into the explanation, the two ways forward, a
   * documentation pointer and a closing note.
   */
  private val localNetworkProtectionPermission: Seq = Ordering.seq {
    relevanceOnly("Local network permission required for apps targeting Android 17", "localNetworkProtectionPermission") {
      val aln = ApiUtils.link(ApiUtils.code("ACCESS_LOCAL_NETWORK"), "https://developer.android.com/reference/android/Manifest.permission#ACCESS_LOCAL_NETWORK")
      val lnp = ApiUtils.link("Local network permission", "https://developer.android.com/privacy-and-security/local-network-permission")
      
      // aln links the permission constant once. NEARBY_DEVICES is formatted inline both times it
      // appears.
      text(
        """
        Android 17 introduces the $aln runtime permission to protect users from unauthorized local network access.
        Because this falls under the existing ${ApiUtils.code("NEARBY_DEVICES")} permission group, users who have already granted other ${ApiUtils.code("NEARBY_DEVICES")} permissions aren't prompted again.
        This new requirement prevents malicious apps from exploiting unrestricted local network access for covert user tracking and fingerprinting.
        By declaring and requesting this permission, your app can discover and connect to devices on the local area network (LAN), such as smart home devices or casting receivers.
        ${ApiUtils.blankLine}
        Apps targeting Android 17 (API level 37) or higher now have two paths to maintain communication with LAN devices:
        Adopt system-mediated, privacy-preserving device pickers to skip the permission prompt,
        or explicitly request this new permission at runtime to maintain local network communication.
        ${ApiUtils.blankLine}
        For more information, see the $lnp documentation.
        ${ApiUtils.blankLine}
        ${ApiUtils.bold("Note:")} In Android 16, apps could opt in to local network permissions.
        Beginning with Android 17, enforcement is mandatory for apps that target Android 17 (API level 37) or higher.
        """.trimIndent()
      )
    }
  }
  
  /**
   * A raw section with no locals. Both setting names are formatted inline where they appear.
   */
  private val hidePwdKbd: Seq = Ordering.seq {
    raw("Hiding passwords from physical devices") {
      text(
        """
        If an app targets Android 17 (API level 37) or higher and the user is using a physical input device (for example, an external keyboard), the Android operating system applies the new ${ApiUtils.code("show_passwords_physical")} setting to all characters in the password field.
        By default, that setting hides all password characters.
        ${ApiUtils.blankLine}
        The Android system shows the last-typed password character to help the user see if they mistyped the password.
        However, this is much less necessary with larger external keyboards.
        In addition, devices with external keyboards often have larger displays, which increases the danger of someone seeing the typed password.
        ${ApiUtils.blankLine}
        If the user is using the device's touchscreen, the system applies the new ${ApiUtils.code("show_passwords_touch")} setting.
        """.trimIndent()
      )
    }
  }
  
  /**
   * Six link locals, each interpolated exactly once in the single text call. sop and allChanges17
   * together make up the cross-reference in the closing note.
   */
  private val smsOtpProtection: Seq = Ordering.seq {
    relevanceOnly("OTP protection for standard SMS messages", "smsOtpProtection") {
      val sra = ApiUtils.link(ApiUtils.code("SMS_RECEIVED_ACTION"), "https://developer.android.com/reference/android/provider/Telephony.Sms.Intents#SMS_RECEIVED_ACTION")
      val sp = ApiUtils.link("SMS provider", "https://developer.android.com/reference/android/provider/Telephony.Sms.html")
      val sr = ApiUtils.link("SMS Retriever", "https://developer.android.com/identity/sms-retriever")
      val suc = ApiUtils.link("SMS User Consent", "https://developers.google.com/identity/sms-retriever/user-consent/overview")
      val sop = ApiUtils.link("SMS OTP protection", "https://developer.android.com/about/versions/17/behavior-changes-all#sms-otp-all-apps")
      val allChanges17 = ApiUtils.link("Behavior changes for all apps", "https://developer.android.com/about/versions/17/behavior-changes-all")
      
      text(
        """
        Beginning with Android 17, Android is extending its SMS OTP protection to apply to standard SMS messages (SMS messages containing an OTP that do not use the WebOTP or SMS Retriever formats).
        For most apps targeting Android 17 (API level 37) or higher, these SMS messages do not become available until three hours after receipt.
        This delay is intended to help prevent OTP hijacking.
        During this three hour delay, the $sra broadcast is withheld and $sp database queries are filtered.
        The SMS message is available to these apps after the delay.
        ${ApiUtils.blankLine}
        Certain apps such as the default SMS assistant app, connected device companion apps, etc., are exempted from this delay.
        All apps that rely on reading SMS messages for OTP extraction should transition to using $sr or $suc APIs to ensure continued functionality.
        ${ApiUtils.blankLine}
        ${ApiUtils.bold("Note:")} Additional SMS OTP protections for WebOTP and SMS Retriever format messages apply to all apps, regardless of their target API level.
        For more information, see $sop in the $allChanges17 documentation.
        """.trimIndent()
      )
    }
  }
  
  /**
   * The ulist gets two trimIndent-ed strings, and each item opens with a bold label.
   */
  private val activitySecurity: Seq = Ordering.seq {
    relevanceOnly("Activity Security", "activitySecurity") {
      val mbasa = ApiUtils.link(ApiUtils.code("MODE_BACKGROUND_ACTIVITY_START_ALLOWED"), "https://developer.android.com/reference/android/app/ActivityOptions#MODE_BACKGROUND_ACTIVITY_START_ALLOWED")
      val mbasaif = ApiUtils.link(ApiUtils.code("MODE_BACKGROUND_ACTIVITY_START_ALLOW_IF_VISIBLE"), "https://developer.android.com/reference/android/app/ActivityOptions#MODE_BACKGROUND_ACTIVITY_START_ALLOW_IF_VISIBLE")
      // intentSender, mbasa and mbasaif are each interpolated once, all in the first list item.
      val intentSender = ApiUtils.link(ApiUtils.code("IntentSender"), "https://developer.android.com/reference/android/content/IntentSender")
      
      text(
        """
        In Android 17, the platform continues its shift toward a "secure-by-default" architecture, introducing a suite of enhancements designed to mitigate high-severity exploits such as phishing, interaction hijacking, and confused deputy attacks.
        This update requires developers to explicitly opt in to new security standards to maintain app compatibility and user protection.
        ${ApiUtils.blankLine}
        Key impacts for developers include:
        ${ApiUtils.ulist("""
          ${ApiUtils.bold("BAL hardening & improved opt-in:")} We are refining Background Activity Launch (BAL) restrictions by extending protections to $intentSender.
          Developers must migrate away from the legacy $mbasa constant.
          Instead, you should adopt granular controls like $mbasaif, which restricts activity starts to scenarios where the calling app is visible, significantly reducing the attack surface.
          """.trimIndent(), """
          ${ApiUtils.bold("Adoption tools:")} Developers should utilize strict mode and updated lint checks to identify legacy patterns and ensure readiness for future target SDK requirements.
          """.trimIndent())}
        """.trimIndent()
      )
    }
  }
  
  /**
   * A two-sentence section. ct and oi point to the same configuration page under different
   * anchors.
   */
  private val ctEnabledByDefault: Seq = Ordering.seq {
    relevanceOnly("Enable CT by default", "ctEnabledByDefault") {
      val ct = ApiUtils.link("certificate transparency (CT)", "https://developer.android.com/privacy-and-security/security-config#CertificateTransparencySummary")
      val oi = ApiUtils.link("opt in", "https://developer.android.com/privacy-and-security/security-config#certificateTransparency")
      
      text(
        """
        If an app targets Android 17 (API level 37) or higher, $ct is enabled by default.
        (On Android 16, CT is available but apps had to $oi.)
        """.trimIndent()
      )
    }
  }
  
  /**
   * A raw section with no links or locals. System.load and UnsatisfiedLinkError are formatted
   * inline.
   */
  private val saferNativeDclC: Seq = Ordering.seq {
    raw("Safer Native DCL—C") {
      text(
        """
        If your app targets Android 17 (API level 37) or higher, the Safer Dynamic Code Loading (DCL) protection introduced in Android 14 for DEX and JAR files now extends to native libraries.
        ${ApiUtils.blankLine}
        All native files loaded using ${ApiUtils.code("System.load()")} must be marked as read-only.
        Otherwise, the system throws ${ApiUtils.code("UnsatisfiedLinkError")}.
        ${ApiUtils.blankLine}
        We recommend that apps avoid dynamically loading code whenever possible, as doing so greatly increases the risk that an app can be compromised by code injection or code tampering.
        """.trimIndent()
      )
    }
  }
  
  /**
   * an, at and atds go to ulist as three separate link arguments with no surrounding text, one per
   * restricted column.
   */
  private val restrictPiiColumnsCp2DataView: Seq = Ordering.seq {
    relevanceOnly("Restrict PII fields in CP2 data view", "restrictPiiColumnsCp2DataView") {
      val an = ApiUtils.link(ApiUtils.code("ACCOUNT_NAME"), "https://developer.android.com/reference/android/provider/ContactsContract.SyncColumns#ACCOUNT_NAME")
      val at = ApiUtils.link(ApiUtils.code("ACCOUNT_TYPE"), "https://developer.android.com/reference/android/provider/ContactsContract.SyncColumns#ACCOUNT_TYPE")
      val atds = ApiUtils.link(ApiUtils.code("ACCOUNT_TYPE_AND_DATA_SET"), "https://developer.android.com/reference/android/provider/ContactsContract.RawContactsColumns#ACCOUNT_TYPE_AND_DATA_SET")
      // This ccd links the Data reference and is unrelated to the cacheDir value of the same name
      // in the widget section, because each section lambda has its own scope.
      val ccd = ApiUtils.link(ApiUtils.code("ContactsContract.Data"), "https://developer.android.com/reference/android/provider/ContactsContract.Data")
      val ccr = ApiUtils.link(ApiUtils.code("ContactsContract.RawContacts"), "https://developer.android.com/reference/android/provider/ContactsContract.RawContacts")
      val rci = ApiUtils.link(ApiUtils.code("RAW_CONTACT_ID"), "https://developer.android.com/reference/android/provider/ContactsContract.DataColumns#RAW_CONTACT_ID")
      
      text(
        """
        For apps targeting Android 17 (API level 37) and higher, Contacts Provider 2 (CP2) restricts certain columns containing Personally Identifiable Information (PII) from the data view.
        When this change is enabled, these columns are removed from the data view to enhance user privacy.
        The restricted columns include:
        ${ApiUtils.ulist(an, at, atds)}
        Apps that are using these columns from $ccd can extract them from $ccr instead, by joining with $rci.
        """.trimIndent()
      )
    }
  }
  
  /**
   * Covers the same Contacts Provider table as the previous section, but as a raw block. It
   * declares its own ccd link to the same Data page, because locals of one section lambda are not
   * visible in another.
   */
  private val enforceStrictSqlChecks: Seq = Ordering.seq {
    raw("Enforce strict SQL checks in CP2") {
      val ccd = ApiUtils.link(ApiUtils.code("ContactsContract.Data"), "https://developer.android.com/reference/android/provider/ContactsContract.Data")
      val rc = ApiUtils.link(ApiUtils.code("READ_CONTACTS"), "https://developer.android.com/reference/android/Manifest.permission#READ_CONTACTS")
      val sc = ApiUtils.link(ApiUtils.code("StrictColumns"), "https://developer.android.com/reference/android/database/sqlite/SQLiteQueryBuilder#setStrictColumns(boolean)")
      val sg = ApiUtils.link(ApiUtils.code("StrictGrammar"), "https://developer.android.com/reference/android/database/sqlite/SQLiteQueryBuilder#setStrictGrammar(boolean)")
      
      text(
        """
        For apps targeting Android 17 (API level 37) and higher, Contacts Provider 2 (CP2) enforces strict SQL query validation when the $ccd table is accessed without $rc permission.
        ${ApiUtils.blankLine}
        With this change, if an app doesn't have $rc permission, $sc and $sg options are set when querying the $ccd table.
        If a query uses a pattern that isn't compatible with these, it will be rejected and cause an exception to be thrown.
        """.trimIndent()
      )
    }
  }
  
  /**
   * One of the two filtered sections, the other being largeScreenIgnoreConstraints. A text call, a
   * kotlin sample and a closing text call follow in reading order.
   */
  private val deprecateSetcontentcaptureenabled: Seq = Ordering.seq {
    filtered("Deprecation of setContentCaptureEnabled", "deprecateSetcontentcaptureenabled") {
      val ccmscce = ApiUtils.link(ApiUtils.code("ContentCaptureManager.setContentCaptureEnabled(boolean)"), "https://developer.android.com/reference/android/view/contentcapture/ContentCaptureManager#setContentCaptureEnabled(boolean)")
      val fs = ApiUtils.link(ApiUtils.code("FLAG_SECURE"), "https://developer.android.com/reference/android/view/WindowManager.LayoutParams#FLAG_SECURE")
      
      text(
        """
        Content Capture is enabled by default on certain devices to allow on-device AI features to analyze screen contents for intelligent experiences.
        ${ApiUtils.blankLine}
        Starting in Android 17, the $ccmscce API method is deprecated.
        For apps that target Android 17 (API level 37) or higher, calling ${ApiUtils.code("setContentCaptureEnabled(false)")} no longer disables Content Capture.
        ${ApiUtils.blankLine}
        If your app needs to continue disabling Content Capture or restrict screen contents from being captured by the system, you must transition to using the $fs window layout parameter.
        ${ApiUtils.blankLine}
        To disable Content Capture, set the ${ApiUtils.code("FLAG_SECURE")} flag on your window as shown in the following example:
        """.trimIndent()
      )
      
      // FLAG_SECURE is passed as both the flags and the mask of Window.setFlags. That sets this
      // one bit and leaves every other window flag unchanged.
      kotlin("""
        |window.setFlags(
        |    WindowManager.LayoutParams.FLAG_SECURE,
        |    WindowManager.LayoutParams.FLAG_SECURE
        |)
        """.trimMargin())
      
      // wmlpfs links the fully qualified constant, while fs in the first paragraph linked the
      // short name to the same anchor.
      val wmlpfs = ApiUtils.link(ApiUtils.code("WindowManager.LayoutParams.FLAG_SECURE"), "https://developer.android.com/reference/android/view/WindowManager.LayoutParams#FLAG_SECURE")
      
      text(
        """
        For more details, see the $wmlpfs reference documentation.
        """.trimIndent()
      )
    }
  }
  
  /**
   * A raw section whose three links each appear once: ea and ua in the second requirement, and bah
   * in the closing reference.
   */
  private val bgAudioHardeningGated: Seq = Ordering.seq {
    raw("Background audio hardening") {
      val ea = ApiUtils.link("exact alarm", "https://developer.android.com/develop/background-work/services/alarms#exact")
      val ua = ApiUtils.link(ApiUtils.code("USAGE_ALARM"), "https://developer.android.com/reference/android/media/AudioAttributes#USAGE_ALARM")
      val bah = ApiUtils.link("Background audio hardening", "https://developer.android.com/about/versions/17/changes/bg-audio")
      
      // The ulist mixes a plain one-line string with a trimIndent-ed raw string. The second item
      // is a raw string because it interpolates ea and ua across two lines.
      text(
        """
        Beginning with Android 17, the audio framework enforces restrictions on background audio interactions including audio playback, audio focus requests, and volume change APIs to ensure that these changes are started intentionally by the user.
        ${ApiUtils.blankLine}
        Some audio restrictions apply to all apps. However, the restrictions are more stringent if an app targets Android 17 (API level 37).
        If one of these apps interacts with audio while it is in the background, it must have a foreground service running.
        In addition, the app must meet one or both of these requirements:
        ${ApiUtils.ulist("The foreground service must have while-in-use (WIU) capabilities.", """
          The app must have the $ea permission and be interacting with $ua audio streams.
          """.trimIndent())}
        For more information, including mitigation strategies, see $bah.
        """.trimIndent()
      )
    }
  }
  
  /**
   * The second filtered section. Its title carries the sw>=600dp condition itself.
   */
  private val largeScreenIgnoreConstraints: Seq = Ordering.seq {
    filtered("Platform API changes to ignore orientation, resizability, and aspect ratio constraints on large screens (sw>=600dp)", "largeScreenIgnoreConstraints") {
      // io points to the Android 16 behavior page, where the change began, and ffri points to the
      // Android 17 page about the removed opt-out.
      val io = ApiUtils.link("ignore orientation, resizability, and aspect ratio restrictions on large screens (sw >= 600dp)", "https://developer.android.com/about/versions/16/behavior-changes-16#ignore-orientation")
      val ffri = ApiUtils.link("Restrictions on orientation and resizability are ignored", "https://developer.android.com/about/versions/17/changes/ff-restrictions-ignored")
      
      text(
        """
        We introduced Platform API changes in Android 16 to $io for apps targeting API level 36 or higher.
        Developers have the option to opt out of these changes with SDK 36, but this opt-out will no longer be available for apps that target Android 17 (API level 37) or higher.
        ${ApiUtils.blankLine}
        For more information, see $ffri.
        """.trimIndent()
      )
    }
  }
  
  /**
   * The -1 return value is wrapped in ApiUtils.code at every mention. IOException and
   * BluetoothSocket in the last paragraph stay plain text.
   */
  private val bluetoothRfcommSocketChange: Seq = Ordering.seq {
    relevanceOnly("Consistent BluetoothSocket read() behavior for RFCOMM", "bluetoothRfcommSocketChange") {
      // r and isr link the same InputStream read anchor under different visible labels, and bs
      // links the socket class once in the first sentence.
      val r = ApiUtils.link(ApiUtils.code("read()"), "https://developer.android.com/reference/java/io/InputStream?#read(byte[])")
      val bs = ApiUtils.link(ApiUtils.code("BluetoothSocket"), "https://developer.android.com/reference/android/bluetooth/BluetoothSocket")
      val isr = ApiUtils.link(ApiUtils.code("InputStream.read()"), "https://developer.android.com/reference/java/io/InputStream?#read(byte[])")
      val cs = ApiUtils.link("code snippet", "https://developer.android.com/develop/connectivity/bluetooth/transfer-data#example")
      val tbd = ApiUtils.link("Transfer Bluetooth data", "https://developer.android.com/develop/connectivity/bluetooth/transfer-data")
      
      text(
        """
        For apps targeting Android 17 (API level 37), the $r method of the ${ApiUtils.code("InputStream")} obtained from an RFCOMM-based $bs now returns ${ApiUtils.code("-1")} when the socket is closed or the connection is dropped.
        ${ApiUtils.blankLine}
        This change makes RFCOMM socket behavior consistent with LE CoC sockets and aligns with the standard $isr documentation, which states that ${ApiUtils.code("-1")} is returned when the end of the stream is reached.
        ${ApiUtils.blankLine}
        Apps that rely solely on catching an IOException to break out of a read loop may be impacted by this change and should update the BluetoothSocket read loops to explicitly check for a return value of ${ApiUtils.code("-1")}.
        This ensures the loop terminates correctly when the remote device disconnects or the socket is closed.
        For an example of the recommended implementation, see the $cs in the $tbd guide.
        """.trimIndent()
      )
    }
  }
  
  /**
   * Gathers the seventeen sections into nine par blocks under one Ordering.par, with block sizes
   * 1, 2, 1, 4, 5, 1, 1, 1 and 1. Each section appears in exactly one block, and all of them are
   * declared above this property so they are initialized before it reads them. A new section needs
   * a private val above this point and an entry, prefixed with the unary minus, in one block.
   * Otherwise it is still initialized but steps never reaches it.
   */
  private val behaviorChanges17: Par = Ordering.par {
    par {
      -memoryLimitWidget
    }
    
    // Both raw runtime sections, for MessageQueue and static final fields, share this block.
    par {
      -lockFreeMessagequeue
      -staticFinalFields
    }
    
    par {
      -a11yImePk
    }
    
    // Four sections share this block: three relevanceOnly sections and the raw password-hiding
    // one.
    par {
      -encryptedClientHello
      -localNetworkProtectionPermission
      -hidePwdKbd
      -smsOtpProtection
    }
    
    // The largest block, with five sections: activity security, CT, native DCL and the two
    // Contacts Provider sections, mixing relevanceOnly and raw builders.
    par {
      -activitySecurity
      -ctEnabledByDefault
      -saferNativeDclC
      -restrictPiiColumnsCp2DataView
      -enforceStrictSqlChecks
    }
    
    // The two filtered sections each sit alone, here and two blocks further down.
    par {
      -deprecateSetcontentcaptureenabled
    }
    
    par {
      -bgAudioHardeningGated
    }
    
    par {
      -largeScreenIgnoreConstraints
    }
    
    par {
      -bluetoothRfcommSocketChange
    }
  }
  
  /**
   * The public entry point of the plan. It lists behaviorChanges17 first, then the step that sets
   * targetSdkVersion to 37, so the version bump comes after every behavior change. It is declared
   * last because it reads behaviorChanges17, which must already be initialized.
   */
  val steps: Seq = Ordering.seq {
    -behaviorChanges17
    
    // This closing raw step is written inline instead of as a named property and holds a single
    // sentence.
    raw("Update the SDK version") {
      text(
        """
        Once you've finished migrating your code, update ${ApiUtils.code("targetSdkVersion")} to 37.
        """.trimIndent()
      )
    }
  }
}
