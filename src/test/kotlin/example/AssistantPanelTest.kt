package example

import com.android.tools.analytics.UsageTracker
import com.android.tools.idea.assistant.AssistActionState.COMPLETE
import com.android.tools.idea.assistant.AssistActionState.INCOMPLETE
import com.android.tools.idea.assistant.AssistActionState.IN_PROGRESS
import com.android.tools.idea.assistant.OpenAssistSidePanelAction
import com.android.tools.idea.assistant.datamodel.TutorialBundleData
import com.google.targetsdkversionassistant.filter.FilterService
import com.google.wireless.android.sdk.stats.TSdkUAEvent
import com.google.wireless.android.sdk.stats.TSdkUAEvent.FilterRun.Origin.RUN_ON_START
import com.google.wireless.android.sdk.stats.TSdkUAEvent.StateUpdate.Type.DELTA
import com.google.wireless.android.sdk.stats.TSdkUAEvent.StateUpdate.Type.INIT
import com.intellij.openapi.components.service
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.PluginLoader
import standin.StandInIde

/** The sample app targets API 30, so with the WIP filters on, the SDK updates to 28, 29 and 30 are irrelevant. */
class AssistantPanelTest {
  companion object {
    /** A copy of the sample app, which a test may edit. */
    private val dir = Files.createTempDirectory("sample-app").also { File("example/sample-app").copyRecursively(it.toFile()) }

    /** Opened once for all tests; its FilterService is made while the WIP filters are on. */
    private val project by lazy {
      // Headless mode must be set before the IDE opens.
      System.setProperty("java.awt.headless", "true")
      // The flag is cleared when the block returns, so the service must first be requested here,
      // before any panel opens.
      StandInIde.open(dir).also { withFlags("TSDKVUA_FILTERS_WIP") { it.service<FilterService>() } }
    }

    private val panel by lazy { openPanel() }

    /**
     * single() fails unless the menu group holds exactly one action, and each call opens a new
     * panel.
     */
    private fun openPanel() = (PluginLoader.group("ToolsMenu").single() as OpenAssistSidePanelAction).actionPerformed(project)

    /**
     * The finally block clears the flags even if the block throws, so they never leak into later
     * tests. The flags are removed, not restored to earlier values.
     */
    private fun <T> withFlags(vararg flags: String, block: () -> T): T {
      flags.forEach { System.setProperty(it, "true") }
      try {
        return block()
      } finally {
        flags.forEach { System.clearProperty(it) }
      }
    }

    /**
     * Throws if no tutorial, or more than one across all features, has the key.
     */
    private fun TutorialBundleData.tutorial(key: String) = features.flatMap { it.tutorials }.single { it.key == key }

    private fun TutorialBundleData.stepLabels(key: String) = tutorial(key).steps.map { it.label }

    /**
     * Events whose selected part is null, such as events of another kind, are dropped.
     */
    private fun <T> events(part: (TSdkUAEvent) -> T?) = UsageTracker.events.mapNotNull { part(it.tsdkUaEvent!!) }
  }

  @Test
  fun `opening the panel hides irrelevant steps, gives filtered steps a verify button and finds the images`() {
    val bundle = panel.bundle
    assertTrue("Update the SDK version" !in bundle.stepLabels("TSDKV.API30"))
    val update31 = bundle.tutorial("TSDKV.API31").steps.single { it.label == "Update the SDK version" }
    assertEquals("targetSdkVersion31", update31.stepElements.last().action.actionArgument)
    val images = bundle.features.flatMap { it.tutorials }
      .flatMap { tutorial -> tutorial.steps.flatMap { it.stepElements }.mapNotNull { it.image }.map { tutorial to it.source } }
    assertTrue(images.isNotEmpty())
    // Each image path resolves against its own tutorial's resource class, and the path is the
    // failure message.
    images.forEach { (tutorial, source) -> assertNotNull(tutorial.resourceClass.getResource(source), source) }
    assertTrue(bundle.features.flatMap { it.tutorials }.none { it.key == "TSDKV.API37" })
    // The API 37 tutorial appears only when the flag is set while the panel opens.
    assertNotNull(withFlags("TSDKVUA_API_NEXT_ENABLE") { openPanel() }.bundle.tutorial("TSDKV.API37"))
  }

  @Test
  fun `verify re-runs the filter, shows its sorted links and a click opens the place`() {
    panel.open(panel.bundle.tutorial("TSDKV.API28"))
    val button = panel.buttons.entries.single { it.key.action.actionArgument == "buildSerialReferences" }.value
    button.clickAndWait()
    // The state goes to IN_PROGRESS during the run and ends INCOMPLETE because the sample still
    // uses Build.SERIAL.
    assertEquals(listOf(IN_PROGRESS, INCOMPLETE), button.shown.takeLast(2))
    // Build.SERIAL in MainActivity.java comes first from the filter, the manifests first in the message.
    val links = button.links.map { it.first }
    assertTrue(links.size > 1)
    assertEquals(links.sorted(), links)
    // Clicking a link prints "opened <place>" to stdout, so output is captured and restored in the
    // finally block.
    val out = ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(PrintStream(out, true))
    try {
      button.clickLink(button.links.first().second)
    } finally {
      System.setOut(stdout)
      panel.close()
    }
    assertEquals("opened ${links.first()}", out.toString().trim())
  }

  @Test
  fun `the on-start flags skip the run and keep the results`() {
    // Forces the initial panel and its on-start run before the baseline count.
    panel
    val runs = events { it.filterRun }.size
    // With both flags, no run happens and the earlier results are kept, so the API 30 step stays
    // hidden.
    val kept = withFlags("TSDKVUA_NO_FILTERS_ONSTART", "TSDKVUA_NO_FILTERS_ONSTART_RESET") { openPanel() }
    assertTrue("Update the SDK version" !in kept.bundle.stepLabels("TSDKV.API30"))
    // The skip flag alone still skips the run but resets the results, so the step shows again.
    val reset = withFlags("TSDKVUA_NO_FILTERS_ONSTART") { openPanel() }
    assertTrue("Update the SDK version" in reset.bundle.stepLabels("TSDKV.API30"))
    assertEquals(runs, events { it.filterRun }.size)
  }

  @Test
  fun `metrics log each filter run, the initial state then its changes, and the tutorial opened and closed`() {
    panel
    // Clearing after the shared panel exists means only events from the next open are counted.
    UsageTracker.events.clear()
    val opened = openPanel()
    val filterIds = project.service<FilterService>().filterMap.values.map { it.metricsId!!.id }
    // Expects one on-start run per registered filter, and each filter must have a metrics id.
    assertEquals(filterIds.sorted(), events { it.filterRun }.filter { it.origin == RUN_ON_START }.map { it.filterId }.sorted())

    // Fixing the manifest completes the multi-window step, removing the Java call the Wi-Fi one.
    val manifest = dir.resolve("app/src/main/AndroidManifest.xml").toFile()
    manifest.writeText(manifest.readText().replace("android:resizeableActivity=\"false\"", ""))
    val sync = dir.resolve("app/src/main/java/com/example/sample/SyncService.java").toFile()
    sync.writeText(sync.readText().replace("wifi.setWifiEnabled(true);", ""))
    opened.open(opened.bundle.tutorial("TSDKV.API29"))
    for (fixed in listOf("multiWindowSupport", "wifiEnablingRestriction")) {
      val button = opened.buttons.entries.single { it.key.action.actionArgument == fixed }.value
      button.clickAndWait()
      assertEquals(COMPLETE, button.state, fixed)
    }
    opened.close()

    val deadline = System.currentTimeMillis() + 10_000
    // The loop waits up to 10 seconds for both DELTA updates before the assertions.
    while (events { it.stateUpdate }.count { it.type == DELTA } < 2 && System.currentTimeMillis() < deadline) Thread.sleep(10)
    val updates = events { it.stateUpdate }.takeLast(3)
    assertEquals(listOf(INIT, DELTA, DELTA), updates.map { it.type })
    // Consecutive updates must differ in exactly one bit of activeSteps, meaning one step changes
    // per update.
    updates.zipWithNext { a, b -> assertEquals(1, java.lang.Long.bitCount(a.activeSteps xor b.activeSteps)) }
    val motions = events { it.userMotion }
    // After the clear, the first motion is the API 29 tutorial opening and the second is it
    // closing.
    assertEquals(listOf("TSDKV.API29", "TSDKV.API29"), listOf(motions[0].opened!!.blockId, motions[1].closed!!.blockId))
  }
}
