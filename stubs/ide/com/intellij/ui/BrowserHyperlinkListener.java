// Stand-in for the IDE: the listener that opens clicked links in a browser. The stand-in has no
// browser, so it prints "browse <link>" instead. Not the real implementation.
package com.intellij.ui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class BrowserHyperlinkListener implements HyperlinkListener {
  public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      System.out.println("browse " + e.getDescription());
    }
  }
}
