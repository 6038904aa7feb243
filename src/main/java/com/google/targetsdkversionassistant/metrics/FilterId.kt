package com.google.targetsdkversionassistant.metrics

/** Stable metrics identity of a filter: its code and the version of its search. */
data class FilterId(val id: Int, val version: Int)
