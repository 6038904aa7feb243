// Stand-in for the IDE: the assistant panel's button message. Not the real implementation.
package com.android.tools.idea.assistant.view

import com.android.tools.idea.assistant.AssistActionState
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JLabel
import javax.swing.JPanel

/** The message beside a stateful button: its title in the state's colour, in the first row. */
open class StatefulButtonMessage(val title: String, val state: AssistActionState) : JPanel(GridBagLayout()) {
  init {
    add(JLabel(title).apply { foreground = state.getForeground() }, GridBagConstraints().apply {
      anchor = GridBagConstraints.WEST
      gridx = 0
      gridy = 0
    })
  }
}
