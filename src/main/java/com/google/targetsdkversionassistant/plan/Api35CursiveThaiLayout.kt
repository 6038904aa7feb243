/*
 * Builds content on the Android 15 TextView width change for cursive fonts and complex-shaped
 * scripts. Prose naming setUseBoundsForWidth and setShiftDrawingOffsetForStartOverhang is followed
 * by two before-and-after pairs, one in English with a cursive font and one in Thai. Each pair is
 * a captioned image followed by the XML behind it. Every caption ends by pointing down to that
 * XML, so each captioned call must stay directly above its xml call.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api35CursiveThaiLayout : (ElementListBuilder) -> Unit {

    override fun invoke(builder: ElementListBuilder): Unit = with(ApiUtils) { with(builder) {
        // Code-styled names are built once so the paragraphs can interpolate them several times.
        val tw = code("TextView")
        val setUseBoundsForWidth = code("setUseBoundsForWidth")
        val setShiftDrawingOffsetForStartOverhang = code("setShiftDrawingOffsetForStartOverhang")
        text(
            """
            In previous versions of Android,
            some cursive fonts or languages that have complex shaping might draw the letters in the previous or next character's area.
            In some cases, such letters were clipped at the beginning or ending position.
            Starting in Android 15, a $tw allocates width for drawing enough space for such letters
            and allows apps to request extra paddings to the left to prevent clipping.
            $blankLine
            Because this change affects how a $tw decides the width,
            $tw allocates more width by default if the app targets Android 15 (API level 35) or higher.
            You can enable or disable this behavior by calling the $setUseBoundsForWidth API on $tw.
            $blankLine
            Because adding left padding might cause a misalignment for existing layouts,
            the padding is not added by default even for apps that target Android 15 or higher.
            However, you can add extra padding to prevent clipping by calling $setShiftDrawingOffsetForStartOverhang.
            $blankLine
            The following examples show how these changes can improve text layout for some fonts and languages.
          """.trimIndent()
        )
        captioned(
            title = "Standard layout for English text in a cursive font.\nSome of the letters are clipped.\nHere is the corresponding XML:",
            imagePath = "/plan/api35/english-cursive-clipped.png",
        )
        // The raw string is passed without trimIndent, so the four-space indent on the attribute
        // lines is kept as written. Only fontFamily and text are set, which matches the clipped
        // image above.
        xml(
            """<TextView
    android:fontFamily="cursive"
    android:text="java" />"""
        )
        captioned(
            title = "Layout for the same English text with additional width and padding.\nHere is the corresponding XML:",
            imagePath = "/plan/api35/english-cursive-noclipping.png",
        )
        // This is the same TextView plus the two attributes that correspond to the setters named
        // in the prose, as depicted in the unclipped image.
        xml(
            """<TextView
    android:fontFamily="cursive"
    android:text="java"
    android:useBoundsForWidth="true"
    android:shiftDrawingOffsetForStartOverhang="true" />"""
        )
        captioned(
            title = "Standard layout for Thai text.\nSome of the letters are clipped.\nHere is the corresponding XML:",
            imagePath = "/plan/api35/thai-clipped.png",
        )
        // The Thai sample sets no fontFamily, so the clipping it shows comes from the script's
        // shaping rather than from a cursive font.
        xml("""<TextView
    android:text="คอมพิวเตอร์" />""")
        captioned(
            title = "Layout for the same Thai text with additional width and padding.\nHere is the corresponding XML:",
            imagePath = "/plan/api35/thai-noclipping.png",
        )
        // The Thai text is repeated with useBoundsForWidth and shiftDrawingOffsetForStartOverhang
        // both set to true.
        xml(
            """<TextView
    android:text="คอมพิวเตอร์"
    android:useBoundsForWidth="true"
    android:shiftDrawingOffsetForStartOverhang="true" />"""
        )
    } }
}
