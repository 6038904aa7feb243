// Stand-in for the IDE: the assistant panel's action (button) data model. Not the real implementation.
package com.android.tools.idea.assistant.datamodel;

/** A button of a step. */
public interface ActionData {
  /** The id the action's handler and state manager are registered under. */
  String getKey();

  String getLabel();

  /** Passed on to the handler and state manager. */
  String getActionArgument();
}
