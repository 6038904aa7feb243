// Stand-in for the IDE: the key of a facet type. Not the real implementation.
package com.intellij.facet

class FacetTypeId<F>(private val id: String) {
  override fun toString() = id
}
