// Stand-in for the IDE: the assistant panel's feature data model. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

import java.util.List;
import javax.swing.Icon;

/** A heading of the panel grouping tutorials. */
public interface FeatureData {
  String getName();

  String getDescription();

  boolean displayTutorials();

  List<? extends TutorialData> getTutorials();

  Icon getIcon();

  void setResourceClass(Class<?> clazz);
}
