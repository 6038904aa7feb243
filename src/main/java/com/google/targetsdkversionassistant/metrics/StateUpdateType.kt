package com.google.targetsdkversionassistant.metrics

/** Kind of a logged state update. */
enum class StateUpdateType {
  /** Every filter has its first result. */
  FinalizedInitial,

  /** A step became complete or incomplete. */
  CompletionDelta,
}
