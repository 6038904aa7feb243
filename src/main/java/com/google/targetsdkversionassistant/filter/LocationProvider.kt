/*
 * Turns search results into source positions. toLocationProvider picks a provider by result type
 * inside a read action. toLoc converts a provider's descriptor into a project-relative, zero-based
 * Location.
 */
package com.google.targetsdkversionassistant.filter

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.testFramework.LightVirtualFile
import java.nio.file.Path
import kotlin.io.path.relativeToOrNull
import org.w3c.dom.Element

/** A place a filter reports, which the verify message links to. */
interface LocationProvider {
  fun getNavigatable(): OpenFileDescriptor?

  /** Where [getNavigatable] points; an empty path at 0:0 once it points nowhere. */
  val location: Location
    get() = getNavigatable()?.toLoc() ?: Location("", 0, 0)
}

/**
 * Uses the path relative to the project base when one can be formed; scratch files, in-memory
 * files and paths that cannot be relativized fall back to the presentable name.
 */
fun VirtualFile.relativeName(project: Project): String {
  if (!ScratchUtil.isScratch(this) && this !is LightVirtualFile) {
    toNioPath()
      .relativeToOrNull(Path.of(project.basePath!!))
      ?.let { return it.toString() }
  }
  return presentableName
}

/**
 * Column is the start offset minus its line's start offset, e.g. offset 57 on a line starting at
 * 50 gives column 7.
 */
fun OpenFileDescriptor.toLoc(): Location = file.relativeName(project)
  .let { fp ->
    rangeMarker.let { rm ->
      rm.document.getLineNumber(rm.startOffset).let { l ->
        Location(fp, l, (rm.startOffset - rm.document.getLineStartOffset(l)))
      }
    }
  }

fun toLocationProvider(result: Any): LocationProvider = runReadAction {
  when (result) {
    is PsiElement -> PsiElementLocationProvider(result)
    is Element -> ElementLocationProvider(result)
    is FilterResultElement -> result.getLocationProvider()
    else -> error("No source location for ${result::class.java}")
  }
}
