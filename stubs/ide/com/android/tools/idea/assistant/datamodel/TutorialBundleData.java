// Stand-in for the IDE: the assistant panel's bundle data model. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

import java.util.List;
import javax.swing.Icon;

/** The whole content of one assistant panel: a welcome text and its features. */
public interface TutorialBundleData {
  String getName();

  String getWelcome();

  Icon getIcon();

  boolean isStepByStep();

  Icon getLogo();

  List<? extends FeatureData> getFeatures();

  boolean hideStepIndex();

  /** The class whose loader resolves the bundle's resource paths (images). */
  void setResourceClass(Class<?> clazz);

  String getBundleCreatorId();

  void setBundleCreatorId(String id);
}
