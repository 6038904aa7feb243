/*
 * Adapts a W3C DOM element to ManifestElement, wrapping each parent, child or subtag node in a new
 * ManifestDomElement so callers walk the manifest tree through one type.
 */
package com.google.targetsdkversionassistant.filter

import com.android.utils.DomExtensions
import com.intellij.psi.search.GlobalSearchScope
import org.w3c.dom.Element

data class ManifestDomElement(val element: Element) : ManifestElement {
  override val tagName: String
    get() = element.tagName

  /**
   * The cast expects an Element parent, so calling this on the document's root element throws.
   */
  override val parentTag: ManifestElement
    get() = ManifestDomElement(element.parentNode as Element)

  override fun getRefScope(): GlobalSearchScope {
    // Throws when no manifest is found for this element's document.
    return getManifest(element.ownerDocument)!!.module.moduleContentScope
  }

  override fun getLocationProvider() = toLocationProvider(element)

  /**
   * Children come from DomExtensions and are wrapped lazily as the sequence is consumed.
   */
  override fun iterator() = DomExtensions.iterator(element).asSequence().map{ ManifestDomElement(it) }.iterator()

  /**
   * Null when the attribute is absent.
   */
  override fun attribute(name: String): String? = element.attributes.getNamedItem(name)?.nodeValue

  override fun subtag(s: String) = DomExtensions.subtag(element, s)?.let { ManifestDomElement(it) }
}
