// Stand-in for the IDE: the assistant panel's button state extension. Not the real implementation.
package com.android.tools.idea.assistant;

import com.android.tools.idea.assistant.datamodel.ActionData;
import com.android.tools.idea.assistant.view.StatefulButtonMessage;
import com.intellij.openapi.project.Project;

/**
 * Gives the state and message of the buttons whose action key equals {@link #getId()}. The panel
 * asks again when {@link StatefulButtonNotifier#BUTTON_STATE_TOPIC} is published.
 */
public interface AssistActionStateManager {
  String getId();

  AssistActionState getState(Project project, ActionData actionData);

  /** successMessage may be null. */
  StatefulButtonMessage getStateDisplay(Project project, ActionData actionData, String successMessage);
}
