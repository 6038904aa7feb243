package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.just
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReferenceExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression

/**
 * targetSDK 31 related usages.
 */
object Api31 {

    /**
     * [PsiElement] predicate that checks if a [PsiElement] contains a reference with one of the
     * specified names as either [PsiReferenceExpression] or [KtNameReferenceExpression].
     *
     * @param pred [String] predicate on the referenced name.
     * @return [PsiElement] predicate that checks if a [PsiElement] contains such a reference.
     */
    private fun hasRefName(pred: (String) -> Boolean): (PsiElement) -> Boolean =
        PsiElementPredicates.exist(
            Predicates.or(
                PsiElementPredicates.elementWhere<PsiReferenceExpression>(
                    Predicates.matches(PsiElementPredicates.javaRefName, pred)
                ),
                PsiElementPredicates.elementWhere<KtNameReferenceExpression>(
                    Predicates.matches(PsiElementPredicates.ktRefName, pred)
                )
            )
        )

    /** Predicate used for `Intent` constructor calls; currently accepts anything. */
    private val isIntentConstructor: (Any) -> Boolean = Predicates.any

    /**
     * Collects legacy Bluetooth permission [ManifestElement]s without `android:maxSdkVersion="30"`.
     */
    val legacyBluetoothPermissionUses: (env: Env) -> List<ManifestElement> =
        ProjectSearchActions.manifestTagByName("uses-permission")
            .where(
                PsiElementPredicates.hasValue(
                    "android:name", just("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN")
                )
            )
            .where(
                Predicates.not(PsiElementPredicates.hasValue("android:maxSdkVersion", just("30")))
            )

    /**
     * Collects [ManifestElement]s for requesting fine location whose parent tag does not also
     * request coarse location.
     */
    val fineLocationRequestWithoutCoarse: (env: Env) -> List<ManifestElement> =
        ProjectSearchActions.manifestTagByName("uses-permission")
            .where(
                PsiElementPredicates.hasValue("android:name", just("android.permission.ACCESS_FINE_LOCATION"))
            )
            .where(
                Predicates.matches(
                    PsiElementPredicates.parentTag,
                    Predicates.not(
                        PsiElementPredicates.anyChild(
                            Predicates.and(
                                Predicates.matches(PsiElementPredicates.tagName, just("uses-permission")),
                                PsiElementPredicates.hasValue(
                                    "android:name", just("android.permission.ACCESS_COARSE_LOCATION")
                                )
                            )
                        )
                    )
                )
            )

    /**
     * Collects components with intent filters but no explicitly set `android:exported` attr value.
     */
    val componentIntentFilterMissings: (env: Env) -> List<ManifestElement> =
        ProjectSearchActions.manifestTagByName("activity", "service", "receiver", "manifest", "provider")
            .where(
                PsiElementPredicates.anyChild(
                    Predicates.matches(PsiElementPredicates.tagName, just("intent-filter"))
                )
            )
            .where(
                Predicates.not(
                    PsiElementPredicates.hasValue("android:exported", Predicates.any)
                )
            )

    /**
     * Collects `PendingIntent.getXXX` method calls where neither `FLAG_MUTABLE` nor `FLAG_IMMUTABLE`
     * are passed to the `flag` argument.
     */
    val pendingIntentMutabilityMissings: (env: Env) -> List<PsiElement> =
        ProjectSearchActions.classByName("android.app.PendingIntent")
            .eachThen(
                ProjectSearchActions.methodReferences(
                    "getActivity", "getActivities", "getBroadcast", "getService"
                )
            )
            .eachThen(
                Predicates.then({ it: PsiElement -> it.parent }, ProjectSearchActions.trySelectCallArg(3))
            )
            .where(
                Predicates.matches(
                    PsiElementPredicates::variableResolved,
                    Predicates.not(
                        hasRefName(just("FLAG_MUTABLE", "FLAG_IMMUTABLE"))
                    )
                )
            )

    /** Collects `Notification.Style` implementations and `setCustom***` method calls. */
    val customNotificationUses: (env: Env) -> List<PsiElement> =
        ProjectSearchActions.classByName("android.app.Notification.Style")
            .eachThen(ProjectSearchActions::inheritors)
            .plus(
                ProjectSearchActions.classByName("android.app.Notification.Builder")
                    .eachThen(
                        ProjectSearchActions.methodReferences(
                            "setCustomContentView", "setCustomBigContentView", "setCustomHeadsUpContentView"
                        )
                    )
            )

    /**
     * Collects `intent-filter` tags with `android:autoVerify="true"` that lack either a `BROWSABLE`
     * category or an `https` data scheme.
     */
    val appLinkVerificationUses = ProjectSearchActions.manifestTagByName("intent-filter")
        .where(PsiElementPredicates.hasValue("android:autoVerify", just("true")))
        .where(
            Predicates.not(
                Predicates.and(
                    PsiElementPredicates.anyChild(
                        Predicates.and(
                            Predicates.matches(PsiElementPredicates.tagName, just("category")),
                            PsiElementPredicates.hasValue("android:name", just("android.intent.category.BROWSABLE"))
                        )
                    ),
                    PsiElementPredicates.anyChild(
                        Predicates.and(
                            Predicates.matches(PsiElementPredicates.tagName, just("data")),
                            PsiElementPredicates.hasValue("android:scheme", just("https"))
                        )
                    )
                )
            )
        )

    /**
     * Collects `startActivity` calls in `onReceive` / `onStartCommand` of the broadcast receivers and
     * services targeted by `PendingIntent`s set on `NotificationCompat.Builder`.
     */
    val notificationTrampolineUses: (env: Env) -> List<PsiElement> =
        ProjectSearchActions.classByName("androidx.core.app.NotificationCompat.Builder")
            .eachThen { c: PsiClass ->
                ProjectSearchActions.methodReferences("setContentIntent", "setFullScreenIntent")(c)
                    .eachThen(
                        Predicates.then({ it: PsiElement -> it.parent }, ProjectSearchActions.trySelectCallArg(0, 1))
                    )
                    .plus(
                        ProjectSearchActions.methodReferences("addAction")(c)
                            .eachThen(
                                Predicates.then(
                                    { it: PsiElement -> it.parent },
                                    ProjectSearchActions.trySelectCallArg(2, 3)
                                )
                            )
                    )
            }
            .map(PsiElementPredicates::variableResolved)
            .eachThenCases(
                ProjectSearchActions.caseCall(
                    hasRefName(just("getBroadcast", "getService")),
                    Predicates.listWhere(Predicates.any, Predicates.any, Predicates.any, Predicates.any)
                ) { _, args -> ProjectSearchActions.value(args[2]) }
            )
            .map(PsiElementPredicates::variableResolved)
            .eachThenCases(
                ProjectSearchActions.caseCall(
                    isIntentConstructor,
                    Predicates.listWhere(Predicates.any, Predicates.any)
                ) { _, args -> ProjectSearchActions.value(args[1]) },
                ProjectSearchActions.caseCall(
                    isIntentConstructor,
                    Predicates.listWhere(Predicates.any, Predicates.any, Predicates.any, Predicates.any)
                ) { _, args -> ProjectSearchActions.value(args[3]) }
            )
            // The target class is not resolved yet, so no class is yielded here.
            .map(Predicates.then(PsiElementPredicates::variableResolved, { _: PsiElement -> null as PsiClass? }))
            .whereNotNull()
            .eachThenCases(
                case(
                    Predicates.matches({ cls: PsiClass -> cls.superClass?.name }, just("BroadcastReceiver")),
                    ProjectSearchActions.methods("onReceive")
                ),
                case(
                    Predicates.matches({ cls: PsiClass -> cls.superClass?.name }, just("Service")),
                    ProjectSearchActions.methods("onStartCommand")
                )
            )
            .map { method: PsiMethod -> method.body }
            .whereNotNull()
            .eachThen(
                Predicates.then(
                    PsiElementPredicates.psiElementFilter(
                        PsiElementPredicates.callWhere(
                            hasRefName(just("startActivity")),
                            Predicates.any
                        )
                    ),
                    { calls: Sequence<PsiElement> -> { _: Env -> calls.toList() } }
                )
            )

    /** Searches for apps with targetSDK below 31. */
    val sdkVersionUpdateMissing = ProjectSearchActions.targetSdkVersionBelow(31)
}
