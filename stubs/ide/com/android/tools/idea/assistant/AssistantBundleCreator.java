// Stand-in for the IDE: the assistant panel's bundle provider extension. Not the real implementation.
package com.android.tools.idea.assistant;

import com.android.tools.idea.assistant.datamodel.AnalyticsProvider;
import com.android.tools.idea.assistant.datamodel.TutorialBundleData;
import com.intellij.openapi.project.Project;
import java.net.URL;

/** Gives the panel registered under {@link #getBundleId()} its content. */
public interface AssistantBundleCreator {
  String getBundleId();

  /** An XML bundle to read instead of {@link #getBundle}, or null. */
  URL getConfig();

  TutorialBundleData getBundle(Project project);

  AnalyticsProvider getAnalyticsProvider();
}
