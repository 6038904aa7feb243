// Stand-in for the IDE: the PSI of a file (an XmlFile for a module's AndroidManifest.xml). Not the
// real implementation.
package com.intellij.openapi.vfs

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import standin.StandInIde

fun VirtualFile.findPsiFile(project: Project): PsiFile? = StandInIde.findPsiFile(project, this)
