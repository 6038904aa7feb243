/*
 * Explains that for apps targeting Android 15, holding SYSTEM_ALERT_WINDOW no longer lets a
 * background app start a foreground service unless a TYPE_APPLICATION_OVERLAY window is also
 * visible. All code elements and links are built first. One text block then covers the change, the
 * resulting exception, how to check overlay visibility and a Testing heading. A shell block ends
 * the content with the adb command that enables the restriction.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api35OverlayWindow : (ElementListBuilder) -> Unit {

    override fun invoke(builder: ElementListBuilder): Unit = with(ApiUtils) { with(builder) {
        // saw and fssnae are each linked exactly once in the prose and otherwise appear as plain
        // code.
        val saw = code("SYSTEM_ALERT_WINDOW")
        val sawLink = link(saw, "https://developer.android.com/reference/android/Manifest.permission#SYSTEM_ALERT_WINDOW")
        val fssnae = code("ForegroundServiceStartNotAllowedException")
        // Unlike the other URLs in this file, this one is read from Api35.urls rather than written
        // as a literal.
        val fssnaeLink = link(fssnae, Api35.urls.foregroundServiceStartNotAllowedException)
        val tao = link(code("TYPE_APPLICATION_OVERLAY"), "https://developer.android.com/reference/android/view/WindowManager.LayoutParams#TYPE_APPLICATION_OVERLAY")
        val exemptLink = link("exemptions from background start restrictions", "https://developer.android.com/develop/background-work/services/foreground-services#background-start-restriction-exemptions")
        // These give two ways to confirm the overlay is visible: query the current state, or be
        // notified on each change.
        val winViz = link(code("View.getWindowVisibility()"), "https://developer.android.com/reference/android/view/View#getWindowVisibility()")
        val winVizChange = link(code("View.onWindowVisibilityChanged()"), "https://developer.android.com/reference/android/view/View#onWindowVisibilityChanged(int)")
        val adbLink = link(code("adb"), "https://developer.android.com/tools/adb")
        text(
            """
            Previously, if an app held the $saw permission, it could launch a foreground service even
            if the app was currently in the background (as discussed in $exemptLink).
            $blankLine
            If an app targets Android 15, this exemption is now narrower. The app now needs to have the $saw permission
            and also have a visible overlay window. That is, the app needs to first launch a $tao window
            and the window needs to be visible before you start a foreground service.
            $blankLine
            If your app attempts to start a foreground service from the background without meeting these new requirements
            (and it does not have some other exemption), the system throws $fssnaeLink.
            $blankLine
            If your app declares the $sawLink permission and launches foreground services from the background,
            it may be affected by this change. If your app gets a $fssnae,
            check your app's order of operations and make sure your app already has an active overlay window
            before it attempts to start a foreground service from the background. You can check if your overlay window
            is currently visible by calling $winViz, or you can override $winVizChange to get notified whenever the visibility changes.
            ${heading(2, "Testing")}
            To test your app's behavior,
            you can enable these new restrictions even if your app is not targeting Android 15
            (as long as the app is running on an Android 15 device).
            To enable these new restrictions on starting foreground services from the background,
            run the following $adbLink command:
          """.trimIndent()
        )
        // Only the enabling command is shown, and the reader must substitute their package name
        // for the placeholder.
        shell("adb shell am compat enable FGS_SAW_RESTRICTIONS <your-package-name>")
    } }
}
