// Stand-in for the IDE: AndroidManifest.xml files read with the JDK's XML parser, as a DOM and as
// XML PSI (XmlFile/XmlTag), each element knowing its place in the file. Not the real implementation.
package standin

import com.android.utils.DomExtensions
import com.intellij.openapi.util.TextRange
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.impl.source.PsiPlainTextFileImpl
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.SAXParserFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.Locator
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

/** File offsets of an element: its start tag is [start] until [startTagEnd], the whole element [start] until [end]. */
class TagRange(val start: Int, val startTagEnd: Int, var end: Int)

object ManifestXml {
  private const val RANGE_KEY = "standin.TagRange"

  /** A DOM of text whose elements carry their [TagRange]. Attribute names stay qualified ("android:name"). */
  fun parse(text: String): Document {
    val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
    val lineStarts = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }
    SAXParserFactory.newInstance().newSAXParser().parse(InputSource(StringReader(text)), object : DefaultHandler() {
      lateinit var locator: Locator
      var current: Node = document

      override fun setDocumentLocator(locator: Locator) {
        this.locator = locator
      }

      // The locator stands just after the event's last character.
      fun offset() = lineStarts[locator.lineNumber - 1] + locator.columnNumber - 1

      override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        val startTagEnd = offset()
        val element = document.createElement(qName)
        for (i in 0 until attributes.length) element.setAttribute(attributes.getQName(i), attributes.getValue(i))
        element.setUserData(RANGE_KEY, TagRange(text.lastIndexOf('<', startTagEnd - 1), startTagEnd, startTagEnd), null)
        current = current.appendChild(element)
      }

      override fun endElement(uri: String, localName: String, qName: String) {
        range(current as Element).end = offset()
        current = current.parentNode
      }
    })
    return document
  }

  /** [parse], or null when the text is not well-formed XML. */
  fun parseOrNull(text: String): Document? = try {
    parse(text)
  } catch (e: SAXException) {
    null
  }

  fun range(element: Element): TagRange = element.getUserData(RANGE_KEY) as TagRange
}

/** The PSI of an AndroidManifest.xml file: its text as plain-text PSI, plus the tags parsed from it. */
class ManifestXmlFile(viewProvider: FileViewProvider) : PsiPlainTextFileImpl(viewProvider), XmlFile {
  /** The file's time stamp when this was read. */
  val loadedTimeStamp = viewProvider.virtualFile.timeStamp

  private val root: XmlTag by lazy { ManifestXmlTag(ManifestXml.parse(text).documentElement, this, null) }

  override fun getRootTag(): XmlTag = root
}

/** A tag of a [ManifestXmlFile]; its text range runs from its start tag to its end tag. */
class ManifestXmlTag(
  private val element: Element,
  private val file: ManifestXmlFile,
  private val parentTag: ManifestXmlTag?,
) : FakePsiElement(), XmlTag {
  private val range = ManifestXml.range(element)
  private val tags: Array<XmlTag> by lazy {
    DomExtensions.iterator(element).asSequence().map { ManifestXmlTag(it, file, this) }.toList().toTypedArray()
  }

  override fun getName(): String = element.tagName

  override fun getParentTag(): XmlTag? = parentTag

  override fun getParent(): PsiElement = parentTag ?: file

  override fun getContainingFile() = file

  override fun getAttributeValue(qname: String): String? = element.getAttributeNode(qname)?.value

  override fun getSubTags(): Array<XmlTag> = tags

  override fun findFirstSubTag(name: String): XmlTag? = tags.firstOrNull { it.name == name }

  override fun getTextRange() = TextRange(range.start, range.end)

  override fun getTextOffset() = range.start

  override fun getText(): String = file.text.substring(range.start, range.end)

  override fun isValid() = file.isValid

  override fun getManager() = file.manager

  override fun getProject() = file.project

  override fun toString() = "XmlTag:$name"
}
