package com.google.targetsdkversionassistant.metrics

/** What started a filter run. */
enum class Origin {
  /** The panel was opened and every filter ran. */
  OnStart,

  /** The user clicked a step's verify button. */
  ReverifyButton,
}
