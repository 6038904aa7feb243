/*
 * Adds content on the foreground service types that a BOOT_COMPLETED receiver may no longer start,
 * then a Testing section with two adb commands. One text block holds the prose, a bulleted list
 * built with ulist and item, and the heading. Each shell block after it holds a command and is
 * introduced by text that ends in a colon.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api35BootCompleted : (ElementListBuilder) -> Unit {

    override fun invoke(builder: ElementListBuilder): Unit = with(ApiUtils) { with(builder) {
        // The adb code element and its link are built once, and both introductory sentences reuse
        // them.
        val adb = code("adb")
        val adbLink = link(adb, "https://developer.android.com/tools/adb")
        text(
            """
            There are new restrictions on ${code("BOOT_COMPLETED")} broadcast receivers launching foreground services.
            ${code("BOOT_COMPLETED")} receivers are ${italic("not")} allowed to launch the following types of foreground services:
            ${
                ulist(
                    """
              ${item(link(code("dataSync"), Api35.urls.dataSync))}
              ${item(link(code("camera"), Api35.urls.camera))}
              ${item(link(code("mediaPlayback"), Api35.urls.mediaPlayback))}
              ${item(link(code("phoneCall"), Api35.urls.phoneCall))}
              ${item(link(code("mediaProjection"), Api35.urls.mediaProjection))}
              ${item(link(code("microphone"), Api35.urls.microphone))}
            """.trimIndent()
                )
            }
            If a ${code("BOOT_COMPLETED")} receiver tries to launch any of those types of foreground services,
            the system throws ${link(code("ForegroundServiceStartNotAllowedException"), Api35.urls.foregroundServiceStartNotAllowed)}.
            ${heading(2, "Testing")}
            To test your app's behavior,
            you can enable these new restrictions even if your app is not targeting Android 15
            (as long as the app is running on an Android 15 device).
            Run the following $adbLink command:
          """.trimIndent()
        )
        // As the preceding text explains, this command turns on the restriction for an app that
        // does not yet target Android 15. The reader must replace the package placeholder.
        shell("adb shell am compat enable FGS_BOOT_COMPLETED_RESTRICTIONS <your-package-name>")
        val bc = code("BOOT_COMPLETED")
        text("To send a $bc broadcast without restarting the device, run the following $adbLink command:")
        shell("adb shell am broadcast -a android.intent.action.BOOT_COMPLETED <your-package-name>")
    } }
}
