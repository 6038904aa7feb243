/*
 * Runs one named filter at a time as a background coroutine and keeps every filter's latest
 * outcome in a map owned by a single actor coroutine. A call to filter launches a main job that
 * builds a FilterContext and runs the filter inside a constrained read action under a progress
 * indicator, then sends the outcome to the actor as a Write message. A sibling cleanup job waits
 * for the main job, then removes the key from filtersInProgress and refreshes the buttons. Readers
 * get a snapshot through a Read message, and resetAll puts filters back to Init.
 */
package com.google.targetsdkversionassistant.filter

import com.android.annotations.concurrency.AnyThread
import com.android.tools.idea.assistant.StatefulButtonNotifier
import com.android.tools.idea.concurrency.createCoroutineScope
import com.google.targetsdkversionassistant.compiler.Indexer
import com.google.targetsdkversionassistant.metrics.Origin
import com.google.targetsdkversionassistant.metrics.Tracker
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadActionUndispatched
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withRawProgressReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class FilterService(
    private val project: Project,
    private val tracker: Tracker = Tracker.testTracker(project),
    val filterMap: Map<String, Filter> = defaultFilterMap,
    initFilterResults: Map<String, FilterResult> = filterMap.mapValues { FilterResult.Init },
    private val cacheLogJobs: Channel<Job>? = null,
    internal val refreshButtons: () -> Unit = {
        project.messageBus.syncPublisher(StatefulButtonNotifier.BUTTON_STATE_TOPIC).stateUpdated()
    }
) : Disposable {

    init {
        // The actor's Write step only maps over keys already in the map, so a filter key missing
        // from initFilterResults could never record a result.
        assert(filterMap.keys == initFilterResults.keys)
    }

    private val scope = createCoroutineScope()
    private val LOG = Logger.getInstance(FilterService::class.java)

    // indexOf is called on every key in sorted order, so the order depends only on metrics ids and
    // keys, not on map iteration order; compareBy places null metrics ids before non-null ones.
    private val filterBitIndex = Indexer<String>().also { indexer ->
        // assign bits in a stable order: by metrics id, then by key
        filterMap.asSequence()
            .sortedWith(compareBy({ it.value.metricsId?.id }, { it.key }))
            .forEach { indexer.indexOf(it.key) }
    }

    // A concurrent set, because the main job adds the key and the cleanup job removes it, possibly
    // on different threads, while other threads read it.
    val filtersInProgress: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Actor holds cached results for all filters */
    private val resultsActor = object : ResultsActor {
        // Unlimited capacity means send never suspends, and the loop below is the only code that
        // touches the results map, so no lock is needed.
        private val messages = Channel<ResultsMsg>(Channel.UNLIMITED)

        init {
            scope.launch {
                // Messages are handled strictly in the order they were sent, so a Read sent after
                // a Write from the same coroutine sees that write.
                var results: Map<String, FilterResult> = initFilterResults
                for (msg in messages) {
                    // Reset with a null map rebuilds all entries as Init from filterMap's keys.
                    when (msg) {
                        is ResultsMsg.Write ->
                            results = results.mapValues { (key, old) -> (key to old).next(msg) }
                        is ResultsMsg.Reset ->
                            results = msg.map ?: filterMap.mapValues { FilterResult.Init }
                        is ResultsMsg.Read -> msg.out.send(results)
                    }
                }
            }
        }

        override suspend fun write(key: String, value: Result<List<LocationProvider>>) {
            messages.send(ResultsMsg.Write(key, value))
        }

        override suspend fun read(): Map<String, FilterResult> {
            // Capacity 1 lets the actor send the snapshot without waiting for this caller to
            // receive it.
            val out = Channel<Map<String, FilterResult>>(1)
            messages.send(ResultsMsg.Read(out))
            return out.receive()
        }

        override suspend fun reset(map: Map<String, FilterResult>?) {
            messages.send(ResultsMsg.Reset(map))
        }
    }

    // Caps concurrent filter executions at half the cores, with a minimum of one: 8 cores allow 4
    // runs at once, 1 core allows 1.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val filterExecDispatch = Dispatchers.Default.limitedParallelism(
        Math.max(1, Runtime.getRuntime().availableProcessors() / 2)
    )

    // Single-argument constructor for the platform's project-service creation; it uses a real
    // Tracker and the default filter map.
    constructor(project: Project) : this(project, Tracker(project))

    override fun dispose() {}

    class UnknownFilterException(key: String) :
        Exception("Attempted to call unknown filter: $key")

    // Init means never run, Irrelevant means the first run found nothing, Threw means the last run
    // failed, and HasProblems holds the locations found by the last run.
    sealed interface FilterResult {
        object Init : FilterResult
        object Irrelevant : FilterResult
        object Threw : FilterResult
        data class HasProblems(val problems: List<LocationProvider>)
            : FilterResult
    }

    /** Read all filter results */
    fun getFilterResults(): Map<String, FilterResult> =
        runBlocking { resultsActor.read() }

    // A filter counts as complete when it is Irrelevant or its last run found an empty problem
    // list; Init and Threw never count.
    private val FilterResult.isComplete: Boolean
        get() = when (this) {
            FilterResult.Irrelevant -> true
            is FilterResult.HasProblems -> problems.isEmpty()
            FilterResult.Init -> false
            FilterResult.Threw -> false
        }

    // Any success becomes HasProblems, even with an empty list, and any failure becomes Threw,
    // whatever the exception.
    private fun Result<List<LocationProvider>>.toFilterResult() =
        fold(
            { FilterResult.HasProblems(it) },
            { FilterResult.Threw }
        )

    private sealed interface ResultsMsg {
        data class Write(val key: String, val value: Result<List<LocationProvider>>)
            : ResultsMsg
        data class Reset(val map: Map<String, FilterResult>?) : ResultsMsg
        data class Read(val out: SendChannel<Map<String, FilterResult>>) :
            ResultsMsg
    }

    // Keys other than the written one keep their old value. For the written key, Init plus
    // success(empty) gives Irrelevant, Init plus success([a]) gives HasProblems([a]), and
    // HasProblems([a]) plus success(empty) gives HasProblems(empty).
    private fun Pair<String, FilterResult>.next(msg: ResultsMsg.Write): FilterResult {
        val (key, old) = this
        if (key != msg.key) return old
        return when (old) {
            // an irrelevant filter stays irrelevant
            FilterResult.Irrelevant -> FilterResult.Irrelevant
            // a first run without problems marks the filter irrelevant
            FilterResult.Init ->
                if (msg.value.getOrNull()?.isEmpty() == true) FilterResult.Irrelevant
                else msg.value.toFilterResult()
            // After a first run, a later empty result stays HasProblems(empty) rather than
            // becoming Irrelevant.
            FilterResult.Threw, is FilterResult.HasProblems -> msg.value.toFilterResult()
        }
    }

    private interface ResultsActor {
        suspend fun write(key: String, value: Result<List<LocationProvider>>)
        suspend fun read(): Map<String, FilterResult>
        suspend fun reset(map: Map<String, FilterResult>? = null)
    }

    suspend fun resetAll() { resultsActor.reset() }

    // The lookup happens before anything is launched, so an unknown key throws synchronously to
    // the caller; the returned Job is the outer job, and cancelling it cancels both the main and
    // cleanup children.
    @AnyThread
    fun filter(key: String, origin: Origin? = null): Job = run {
        LOG.info("filter $key: run requested. kicking off background job.")

        val targetFilter = filterMap[key] ?: throw UnknownFilterException(key)
        scope.launch {
            LOG.info("filter $key: background job: kicking off main job")
            // The filter work and cache write run in a child job so the cleanup job can join it
            // regardless of how it ends.
            val mainJob = launch {
                LOG.info("filter $key: main job: starting")

                // Add to filtersInProgress
                // will be removed on cleanupJob after mainJob
                filtersInProgress.add(key)
                LOG.info("filter $key: main job: added to filtersInProgress.")

                // Run under a background progress indicator
                val task = "Running $key..."
                val results = withBackgroundProgress(project, task) {
                    LOG.info("filter $key: main job: created background progress indicator")
                    withRawProgressReporter {
                        LOG.info("filter $key: main job: converted to raw progress reporter")

                        // Actually run the filter
                        val ctx = withContext(Dispatchers.IO) {
                            // The context is built on the IO dispatcher, outside the read action
                            // and the limited filter dispatcher.
                            FilterContext(project, tracker, origin)
                        }
                        LOG.info("filter $key: main job: created filter context")

                        withContext(filterExecDispatch) {
                            // The filter runs only when indexes are ready (smart mode) and all
                            // documents are committed, so it sees up-to-date content.
                            constrainedReadActionUndispatched(
                                ReadConstraint.inSmartMode(project),
                                ReadConstraint.withDocumentsCommitted(project)
                            ) {

                                LOG.info("filter $key: main job: entered read action")

                                blockingContextToIndicator {
                                    LOG.info("filter $key: main job: switched to blocking context")

                                    // Any exception the filter throws is captured as a failed
                                    // Result, which the cache later stores as Threw.
                                    val locations = runCatching {

                                        LOG.info("filter $key: main job: starting filter execution")

                                        // Collect results
                                        targetFilter.relevantLocations(ctx)

                                    }.also {
                                        
                                        LOG.info("filter $key: main job: completed filter execution")

                                        // rethrow cancellations instead of recording them as a result
                                        val err = it.exceptionOrNull()
                                        // Cancellations are rethrown so the job ends as cancelled
                                        // instead of recording Threw in the cache.
                                        when (err) {
                                            is CancellationException -> throw err
                                            is ProcessCanceledException -> throw err
                                            else -> Unit
                                        }
                                    }

                                    locations

                                }.also {
                                    LOG.info("filter $key: main job: exited blocking context")
                                }
                            }.also {
                                LOG.info("filter $key: main job: exited read action")
                            }
                        }
                    }.also {
                        LOG.info("filter $key: main job: exited raw progress reporter")
                    }
                }.also {
                    LOG.info("filter $key: main job: exited background progress")
                }
                // If the job was cancelled after the filter returned, this throws and the stale
                // result is never written.
                ensureActive()

                LOG.info("filter $key: main job: writing result to cache")
                resultsActor.write(key, results)

                LOG.info("filter $key: main job: finished")
            }

            LOG.info("filter $key: background job: main job kicked off. kicking off cleanup job.")

            // Launch a separate job to clean up once the main job finishes
            launch {
                // Running cleanup as a separate job with a NonCancellable join means the set
                // removal and button refresh happen whether the main job finishes, fails or is
                // cancelled.
                LOG.info("filter $key: cleanup job: started. waiting on main job.")

                // Suspend until the main job is done, even when this job is cancelled
                withContext(NonCancellable) { mainJob.join() }

                LOG.info("filter $key: cleanup job: main job finished. removing from filtersInProgress.")

                // Remove from filtersInProgress
                // Was added at the start of the main job
                filtersInProgress.remove(key)
                
                // Buttons are refreshed after the key is removed from filtersInProgress, so any
                // state they read from that set is already current.
                LOG.info("filter $key: cleanup job: refreshing buttons")

                // update notifier for button state
                refreshButtons()

                LOG.info("filter $key: cleanup job: finished")
            }

            LOG.info("filter $key: background job: cleanup job kicked off")
        }.also {
            LOG.info("filter $key: kicked off filter background job")
        }
    }
}
