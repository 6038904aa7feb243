/*
 * Builds Android Studio telemetry events for the target SDK assistant and passes them to a logging
 * sink. Each public method fills one part of a TSdkUAEvent inside a builder lambda, and the
 * private log wraps it in an AndroidStudioEvent tagged with the anonymized package ID. That ID
 * comes from a supplier that runs on the first logged event and is then cached. The sink defaults
 * to UsageTracker::log, and tests can swap in their own.
 */
package com.google.targetsdkversionassistant.metrics

import com.android.tools.analytics.UsageTracker
import com.android.tools.idea.projectsystem.getProjectSystem
import com.android.tools.idea.stats.AnonymizerUtil
import com.google.targetsdkversionassistant.filter.LocationProvider
import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import com.google.wireless.android.sdk.stats.TSdkUAEvent
import com.google.wireless.android.sdk.stats.TSdkUAEvent.FilterRun
import com.google.wireless.android.sdk.stats.TSdkUAEvent.StateUpdate
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting

/** Collects usage statistics published to Android Studio's telemetry. */
class Tracker @VisibleForTesting constructor(
    getPackageId: () -> String,
    private val studioLog: (AndroidStudioEvent.Builder) -> Unit,
) {
    constructor(getPackageId: () -> String)
        : this(getPackageId, UsageTracker::log)

    /**
     * The lambda defers the project lookup, so the project system is queried only when the first
     * event is logged, not during construction.
     */
    constructor(project: Project)
        : this({ projectId(project) })

    @TestOnly
    constructor(project: Project, studioLog: (AndroidStudioEvent.Builder) -> Unit)
        : this({ projectId(project) }, studioLog)

    /**
     * The cached value is reused for every later event; NONE mode adds no locking, so this assumes
     * calls arrive from one thread at a time.
     */
    private val packageId by lazy(LazyThreadSafetyMode.NONE, getPackageId)

    /** Collects state update for a particular project ([packageId]). */
    fun <Step> logState(
        encoderVersion: Int,
        encode: (Step) -> Int,
        updateType: StateUpdateType?,
        remainingSteps: Collection<Step>,
    ) = log {
        setStateUpdate(Utils.stateUpdate {
            timestampMs = System.currentTimeMillis()
            mappingVersion = encoderVersion
            activeSteps = Utils.encodeSet(encode, remainingSteps)
            // A null update type still produces an event, marked UNSPECIFIED_TYPE.
            type = when (updateType) {
                StateUpdateType.FinalizedInitial -> StateUpdate.Type.INIT
                StateUpdateType.CompletionDelta -> StateUpdate.Type.DELTA
                null -> StateUpdate.Type.UNSPECIFIED_TYPE
            }
        })
    }

    /** Collects filter run information for a particular project ([packageId]). */
    fun logFilterRunResult(
        id: FilterId,
        filterOrigin: Origin?,
        timedResult: Utils.TimedResult<List<LocationProvider>>,
    ) = log {
        setFilterRun(Utils.filterRun {
            filterId = id.id
            filterVersion = id.version
            elapsedMs = timedResult.elapsedMs
            // Exactly one outcome field is set: a value of 3 providers records count 3 and no
            // problem, while an error records ERROR and leaves count unset.
            when (val r = timedResult.result) {
                is Utils.Result.Value -> count = r.unboxed.size
                is Utils.Result.Error -> problem = FilterRun.Problem.ERROR
            }
            // A null origin maps to UNSPECIFIED_ORIGIN rather than skipping the event.
            origin = when (filterOrigin) {
                Origin.OnStart -> FilterRun.Origin.RUN_ON_START
                Origin.ReverifyButton -> FilterRun.Origin.RERUN_BUTTON
                null -> FilterRun.Origin.UNSPECIFIED_ORIGIN
            }
        })
    }

    /**
     * Collects filter run information for a particular project ([packageId]).
     * Returns the produced providers.
     */
    fun runFilterWithTracking(
        id: FilterId,
        origin: Origin?,
        run: () -> List<LocationProvider>,
    ): List<LocationProvider> =
        Utils.TimedResult.of(run).also { r -> logFilterRunResult(id, origin, r) }.result.unpack()

    /** Collects user motion for a particular project ([packageId]). */
    fun logUserMotion(motion: UserMotion) = log {
        setUserMotion(motion.toProto())
    }

    /**
     * Every event gets the same kind and anonymized project ID, so callers only describe the inner
     * payload.
     */
    private fun log(setUp: TSdkUAEvent.Builder.() -> Unit) {
        AndroidStudioEvent.newBuilder()
            .setKind(AndroidStudioEvent.EventKind.TSDKUA_EVENT)
            .setProjectId(AnonymizerUtil.anonymizeUtf8(packageId))
            .setTsdkUaEvent(Utils.tSdkUAEvent(setUp))
            .let(studioLog)
    }

    companion object {
        @VisibleForTesting
        fun projectId(p: Project): String =
            try {
                // An empty ID list, or a project system that throws UnsupportedOperationException,
                // falls through to "unknown".
                p.getProjectSystem().getKnownApplicationIds(p).firstOrNull()
            } catch (e: UnsupportedOperationException) {
                thisLogger().warn("failed to fetch project ID", e)
                null
            } ?: "unknown"

        /**
         * Omitting onLog gives a tracker whose events are dropped.
         */
        @TestOnly fun testTracker(p: Project, onLog: (AndroidStudioEvent.Builder) -> Unit = {}) = Tracker(p, onLog)
    }
}
