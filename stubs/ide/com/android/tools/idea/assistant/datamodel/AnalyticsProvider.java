// Stand-in for the IDE: the assistant panel's analytics hook. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

import com.intellij.openapi.project.Project;

/** Told when the panel opens and closes a tutorial. */
public interface AnalyticsProvider {
  void trackTutorialOpen(String tutorialId, Project project);

  void trackTutorialClosed(String tutorialId, long timeOpenMs, Project project);
}
