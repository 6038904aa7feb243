// Stand-in for the IDE: the common file types (only plain text is used). Not the real implementation.
package com.intellij.openapi.fileTypes;

public final class FileTypes {
  private FileTypes() {}

  public static final LanguageFileType PLAIN_TEXT = PlainTextFileType.INSTANCE;
}
