// Stand-in for the IDE: a place in a file that the editor can open. Opening prints the place
// instead. Not the real implementation.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/** Equal when file and offset are. */
class OpenFileDescriptor(val project: Project, val file: VirtualFile, private val offset: Int) {
  /** The place on the file's document. */
  val rangeMarker = DocumentRangeMarker(FileDocumentManager.getInstance().getDocument(file)!!, offset)

  /** Prints `opened <path relative to the project>:<line>:<column>`, one-based. */
  fun navigate(requestFocus: Boolean) {
    val line = rangeMarker.document.getLineNumber(rangeMarker.startOffset)
    val column = rangeMarker.startOffset - rangeMarker.document.getLineStartOffset(line)
    println("opened ${Path.of(project.basePath!!).relativize(file.toNioPath())}:${line + 1}:${column + 1}")
  }

  override fun equals(other: Any?) = other is OpenFileDescriptor && other.file == file && other.offset == offset

  override fun hashCode() = 31 * file.hashCode() + offset
}

/** A place on a document (IntelliJ's core has no range markers that follow edits). */
class DocumentRangeMarker(val document: Document, val startOffset: Int)
