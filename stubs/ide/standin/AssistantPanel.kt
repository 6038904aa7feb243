// Stand-in for the IDE: the assistant side panel, which shows a bundle's tutorials and the stateful
// buttons of the open tutorial. Not the real implementation.
package standin

import com.android.tools.idea.assistant.AssistActionState
import com.android.tools.idea.assistant.AssistantBundleCreator
import com.android.tools.idea.assistant.StatefulButtonNotifier
import com.android.tools.idea.assistant.datamodel.ActionData
import com.android.tools.idea.assistant.datamodel.StepElementData
import com.android.tools.idea.assistant.datamodel.StepElementType
import com.android.tools.idea.assistant.datamodel.TutorialBundleData
import com.android.tools.idea.assistant.datamodel.TutorialData
import com.android.tools.idea.assistant.view.StatefulButtonMessage
import com.intellij.openapi.project.Project
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent
import javax.swing.text.html.HTML
import javax.swing.text.html.HTMLDocument

class AssistantPanel(private val project: Project, creator: AssistantBundleCreator) {
  private val analytics = creator.analyticsProvider

  /** Built on a worker thread, then given the creator's class to find its resources. */
  val bundle: TutorialBundleData =
    CompletableFuture.supplyAsync { creator.getBundle(project) }.get().apply { setResourceClass(creator.javaClass) }

  /** The buttons of the open tutorial, by their step element. */
  @Volatile var buttons: Map<StepElementData, StatefulButton> = emptyMap()
    private set

  private var openTutorial: TutorialData? = null
  private var openedAtMs = 0L

  init {
    project.messageBus.connect().subscribe(StatefulButtonNotifier.BUTTON_STATE_TOPIC, StatefulButtonNotifier { refresh() })
  }

  fun open(tutorial: TutorialData) {
    analytics.trackTutorialOpen(tutorial.key, project)
    openTutorial = tutorial
    openedAtMs = System.currentTimeMillis()
    buttons = tutorial.steps.flatMap { it.stepElements }.filter { it.type == StepElementType.ACTION }
      .associateWith { StatefulButton(it.action) }
    refresh()
  }

  fun close() {
    analytics.trackTutorialClosed(openTutorial!!.key, System.currentTimeMillis() - openedAtMs, project)
    openTutorial = null
    buttons = emptyMap()
  }

  /**
   * Runs on the publishing thread, so a state that lasts only until the next publication is still
   * shown; one refresh at a time, so the last one shows the latest state.
   */
  @Synchronized
  private fun refresh() = buttons.values.forEach { it.refresh() }

  /** A button whose state and message come from the state manager registered under its action's key. */
  inner class StatefulButton(private val action: ActionData) {
    private val handler = PluginLoader.actionHandlers.first { it.id == action.key }
    private val stateManager = PluginLoader.actionStateManagers.first { it.id == action.key }

    /** The states shown so far, in order, each change once. */
    val shown: MutableList<AssistActionState> = CopyOnWriteArrayList()
    val state get() = shown.last()

    @Volatile lateinit var message: StatefulButtonMessage
      private set

    internal fun refresh() {
      message = stateManager.getStateDisplay(project, action, null)
      if (shown.lastOrNull() != message.state) shown += message.state
    }

    fun click() = handler.handleAction(action, project)

    /** Clicks, then waits until the run has shown IN_PROGRESS and ended. */
    fun clickAndWait() {
      val before = shown.size
      val deadline = System.currentTimeMillis() + 120_000
      click()
      while (shown.drop(before).let { AssistActionState.IN_PROGRESS !in it || it.last() == AssistActionState.IN_PROGRESS }) {
        check(System.currentTimeMillis() < deadline) { "no run ended for ${action.actionArgument}" }
        Thread.sleep(10)
      }
    }

    private val pane get() = message.components.filterIsInstance<JEditorPane>().firstOrNull()

    /** The links the message shows: their text and their href. */
    val links: List<Pair<String, String>>
      get() = (pane?.document as? HTMLDocument)?.let { document ->
        val link = document.getIterator(HTML.Tag.A)
        buildList {
          while (link.isValid) {
            add(document.getText(link.startOffset, link.endOffset - link.startOffset) to
                link.attributes.getAttribute(HTML.Attribute.HREF).toString())
            link.next()
          }
        }
      }.orEmpty()

    /** Clicks the link [href] in the message, as the user does. */
    fun clickLink(href: String) = pane!!.let { pane ->
      pane.hyperlinkListeners.forEach { it.hyperlinkUpdate(HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, null, href)) }
    }
  }
}
