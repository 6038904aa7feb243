/*
 * Declares project searches for Android API 28 items by chaining ProjectSearchActions steps, with
 * eachThen feeding each result into a further search. One search finds startForeground calls on
 * Service and startForegroundService calls on Context. The other finds reads of Build.SERIAL and
 * calls to getSerial. Each pairs those calls with a manifest root that lacks the matching
 * uses-permission, and a third flags a targetSdkVersion below 28.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.and
import com.google.targetsdkversionassistant.filter.Predicates.just
import com.google.targetsdkversionassistant.filter.Predicates.matches
import com.google.targetsdkversionassistant.filter.Predicates.not
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.anyChild
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.hasValue
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.tagName

object Api28 {
  /**
   * References from both classes are merged with plus and passed through firstAsRepresentative.
   * eachThen then yields the manifest root, kept only when no child uses-permission tag names
   * FOREGROUND_SERVICE.
   */
  val foregroundServices = ProjectSearchActions.classByName("android.app.Service")
      .eachThen(ProjectSearchActions.methodReferences("startForeground"))
      .plus(ProjectSearchActions.classByName("android.content.Context")
          .eachThen(ProjectSearchActions.methodReferences("startForegroundService")))
      .firstAsRepresentative()
      .eachThen {
        ProjectSearchActions.manifestRoot.where(not(anyChild(tagName.matches(just("uses-permission")) and
            hasValue("android:name", just("android.permission.FOREGROUND_SERVICE")))))
      }

  /**
   * Two result lists are joined with plus: SERIAL field references wrapped as
   * FilterResultPsiElement, and getSerial references leading to a manifest root that lacks
   * READ_PHONE_STATE.
   */
  val buildSerialReferences: (Env) -> List<FilterResultElement> = ProjectSearchActions.classByName("android.os.Build")
      .eachThen(ProjectSearchActions.fieldReferences("SERIAL"))
      .map { FilterResultPsiElement(it) } +
      ProjectSearchActions.classByName("android.os.Build")
          .eachThen(ProjectSearchActions.methodReferences("getSerial"))
          .firstAsRepresentative()
          .eachThen {
            ProjectSearchActions.manifestRoot.where(not(anyChild(tagName.matches(just("uses-permission")) and
                hasValue("android:name", just("android.permission.READ_PHONE_STATE")))))
          }


  val sdkVersionUpdateMissing = ProjectSearchActions.targetSdkVersionBelow(28)
}
