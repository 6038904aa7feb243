// Stand-in for the IDE: the merge records of a merged manifest's element. Not the real
// implementation.
package com.android.tools.idea.editors.manifest

import com.android.ide.common.blame.SourceFile
import com.android.ide.common.blame.SourceFilePosition
import com.android.ide.common.blame.SourcePosition
import com.android.manifmerger.Actions
import com.android.tools.idea.model.MergedManifestSnapshot
import org.w3c.dom.Element
import standin.ManifestXml

object ManifestUtils {
  /** Nothing is merged, so every element was ADDED by its start tag in the module's manifest. */
  @JvmStatic fun getRecords(snapshot: MergedManifestSnapshot, element: Element): List<Actions.Record> {
    val range = ManifestXml.range(element)
    val position = SourcePosition(range.start, range.startTagEnd)
    return listOf(Actions.Record(Actions.ActionType.ADDED, SourceFilePosition(SourceFile(snapshot.module.manifestFile.toNioPath().toFile()), position)))
  }
}
