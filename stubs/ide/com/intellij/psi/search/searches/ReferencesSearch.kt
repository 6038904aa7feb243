// Stand-in for the IDE: the search for a field's references (see standin.Resolution). Not the real
// implementation.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiField
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import standin.Resolution

object ReferencesSearch {
  class SearchParameters(val elementToSearch: PsiField, val scope: GlobalSearchScope, val isIgnoreAccessScope: Boolean)

  @JvmStatic fun search(parameters: SearchParameters): List<PsiReference> =
    Resolution.references(parameters.elementToSearch, parameters.scope)
}
