// Stand-in for the IDE: the assistant panel's button click extension. Not the real implementation.
package com.android.tools.idea.assistant;

import com.android.tools.idea.assistant.datamodel.ActionData;
import com.intellij.openapi.project.Project;

/** Runs when a button whose action key equals {@link #getId()} is clicked. */
public interface AssistActionHandler {
  String getId();

  void handleAction(ActionData actionData, Project project);
}
