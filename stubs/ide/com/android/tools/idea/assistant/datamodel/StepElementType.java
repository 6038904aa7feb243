// Stand-in for the IDE: the assistant panel's step element kinds. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

public enum StepElementType { SECTION, IMAGE, CODE, ACTION }
