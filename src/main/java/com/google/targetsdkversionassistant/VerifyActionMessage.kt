/*
 * Shows an assistant status message that lists each issue location as an HTML link and navigates
 * to that source when the link is clicked. All setup happens in the constructor. The string form
 * of each navigatable's hash code becomes its link's href, and the hyperlink listener maps the
 * clicked href back to the navigatable. Equality and hashing ignore the Swing pane.
 */
package com.google.targetsdkversionassistant

import com.android.tools.idea.assistant.AssistActionState
import com.android.tools.idea.assistant.view.StatefulButtonMessage
import com.android.tools.idea.assistant.view.UIUtils
import com.google.targetsdkversionassistant.filter.LocationProvider
import com.google.targetsdkversionassistant.filter.toLoc
import com.intellij.ui.BrowserHyperlinkListener
import java.awt.GridBagConstraints
import java.util.Objects
import javax.swing.BorderFactory
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent
import javax.swing.text.DefaultCaret

/**
 * Overrides StatefulButtonMessage to display a list of issue locations as links that
 * navigate to the corresponding source.
 */
class VerifyActionMessage(title: String, state: AssistActionState,
                          val issues: List<LocationProvider>) : StatefulButtonMessage(
    title, state) {

  init {
    val pane = JEditorPane()
    pane.isOpaque = false
    pane.border = BorderFactory.createEmptyBorder()
    pane.dragEnabled = false
    val caret = DefaultCaret()
    // A caret that never updates stops the pane from scrolling or moving its caret when the HTML
    // is set.
    caret.updatePolicy = DefaultCaret.NEVER_UPDATE
    pane.caret = caret

    // Issues without a navigatable are dropped, and if two navigatables share a hash code only the
    // later one keeps a link.
    val links = issues.mapNotNull(LocationProvider::getNavigatable).associateBy {
      it.hashCode().toString()
    }

    // Links are ordered by readable location text, not issue order, so a/B.kt:3 comes before
    // a/C.kt:1.
    val message = links
        .map { it.key to it.value.toLoc() }
        .sortedBy { it.second.humanReadable }
        .joinToString("<br>") {
          val (k, l) = it
          "<a href=${k}>${l.humanReadable}</a>"
        }

    UIUtils.setHtml(pane, message,
        "body {color: ${UIUtils.getCssColor(state.getForeground())}}")

    // This leaves the navigation listener below as the link handler, so hrefs act as lookup keys
    // rather than browser URLs.
    pane.removeHyperlinkListener(BrowserHyperlinkListener.INSTANCE)
    pane.addHyperlinkListener { e ->
      if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
        // The href arrives as the event description, and unknown keys are ignored.
        links[e.description]?.navigate(true)
      }
    }

    val paneConstraints = GridBagConstraints().apply {
      anchor = GridBagConstraints.WEST
      fill = GridBagConstraints.HORIZONTAL
      weightx = 1.0
      weighty = 0.8
      gridwidth = 2
      gridx = 0
      gridy = 1
    }

    add(pane, paneConstraints)
  }

  override fun toString(): String {
    return "VerifyActionMessage($title, $state, $issues)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as VerifyActionMessage

    if (title != other.title) return false
    if (state != other.state) return false
    if (issues != other.issues) return false

    return true
  }

  override fun hashCode(): Int {
    return Objects.hash(title, state, issues)
  }
}
