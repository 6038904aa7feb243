// Stand-in for the IDE: its plugin loader, which reads META-INF/plugin.xml and creates the classes
// the plugin registers by their no-argument constructors. Not the real implementation.
package standin

import com.android.tools.idea.assistant.AssistActionHandler
import com.android.tools.idea.assistant.AssistActionStateManager
import com.android.tools.idea.assistant.AssistantBundleCreator
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** The extensions and actions of the plugin on the classpath, created once, as the IDE does at startup. */
object PluginLoader {
  private val descriptor: Element =
    PluginLoader::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")!!.use {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
    }

  private fun tags(parent: Element, name: String): List<Element> =
    parent.getElementsByTagName(name).let { nodes -> List(nodes.length) { nodes.item(it) as Element } }

  @Suppress("UNCHECKED_CAST")
  private fun <T> create(tag: Element, attribute: String): T =
    Class.forName(tag.getAttribute(attribute)).getConstructor().newInstance() as T

  val bundleCreators: List<AssistantBundleCreator> =
    tags(descriptor, "assistantBundleCreator").map { create(it, "implementation") }

  val actionHandlers: List<AssistActionHandler> = tags(descriptor, "actionHandler").map { create(it, "implementation") }

  val actionStateManagers: List<AssistActionStateManager> =
    tags(descriptor, "actionStateManager").map { create(it, "implementation") }

  private val actionTags = tags(descriptor, "action")

  /** Each action by its id. */
  val actions: Map<String, Any> = actionTags.associate { it.getAttribute("id") to create(it, "class") }

  /** The actions added to the menu group [groupId], such as "ToolsMenu". */
  fun group(groupId: String): List<Any> = actionTags
    .filter { action -> tags(action, "add-to-group").any { it.getAttribute("group-id") == groupId } }
    .map { actions.getValue(it.getAttribute("id")) }

  /** The id an action is registered under, as the IDE's action manager gives it. */
  fun idOf(action: Any): String = actions.entries.first { it.value === action }.key
}
