/*
 * Builds the Android 15 edge-to-edge section of a planning document by making calls on an
 * ElementListBuilder that is passed in. All the work happens in one invoke call. First, a text
 * block describes the enforced defaults for the navigation bars, the status bar and the display
 * cutout. Three captioned screenshots follow, and then a second text block gives checks for each
 * app situation and a list of deprecated APIs. Formatting comes from ApiUtils helpers whose
 * results are interpolated into Kotlin raw strings, and shared URLs come from Api35.urls. No state
 * is kept between calls, so each invocation repeats the same sequence on the builder it is given.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

/**
 * Because this is an object implementing (ElementListBuilder) -> Unit, it is a single shared
 * instance. It can be passed wherever a function of that type is expected, or called directly as
 * Api35EdgeToEdgeSection(builder).
 */
internal object Api35EdgeToEdgeSection : (ElementListBuilder) -> Unit {
  /**
   * Calls raw in a fixed order: text, then captioned three times, then text again. Nothing is
   * returned, so any result lives in raw. The order matters to the reader because the first text
   * block ends with a sentence that introduces the example images; moving the captioned calls
   * would detach the images from that lead-in.
   */
  override fun invoke(raw: ElementListBuilder) {
    // Builds the Scaffold link inline, with a full overload-signature anchor, instead of taking it
    // from Api35.urls. It is interpolated only into the first text block. The later Scaffold
    // mention in the second block uses Api35.urls.scaffold instead.
    val scaffold =
      ApiUtils.link(
        "Scaffold",
        "https://developer.android.com/reference/kotlin/androidx/compose/material/package-summary#Scaffold(androidx.compose.foundation.layout.WindowInsets,androidx.compose.ui.Modifier,androidx.compose.material.ScaffoldState,kotlin.Function0,kotlin.Function0,kotlin.Function1,kotlin.Function0,androidx.compose.material.FabPosition,kotlin.Boolean,kotlin.Function1,kotlin.Boolean,androidx.compose.ui.graphics.Shape,androidx.compose.ui.unit.Dp,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,androidx.compose.ui.graphics.Color,kotlin.Function1)",
      )
    // Each nested raw string is trimmed with trimIndent before it is interpolated into its parent.
    // Inner levels therefore lose their source indentation first, and the outermost trimIndent
    // runs last on the assembled text. ApiUtils.blankLine separates the three opening paragraphs.
    // The ulist holds four items, one per affected UI area, and each item is a bold label followed
    // by its own inner ulist. The gesture and 3-button items both use
    // Api35.urls.setNavigationBarColor and Api35.urls.setNavigationBarContrastEnforced, so both
    // items link to the same targets.
    raw.text(
      """
              Apps are edge-to-edge by default on devices running Android 15
              if the app is targeting Android 15 (API level 35).
              ${ApiUtils.blankLine}
              If your app is not already edge-to-edge, portions of your app may be obscured and you must handle insets.
              Depending on the app, this work may or may not be significant.
              The Material 3 $scaffold component can reduce the work required
              to be compatible with the Android 15 edge-to-edge enforcement.
              ${ApiUtils.blankLine}
              This is a breaking change that might negatively impact your app's UI. The changes affect the following UI areas:
              ${ApiUtils.ulist(
                """
                ${ApiUtils.item(
                  """
                  ${ApiUtils.bold("Gesture handle navigation bar")}
                  ${ApiUtils.ulist(
                    """
                    ${ApiUtils.item("Transparent by default.")}
                    ${ApiUtils.item("Bottom offset is disabled so content draws behind the system navigation bar unless insets are applied.")}
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.link(ApiUtils.code("setNavigationBarColor"), Api35.urls.setNavigationBarColor)} and
                      ${ApiUtils.code("R.attr#navigationBarColor")} are
                      deprecated and don't affect gesture navigation.
                    """.trimIndent(),
                    )}
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.link(ApiUtils.code("setNavigationBarContrastEnforced"), Api35.urls.setNavigationBarContrastEnforced)} and
                      ${ApiUtils.code("R.attr#navigationBarContrastEnforced")} continue
                      to have no effect on gesture navigation.
                    """.trimIndent(),
                    )}
                  """.trimIndent(),
                  )}
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  ${ApiUtils.bold("3 button navigation")}
                  ${ApiUtils.ulist(
                    """
                    ${ApiUtils.item("Opacity set to 80% by default, with color possibly matching the window background.")}
                    ${ApiUtils.item("Bottom offset disabled so content draws behind the system navigation bar unless insets are applied.")}
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.link(ApiUtils.code("setNavigationBarColor"), Api35.urls.setNavigationBarColor)} and
                      ${ApiUtils.code("R.attr#navigationBarColor")} are set to match the window background by default.
                      The window background must be a color drawable for this default to apply.
                      This API is deprecated but continues to affect 3-button navigation.
                    """.trimIndent(),
                    )}
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.link(ApiUtils.code("setNavigationBarContrastEnforced"), Api35.urls.setNavigationBarContrastEnforced)} and
                      ${ApiUtils.code("R.attr#navigationBarContrastEnforced")} is true by default,
                      which adds an 80% opaque background across 3-button navigation.
                    """.trimIndent(),
                    )}
                  """.trimIndent(),
                  )}
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  ${ApiUtils.bold("Status bar")}
                  ${ApiUtils.ulist(
                    """
                    ${ApiUtils.item("Transparent by default.")}
                    ${ApiUtils.item("The top offset is disabled so content draws behind the status bar unless insets are applied.")}
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.link(ApiUtils.code("setStatusBarColor"), Api35.urls.setStatusBarColor)} and
                      ${ApiUtils.code("R.attr#statusBarColor")} are
                      deprecated and have no effect on Android 15.
                    """.trimIndent(),
                    )}
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.link(ApiUtils.code("setStatusBarContrastEnforced"), Api35.urls.setStatusBarContrastEnforced)} and
                      ${ApiUtils.code("R.attr#statusBarContrastEnforced")} are
                      deprecated but still have an effect on Android 15.
                    """.trimIndent(),
                    )}
                  """.trimIndent(),
                  )}
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  ${ApiUtils.bold("Display cutout")}
                  ${ApiUtils.ulist(
                    """
                    ${ApiUtils.item(
                      """
                      ${ApiUtils.code("layoutInDisplayCutoutMode")} of non-floating windows must be
                      ${ApiUtils.code("LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS")}.
                      ${ApiUtils.code("SHORT_EDGES")}, ${ApiUtils.code("NEVER")}, and ${ApiUtils.code("DEFAULT")}
                      are interpreted as ${ApiUtils.code("ALWAYS")}
                      so that users don't see a black bar caused by the display cutout and appear edge-to-edge.
                    """.trimIndent(),
                    )}
                  """.trimIndent(),
                  )}
                """.trimIndent(),
                )}
              """.trimIndent(),
              )}
              The following example shows an app before and after targeting Android 15 (API level 35), and before and after applying insets.
            """.trimIndent(),
    )
    // The third image parameter keeps its default; only the last one is given.
    with(ApiUtils) {
      // with(ApiUtils) makes ApiUtils an implicit receiver for these three calls, so captioned can
      // resolve against ApiUtils members as well as raw's own. The images form a sequence: an app
      // targeting Android 14, then one targeting Android 15 with hidden UI, then one targeting
      // Android 15 with insets applied.
      raw.captioned(
        "An app that targets Android 14 and is not edge-to-edge on an Android 15 device",
        "/plan/api35/edge-to-edge-14.png",
        height = 650,
      )
      // This caption is an ordinary string literal, so its backslash-n escapes become real line
      // breaks exactly where written, and no trimIndent is applied. All three calls pass the same
      // height of 650.
      raw.captioned(
        "An app that targets Android 15 (API level 35) and is edge-to-edge on an Android 15 device.\nHowever, many elements are now hidden by the status bar, 3-button navigation bar,\nor display cutout due to the Android 15 edge-to-edge enforcements.\nHidden UI includes the Material 2 top app bar, floating action buttons, and list items.",
        "/plan/api35/edge-to-edge-15-broken.png",
        height = 650,
      )
      // Keep this image after the broken example. Its caption reports the outcome of applying
      // insets, which only makes sense following the image that shows hidden UI.
      raw.captioned(
        "An app that targets Android 15 (API level 35), is edge to edge on an Android 15 device\nand applies insets so that UI is not hidden.",
        "/plan/api35/edge-to-edge-15-fixed.png",
        height = 650,
      )
    }
    // The locals from here down are built before the second text block because that block
    // interpolates them, each exactly once. In this group, this is the only link with plain link
    // text. Every other local wraps its label in ApiUtils.code, so the API name appears as code
    // inside the link.
    val coreSplashScreen =
      ApiUtils.link(
        "core splashscreen",
        "https://developer.android.com/jetpack/androidx/releases/core#core_splashscreen_version_12_2",
      )
    // First of thirteen deprecated-API links: four R.attr attributes followed by nine Window
    // methods. They are declared in the same order in which the Deprecated APIs list interpolates
    // them.
    val rAttrEnforceStatusBarContrast =
      ApiUtils.link(
        ApiUtils.code("R.attr#enforceStatusBarContrast"),
        "https://developer.android.com/reference/android/R.attr#enforceStatusBarContrast",
      )
    // R.attr anchors use the bare attribute name. The Window method anchors below add a parameter
    // list in parentheses, for example (int) or (boolean) for setters and () for getters.
    val rAttrNavigationBarColor =
      ApiUtils.link(
        ApiUtils.code("R.attr#navigationBarColor"),
        "https://developer.android.com/reference/android/R.attr#navigationBarColor",
      )
    // The divider-color attribute has matching Window getter and setter links further down, and
    // all three appear in the deprecated list.
    val rAttrNavigationBarDividerColor =
      ApiUtils.link(
        ApiUtils.code("R.attr#navigationBarDividerColor"),
        "https://developer.android.com/reference/android/R.attr#navigationBarDividerColor",
      )
    // The intro refers to the status bar color attribute only as code text, without a link; this
    // is the linked form used in the deprecated list.
    val rAttrStatusBarColor =
      ApiUtils.link(
        ApiUtils.code("R.attr#statusBarColor"),
        "https://developer.android.com/reference/android/R.attr#statusBarColor",
      )
    // Getter anchors carry an empty parameter list, unlike the R.attr anchors above.
    val windowGetNavigationBarColor =
      ApiUtils.link(
        ApiUtils.code("Window#getNavigationBarColor"),
        "https://developer.android.com/reference/android/view/Window#getNavigationBarColor()",
      )
    // This is paired with windowSetNavigationBarDividerColor; the list places all four
    // getter-style entries before the setters.
    val windowGetNavigationBarDividerColor =
      ApiUtils.link(
        ApiUtils.code("Window#getNavigationBarDividerColor"),
        "https://developer.android.com/reference/android/view/Window#getNavigationBarDividerColor()",
      )
    // This is the getter counterpart of windowSetStatusBarColor below.
    val windowGetStatusBarColor =
      ApiUtils.link(
        ApiUtils.code("Window#getStatusBarColor"),
        "https://developer.android.com/reference/android/view/Window#getStatusBarColor()",
      )
    // Uses the is-prefix form because the property is boolean. Its setter,
    // windowSetStatusBarContrastEnforced, is the final entry in the list.
    val windowIsStatusBarContrastEnforced =
      ApiUtils.link(
        ApiUtils.code("Window#isStatusBarContrastEnforced"),
        "https://developer.android.com/reference/android/view/Window#isStatusBarContrastEnforced()",
      )
    // Of the thirteen deprecated entries, this is the only one that is not a color or contrast
    // API.
    val windowSetDecorFitsSystemWindows =
      ApiUtils.link(
        ApiUtils.code("Window#setDecorFitsSystemWindows"),
        "https://developer.android.com/reference/android/view/Window#setDecorFitsSystemWindows(boolean)",
      )
    // The intro reaches this method through Api35.urls.setNavigationBarColor instead. This local
    // carries its own URL and a Window# prefix in its label.
    val windowSetNavigationBarColor =
      ApiUtils.link(
        ApiUtils.code("Window#setNavigationBarColor"),
        "https://developer.android.com/reference/android/view/Window#setNavigationBarColor(int)",
      )
    // This has no counterpart link in the intro; it appears only in the deprecated list.
    val windowSetNavigationBarDividerColor =
      ApiUtils.link(
        ApiUtils.code("Window#setNavigationBarDividerColor"),
        "https://developer.android.com/reference/android/view/Window#setNavigationBarDividerColor(int)",
      )
    // The intro links this method through Api35.urls.setStatusBarColor instead. This local is used
    // only in the deprecated list.
    val windowSetStatusBarColor =
      ApiUtils.link(
        ApiUtils.code("Window#setStatusBarColor"),
        "https://developer.android.com/reference/android/view/Window#setStatusBarColor(int)",
      )
    // Its boolean parameter appears in the anchor, matching windowSetDecorFitsSystemWindows.
    val windowSetStatusBarContrastEnforced =
      ApiUtils.link(
        ApiUtils.code("Window#setStatusBarContrastEnforced"),
        "https://developer.android.com/reference/android/view/Window#setStatusBarContrastEnforced(boolean)",
      )
    // The second text block is split by five level-2 headings: apps already edge-to-edge, apps
    // that are not, custom background protection, further resources, and deprecated APIs. The
    // not-yet-edge-to-edge section says it applies in addition to the already-edge-to-edge
    // scenarios, so those two headings must stay in this order. The snippets passed to
    // ApiUtils.code are ordinary string literals inside template expressions, so backslash-quote
    // yields a plain quote; text written directly in a raw string would keep the backslash.
    // Api35.urls.insets serves both the opening edge-to-edge link and the Edge to Edge Compose
    // guide link.
    raw.text(
      """
              ${ApiUtils.heading(2, "What to check if your app is already edge-to-edge")}
              If your app is already ${ApiUtils.link("edge-to-edge", Api35.urls.insets)} and
              applies insets, you are mostly unimpacted, except in the following scenarios.
              However, even if you feel you aren't impacted, we recommend you test your app.
              ${ApiUtils.ulist(
                """
                ${ApiUtils.item(
                  """
                  You have a non-floating window, such as an ${ApiUtils.code("Activity")} that uses
                  ${ApiUtils.code("SHORT_EDGES")}, ${ApiUtils.code("NEVER")} or ${ApiUtils.code("DEFAULT")} instead of
                  ${ApiUtils.code("LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS")}.
                  If your app crashes on launch, this may be due to your splashscreen.
                  You can either upgrade the $coreSplashScreen dependency to 1.2.0-alpha01 or later, set
                  ${ApiUtils.code("window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutInDisplayCutoutMode.always")}.
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  There may be lower traffic screens with occluded UI.
                  Verify these less visited screens don't have occluded UI.
                  Lower traffic screens include:
                  ${ApiUtils.ulist(
                    """
                    ${ApiUtils.item("Onboarding or sign-in screens")}
                    ${ApiUtils.item("Settings pages")}
                  """.trimIndent(),
                  )}
                """.trimIndent(),
                )}
              """.trimIndent(),
              )}
              ${ApiUtils.heading(2, "What to check if your app is not already edge-to-edge")}
              If your app is not already edge-to-edge, you are most likely impacted.
              In addition to the scenarios for apps that are already edge-to-edge,
              you should consider the following:
              ${ApiUtils.ulist(
                """
                ${ApiUtils.item(
                  """
                  If your app uses Material 3 Components
                  (${ApiUtils.link("androidx.compose.material3", Api35.urls.material3)}) in compose, such as
                  ${ApiUtils.code("TopAppBar")}, ${ApiUtils.code("BottomAppBar")}, and ${ApiUtils.code("NavigationBar")},
                  these components are likely ${ApiUtils.italic("not")} impacted because they automatically handle insets.
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  If your app is using Material 2 Components
                  (${ApiUtils.link("androidx.compose.material", Api35.urls.material2)}) in Compose,
                  these components don't automatically handle insets.
                  However, you can get access to the insets and apply them manually. In
                  ${ApiUtils.link("androidx.compose.material 1.6.0", Api35.urls.material2_160)} and
                  later, use the ${ApiUtils.code("windowInsets")} parameter to apply the insets manually for
                  ${ApiUtils.link(ApiUtils.code("BottomAppBar"), Api35.urls.bottomAppBar)},
                  ${ApiUtils.link(ApiUtils.code("TopAppBar"), Api35.urls.topAppBar)},
                  ${ApiUtils.link(ApiUtils.code("BottomNavigation"), Api35.urls.bottomNavigation)}, and
                  ${ApiUtils.link(ApiUtils.code("NavigationRail"), Api35.urls.navigationRail)}.
                  Likewise, use the ${ApiUtils.code("contentWindowInsets")} parameter for
                  ${ApiUtils.link("Scaffold", Api35.urls.scaffold)}.
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  If your app uses Views and Material Components (
                  ${ApiUtils.link("com.google.android.material", Api35.urls.materialComponents)}),
                  most views-based Material Components such as
                  ${ApiUtils.code("BottomNavigationView")}, ${ApiUtils.code("BottomAppBar")},
                  ${ApiUtils.code("NavigationRailView")}, or ${ApiUtils.code("NavigationView")},
                  handle insets and require no additional work. However, you need to add
                  ${ApiUtils.code("android:fitsSystemWindows=\"true\"")} if using ${ApiUtils.code("AppBarLayout")}.
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  For custom composables, apply the insets manually as padding.
                  If your content is within a ${ApiUtils.code("Scaffold")},
                  you can consume insets using the ${ApiUtils.link("Scaffold padding values", Api35.urls.scaffoldPadding)}.
                  Otherwise, apply padding using one of the ${ApiUtils.link(ApiUtils.code("WindowInsets"), Api35.urls.windowInsets)}.
                """.trimIndent(),
                )}
                ${ApiUtils.item(
                  """
                  If your app is using views and ${ApiUtils.code("BottomSheet")},
                  ${ApiUtils.code("SideSheet")} or custom containers,
                  apply padding using ${ApiUtils.link(ApiUtils.code("ViewCompat.setOnApplyWindowInsetsListener"), Api35.urls.overlaps)}.
                  For ${ApiUtils.code("RecyclerView")}, apply padding using this listener and also add ${ApiUtils.code("clipToPadding=\"false\"")}.
                """.trimIndent(),
                )}
              """.trimIndent(),
              )}
              ${ApiUtils.heading(2, "What to check if your app must offer custom background protection")}
              If your app must offer custom background protection to 3-button navigation or the status bar,
              your app should place a composable or view behind the system bar using
              ${ApiUtils.link(ApiUtils.code("WindowInsets.Type#tappableElement()"), Api35.urls.tappable)} to get the 3-button navigation bar height
              or ${ApiUtils.link(ApiUtils.code("WindowInsets.Type#statusBars"), Api35.urls.statusBars)}.
              ${ApiUtils.heading(2, "Additional edge-to-edge resources")}
              See the ${ApiUtils.link("Edge to Edge Views", Api35.urls.e2eViews)} and
              ${ApiUtils.link("Edge to Edge Compose", Api35.urls.insets)} guides for additional considerations on applying insets.
              ${ApiUtils.heading(2, "Deprecated APIs")}
              The following APIs are now deprecated:
              ${ApiUtils.ulist(
                """
                ${ApiUtils.item(rAttrEnforceStatusBarContrast)}
                ${ApiUtils.item(rAttrNavigationBarColor)}
                ${ApiUtils.item(rAttrNavigationBarDividerColor)}
                ${ApiUtils.item(rAttrStatusBarColor)}
                ${ApiUtils.item(windowGetNavigationBarColor)}
                ${ApiUtils.item(windowGetNavigationBarDividerColor)}
                ${ApiUtils.item(windowGetStatusBarColor)}
                ${ApiUtils.item(windowIsStatusBarContrastEnforced)}
                ${ApiUtils.item(windowSetDecorFitsSystemWindows)}
                ${ApiUtils.item(windowSetNavigationBarColor)}
                ${ApiUtils.item(windowSetNavigationBarDividerColor)}
                ${ApiUtils.item(windowSetStatusBarColor)}
                ${ApiUtils.item(windowSetStatusBarContrastEnforced)}
              """.trimIndent(),
              )}
            """.trimIndent(),
    )
  }
}
