// Stand-in for the Android lint API: the constant evaluator's lookup of a local variable's last
// assignment. Not the real implementation.
package com.android.tools.lint.detector.api

import com.intellij.psi.PsiAssignmentExpression
import com.intellij.psi.PsiCodeBlock
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.util.PsiTreeUtil

object ConstantEvaluator {
  /** The value last given to variable before usage: its last assignment in its block, else its initializer. */
  @JvmStatic fun findLastAssignment(usage: PsiElement, variable: PsiLocalVariable): PsiElement? =
    PsiTreeUtil.collectElementsOfType(PsiTreeUtil.getParentOfType(variable, PsiCodeBlock::class.java), PsiAssignmentExpression::class.java)
      .filter { (it.lExpression as? PsiReferenceExpression)?.isReferenceTo(variable) == true && it.textRange.endOffset <= usage.textRange.startOffset }
      .maxByOrNull { it.textRange.startOffset }?.rExpression ?: variable.initializer
}
