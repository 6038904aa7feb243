/*
 * Builds the target-SDK upgrade assistant bundle for the Android Studio Assistant panel. getBundle
 * first resets and runs the project's filters, blocking until they finish, and only then
 * constructs Bundle. Bundle's Compiler reads the filter keys and results to order each API level's
 * steps, and wraps them in a Tutorial per level under a single Feature. A resource class set on
 * Bundle is pushed down to every tutorial. The analytics provider logs tutorial open and close
 * events through a Tracker that the factory builds for each project.
 */
package com.google.targetsdkversionassistant

import com.android.annotations.concurrency.WorkerThread
import com.android.tools.idea.assistant.AssistantBundleCreator
import com.android.tools.idea.assistant.datamodel.AnalyticsProvider
import com.android.tools.idea.assistant.datamodel.FeatureData
import com.android.tools.idea.assistant.datamodel.StepData
import com.android.tools.idea.assistant.datamodel.TutorialBundleData
import com.android.tools.idea.assistant.datamodel.TutorialData
import com.android.tools.idea.flags.StudioFlags
import com.google.targetsdkversionassistant.compiler.Compiler
import com.google.targetsdkversionassistant.filter.FilterService
import com.google.targetsdkversionassistant.metrics.Origin
import com.google.targetsdkversionassistant.metrics.Tracker
import com.google.targetsdkversionassistant.metrics.UserMotion
import com.google.targetsdkversionassistant.plan.Api27
import com.google.targetsdkversionassistant.plan.Api28
import com.google.targetsdkversionassistant.plan.Api29
import com.google.targetsdkversionassistant.plan.Api30
import com.google.targetsdkversionassistant.plan.Api31
import com.google.targetsdkversionassistant.plan.Api32
import com.google.targetsdkversionassistant.plan.Api33
import com.google.targetsdkversionassistant.plan.Api34
import com.google.targetsdkversionassistant.plan.Api35
import com.google.targetsdkversionassistant.plan.Api36
import com.google.targetsdkversionassistant.plan.Api37
import com.google.targetsdkversionassistant.plan.ApiUtils
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import java.net.URL
import javax.swing.Icon

/**
 * trackerFactory is called on every analytics event, so each event gets a freshly built Tracker.
 * The default here builds Tracker.testTracker.
 */
class TargetSDKVersionAssistantBundleCreator(
  private val trackerFactory: (Project) -> Tracker = { project -> Tracker.testTracker(project) }
) : AssistantBundleCreator {

  // Supplies a factory that builds a real Tracker for the project, instead of the test tracker
  // that the primary constructor defaults to.
  @Suppress("unused")
  constructor() : this({ project -> Tracker(project) })

  override fun getBundleId(): String = "DeveloperServices.TargetSDKVersionUpgradeAssistant"

  override fun getConfig(): URL? = null

  // Marked as a worker-thread method because runBlocking holds the calling thread until every
  // filter job has joined.
  @WorkerThread
  override fun getBundle(project: Project): Bundle {
    val filterService = project.service<FilterService>()

    // Reset filters and execute refresh
    runBlocking {
      // The flag is inverted: filters are reset unless TSDKVUA_NO_FILTERS_ONSTART_RESET is on. Any
      // reset finishes before the filters start below.
      if (!StudioFlags.TSDKVUA_NO_FILTERS_ONSTART_RESET.get()) {
        filterService.resetAll()
      }

      // Filters run unless TSDKVUA_NO_FILTERS_ONSTART is on. If it is on, Bundle compiles against
      // whatever filterResults already holds.
      if (!StudioFlags.TSDKVUA_NO_FILTERS_ONSTART.get()) {
        // Start every known filter and wait until all of them have finished
        filterService.filterMap.keys
          .map {
            // filter returns a job per key, and joinAll waits for all of them. Origin.OnStart tags
            // these runs as the ones started when the panel opens.
            filterService.filter(it, origin = Origin.OnStart)
          }
          .joinAll()
      }
    }

    // Bundle is built only after the blocking section returns, so its Compiler sees the results
    // from the filters just run.
    return Bundle(project)
  }

  // Each call returns a new provider object. It keeps no state and defers all logging to
  // trackerFactory.
  override fun getAnalyticsProvider(): AnalyticsProvider =
    object : AnalyticsProvider {
      override fun trackTutorialOpen(tutorialId: String, project: Project) {
        trackerFactory(project).logUserMotion(UserMotion.Opened(tutorialId))
      }

      override fun trackTutorialClosed(
        tutorialId: String,
        timeOpenMs: Long,
        project: Project
      ) {
        trackerFactory(project)
          .logUserMotion(UserMotion.Closed(tutorialId, timeOpenMs))
      }
    }

  inner class Bundle(project: Project) : TutorialBundleData {
    /**
     * Calling getResourceClass before setResourceClass throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bundleResourceClass: Class<*>
    /**
     * Stays "Default" until the host calls setBundleCreatorId.
     */
    private var bundleCreatorId: String = "Default"
    private val compiler: Compiler

    /**
     * Properties initialize in declaration order, so this block must stay above tutorials.
     * Otherwise compiler would still be unset when compileOrdering is called.
     */
    init {
      val filterService = project.service<FilterService>()
      compiler =
        Compiler(
          filterService.filterMap.keys,
          filterService.filterResults,
        )
    }

    /**
     * listOfNotNull drops the API 37 entry when TSDKVUA_API_NEXT_ENABLE is off, leaving ten
     * tutorials (API 27 to 36) instead of eleven. Every compileOrdering call runs eagerly when the
     * bundle is constructed.
     */
    private val tutorials = listOfNotNull(
      Tutorial(
        Api27.label,
        Api27.description,
        "TSDKV.API27",
        compiler.compileOrdering(Api27.steps),
      ),
      Tutorial(
        Api28.label,
        Api28.description,
        "TSDKV.API28",
        compiler.compileOrdering(Api28.steps),
      ),
      Tutorial(
        Api29.label,
        Api29.description,
        "TSDKV.API29",
        compiler.compileOrdering(Api29.steps),
      ),
      Tutorial(
        Api30.label,
        Api30.description,
        "TSDKV.API30",
        compiler.compileOrdering(Api30.steps),
      ),
      Tutorial(
        Api31.label,
        Api31.description,
        "TSDKV.API31",
        compiler.compileOrdering(Api31.steps),
      ),
      Tutorial(
        Api32.label,
        Api32.description,
        "TSDKV.API32",
        compiler.compileOrdering(Api32.steps),
      ),
      Tutorial(
        Api33.label,
        Api33.description,
        "TSDKV.API33",
        compiler.compileOrdering(Api33.steps),
      ),
      Tutorial(
        Api34.label,
        Api34.description,
        "TSDKV.API34",
        compiler.compileOrdering(Api34.steps),
      ),
      Tutorial(
        Api35.label,
        Api35.description,
        "TSDKV.API35",
        compiler.compileOrdering(Api35.steps),
      ),
      Tutorial(
        Api36.label,
        Api36.description,
        "TSDKV.API36",
        compiler.compileOrdering(Api36.steps),
      ),
      Tutorial(
        Api37.label,
        Api37.description,
        "TSDKV.API37",
        compiler.compileOrdering(Api37.steps),
      ).takeIf { StudioFlags.TSDKVUA_API_NEXT_ENABLE.get() },
    )

    /**
     * The single feature has an empty description and holds every tutorial built above.
     */
    private val features = listOf(Feature("Pick an upgrade path", "", tutorials))

    override fun getName(): String = "Android SDK Upgrade Assistant"

    /**
     * trimIndent strips the common leading indentation from the raw string. ApiUtils supplies the
     * blank-line, code, bold and link markup that is interpolated into it.
     */
    override fun getWelcome(): String =
      """
      Starting August 31, 2025, all apps (except for Wear OS, Android Auto, and Android TV) must target Android 15 (API level 35)
      or higher in order to be submitted to Google Play for review and remain discoverable by all Google Play users.
      Wear OS, Android Auto, and Android TV apps must target Android 14 (API level 34) or higher.
      ${ApiUtils.blankLine}
      This panel describes the major breaking changes and steps required to upgrade ${ApiUtils.code("targetSdkVersion")}.
      Configuring your app to target a recent API level ensures that users can benefit from security and performance improvements,
      while still allowing an app to run on older Android versions (down to the specified ${ApiUtils.code("minSdkVersion")}).
      Learn more about meeting
      ${ApiUtils.link("Google Play's target API level requirement", "https://developer.android.com/google/play/requirements/target-sdk")}.
      For a more comprehensive list of version changes, see the
      ${ApiUtils.link("Android releases", "https://developer.android.com/about/versions")}.
      ${ApiUtils.blankLine}
      To open this panel again later, select ${ApiUtils.bold("Tools > Android SDK Upgrade Assistant")}.
    """
        .trimIndent()

    override fun getIcon(): Icon? = null

    override fun isStepByStep(): Boolean = false

    override fun getLogo(): Icon? = null

    override fun getFeatures(): List<Feature> = features

    override fun hideStepIndex(): Boolean = false

    /**
     * Throws if setResourceClass has not been called yet.
     */
    fun getResourceClass(): Class<*> = bundleResourceClass

    /**
     * Forwards the class to each tutorial so their getResourceClass calls succeed. The Feature's
     * own resource class is not set here.
     */
    override fun setResourceClass(clazz: Class<*>) {
      bundleResourceClass = clazz
      for (feature in features) {
        for (tutorial in feature.tutorials) {
          tutorial.setResourceClass(clazz)
        }
      }
    }

    override fun getBundleCreatorId(): String = bundleCreatorId

    override fun setBundleCreatorId(bundleCreatorId: String) {
      this.bundleCreatorId = bundleCreatorId
    }
  }

  // Holds a fixed name, description and tutorial list. Only the resource class can change after
  // construction.
  class Feature(
    private val name: String,
    private val description: String,
    private val tutorials: List<Tutorial>
  ) : FeatureData {

    /**
     * Remains uninitialized until setResourceClass is called on this Feature.
     */
    private lateinit var featureResourceClass: Class<*>

    override fun getName(): String = name

    override fun getDescription(): String = description

    override fun displayTutorials(): Boolean = true

    override fun getTutorials(): List<Tutorial> = tutorials

    override fun getIcon(): Icon? = null

    fun getResourceClass(): Class<*> = featureResourceClass

    override fun setResourceClass(clazz: Class<*>) {
      this.featureResourceClass = clazz
    }
  }

  // Immutable apart from the resource class. steps arrives already ordered by
  // Compiler.compileOrdering.
  class Tutorial(
    private val label: String,
    private val description: String,
    private val key: String,
    private val steps: List<StepData>
  ) : TutorialData {

    /**
     * Set through Bundle.setResourceClass; getResourceClass throws until then.
     */
    private lateinit var tutorialResourceClass: Class<*>

    override fun getLabel(): String = label

    override fun getDescription(): String = description

    /**
     * No remote link is offered, so the remote link label is also null.
     */
    override fun getRemoteLink(): String? = null

    override fun getRemoteLinkLabel(): String? = null

    override fun getSteps(): List<StepData> = steps

    /**
     * false tells the host that the tutorial content does not come from local HTML paths.
     */
    override fun hasLocalHTMLPaths(): Boolean = false

    override fun getIcon(): Icon? = null

    /**
     * The key has the form "TSDKV.API" plus the level number, for example "TSDKV.API35".
     */
    override fun getKey(): String = key

    override fun getResourceClass(): Class<*> = tutorialResourceClass

    fun setResourceClass(clazz: Class<*>) {
      this.tutorialResourceClass = clazz
    }

    /**
     * Steps were compiled when the bundle was built, so nothing is deferred until the tutorial
     * opens.
     */
    override fun shouldLoadLazily(): Boolean = false
  }
}
