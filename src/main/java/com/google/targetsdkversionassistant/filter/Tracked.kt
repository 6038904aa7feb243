/*
 * Wraps a filter written against Env into a Filter that reports its runs under a metrics id.
 */
package com.google.targetsdkversionassistant.filter

import com.android.annotations.concurrency.WorkerThread
import com.google.targetsdkversionassistant.metrics.FilterId

class Tracked(
    override val metricsId: FilterId,
    private val filter: Env.() -> List<LocationProvider>
) : Filter {
    /**
     * Each result of run is converted through toLocationProvider. The FilterId defaults to version 0.
     */
    constructor(
        run: Env.() -> List<Any>,
        id: Int,
        version: Int = 0
    ) : this(
        FilterId(id, version),
        { run().map { toLocationProvider(it) } }
    )

    /**
     * ctx supplies tracker, origin and env. The filter runs with env as its receiver inside
     * runFilterWithTracking, keyed by metricsId and origin.
     */
    @WorkerThread
    override fun relevantLocations(ctx: FilterContext) =
        ctx.run { tracker.runFilterWithTracking(metricsId, origin) { env.filter() } }
}
