// Stand-in for the IDE: the assistant panel's step data model. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

import java.util.List;

/** One step of a tutorial: a label and its elements, shown in order. */
public interface StepData {
  String getLabel();

  List<? extends StepElementData> getStepElements();
}
