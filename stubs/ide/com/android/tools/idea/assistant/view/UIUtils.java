// Stand-in for the IDE: the assistant panel's HTML helpers. Not the real implementation.
package com.android.tools.idea.assistant.view;

import com.intellij.ui.BrowserHyperlinkListener;
import java.awt.Color;
import javax.swing.JEditorPane;

public final class UIUtils {
  private UIUtils() {}

  /**
   * Shows html in the pane, styled by css. The pane is made read-only, since only a read-only pane
   * reports link clicks, and its links open in the browser.
   */
  public static void setHtml(JEditorPane pane, String html, String css) {
    pane.setContentType("text/html");
    pane.setEditable(false);
    pane.setText("<html><head><style>" + css + "</style></head><body>" + html + "</body></html>");
    pane.addHyperlinkListener(BrowserHyperlinkListener.INSTANCE);
  }

  /** The colour as CSS hex, e.g. {@code #59a869}. */
  public static String getCssColor(Color color) {
    return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
  }
}
