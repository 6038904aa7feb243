// Stand-in for the IDE: the assistant panel's tutorial data model. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

import java.util.List;
import javax.swing.Icon;

/** One tutorial: a list of steps under a label. */
public interface TutorialData {
  String getLabel();

  String getDescription();

  String getRemoteLink();

  String getRemoteLinkLabel();

  List<? extends StepData> getSteps();

  boolean hasLocalHTMLPaths();

  Icon getIcon();

  /** The tutorial id handed to the {@link AnalyticsProvider}. */
  String getKey();

  /** The class whose loader resolves the tutorial's image paths. */
  Class<?> getResourceClass();

  boolean shouldLoadLazily();
}
