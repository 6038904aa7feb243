package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder
import com.google.targetsdkversionassistant.dsl.Image

/** HTML helpers for the plans' text sections. */
object ApiUtils {

  /** A paragraph break. */
  val blankLine = "<br><br>"

  fun code(s: String) = "<code>$s</code>"

  fun link(element: String, url: String) = "<a href=\"$url\">$element</a>"

  fun bold(s: String) = "<b>$s</b>"

  fun italic(s: String) = "<i>$s</i>"

  /** A manifest tag name in angle brackets, escaped. */
  fun angle(s: String) = "&lt;$s&gt;"

  fun heading(level: Int, text: String) = "<h$level>$text</h$level>"

  fun item(s: String) = "<li>$s</li>"

  /** Takes either one string of ready [item]s or several bare entries, which become items. */
  fun ulist(vararg items: String) = "<ul>${items(items)}</ul>"

  fun olist(vararg items: String) = olist(1, *items)

  /** [start] continues a numbered list that a code block interrupted. */
  fun olist(start: Int, vararg items: String) = "<ol start=\"$start\">${items(items)}</ol>"

  /** A tutorial label: "from → to". */
  fun rarrow(from: String, to: String) = "$from → $to"

  /** Appends an image of at most [maxWidth] pixels wide with [title] as its caption below it. */
  fun ElementListBuilder.captioned(title: String, imagePath: String, maxWidth: Int = 500, height: Int = 250) {
    add(Image(imagePath, title, height, maxWidth))
    text(italic(title.replace("\n", "<br>")))
  }

  private fun items(items: Array<out String>) =
    items.joinToString("") { if (it.trimStart().startsWith("<li>")) it else item(it) }
}
