// Stand-in for the IDE: the PSI of an XML file (here only AndroidManifest.xml files, see
// standin.ManifestXmlFile). Not the real implementation.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
  XmlTag getRootTag();
}
