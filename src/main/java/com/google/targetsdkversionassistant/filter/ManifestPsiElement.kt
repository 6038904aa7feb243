/*
 * Adapts a PSI XmlTag to ManifestElement, so manifest checks can walk tags, read attributes and
 * report locations through one interface. Each navigation call wraps the next tag in a new
 * instance.
 */
package com.google.targetsdkversionassistant.filter

import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import org.jetbrains.android.facet.AndroidFacet

/** A tag of an AndroidManifest.xml file, read through PSI. */
data class ManifestPsiElement(val tag: XmlTag) : ManifestElement {
  override val tagName: String
    get() = tag.name

  /**
   * The !! throws on a tag with no parent, such as the root tag.
   */
  override val parentTag: ManifestElement
    get() = ManifestPsiElement(tag.parentTag!!)

  /**
   * The !! throws if the tag's file has no Android facet.
   */
  override fun getRefScope(): GlobalSearchScope = AndroidFacet.getInstance(tag)!!.module.moduleContentScope

  override fun getLocationProvider() = toLocationProvider(tag)

  override fun iterator() = tag.subTags.asSequence().map { ManifestPsiElement(it) }.iterator()

  override fun attribute(name: String): String? = tag.getAttributeValue(name)

  override fun subtag(s: String) = tag.findFirstSubTag(s)?.let { ManifestPsiElement(it) }
}
