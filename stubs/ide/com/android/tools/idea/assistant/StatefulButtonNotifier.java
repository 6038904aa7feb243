// Stand-in for the IDE: the assistant panel's button refresh topic. Not the real implementation.
package com.android.tools.idea.assistant;

import com.intellij.util.messages.Topic;

/** Published on a project's message bus to make the panel ask every button for its state again. */
public interface StatefulButtonNotifier {
  Topic<StatefulButtonNotifier> BUTTON_STATE_TOPIC =
      Topic.create("stateful button state", StatefulButtonNotifier.class);

  void stateUpdated();
}
