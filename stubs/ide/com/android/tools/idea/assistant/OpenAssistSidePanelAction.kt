// Stand-in for the IDE: the assistant's menu action, which opens the assistant panel on the bundle
// whose id is the action's own id. Not the real implementation.
package com.android.tools.idea.assistant

import com.intellij.openapi.project.Project
import standin.AssistantPanel
import standin.PluginLoader

class OpenAssistSidePanelAction {
  /** Opens the panel on the bundle of the registered creator whose bundle id is this action's id. */
  fun actionPerformed(project: Project): AssistantPanel {
    val bundleId = PluginLoader.idOf(this)
    return AssistantPanel(project, PluginLoader.bundleCreators.first { it.bundleId == bundleId })
  }
}
