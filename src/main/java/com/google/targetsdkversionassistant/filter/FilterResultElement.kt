package com.google.targetsdkversionassistant.filter

import com.intellij.psi.PsiElement

/** A filter hit that knows where it is in the project. */
interface FilterResultElement {
  fun getLocationProvider(): LocationProvider
}

/** Wraps a PSI hit so it can be listed together with manifest hits. */
class FilterResultPsiElement(private val psi: PsiElement) : FilterResultElement {
  override fun getLocationProvider(): LocationProvider = PsiElementLocationProvider(psi)
}
