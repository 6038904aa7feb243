/*
 * Backs the project search runtime with IntelliJ's PSI indexes. Each lookup returns a function of
 * Env, so no search runs until that function is invoked with an Env. Class lookups use
 * definitionScope, while inheritor and reference searches use referenceScope. withReferenceScope
 * swaps only that second scope.
 */
package com.google.targetsdkversionassistant.filter

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.search.searches.MethodReferencesSearch
import com.intellij.psi.search.searches.ReferencesSearch
import kotlinx.collections.immutable.toImmutableList

data class IntelliJSearchRuntime(
  override val definitionScope: GlobalSearchScope,
  override val referenceScope: GlobalSearchScope,
) : ProjectSearchActions.Runtime<GlobalSearchScope> {

  override val manifestRoot = { env: Env -> env.manifestRoots }

  /**
   * Finds every class with this exact qualified name in definitionScope; with includeCompat,
   * classes under the name from compatClassName are appended after them, and a null compat name
   * adds nothing.
   */
  override fun classByName(fullName: String, includeCompat: Boolean): (Env) -> List<PsiClass> =
    { env: Env ->
      fun search(name: String): List<PsiClass> =
        JavaPsiFacade.getInstance(env.project).findClasses(name, definitionScope).toList()

      val symbols = search(fullName)

      // The compat class, if any, is looked up alongside the requested one.
      symbols + if (includeCompat) {
        val compatName = ProjectSearchActions.compatClassName(fullName)

        if (compatName != null) {
          search(compatName)
        } else {
          emptyList()
        }
      } else {
        emptyList()
      }
    }

  /**
   * Inheritors are searched in referenceScope, not definitionScope; the three true flags ask for
   * deep search, inheritance checks and anonymous classes.
   */
  override fun inheritors(klass: PsiClass): (Env) -> List<PsiClass> = {
    ClassInheritorsSearch.search(
      ClassInheritorsSearch.SearchParameters(
        klass,
        referenceScope,
        true,
        true,
        true,
      )
    ).toImmutableList()
  }

  override fun references(method: PsiMethod): (Env) -> List<PsiElement> = {
    MethodReferencesSearch.search(
      MethodReferencesSearch.SearchParameters(
        method,
        referenceScope,
        true,
      )
    ).map {
      // Each reference is reduced to the PSI element that holds it.
      it.element
    }
  }

  override fun references(field: PsiField): (Env) -> List<PsiElement> = {
    ReferencesSearch.search(
      ReferencesSearch.SearchParameters(
        field,
        referenceScope,
        true,
      )
    ).map {
      it.element
    }
  }

  /**
   * Returns a copy, so the receiver and its definitionScope stay unchanged.
   */
  override fun withReferenceScope(scope: GlobalSearchScope): ProjectSearchActions.Runtime<GlobalSearchScope> =
    copy(referenceScope = scope)
}
