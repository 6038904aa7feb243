/*
 * Runs headless: opens the project folder given as the only argument in StandInIde and gets the
 * assistant panel from the single ToolsMenu action. It then prints the bundle's welcome text and,
 * for each tutorial, its steps, the state of each verify button after a click, and that button's
 * links. One link is clicked in the whole run, and the recorded usage events are printed last.
 * htmlText turns the bundle's HTML into printable text, and summary gives each step element one
 * line.
 */
package example

import com.android.tools.analytics.UsageTracker
import com.android.tools.idea.assistant.OpenAssistSidePanelAction
import com.android.tools.idea.assistant.datamodel.StepElementData
import com.android.tools.idea.assistant.datamodel.StepElementType
import com.android.tools.idea.assistant.datamodel.TutorialData
import java.io.StringReader
import java.nio.file.Path
import javax.swing.text.MutableAttributeSet
import javax.swing.text.html.HTML
import javax.swing.text.html.HTMLEditorKit
import javax.swing.text.html.parser.ParserDelegator
import standin.AssistantPanel
import standin.PluginLoader
import standin.StandInIde

/** The text an HTML fragment shows, with a line break at each br and block. */
fun htmlText(html: String): String = StringBuilder().also { text ->
  ParserDelegator().parse(StringReader(html), object : HTMLEditorKit.ParserCallback() {
    override fun handleText(data: CharArray, pos: Int) { text.append(data) }
    override fun handleSimpleTag(tag: HTML.Tag, attributes: MutableAttributeSet, pos: Int) { if (tag == HTML.Tag.BR) text.append('\n') }
    // Block start and end tags both add a newline, so "<p>a</p><p>b</p>" gives "\na\n\nb\n", which
    // the trim and regex below reduce to "a\n\nb".
    override fun handleStartTag(tag: HTML.Tag, attributes: MutableAttributeSet, pos: Int) { if (tag.isBlock) text.append('\n') }
    override fun handleEndTag(tag: HTML.Tag, pos: Int) { if (tag.isBlock) text.append('\n') }
  }, true)
}.trim().replace(Regex("\n{3,}"), "\n\n")

/** One line for a step element, as the panel shows it. */
fun summary(element: StepElementData, tutorial: TutorialData, panel: AssistantPanel): String = when (element.type) {
  // first throws NoSuchElementException when the section has no non-blank line.
  StepElementType.SECTION -> "text: " + htmlText(element.section).lineSequence().first { it.isNotBlank() }
  StepElementType.CODE -> "code: " + element.codeType.name
  StepElementType.IMAGE -> "image: ${element.image.source} " +
    if (tutorial.resourceClass.getResource(element.image.source) != null) "(found)" else "(MISSING)"
  // getValue throws if panel.buttons lacks this element; main calls summary only after panel.open.
  StepElementType.ACTION -> "[${element.action.label}] ${panel.buttons.getValue(element).state}"
}

/** Opens the project folder in the stand-in IDE and drives the assistant panel as a user would. */
fun main(args: Array<String>) {
  // Set before StandInIde or any AWT class starts, so that no display is needed.
  System.setProperty("java.awt.headless", "true")
  val project = StandInIde.open(Path.of(args.single()).toAbsolutePath())
  // single throws unless ToolsMenu holds exactly one action, and the cast fails if that action is
  // of another type.
  val panel = (PluginLoader.group("ToolsMenu").single() as OpenAssistSidePanelAction).actionPerformed(project)
  println("${panel.bundle.name}\n\n${htmlText(panel.bundle.welcome)}")
  var linkClicked = false
  for (tutorial in panel.bundle.features.flatMap { it.tutorials }) {
    println("\n== ${tutorial.label}")
    panel.open(tutorial)
    for (step in tutorial.steps) {
      println("  ${step.label}")
      step.stepElements.forEach { println("    " + summary(it, tutorial, panel)) }
    }
    for ((element, button) in panel.buttons) {
      button.clickAndWait()
      println("  verify ${element.action.actionArgument}: ${button.shown.takeLast(2).joinToString(" -> ")}: ${button.message.title}")
      button.links.forEach { (text, _) -> println("    $text") }
      // takeUnless yields null once linkClicked is set, so only the first link of the first button
      // that has links is clicked.
      button.links.firstOrNull()?.takeUnless { linkClicked }?.let { (text, href) ->
        print("  click $text: ")
        button.clickLink(href)
        linkClicked = true
      }
    }
    panel.close()
  }
  println("\nUsage events:")
  // Each event must carry a tsdkUaEvent with exactly one of the three fields set; otherwise !! or
  // single throws.
  UsageTracker.events.forEach { event -> println("  " + event.tsdkUaEvent!!.run { listOfNotNull(stateUpdate, filterRun, userMotion).single() }) }
}
