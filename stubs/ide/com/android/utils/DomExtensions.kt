// Stand-in for the IDE: DOM helpers of the Android tools. Not the real implementation.
package com.android.utils

import org.w3c.dom.Element

object DomExtensions {
  /** The child elements of element, in document order (text and comments skipped). */
  @JvmStatic fun iterator(element: Element): Iterator<Element> =
    generateSequence(element.firstChild) { it.nextSibling }.filterIsInstance<Element>().iterator()

  /** The first child element named tagName, or null. */
  @JvmStatic fun subtag(element: Element, tagName: String): Element? =
    iterator(element).asSequence().firstOrNull { it.tagName == tagName }
}
