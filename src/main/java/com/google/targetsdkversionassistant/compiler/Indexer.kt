package com.google.targetsdkversionassistant.compiler

/**
 * Provides stable lookup indices for objects of arbitrary type, assigned in order of first
 * lookup. Provides no thread safety.
 */
class Indexer<T> {
  private val elements: MutableList<T> = arrayListOf()
  /**
   * Elements are hash keys, so their equals and hashCode must stay stable while indexed.
   */
  private val indices: MutableMap<T, Int> = hashMapOf()

  @Throws(InvalidIndex::class)
  fun elementAt(index: Int): T {
    // A negative or past-end index throws rather than returning null.
    return if (index in elements.indices) {
      elements[index]
    } else {
      throw InvalidIndex
    }
  }

  fun indexOf(elem: T): Int {
    // A first lookup appends the element. For example, a, b, a gives 0, 1, 0.
    return indices[elem] ?: {
      val index = elements.size
      elements.add(elem)
      indices[elem] = index
      index
    }.invoke()
  }

  object InvalidIndex : Exception()
}
