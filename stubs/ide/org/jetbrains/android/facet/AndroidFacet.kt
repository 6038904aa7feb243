// Stand-in for the IDE: the Android facet of a module. Not the real implementation.
package org.jetbrains.android.facet

import com.intellij.facet.FacetTypeId
import com.intellij.psi.PsiElement
import standin.StandInIde
import standin.StandInModule

class AndroidFacet(val module: StandInModule) {
  val configuration = AndroidFacetConfiguration(module.isAppProject)

  companion object {
    @JvmField val ID = FacetTypeId<AndroidFacet>("android")

    /** The facet of the module holding element's file; null outside an opened project's modules. */
    @JvmStatic fun getInstance(element: PsiElement): AndroidFacet? =
      StandInIde.of(element.project)?.androidFacets?.firstOrNull { element.containingFile?.virtualFile in it.module.files }
  }
}

class AndroidFacetConfiguration(val isAppProject: Boolean)
