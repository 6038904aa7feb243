// Stand-in for the IDE: the XML file type (used only to mark XML code samples). Not the real implementation.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import javax.swing.Icon;

public final class XmlFileType implements FileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  private XmlFileType() {}

  @Override
  public String getName() {
    return "XML";
  }

  @Override
  public String getDescription() {
    return "XML";
  }

  @Override
  public String getDefaultExtension() {
    return "xml";
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isBinary() {
    return false;
  }
}
