package com.google.targetsdkversionassistant.filter

import com.intellij.psi.PsiCall
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtCallExpression

/**
 * Each property is a search built once when the object is initialized; it runs only when applied
 * to an Env, so it can be evaluated again for each project.
 */
object Api37 {

  /**
   * Loading big bitmaps or icons into RemoteViews can exceed the limits of the OS.
   *
   * Looks for the RemoteViews bitmap and icon setters, Glance `ImageProvider` calls that take a
   * bitmap or icon, and Glide's `AppWidgetTarget`.
   */
  val memoryLimitWidget = let {
    // Methods are matched by name only, so every overload of these setters on RemoteViews counts,
    // unlike the Glance search below, which filters on parameter types.
    val operations: (Env) -> List<PsiElement> =
      ProjectSearchActions.classByName("android.widget.RemoteViews")
        .eachThen(
          ProjectSearchActions.methodReferences(
            "setImageViewBitmap",
            "setImageViewIcon",
            "setBitmap",
            "setIcon",
          )
        )
    // Glance's top-level ImageProvider functions live in file-level ImageProviderKt classes, and
    // both the glance and glance.appwidget packages are searched so that either artifact is
    // covered.
    val compose =
      ProjectSearchActions.classByName("androidx.glance.ImageProviderKt") +
        ProjectSearchActions.classByName("androidx.glance.appwidget.ImageProviderKt")
    // Only references whose parent is a Kotlin or Java call are kept, so a Glance reference counts
    // only when it is part of a call.
    operations +
      compose
        .eachThen(ProjectSearchActions.methods("ImageProvider"))
        .where { method ->
          // only the overloads taking a Bitmap or an Icon
          method.parameterList.parameters.any {
            // Types are compared by fully qualified canonical text, and an overload matches if any
            // one of its parameters is a Bitmap or an Icon.
            listOf(
                "android.graphics.Bitmap",
                "android.graphics.drawable.Icon",
              )
              .contains(it.type.canonicalText)
          }
        }
        .eachThen(ProjectSearchActions::references)
        .where { it.parent is KtCallExpression || it.parent is PsiCall } +
      // Glide's `AppWidgetTarget` will load all bitmaps to be used as a remote view later
      ProjectSearchActions.classByName("com.bumptech.glide.request.target.AppWidgetTarget")
        .eachThen {
          // Constructor references catch direct use of AppWidgetTarget, and inheritors catch
          // subclasses that may never call its constructor themselves.
          ProjectSearchActions.constructorReferences(it) +
            ProjectSearchActions.inheritors(it)
        }
  }

  /**
   * Identifies apps with an input method or accessibility service by looking for inheritors of
   * InputMethodService, AccessibilityService and InputConnection, constructor references of
   * BaseInputConnection, and manifest services protected by the BIND_INPUT_METHOD or
   * BIND_ACCESSIBILITY_SERVICE permission.
   */
  val a11yImePk = let {
    // PSI hits are wrapped in FilterResultPsiElement so they have the same element type as the
    // manifest-tag results they are joined with.
    val imeUsages =
      (ProjectSearchActions.classByName("android.inputmethodservice.InputMethodService")
          .eachThen { ProjectSearchActions.inheritors(it) } +
          ProjectSearchActions.classByName(
              "android.accessibilityservice.AccessibilityService",
            )
            .eachThen { ProjectSearchActions.inheritors(it) } +
          ProjectSearchActions.classByName("android.view.inputmethod.InputConnection")
            .eachThen { ProjectSearchActions.inheritors(it) } +
          ProjectSearchActions.classByName("android.view.inputmethod.BaseInputConnection")
            .eachThen { ProjectSearchActions.constructorReferences(it) })
        .map { FilterResultPsiElement(it) }
    // A service tag matches when its android:permission equals either of the two values.
    imeUsages +
      (
        // AndroidManifest "service" tags with the permission
        // "android.permission.BIND_INPUT_METHOD" or
        // "android.permission.BIND_ACCESSIBILITY_SERVICE"
        ProjectSearchActions.manifestTagByName("service").where(
          PsiElementPredicates.hasValue(
            "android:permission",
            Predicates.just(
              "android.permission.BIND_INPUT_METHOD",
              "android.permission.BIND_ACCESSIBILITY_SERVICE",
            ),
          )
        )
      )
  }

  /**
   * Flags INTERNET permission usage for the encrypted_client_hello change.
   */
  val encryptedClientHello =
    ProjectSearchActions.manifestTagByName("uses-permission").where(
      PsiElementPredicates.hasValue(
        "android:name",
        Predicates.just("android.permission.INTERNET"),
      )
    )

  /**
   * Flags INTERNET permission usage for the local_network_access permission.
   */
  val localNetworkProtectionPermission =
    ProjectSearchActions.manifestTagByName("uses-permission").where(
      PsiElementPredicates.hasValue(
        "android:name",
        Predicates.just("android.permission.INTERNET"),
      )
    )

  /**
   * SMS OTP protection in API 37.
   * We can do a basic detection on what apps are declaring/relying on RECEIVE_SMS or
   * READ_SMS, but it is not exactly exhaustive or entirely accurate.
   */
  val smsOtpProtection =
    ProjectSearchActions.manifestTagByName("uses-permission").where(
      PsiElementPredicates.hasValue(
        "android:name",
        Predicates.just("android.permission.RECEIVE_SMS", "android.permission.READ_SMS"),
      )
    )
  /**
   * Background activity starts: flags references to
   * ActivityOptions#MODE_BACKGROUND_ACTIVITY_START_ALLOWED and call sites of
   * IntentSender#sendIntent.
   */
  val activitySecurity =
    ProjectSearchActions.classByName("android.app.ActivityOptions")
      .eachThen(ProjectSearchActions.fieldReferences("MODE_BACKGROUND_ACTIVITY_START_ALLOWED")) +
      ProjectSearchActions.methodCallSites("android.content.IntentSender", "sendIntent")

  // heuristical approach to filter permission tag viz. android.permission.INTERNET
  val ctEnabledByDefault =
    ProjectSearchActions.manifestTagByName("uses-permission").where(
      PsiElementPredicates.hasValue(
        "android:name",
        Predicates.just("android.permission.INTERNET"),
      )
    )
  /**
   * ContentProviders that grant access to PII (e.g., contacts) could be restricted by
   * default.
   * This will apply to apps who read & write READ_CONTACTS, WRITE_CONTACTS.
   */
  val restrictPiiColumnsCp2DataView =
      // heuristical approach to filter permission tag contacts' read & write permission
      ProjectSearchActions.manifestTagByName("uses-permission").where(
      PsiElementPredicates.hasValue(
        "android:name",
        Predicates.just(
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
        ),
      )
    )
  /**
   * ContentCaptureManager#setContentCaptureEnabled() is going to be deprecated in API37.
   * Force enabling content capture via this API is no longer necessary since it will have no
   * effect.
   */
  val deprecateSetcontentcaptureenabled = ProjectSearchActions.methodCallSites("android.view.contentcapture.ContentCaptureManager","setContentCaptureEnabled")

  /**
   * Flags the manifest property PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY, which opts the
   * app out of the large screen resizability constraints.
   */
  val largeScreenIgnoreConstraints = ProjectSearchActions.manifestTagByName("property").where(
     PsiElementPredicates.hasValue(
      "android:name",
      Predicates.just("android.window.PROPERTY_COMPAT_ALLOW_RESTRICTED_RESIZABILITY"),
    )
  )
  /**
   * Bluetooth RFCOMM socket changes.
   * Flags Bluetooth permission declarations and call sites of BluetoothSocket#getInputStream.
   */
  val bluetoothRfcommSocketChange = let {
    // Declaring either BLUETOOTH or BLUETOOTH_CONNECT is enough to be flagged.
    val gatedPermissions = ProjectSearchActions.manifestTagByName("uses-permission").where(
      PsiElementPredicates.hasValue(
        "android:name",
        Predicates.just("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH"),
      )
    )

    // The declared type makes the map wrap each call site, so the result can be joined with the
    // manifest results.
    val rfcommSocket: (Env) -> List<FilterResultElement> =
      ProjectSearchActions.methodCallSites("android.bluetooth.BluetoothSocket", "getInputStream")
        .map { FilterResultPsiElement(it) }

    // Results are concatenated, so an app with both a permission and a call site is reported once
    // for each.
    gatedPermissions + rfcommSocket
  }
}
