/*
 * Holds a zero-based source position; ordering goes by file path, then line, then column, so
 * sorted results are grouped per file.
 */
package com.google.targetsdkversionassistant.filter

import kotlin.comparisons.compareValuesBy

data class Location(val filepath: String, val line: Int, val column: Int) : Comparable<Location> {
  // One-based line and column for display.
  val humanReadable: String = "$filepath:${line + 1}:${column + 1}"

  override fun compareTo(other: Location): Int =
    compareValuesBy(this, other, { it.filepath }, { it.line }, { it.column })
}
