// Stand-in for the IDE: the assistant panel's button states. Not the real implementation.
package com.android.tools.idea.assistant;

import java.awt.Color;

public enum AssistActionState {
  IN_PROGRESS(Color.GRAY),
  COMPLETE(new Color(0x59A869)),
  INCOMPLETE(new Color(0xC08000)),
  ERROR(new Color(0xDB5860));

  private final Color foreground;

  AssistActionState(Color foreground) {
    this.foreground = foreground;
  }

  /** The colour of a message in this state. */
  public Color getForeground() {
    return foreground;
  }
}
