// Stand-in for the IDE: conditions a read action waits for. Not the real implementation.
package com.intellij.openapi.application

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import standin.StandInIde

fun interface ReadConstraint {
  fun isSatisfied(): Boolean

  companion object {
    /**
     * No indexing is running: the project has no DumbService, or it is not dumb. A project the
     * stand-in IDE opened first takes in the source files changed on disk, as indexing would.
     */
    @JvmStatic fun inSmartMode(project: Project) =
      ReadConstraint { StandInIde.of(project)?.update(); project.getService(DumbService::class.java)?.isDumb != true }

    /** Every document's text is in its PSI: the project has no PsiDocumentManager, or nothing is uncommitted. */
    @JvmStatic fun withDocumentsCommitted(project: Project) =
      ReadConstraint { project.getService(PsiDocumentManager::class.java)?.hasUncommitedDocuments() != true }
  }
}
