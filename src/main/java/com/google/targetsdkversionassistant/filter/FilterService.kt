package com.google.targetsdkversionassistant.filter

import com.android.annotations.concurrency.AnyThread
import com.android.tools.idea.assistant.StatefulButtonNotifier
import com.android.tools.idea.concurrency.AndroidCoroutineScope
import com.android.tools.idea.flags.StudioFlags
import com.google.targetsdkversionassistant.compiler.Indexer
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.HasProblems
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Init
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Irrelevant
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Threw
import com.google.targetsdkversionassistant.metrics.Origin
import com.google.targetsdkversionassistant.metrics.StateUpdateType
import com.google.targetsdkversionassistant.metrics.Tracker
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.blockingContextToIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.util.progress.withRawProgressReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

/**
 * Keys and codes should stay unique because mapOf keeps only the last value for a repeated key.
 * Each code starts with its Api object's level; for example, the Api33 entries use 3301 to 3305.
 * Iteration follows this listing order, newest level first.
 */
val defaultFilterMap: Map<String, Filter> get() =
  mapOf(
    "memoryLimitWidget" to Tracked(Api37.memoryLimitWidget, 3701),
    "a11yImePk" to Tracked(Api37.a11yImePk, 3702),
    "encryptedClientHello" to Tracked(Api37.encryptedClientHello, 3703),
    "localNetworkProtectionPermission" to Tracked(Api37.localNetworkProtectionPermission, 3704),
    "smsOtpProtection" to Tracked(Api37.smsOtpProtection, 3705),
    "activitySecurity" to Tracked(Api37.activitySecurity, 3706),
    "ctEnabledByDefault" to Tracked(Api37.ctEnabledByDefault, 3707),
    "restrictPiiColumnsCp2DataView" to Tracked(Api37.restrictPiiColumnsCp2DataView, 3708),
    "deprecateSetcontentcaptureenabled" to Tracked(Api37.deprecateSetcontentcaptureenabled, 3709),
    "largeScreenIgnoreConstraints" to Tracked(Api37.largeScreenIgnoreConstraints, 3710),
    "bluetoothRfcommSocketChange" to Tracked(Api37.bluetoothRfcommSocketChange, 3711),
    "bootCompletedForegroundServices" to Tracked(Api35.bootCompletedForegroundServices, 3501),
    "requestsAudioFocus"  to Tracked(Api35.requestsAudioFocus, 3502),
    "dataSyncMediaProcessingForegroundServices" to Tracked(Api35.dataSyncOrMediaProcessingForegroundServices, 3503),
    "systemAlertWindowPermission" to Tracked(Api35.systemAlertWindowPermission, 3504),
    "modifiedDND" to Tracked(Api35.modifiedDND, 3505),
    "stringFormattingAPIs" to Tracked(Api35.stringFormattingAPIs, 3506),
    "randomIntSeqs" to Tracked(Api35.randomIntSeqs, 3507),
    "collectionToArray" to Tracked(Api35.collectionToArray, 3508),
    "saferIntents" to Tracked(Api35.intentCreation, 3509),
    "stableConfiguration" to Tracked(Api35.stableConfiguration, 3510),
    "foregroundServiceTypeMissing" to Tracked(Api34.foregroundServiceTypeMissing, 3401),
    "openJdk17ChangesUUID" to Tracked(Api34.openJdk17ChangesUUID, 3402),
    "zipPathTraversal" to Tracked(Api34.zipPathTraversal, 3403),
    "wifiInsteadOfLocations" to Tracked(Api33.wifiPermissionInsteadOfLocation, 3301, 1),
    "externalMediaRequest" to Tracked(Api33.externalMediaRequest, 3302),
    "bodySensorsWithoutBackground" to Tracked(Api33.bodySensorsWithoutBackground, 3303),
    "mediaControlFromPlaybackState" to Tracked(Api33.mediaControlFromPlaybackState, 3304),
    "manualDarkThemeSetting" to Tracked(Api33.manualDarkThemeSetting, 3305),
    "legacyBluetooth" to Tracked(Api31.legacyBluetoothPermissionUses, 3101),
    "fineLocationWithoutCoarse" to Tracked(Api31.fineLocationRequestWithoutCoarse, 3102),
    "intentFilterMissing" to Tracked(Api31.componentIntentFilterMissings, 3103),
    "pendingIntentMutability" to Tracked(Api31.pendingIntentMutabilityMissings, 3104),
    "customNotifications" to Tracked(Api31.customNotificationUses, 3105),
    "appLinkVerification" to Tracked(Api31.appLinkVerificationUses, 3106),
    "scopedStorage" to Tracked(Api30.scopedStorageOptingOut, 3001),
    "incrementalLocationRequest" to Tracked(Api30.backgroundLocationRequestWithoutForeground, 3002),
    "backgroundLocationAccess" to Tracked(Api30.backgroundLocationRequests, 3003),
    "fullscreenIntent" to Tracked(Api29.fullscreenIntentRequestMissings, 2901, 1),
    "multiWindowSupport" to Tracked(Api29.resizeableActivities, 2902),
    "nonresettableIdentifiers" to Tracked(Api29.nonResettableIdAccesses, 2903, 1),
    "fineLocationApi" to Tracked(Api29.fineLocationApis, 2904, 1),
    "wifiEnablingRestriction" to Tracked(Api29.wifiDisEnablings, 2905),
    "wifiNetworkAccessRestriction" to Tracked(Api29.wifiDirectAccesses, 2906),
    "foregroundServices" to Tracked(Api28.foregroundServices, 2801),
    "buildSerialReferences" to Tracked(Api28.buildSerialReferences, 2802),
  ) + if (StudioFlags.TSDKVUA_FILTERS_WIP.get()) {
    // The flag is read on every call, not cached. With +, any entry here replaces a default entry
    // that has the same key. Each code here ends in 00, one per level.
    mapOf(
      "targetSdkVersion35" to Tracked(Api35.sdkVersionUpdateMissing, 3500),
      "targetSdkVersion34" to Tracked(Api34.sdkVersionUpdateMissing, 3400),
      "targetSdkVersion33" to Tracked(Api33.sdkVersionUpdateMissing, 3300),
      // 32 does not have a new SDK version filter.
      "targetSdkVersion31" to Tracked(Api31.sdkVersionUpdateMissing, 3100),
      "targetSdkVersion30" to Tracked(Api30.sdkVersionUpdateMissing, 3000),
      "targetSdkVersion29" to Tracked(Api29.sdkVersionUpdateMissing, 2900),
      "targetSdkVersion28" to Tracked(Api28.sdkVersionUpdateMissing, 2800),
    )
  } else {
    // An empty map leaves the default filters unchanged.
    mapOf()
  }

/**
 * Service that runs the [Filter] specified in [filterMap].
 * Publishes changes to [StatefulButtonNotifier]s.
 */
@Service(Service.Level.PROJECT)
class FilterService(
  private val project: Project,
  private val tracker: Tracker = Tracker.testTracker(project),
  val filterMap: Map<String, Filter> = defaultFilterMap,
  initFilterResults: Map<String, FilterResult> = filterMap.mapValues { Init },
  private val cacheLogJobs: Channel<Job>? = null,
  internal val refreshButtons: () -> Unit = {
    project.messageBus.syncPublisher(StatefulButtonNotifier.BUTTON_STATE_TOPIC).stateUpdated()
  },
) : Disposable {

  @Suppress("unused") // Used by Service framework as secondary constructor
  constructor(project: Project) : this(project, Tracker(project))

  init {
    // This is only checked when JVM assertions are enabled.
    assert(filterMap.keys == initFilterResults.keys)
  }

  private val scope = AndroidCoroutineScope(this)

  private val filterBitIndex = Indexer<String>().apply {
    // Sorting by metrics id, then key, makes the bit order independent of map iteration order.
    // With compareBy, a null metrics id sorts first.
    filterMap.asSequence().sortedWith(compareBy({ it.value.metricsId?.id }, { it.key })).map { it.key }
      .forEach(::indexOf)
  }

  /** Keys of the filters that are currently running. */
  val filtersInProgress: MutableSet<String> = ConcurrentHashMap.newKeySet()

  /** Serializes all reads and writes of the filter results through a single message loop. */
  private val resultsActor = object : ResultsActor {
    // This is a rendezvous channel drained by one coroutine. Messages are handled one at a time in
    // arrival order, so results needs no locking.
    private val messages = Channel<ResultsMsg>().also { messages ->
      scope.launch {
        var results = initFilterResults
        for (msg in messages) when (msg) {
          is ResultsMsg.Write -> {
            // The key must exist in the current map or this throws. filter() only accepts
            // filterMap keys, and the init check keeps those equal to the initial result keys.
            val oldResult = results[msg.key]!!
            // mapValues builds a new map and changes only msg.key. Maps already handed to readers
            // are never mutated afterwards.
            results = results.mapValues { Pair(it.key, it.value).next(msg) }
            val newResult = results[msg.key]!!
            // The side effects run in separate coroutines so the loop never waits on listeners
            // before taking the next message.
            scope.launch { refreshAfterWrite() }
            scope.launch { publishChange(results, oldResult, newResult) }
          }

          is ResultsMsg.Reset -> {
            // A null map restores the initial results.
            results = msg.map ?: initFilterResults
            scope.launch { refreshAfterReset() }
          }

          is ResultsMsg.Read -> scope.launch { answerRead(msg, { results }) }
        }
      }
    }

    override suspend fun write(key: String, value: Result<List<LocationProvider>>) =
      messages.send(ResultsMsg.Write(key, value))

    // The reply channel is unbuffered, so this suspends until the loop answers the read.
    override suspend fun read(): Map<String, FilterResult> =
      Channel<Map<String, FilterResult>>().also { messages.send(ResultsMsg.Read(it)) }.receive()

    override suspend fun reset(map: Map<String, FilterResult>?) = messages.send(ResultsMsg.Reset(map))
  }

  override fun dispose() {}

  class UnknownFilterException(key: String) : Exception("Attempted to call unknown filter: $key")

  /** Blocking snapshot of the current result of every filter. */
  val filterResults: Map<String, FilterResult>
    get() = runBlocking { resultsActor.read() }

  /** A snapshot of the status of a [Filter] at a certain moment in time. */
  sealed interface FilterResult {
    /** We have not started executing the filter. */
    object Init : FilterResult
    /** The filter reported no locations in the project it cares about. */
    object Irrelevant : FilterResult
    /** The filter's execution threw an uncaught Exception. */
    object Threw : FilterResult
    /** The filter is managing an (potentially empty) list of [problems]. */
    data class HasProblems(val problems: List<LocationProvider>) : FilterResult
  }

  /**
   * Shorthand. Returns true if a [FilterResult] has value and does not need to be updated.
   *
   * @See [FilterResult] for explanation.
   * */
  private val FilterResult.isComplete: Boolean
    get() = when (this) {
      is Irrelevant -> true
      is HasProblems -> problems.isEmpty()
      // Init and Threw never count as complete, so they still need another run.
      Init, Threw -> false
    }

  /** Helper function for populating [filterResults] with a [Filter] response. */
  private fun Result<List<LocationProvider>>.toFilterResult(): FilterResult {
    return exceptionOrNull().let {
      if (it == null) HasProblems(getOrThrow())
      else Threw
    }
  }

  @Suppress("unused")
  private sealed interface ResultsMsg {
    data class Write(val key: String, val value: Result<List<LocationProvider>>) : ResultsMsg
    data class Reset(val map: Map<String, FilterResult>?) : ResultsMsg
    data class Read(val out: SendChannel<Map<String, FilterResult>>) : ResultsMsg
  }

  /**
   * Util function. Does not mutate parent actor state, only private membership.
   * Based on the result of a new a [Filter] result, determine the next state of that [FilterResult]
   */
  private fun Pair<String, FilterResult>.next(msg: ResultsMsg.Write): FilterResult = let { (key, old) ->
    if (key != msg.key) return@let old
    when (old) {
      // A successful empty first result means the filter has nothing to check in this project, so
      // it becomes Irrelevant. An empty list after any later run becomes HasProblems(empty)
      // instead, which counts as complete.
      Init -> if (msg.value.getOrNull()?.isEmpty() == true) Irrelevant else msg.value.toFilterResult()
      // Irrelevant is sticky: later writes for this key never change it. Only a reset clears it.
      Irrelevant -> Irrelevant
      else -> msg.value.toFilterResult()
    }
  }

  private interface ResultsActor {
    suspend fun write(key: String, value: Result<List<LocationProvider>>)
    suspend fun read(): Map<String, FilterResult>
    suspend fun reset(
      map: Map<String, FilterResult>? = null,
    )
  }

  suspend fun resetAll() = resultsActor.reset()

  /**
   * Asynchronously start the a filter which does not generate side effects (ie. not a QuickFix).
   * See also [Filter.relevantLocations] and [collectRelevantLocations]
   */
  @AnyThread
  fun filter(key: String, origin: Origin? = null): Job {
    // An unknown key throws on the caller's thread before anything is launched.
    val filter = filterMap[key] ?: throw UnknownFilterException(key)
    return scope.launch {
      // start and forget
      val mainJob = launch {
        val results = collectRelevantLocations(origin, filter)
        resultsActor.write(key, results)
      }
      // The watcher runs as a sibling of the main job. The returned job completes only after both
      // children finish.
      launch { watchMainJob(mainJob, key) }
    }
  }

  /**
   * Runs [filter] in a smart-mode read action with committed documents.
   * Cancellation is rethrown; any other failure is returned in the [Result].
   */
  private suspend fun collectRelevantLocations(
    origin: Origin? = null,
    filter: Filter,
  ): Result<List<LocationProvider>> {
    return withRawProgressReporter {
      val ctx = FilterContext(project, tracker, origin)
      constrainedReadAction(
        ReadConstraint.inSmartMode(project),
        ReadConstraint.withDocumentsCommitted(project),
      ) {
        blockingContextToIndicator {
          // runCatching would otherwise capture cancellation as a failure and record Threw.
          // Rethrowing lets cancellation propagate instead.
          runCatching { filter.relevantLocations(ctx) }.onFailure {
            when (it) {
              is ProcessCanceledException, is CancellationException -> throw it
            }
          }
        }
      }
    }
  }

  private fun refreshAfterWrite() = refreshButtons()

  private fun refreshAfterReset() = refreshButtons()

  private suspend fun answerRead(msg: ResultsMsg.Read, get: () -> Map<String, FilterResult>) = msg.out.send(get())

  /**
   * Logs the state once the last initial result is in, then each change of a step's completion,
   * with the keys that are not complete yet.
   */
  private suspend fun publishChange(results: Map<String, FilterResult>, old: FilterResult, new: FilterResult) {
    if (results.values.any { it == Init }) return
    val updateType = when {
      old == Init -> StateUpdateType.FinalizedInitial
      old.isComplete != new.isComplete -> StateUpdateType.CompletionDelta
      else -> return
    }
    val remainingSteps = results.filterValues { !it.isComplete }.keys
    val logJob = scope.launch { tracker.logState(MAPPING_VERSION, filterBitIndex::indexOf, updateType, remainingSteps) }
    cacheLogJobs?.send(logJob)
  }

  /** Marks [key] in progress until [mainJob] ends, refreshing the buttons at both ends. */
  private suspend fun watchMainJob(mainJob: Job, key: String) {
    filtersInProgress.add(key)
    refreshButtons()
    // The main job may still be running when the returned job is cancelled: wait for it anyway.
    withContext(NonCancellable) { mainJob.join() }
    filtersInProgress.remove(key)
    refreshButtons()
  }

  private companion object {
    /** Version of the key to bit mapping of filterBitIndex. */
    const val MAPPING_VERSION = 1
  }
}
