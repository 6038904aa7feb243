/*
 * Env pairs a project with a search runtime and collects the manifest roots that filters inspect.
 * The merged-manifest snapshots are fetched when an Env is constructed, while manifestRoots is
 * built lazily on first access. At that point each merged document is passed with its snapshot to
 * setManifest, then the PSI roots of project AndroidManifest.xml files are appended.
 */
package com.google.targetsdkversionassistant.filter

import com.android.tools.idea.model.MergedManifestManager
import com.android.tools.idea.model.MergedManifestSnapshot
import com.android.tools.idea.projectsystem.ProjectSystemUtil
import com.intellij.facet.ProjectFacetManager
import com.intellij.openapi.project.Project
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import org.jetbrains.android.facet.AndroidFacet
import org.jetbrains.kotlin.idea.base.util.KotlinScopeUtils
import org.jetbrains.kotlin.idea.core.util.toPsiFile

data class Env(
  val project: Project,
  internal val runtime: ProjectSearchActions.Runtime<*> = IntelliJSearchRuntime(
    GlobalSearchScope.allScope(project),
    KotlinScopeUtils.projectScope(project)
  )
) {

  // Merged manifest roots of the app modules, followed by the roots of every AndroidManifest.xml in the project.
  val manifestRoots: List<ManifestElement> by lazy {
    // Snapshots without a document contribute nothing.
    val mergedManifests = snapshots.mapNotNull {
      it.document?.let { document ->
        setManifest(document, it)
        ManifestDomElement(document.documentElement)
      }
    }

    // Files that don't resolve to an XmlFile, or that lack a root tag, are skipped.
    val manifestRootsFromPSI = FilenameIndex.getVirtualFilesByName(
      "AndroidManifest.xml",
      KotlinScopeUtils.projectScope(project)
    ).asSequence().map {
      it.toPsiFile(project)
    }.filterIsInstance<XmlFile>().mapNotNull {
      it.rootTag
    }.map {
      ManifestPsiElement(it)
    }.toList()

    // Merged roots come first, so an app module's manifest can appear twice: once merged and once
    // as source.
    mergedManifests + manifestRootsFromPSI
  }

  private val snapshots: List<MergedManifestSnapshot> = ProjectFacetManager.getInstance(project)
    .getFacets(AndroidFacet.ID)
    .filter {
      it.configuration.isAppProject
        && ProjectSystemUtil.getModuleSystem(it.module).isProductionAndroidModule
    }
    .mapNotNull {
      // get() waits on the future for each merged manifest.
      MergedManifestManager.getMergedManifest(it.module).get()
    }
}
