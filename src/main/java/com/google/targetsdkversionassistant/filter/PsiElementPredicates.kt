/*
 * Builds predicates and filters over IntelliJ PSI trees for both Java and Kotlin code, and over
 * ManifestElement tags, combined with the Predicates helpers. psiElementFilter and xmlTagFilter
 * turn a predicate into a depth-first search that returns matches in pre-order. The exist,
 * elementWhere and callWhere functions produce predicates to feed those searches. variableResolved
 * steps from a reference to the value assigned to it, so checks can look at what a variable holds.
 * The manifest predicates read attributes through ManifestElement.attribute and walk subtags
 * through its iterator.
 */
package com.google.targetsdkversionassistant.filter

import com.android.tools.lint.detector.api.ConstantEvaluator
import com.google.targetsdkversionassistant.filter.Predicates.and
import com.google.targetsdkversionassistant.filter.Predicates.just
import com.google.targetsdkversionassistant.filter.Predicates.matches
import com.google.targetsdkversionassistant.filter.Predicates.then
import com.intellij.psi.PsiCall
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiLocalVariable
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceExpression
import org.jetbrains.kotlin.nj2k.postProcessing.resolve
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtDotQualifiedExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtReferenceExpression
import org.jetbrains.kotlin.psi.KtValueArgument

object PsiElementPredicates {

    fun psiElementFilter(pred: (PsiElement)->Boolean): (PsiElement)->Sequence<PsiElement> {
        // Matching elements come before the matches found among their children.
        fun loop(elem: PsiElement): Sequence<PsiElement> {
            // The sequence is lazy, so children are only visited as the caller consumes results.
            return if (pred(elem)) {
                sequenceOf(elem) + elem.children.asSequence()
                    .flatMap(::loop)
            }
            else {
                elem.children.asSequence()
                    .flatMap(::loop)
            }
        }
        return { rootBlock -> loop(rootBlock) }
    }

    fun xmlTagFilter(pred: (ManifestElement)->Boolean): (ManifestElement)->List<ManifestElement> {
        return { root ->
            val results = mutableListOf<ManifestElement>()
            fun loop(elem: ManifestElement) {
                // A tag is added before any of its subtags, and the recursion depth equals the
                // nesting depth of the tags.
                if (pred(elem)) results.add(elem)
                for (subtag in elem) loop(subtag)
            }
            loop(root)
            results
        }
    }

    fun exist(pred: (PsiElement)->Boolean): (PsiElement)->Boolean {
        // Because the sequence is lazy, any() stops the walk at the first match instead of
        // searching the whole tree.
        return { element -> psiElementFilter(pred)(element).any() }
    }

    inline fun <reified X: PsiElement>elementWhere
        ( noinline pred: (X)->Boolean ): (PsiElement)->Boolean
    {
        // The reified type makes the runtime is-check possible, and the smart cast then lets pred
        // take an X; pred is noinline because the returned lambda keeps it.
        return { element -> element is X && pred(element) }
    }

    val javaRefName =
        PsiReferenceExpression::getReferenceName

    val javaCallMethod = PsiMethodCallExpression::getMethodExpression

    val javaMethodCallArgs: (PsiMethodCallExpression)->Array<PsiExpression> =
        (PsiMethodCallExpression::getArgumentList)
        .then(PsiExpressionList::getExpressions)

    val ktRefName =
        KtNameReferenceExpression::getReferencedName

    /**
     * The !! throws a NullPointerException for a call that has no callee expression.
     */
    val ktCallMethod: (KtCallExpression)->KtExpression =
        (KtCallExpression::getCalleeExpression)
        .then { it!! }

    val ktMethodCallArgs = KtCallExpression::getValueArguments

    val tagName = ManifestElement::tagName

    val parentTag = ManifestElement::parentTag

    /**
     * Wraps the element's iterator in an Iterable so collection operations such as any work on it;
     * each iteration asks for a fresh iterator().
     */
    val ManifestElement.subTags: Iterable<ManifestElement>
        get() = Iterable { iterator() }
    /**
     * On the JVM the property getter and this function would share one signature, so the JvmName
     * keeps them apart.
     */
    @JvmName("subTagsOf") fun ManifestElement.getSubTags() = subTags

    fun callWhere(
        func: (PsiElement)->Boolean,
        args: (List<PsiElement>)->Boolean
    ): (PsiElement)->Boolean
    {
        return {
            when (it) {
                is PsiCall -> {
                    // For Java calls, func sees the resolved method declaration, and an unresolved
                    // call or a missing argument list yields false; for Kotlin calls, func sees
                    // the unresolved callee expression.
                    val method = it.resolveMethod()
                    if (method != null) {
                        val expressions = it.argumentList?.expressions
                        if (expressions != null) {
                            func(method) && args(expressions.asList())
                        }
                        else false
                    }
                    else false
                }
                is KtCallExpression -> {
                    val calleeExpression = it.calleeExpression
                    if (calleeExpression != null && func(calleeExpression)) {
                        args(it.valueArguments)
                    }
                    else false
                }
                else -> false
            }
        }
    }

    // Follows references to the value a variable was last given, if one can be found.
    fun variableResolved(e: PsiElement): PsiElement {
        // When nothing better is found, the reference itself is returned; for a Kotlin property
        // only the initializer is used, so later reassignments are ignored.
        fun resolveVar(recover: PsiElement, x: PsiElement?): PsiElement {
            return when (x) {
                is PsiLocalVariable ->
                    ConstantEvaluator.findLastAssignment(recover, x) ?: recover
                is KtProperty -> x.initializer ?: recover
                else -> recover
            }
        }
        var curr = e
        // Unwraps layers until a reference or another expression is reached, e.g. the argument x
        // in f(x) becomes the expression x, which then resolves to its assignment; a qualified a.b
        // with a simple-name receiver continues with b.
        while (true) when (curr) {
            is PsiReference -> return resolveVar(curr, curr.resolve())
            is KtReferenceExpression -> return resolveVar(curr, curr.resolve())
            is KtValueArgument -> { curr = curr.argumentExpression!! }
            is KtDotQualifiedExpression ->
                if (curr.receiverExpression is KtNameReferenceExpression) {
                    curr = curr.selectorExpression!!
                }
                else return curr
            else -> return curr
        }
    }

    fun String.hasValue(pred: (String)->Boolean):
        (ManifestElement)->Boolean
    {
        return { tag ->
            val value = tag.attribute(this)
            // A missing attribute gives false without calling pred.
            value != null && pred(value)
        }
    }

    /**
     * This overload and the String extension compile to the same JVM signature, which the JvmName
     * avoids.
     */
    @JvmName("hasValueOf") fun hasValue(name: String, pred: (String)->Boolean) = name.hasValue(pred)

    fun anyChild(pred: (ManifestElement)->Boolean):
        (ManifestElement)->Boolean
    {
        // Only direct subtags are checked, not deeper descendants.
        return { tag -> tag.subTags.any(pred) }
    }

    fun permission(shortName: String): (ManifestElement)->Boolean {
        // The short name gets the android.permission. prefix, so "CAMERA" is compared against
        // android.permission.CAMERA on uses-permission tags.
        return and(
            matches(tagName, just("uses-permission")),
            "android:name".hasValue(just("android.permission." + shortName))
        )
    }

} // object PsiElementPredicates
