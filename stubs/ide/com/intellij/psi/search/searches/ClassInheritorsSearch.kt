// Stand-in for the IDE: the search for a class's inheritors among the project's Java and Kotlin
// classes (Kotlin ones as light classes; see standin.Resolution). Not the real implementation.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import standin.Resolution

object ClassInheritorsSearch {
  class SearchParameters(
    val classToProcess: PsiClass,
    val scope: GlobalSearchScope,
    val isCheckDeep: Boolean,
    val isCheckInheritance: Boolean,
    val isIncludeAnonymous: Boolean,
  )

  @JvmStatic fun search(parameters: SearchParameters): List<PsiClass> = parameters.run {
    Resolution.inheritors(classToProcess, scope, isCheckDeep, isIncludeAnonymous)
  }
}
