/*
 * Wraps a PSI element in a smart pointer and, when asked, turns it into an editor descriptor at
 * the element's text offset, or null once the element can no longer be resolved.
 */
package com.google.targetsdkversionassistant.filter

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

// Specialization of `LocationProvider` using IntelliJ's built-in `PsiElement` and platform
// utilities.
class PsiElementLocationProvider(psiElement: PsiElement) : LocationProvider {
  /**
   * A smart pointer tracks the element across PSI reparses between construction and navigation.
   */
  private val psiPointer: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(psiElement)

  /**
   * PSI reads need a read action, so every pointer lookup happens inside it.
   */
  override fun getNavigatable() = runReadAction {
      val project = psiPointer.project
      val file = psiPointer.virtualFile
      val element = psiPointer.element
      // The pointer yields null when the element was deleted or cannot be restored.
      if (element == null) {
        null
      } else {
        OpenFileDescriptor(project, file, element.textOffset)
      }
    }

}
