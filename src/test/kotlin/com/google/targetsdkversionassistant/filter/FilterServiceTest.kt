/*
 * Drives FilterService through scripted and tracked filters and checks what it records:
 * filterResults, filtersInProgress, the logged metrics events and the button refresh. Each test
 * builds its own service over a filter map. Runs go through run, which starts one filter with the
 * ReverifyButton origin and blocks until its job ends. Tracker events gather in events, and each
 * state-log job is sent to logJobs, so a test can wait for a log before it reads the events.
 */
package com.google.targetsdkversionassistant.filter

import com.android.tools.idea.assistant.StatefulButtonNotifier
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.HasProblems
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Init
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Irrelevant
import com.google.targetsdkversionassistant.filter.FilterService.FilterResult.Threw
import com.google.targetsdkversionassistant.metrics.FilterId
import com.google.targetsdkversionassistant.metrics.Origin
import com.google.targetsdkversionassistant.metrics.Tracker
import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import com.google.wireless.android.sdk.stats.TSdkUAEvent.FilterRun
import com.google.wireless.android.sdk.stats.TSdkUAEvent.StateUpdate
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.StandInIde

class FilterServiceTest {
  /**
   * Every test uses this one object, so HasProblems(listOf(problem)) compares equal to a recorded
   * result.
   */
  private val problem = object : LocationProvider {
    override fun getNavigatable(): OpenFileDescriptor? = null
  }

  /** Each run returns the next scripted outcome; null throws. */
  private class Scripted(vararg outcomes: List<LocationProvider>?) : Filter {
    /**
     * removeFirst throws once the script is used up, so a test must script at least one outcome
     * for each call of relevantLocations.
     */
    private val next = ArrayDeque(outcomes.toList())
    override val metricsId = FilterId(1, 0)
    /**
     * A null outcome makes error throw, and the service then records Threw for the key.
     */
    override fun relevantLocations(ctx: FilterContext) = next.removeFirst() ?: error("filter failed")
  }

  private val events = CopyOnWriteArrayList<AndroidStudioEvent.Builder>()
  private val logJobs = Channel<Job>(Channel.UNLIMITED)
  private var refreshes = 0

  private fun service(filters: Map<String, Filter>, project: Project = Companion.project) =
    FilterService(project, Tracker({ "app" }, events::add), filters, cacheLogJobs = logJobs, refreshButtons = { refreshes++ })

  private fun FilterService.run(key: String) = runBlocking { filter(key, Origin.ReverifyButton).join() }

  @Test
  fun `a first empty result is irrelevant and stays so until a reset`() {
    // The second outcome would report a problem, yet the key stays Irrelevant until resetAll puts
    // it back to Init.
    val service = service(mapOf("a" to Scripted(listOf(), listOf(problem))))
    service.run("a")
    assertEquals(Irrelevant, service.filterResults["a"])
    service.run("a")
    assertEquals(Irrelevant, service.filterResults["a"])
    runBlocking { service.resetAll() }
    assertEquals(Init, service.filterResults["a"])
    assertTrue(refreshes > 0)
  }

  @Test
  fun `problems, a later empty list and failures are recorded`() {
    // An empty list after a non-empty one gives HasProblems with no problems rather than
    // Irrelevant. The null outcome that follows gives Threw.
    val service = service(mapOf("a" to Scripted(listOf(problem), listOf(), null)))
    service.run("a")
    assertEquals(HasProblems(listOf(problem)), service.filterResults["a"])
    service.run("a")
    assertEquals(HasProblems(listOf()), service.filterResults["a"])
    service.run("a")
    assertEquals(Threw, service.filterResults["a"])
    assertTrue(service.filtersInProgress.isEmpty())
  }

  @Test
  fun `a run cancelled while its filter works is no longer in progress once the filter returns`() {
    val started = CountDownLatch(1)
    val release = CountDownLatch(1)
    // The filter counts down started and then blocks on release, which holds the run open while it
    // is cancelled.
    val service = service(mapOf("a" to Tracked(FilterId(1, 0)) { started.countDown(); release.await(); listOf() }))
    val job = service.filter("a")
    started.await()
    // The latch only shows that the filter began. Polling waits until the service also lists the
    // key, so the cancel hits a run that is known to be in progress.
    while ("a" !in service.filtersInProgress) Thread.sleep(1)
    job.cancel()
    release.countDown()
    runBlocking { job.join() }
    assertTrue(service.filtersInProgress.isEmpty())
  }

  @Test
  fun `an unknown key throws before anything runs`() {
    // filter throws at once for an unknown key instead of returning a job.
    assertThrows<FilterService.UnknownFilterException> { service(mapOf()).filter("missing") }
  }

  @Test
  fun `the state is logged once every filter has a result, then on each completion change`() {
    val service = service(mapOf("a" to Scripted(listOf(problem), listOf()), "b" to Scripted(listOf(problem))))
    fun awaitLog() = runBlocking { logJobs.receive().join() }
    service.run("a")
    service.run("b")
    // Both keys now have results, so this waits for the INIT log, which has a and b active (0b11).
    awaitLog()
    service.run("a")
    // The second run of a returns an empty list, so a leaves the active set and the DELTA log has
    // only bit 1 set, 0b10.
    awaitLog()
    val updates = events.map { it.build().tsdkUaEvent!!.stateUpdate!! }
    assertEquals(listOf(StateUpdate.Type.INIT, StateUpdate.Type.DELTA), updates.map { it.type })
    // The keys are indexed by metrics id, then key: a is bit 0 and b bit 1.
    assertEquals(listOf(0b11L, 0b10L), updates.map { it.activeSteps })
  }

  @Test
  fun `tracked filters log each run with its count or error and its origin`() {
    val service = service(mapOf(
      "found" to Tracked(FilterId(7, 2)) { listOf(problem, problem) },
      "broken" to Tracked(FilterId(8, 0)) { error("broken") },
    ))
    service.run("found")
    service.run("broken")
    val runs = events.mapNotNull { it.build().tsdkUaEvent!!.filterRun }
    assertEquals(listOf(7, 8), runs.map { it.filterId })
    // The broken run logs no count and carries ERROR instead. The ReverifyButton origin is logged
    // as RERUN_BUTTON.
    assertEquals(listOf(2, null), runs.map { it.count })
    assertEquals(listOf(null, FilterRun.Problem.ERROR), runs.map { it.problem })
    assertEquals(FilterRun.Origin.RERUN_BUTTON, runs[0].origin)
    assertEquals(Threw, service.filterResults["broken"])
  }

  @Test
  fun `a manifest that does not parse fails the manifest filters, while code filters still report`() {
    val broken = openFixture(Files.createTempDirectory("broken"),
      "app/build.gradle" to "plugins { id 'com.android.application' }",
      "app/src/main/AndroidManifest.xml" to "<manifest>\n  <service android:name=\".Player\"\n</manifest>",
      "app/src/main/java/com/example/Player.java" to
        "package com.example;\nclass Player {\n  void dark(android.webkit.WebSettings s) { s.setForceDark(2); }\n}",
    )
    val keys = listOf("bodySensorsWithoutBackground", "manualDarkThemeSetting")
    val service = service(defaultFilterMap.filterKeys { it in keys }, broken)
    keys.forEach { service.run(it) }
    assertEquals(Threw, service.filterResults[keys[0]])
    val found = (service.filterResults[keys[1]] as HasProblems).problems.map { it.location.humanReadable }
    assertEquals(listOf("app/src/main/java/com/example/Player.java:3:47"), found)
  }

  @Test
  fun `the default refresh publishes to the button state topic`() {
    var published = 0
    // Counts each publication on the button state topic of the shared project's message bus.
    project.messageBus.connect().subscribe(StatefulButtonNotifier.BUTTON_STATE_TOPIC, StatefulButtonNotifier { published++ })
    FilterService(project, filterMap = mapOf()).refreshButtons()
    assertEquals(1, published)
  }

  companion object {
    private val project = StandInIde.open(Files.createTempDirectory("empty"))
  }
}
