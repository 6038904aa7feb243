/*
 * Maps a DOM element of the merged manifest back to the text range in the source manifest file
 * whose merge record added it. The range is resolved once, at construction, and kept as a smart
 * pointer. getNavigatable later reads it under a read action to build an editor descriptor. Any
 * failure while resolving leaves the pointer null, and navigation then returns null.
 */
package com.google.targetsdkversionassistant.filter

import com.android.ide.common.blame.SourceFilePosition
import com.android.manifmerger.Actions
import com.android.tools.idea.editors.manifest.ManifestUtils
import com.android.tools.idea.model.MergedManifestSnapshot
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiFileRange
import org.w3c.dom.Element

class ElementLocationProvider(element: Element) : LocationProvider {
  // Points at the range in the source manifest file that added the element; null if it cannot be resolved.
  private val psiPointer: SmartPsiFileRange? = element.ownerDocument?.let(::getManifest)?.let { mergedManifest ->
    runCatching {
      val project = mergedManifest.module.project
      // If no ADDED record exists, first throws, and runCatching turns that into a null pointer.
      val manifestFilePosition = resolveToManifestFilePosition(element, mergedManifest)
      // The result is null when the position has no source file or the path is not in the virtual
      // file system.
      manifestFilePosition.psiFile(project)?.let { psiFile ->
        psiFile.smartPsiFileRange(project, manifestFilePosition.textRange)
      }
    }.getOrNull()
  }

  /**
   * A smart range pointer follows edits to the file, so its offsets stay current after the text
   * changes.
   */
  private fun PsiFile.smartPsiFileRange(project: Project, textRange: TextRange): SmartPsiFileRange {
    return SmartPointerManager.getInstance(project).createSmartPsiFileRangePointer(this, textRange)
  }

  private val SourceFilePosition.textRange: TextRange get() = TextRange(position.startOffset, position.endOffset)

  private fun SourceFilePosition.psiFile(project: Project): PsiFile? {
    return file.sourceFile?.let { manifestFileSourcePath ->
      VirtualFileManager.getInstance().findFileByNioPath(manifestFileSourcePath.toPath())?.findPsiFile(project)
    }
  }

  private fun resolveToManifestFilePosition(element: Element, mergedManifest: MergedManifestSnapshot): SourceFilePosition {
    // Only the first record whose action is ADDED is used. Any later records for the same element
    // are ignored.
    return ManifestUtils.getRecords(mergedManifest, element).first { mergeAction ->
      mergeAction.actionType == Actions.ActionType.ADDED
    }.actionLocation
  }

  /**
   * The read action guards access to the pointer's file and range. The result is null if the file
   * is gone or the range can no longer be restored, and only the range's start offset is used.
   */
  override fun getNavigatable(): OpenFileDescriptor? = runReadAction {
    psiPointer?.let { smartPointer ->
      smartPointer.project.let { project ->
        smartPointer.virtualFile?.let { virtualFile ->
          smartPointer.range?.let { rangeMarker ->
            OpenFileDescriptor(project, virtualFile, rangeMarker.startOffset)
          }
        }
      }
    }
  }
}
