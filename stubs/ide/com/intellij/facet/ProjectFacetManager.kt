// Stand-in for the IDE: the facets of a project's modules (only Android facets exist here).
// Not the real implementation.
package com.intellij.facet

import com.intellij.openapi.project.Project
import org.jetbrains.android.facet.AndroidFacet
import standin.StandInIde

class ProjectFacetManager private constructor(private val project: Project) {
  /** One facet per module of a project StandInIde opened; none for any other project. */
  @Suppress("UNCHECKED_CAST")
  fun <F> getFacets(typeId: FacetTypeId<F>): List<F> =
    if (typeId == AndroidFacet.ID) StandInIde.of(project)?.androidFacets.orEmpty() as List<F> else emptyList()

  companion object {
    @JvmStatic fun getInstance(project: Project) = ProjectFacetManager(project)
  }
}
