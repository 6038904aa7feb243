/*
 * Builds the Android 15 elegantTextHeight guidance: an explanatory paragraph, two captioned images
 * comparing behaviour before and after API level 35, and a closing link. URLs come from
 * Api35.urls. blankLine is interpolated to separate paragraphs inside a single text element.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.captioned
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.link

/**
 * Calls run in a fixed order, so the before image precedes the after image. Each captioned call
 * takes the caption markup first and an image path second. The last text element opens with
 * blankLine, which separates the link from the images above. Here link accepts either a code
 * fragment or plain text as its label.
 */
val Api35ElegantTextHeight: ElementListBuilder.() -> Unit = {
    text("""
           For apps targeting Android 15 (API level 35), the ${link(code("elegantTextHeight"), Api35.urls.elegantTextHeight)}
           ${link(code("TextView"), Api35.urls.textView)} attribute becomes ${code("true")} by default,
           replacing the compact font used by default with some scripts that have large vertical metrics with one
           that is much more readable. The compact font was introduced to prevent breaking layouts; Android 13 (API level 33)
           prevents many of these breakages by allowing the text layout to stretch the vertical height utilizing
           the ${link(code("fallbackLineSpacing"), Api35.urls.fallbackLineSpacing)} attribute.
           $blankLine
           In Android 15, the compact font still remains in the system, so your app can set ${code("elegantTextHeight")}
           to false to get the same behavior as before, but it is unlikely to be supported in upcoming releases.
           So, if your app supports the following scripts: Arabic, Lao, Myanmar, Tamil, Gujarati, Kannada,
           Malayalam, Odia, Telugu or Thai, test your app by setting ${code("elegantTextHeight")} to ${code("true")}.
          """.trimIndent())
    captioned(
        "${code("elegantTextHeight")} behavior for apps targeting Android 14 (API level 34) and lower",
        "/plan/api35/elegant-text-height-before.png"
    )
    captioned(
        "${code("elegantTextHeight")} behavior for apps targeting Android 15 (API level 35)",
        "/plan/api35/elegant-text-height-after.png"
    )
    text(
        """
           $blankLine
           For more information, see ${link(
            "elegantTextHeight attribute defaults to true",
            Api35.urls.elegantTextHeightChange
        )}.
          """.trimIndent()
    )
}
