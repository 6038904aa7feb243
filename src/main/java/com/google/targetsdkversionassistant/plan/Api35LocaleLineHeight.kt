/*
 * Describes the Android 15 change in how EditText reserves line height per locale, alternating
 * text with captioned images. The first image shows the old uniform sizing, and the second shows
 * the locale-based minimum for apps targeting API level 35. The content closes with two ways to
 * opt out: an attribute set to false and a setter for custom minimum metrics, each linked to its
 * reference page.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api35LocaleLineHeight : (ElementListBuilder) -> Unit {

    override fun invoke(builder: ElementListBuilder): Unit = with(ApiUtils) { with(builder) {
        // The plain code element is kept separate from its link, so later captions and sentences
        // can name EditText without repeating the hyperlink.
        val editText = code("EditText")
        val editTextLink = link(editText, "https://developer.android.com/reference/android/widget/EditText")
        text(
            """
            In previous versions of Android,
            the text layout stretched the height of the text to meet the line height of the font that matched the current locale.
            For example, if the content was in Japanese,
            because the line height of the Japanese font is slightly larger than the one of a Latin font,
            the height of the text became slightly larger.
            However, despite these differences in line heights,
            the $editTextLink element was sized uniformly,
            regardless of the locale being used, as illustrated in the following image:
          """.trimIndent()
        )
        // The caption is a trimIndent raw string, so both sentences drop the source indentation.
        // maxWidth is 650 here and on the later image, which keeps the before and after pictures
        // consistent.
        captioned(
            title = """
              Three boxes representing $editText elements that can contain text from English (en), Japanese (ja), and Burmese (my).
              The height of the $editText is the same, even though these languages have different line heights from each other.
            """.trimIndent(),
            imagePath = "/plan/api35/locale-aware-line-height-before.png",
            maxWidth = 650,
        )
        text(
            """
            For apps targeting Android 15 (API level 35),
            a minimum line height is now reserved for $editText to match the reference font for the specified Locale,
            as shown in the following image:
          """.trimIndent()
        )
        // This image reuses the earlier caption's opening sentence and maxWidth, and differs only
        // in its second sentence and its file.
        captioned(
            title = """
              Three boxes representing $editText elements that can contain text from English (en), Japanese (ja), and Burmese (my).
              The height of the $editText now includes space to accommodate the default line height for these languages' fonts.
            """.trimIndent(),
            imagePath = "/plan/api35/locale-aware-line-height-after.png",
            maxWidth = 650,
        )
        // Both opt-out references are built before the final paragraph, so it can interpolate them
        // next to an inline code value.
        val ulplhfm = link(
            element = code("useLocalePreferredLineHeightForMinimum"),
            url = "https://developer.android.com/reference/android/R.attr#useLocalePreferredLineHeightForMinimum",
        )
        val smfm = link(
            element = code("setMinimumFontMetrics"),
            url = "https://developer.android.com/reference/android/text/DynamicLayout.Builder#setMinimumFontMetrics(android.graphics.Paint.FontMetrics)",
        )
        text(
            """
            If needed,
            your app can restore the previous behavior by specifying the $ulplhfm attribute to ${code("false")},
            and your app can set custom minimum vertical metrics using the $smfm API in Kotlin and Java.
          """.trimIndent()
        )
    } }
}
