// Stand-in for the IDE's Kotlin plugin: the project scope. Not the real implementation.
package org.jetbrains.kotlin.idea.base.util

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import standin.StandInIde

object KotlinScopeUtils {
  /** The project's own files (module manifests and sources); empty for a project StandInIde did not open. */
  @JvmStatic fun projectScope(project: Project): GlobalSearchScope = StandInIde.of(project)?.scope ?: GlobalSearchScope.EMPTY_SCOPE
}
