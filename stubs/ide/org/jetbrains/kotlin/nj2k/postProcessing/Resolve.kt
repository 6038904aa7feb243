// Stand-in for the IDE's Kotlin plugin: resolving a Kotlin reference (see standin.Resolution).
// Not the real implementation.
package org.jetbrains.kotlin.nj2k.postProcessing

import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtReferenceExpression
import standin.Resolution

fun KtReferenceExpression.resolve(): PsiElement? = Resolution.resolve(this)
