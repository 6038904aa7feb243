// Stand-in for the IDE: the search for a method's references, constructor calls included (see
// standin.Resolution). Not the real implementation.
package com.intellij.psi.search.searches

import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import standin.Resolution

object MethodReferencesSearch {
  class SearchParameters(val method: PsiMethod, val scope: GlobalSearchScope, val isStrictSignatureSearch: Boolean)

  /** References in the scope that resolve to the method or to a method overriding it. */
  @JvmStatic fun search(parameters: SearchParameters): List<PsiReference> = Resolution.references(parameters.method, parameters.scope)
}
