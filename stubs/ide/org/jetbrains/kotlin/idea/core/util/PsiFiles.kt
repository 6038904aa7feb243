// Stand-in for the IDE's Kotlin plugin: the PSI of a file (an XmlFile for a module's
// AndroidManifest.xml). Not the real implementation.
package org.jetbrains.kotlin.idea.core.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import standin.StandInIde

fun VirtualFile.toPsiFile(project: Project): PsiFile? = StandInIde.findPsiFile(project, this)
