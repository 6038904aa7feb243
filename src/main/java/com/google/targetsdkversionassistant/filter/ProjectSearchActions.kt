/*
 * Builds search steps as curried functions, mostly of the form element to (Env) to List, which are
 * chained with eachThen, where and andThen so that every step fans out over the results of the
 * step before it. Lookups go through resolveLate, so the Runtime is read from the Env only when a
 * search runs. Call helpers pull arguments out of Java or Kotlin calls. Manifest helpers filter
 * manifest tags. useWithoutPermission narrows the runtime's reference scope to one manifest before
 * it runs a nested search.
 */
package com.google.targetsdkversionassistant.filter

import com.intellij.psi.PsiCall
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.psi.KtCallExpression

object ProjectSearchActions {
    /**
     * Maps framework class name prefixes to their AndroidX compat counterparts.
     * This allows one to consider using the most compatible class for a given API.
     *
     * Examples (presented as source code for accuracy):
     * ```
     * android.app.Notification builder = new NotificationCompat.Builder(context);
     * ContextCompat.getSystemService(context, ActivityManager.class);
     * ContextCompat.checkSelfPermission(CONTEXT, Manifest.permission.SEND_SMS);
     * ```
     */
    private val appCompatClassNameMapping: Map<String, String> = mapOf(
        "android.app.Service" to "androidx.core.app.ServiceCompat",
        "android.content.Context" to "androidx.core.content.ContextCompat",
        "android.app.Notification" to "androidx.core.app.NotificationCompat",
        "android.telephony.TelephonyManager" to "androidx.core.telephony.TelephonyManagerCompat",
        "android.app.PendingIntent" to "androidx.core.app.PendingIntentCompat",
        "android.webkit.WebSettings" to "androidx.webkit.WebSettingsCompat",
    )

    /**
     * Takes the first prefix that matches, in the map's declaration order, which mapOf keeps. For
     * example, "android.app.Notification.Builder" becomes
     * "androidx.core.app.NotificationCompat.Builder". A name that matches no prefix yields null.
     */
    internal fun compatClassName(className: String): String? = appCompatClassNameMapping.asSequence().firstOrNull {
        (potentialBase, result) ->
        className.startsWith(potentialBase)
    }?.let { (potentialBase, result) ->
        className.replace(potentialBase, result)
    }

    /** Defers picking the search runtime until the search runs with an [Env]. */
    private fun <X> resolveLate(exec: (Runtime<*>) -> (Env) -> List<X>): (Env) -> List<X> = { env ->
        exec(env.runtime)(env)
    }

    /**
     * A call yields its whole argument list as one value. Any element that is not a matched call
     * yields no values instead of null, so it can be chained.
     */
    val trySelectCallArgs: (PsiElement) -> (Env) -> List<List<PsiElement>> = { elem ->
        caseCall(Predicates.any, Predicates.listWhereInit()) { _, args -> value(args) }(elem)
            ?: values<List<PsiElement>>()
    }

    /**
     * Feeds each argument list into trySelectIndex, passing on both index and requiredArity.
     */
    fun trySelectCallArg(index: Int, requiredArity: Int? = null): (PsiElement) -> (Env) -> List<PsiElement> =
        trySelectCallArgs andThen trySelectIndex(index, requiredArity)

    /**
     * Read from whichever Runtime the Env carries when the search runs.
     */
    val manifestRoot: (Env) -> List<ManifestElement> = resolveLate(Runtime<*>::manifestRoot)


    /**
     * The default for includeCompat is true here, while Runtime's default is false. This wrapper
     * always passes the flag explicitly.
     */
    fun classByName(fullName: String, includeCompat: Boolean = true) = resolveLate { it.classByName(fullName, includeCompat) }

    fun inheritors(klass: PsiClass) = resolveLate { it.inheritors(klass) }

    fun references(method: PsiMethod) = resolveLate { it.references(method) }
    private fun references(field: PsiField) = resolveLate { it.references(field) }

    /**
     * For each name, yields every overload declared on the class itself. Inherited methods are
     * skipped because checkBases is false.
     */
    fun methods(vararg methodNames: String) = { klass: PsiClass ->
        values(*methodNames)
            .eachThen { name -> values(*klass.findMethodsByName(name, false)) }
    }

    /**
     * Each constructor declared on the class is mapped through references(PsiMethod).
     */
    fun constructorReferences(klass: PsiClass) = values(*klass.constructors)
        .eachThen(::references)

    fun methodReferences(vararg methodNames: String) = { it: PsiClass ->
        methods(*methodNames)(it)
            .eachThen(::references)
    }

    /**
     * A name that the class itself does not declare makes the non-null assertion throw.
     */
    fun fields(vararg fieldNames: String) = { klass: PsiClass ->
        values(*fieldNames)
            .eachThen { name -> value(klass.findFieldByName(name, false)!!) }
    }

    /**
     * ::references resolves to the private field overload.
     */
    fun fieldReferences(vararg fieldNames: String) = { it: PsiClass ->
        fields(*fieldNames)(it)
            .eachThen(::references)
    }

    /**
     * Keeps manifest elements whose tag name is one of names, then asChoices spreads each kept
     * list into separate results.
     */
    fun manifestTagByName(vararg names: String) = manifestRoot eachThen Predicates.then(
        PsiElementPredicates.xmlTagFilter { names.contains(it.tagName) },
        { it: List<ManifestElement> -> asChoices(it) },
    )

    /**
     * Keeps manifest tags where no child has an android:targetSdkVersion value that parses to at
     * least version. With version 33, "31" passes and "34" is dropped. A manifest with no such
     * attribute also passes.
     */
    fun targetSdkVersionBelow(version: Int) = manifestTagByName("manifest")
        .where(Predicates.not(PsiElementPredicates.anyChild(PsiElementPredicates.hasValue("android:targetSdkVersion", Predicates.intStringWhere { it >= version }))))

    /**
     * Wraps a single value as an Env-driven choice.
     */
    fun <X> value(x: X) = choices<Env, X>(x)

    fun <X> values(vararg values: X) = choices<Env, X>(*values)

    fun methodCallSites(fullyQualifiedClassName: String, methodName: String) =
        classByName(fullyQualifiedClassName).eachThen(methodReferences(methodName))

    /**
     * For each manifest that lacks the permission, runs use under a copy of the Env whose runtime
     * is limited to that manifest's reference scope. The result of use is reduced by
     * firstAsRepresentative and then replaced by the manifest, so that is where matches are
     * reported.
     */
    fun useWithoutPermission(shortPermissionName: String, use: (Env) -> List<PsiElement>) = manifestRoot
        .where(Predicates.not(PsiElementPredicates.anyChild(PsiElementPredicates.permission(shortPermissionName))))
        .eachThen { manifest ->
            withLocalEnv(
                { it.copy(runtime = it.runtime.withReferenceScope(manifest.getRefScope())) },
                use.firstAsRepresentative()
                    .eachThen { value(manifest) },
            )
        }

    /**
     * Matches a Java or Kotlin call whose target satisfies [func] and whose arguments satisfy [args],
     * then continues with [next]; yields null for anything else.
     */
    fun <X> caseCall(
        func: (PsiElement) -> Boolean,
        args: (List<PsiElement>) -> Boolean,
        next: (PsiElement, List<PsiElement>) -> (Env) -> List<X>,
    ): (PsiElement) -> ((Env) -> List<X>)? = { elem ->
        val (targetFunc, callArgs) = when (elem) {
            is PsiCall -> elem.resolveMethod() to elem.argumentList?.expressions?.asList()
            is KtCallExpression -> elem.calleeExpression!! to elem.valueArguments
            else -> null to null
        }

        if (targetFunc != null && callArgs != null && func(targetFunc) && args(callArgs))
            next(targetFunc, callArgs)
        else null
    }


    /**
     * The backend behind each resolveLate call. withReferenceScope is the hook that
     * useWithoutPermission uses to restrict where references are searched.
     */
    interface Runtime<Scope> {
        val manifestRoot: (Env) -> List<ManifestElement>

        fun classByName(fullName: String, includeCompat: Boolean = false): (Env) -> List<PsiClass>

        fun inheritors(klass: PsiClass): (Env) -> List<PsiClass>

        fun references(method: PsiMethod): (Env) -> List<PsiElement>
        fun references(field: PsiField): (Env) -> List<PsiElement>

        fun withReferenceScope(scope: GlobalSearchScope): Runtime<Scope>

        /**
         * Kept separate from referenceScope, so narrowing references need not change where
         * definitions are looked up.
         */
        val definitionScope: Scope

        val referenceScope: Scope
    }
}
