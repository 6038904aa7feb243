package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.metrics.FilterId
import com.google.targetsdkversionassistant.metrics.Origin
import com.google.targetsdkversionassistant.metrics.Tracker
import com.intellij.openapi.project.Project

/** A check run on a project; it returns the places that still need the user's attention. */
interface Filter {
  val metricsId: FilterId?

  fun relevantLocations(ctx: FilterContext): List<LocationProvider>
}

/**
 * What one filter run needs. Building it blocks until the merged manifests are ready (see [Env]).
 * It declares no `filter` or `metricsId`, which would shadow Tracked's inside `ctx.run { }`.
 */
class FilterContext(project: Project, val tracker: Tracker, val origin: Origin?) {
  val env = Env(project)
}
