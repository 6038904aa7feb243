// Stand-in for the IDE: the PSI of an XML tag (see standin.ManifestXmlTag). Not the real implementation.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
  String getName();

  /** Null for the root tag. */
  XmlTag getParentTag();

  /** The value of the attribute with this qualified name, such as "android:name"; null if absent. */
  String getAttributeValue(String qname);

  XmlTag[] getSubTags();

  XmlTag findFirstSubTag(String name);
}
