/*
 * Builds the Android 15 stable-configuration guidance as one text element. It explains that
 * Configuration sizes now include the system bars, names the alternatives to use, and lists the
 * affected fields. All code and link fragments are prepared first as local values and then
 * interpolated, and blankLine separates paragraphs within the same element.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * swd is kept as a plain string rather than a code fragment because it is used in two shapes. It
 * is appended to Configuration. inside code for the link label, giving
 * code("Configuration.screenWidthDp"), and it is wrapped alone as code(swd) in the list items.
 * shd, by contrast, is already a code fragment, so its link label and standalone mentions both
 * show the short name without the Configuration prefix. Each link pairs its label with the Android
 * reference URL for that member. The list comes from ulist over a trimIndent-ed string of items
 * and is spliced into the outer template before the outer trimIndent runs.
 */
val Api35StableConfiguration: ElementListBuilder.() -> Unit = {
    val c = code("Configuration")
    val vg = code("ViewGroup")
    val wi = code("WindowInsets")
    val wmc = code("WindowMetricsCalculator")
    val coordinatorLayout = code("CoordinatorLayout")
    val constraintLayout = code("ConstraintLayout")
    val computeCurrentWindowMetrics = code("computeCurrentWindowMetrics")
    val swd = "screenWidthDp"
    val screenWidthDpLink = link(code("Configuration.$swd"),
        "https://developer.android.com/reference/android/content/res/Configuration#screenWidthDp")
    val shd = code("screenHeightDp")
    val screenHeightDpLink = link(shd,
        "https://developer.android.com/reference/android/content/res/Configuration#screenHeightDp")
    val smallestScreenWidthDp = link(code("Configuration.smallestScreenWidthDp"),
        "https://developer.android.com/reference/android/content/res/Configuration#smallestScreenWidthDp")
    val orientation = link(code("Configuration.orientation"),
        "https://developer.android.com/reference/android/content/res/Configuration#orientation")
    val getSize = link(code("Display.getSize(Point)"),
        "https://developer.android.com/reference/android/view/Display#getSize(android.graphics.Point)")
    text("""
              If your app targets Android 15 (API level 35) or higher, $c no longer excludes the system bars.
              If you use the screen size in the $c class for layout calculation,
              you should replace it with better alternatives like an appropriate $vg, $wi, or $wmc depending on your need.
              $blankLine
              $c has been available since API 1. It is typically obtained from ${code("Activity.onConfigurationChanged")}.
              It provides information like window density, orientation, and sizes.
              One important characteristic about the window sizes returned from $c is that it previously excluded the system bars.
              $blankLine
              The configuration size is typically used for resource selection, such as ${code("/res/layout-h500dp")},
              and this is still a valid use case. However, using it for layout calculation has always been discouraged.
              If you do so, you should move away from it now.
              You should replace the use of $c with something more suitable depending on your use case.
              $blankLine
              If you use it to calculate the layout, use an appropriate $vg, such as $coordinatorLayout or $constraintLayout.
              If you use it to determine the height of the system navbar, use $wi.
              If you want to know the current size of your app window, use $computeCurrentWindowMetrics.
              $blankLine
              The following list describes the fields affected by this change:
              ${ulist("""
                ${item("$screenWidthDpLink and $screenHeightDpLink sizes no longer exclude the system bars.")}
                ${item("$smallestScreenWidthDp is indirectly affected by changes to ${code(swd)} and $shd.")}
                ${item("$orientation is indirectly affected by changes to ${code(swd)} and $shd on close-to-square devices.")}
                ${item("$getSize is indirectly affected by the changes in $c. This was deprecated beginning in API level 30.")}
                ${item("${code("Display.getMetrics()")} has already worked like this since API level 33.")}
              """.trimIndent())}
            """.trimIndent())
}
