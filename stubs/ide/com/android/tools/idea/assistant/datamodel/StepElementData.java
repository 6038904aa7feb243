// Stand-in for the IDE: the assistant panel's step element data model. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

import com.android.tools.idea.assistant.DefaultTutorialBundle;
import com.intellij.openapi.fileTypes.FileType;

/** One element of a step; {@link #getType()} says which of the other getters holds its content. */
public interface StepElementData {
  StepElementType getType();

  String getCode();

  FileType getCodeType();

  /** HTML text of a SECTION element. */
  String getSection();

  ActionData getAction();

  DefaultTutorialBundle.Image getImage();
}
