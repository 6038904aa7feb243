/*
 * Builds the migration plan from API level 29 to 30 as three values: a label, a linked
 * description, and a Seq made through the Ordering.seq DSL. The Seq holds a par block of eight
 * steps, followed by a closing reminder and then the version bump. Four steps carry a key through
 * filtered: three inside par and the bump at the end. The rest are raw. Each step body is a run of
 * text and kotlin calls whose strings are Kotlin raw templates, formatted with the imported
 * ApiUtils helpers and then passed through trimIndent.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.angle
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.italic
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.olist
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

/**
 * A Kotlin object, so label, description and steps are set up once, in declaration order, when
 * Api30 is first accessed. None of them is a var, so callers all read the same values.
 */
object Api30 {

  /**
   * The earlier release comes first and the target release second, the same order Api32 uses for
   * its label. Keep that order when adding plans for other levels.
   */
  val label: String =
    rarrow("Android 10 / API level 29", "Android 11 / API level 30")

  /**
   * The template is interpolated first and trimIndent runs on the result. trimIndent drops the
   * blank line right after the opening quotes and the whitespace-only line before the closing
   * quotes. Blank lines do not count toward the common indent, so it is 4 here, and "    Here are
   * the major steps…" becomes "Here are the major steps…". The link call is on its own source
   * line, so its output starts a new line in the result.
   */
  val description: String =
    """
    Here are the major steps required to migrate from Android 10 (API level 29) to Android 11 (API level 30).
    $blankLine
    For the complete list of changes introduced in Android 11 (API level 30), see the
    ${link("Behavior Changes", "https://developer.android.com/about/versions/11/behavior-changes-11")} page.
  """.trimIndent()

  /**
   * The plan runs in order: the parallel block of migration steps first, then the reminder to
   * check other changes, and the targetSdkVersion bump last, so the version is only raised after
   * the code has been migrated.
   */
  val steps: Seq = Ordering.seq {
    // Steps inside par have no required order among themselves; each can be done independently of
    // the others before the sequence moves on.
    par {
      // A filtered step carries a key next to its title; "scopedStorage" selects whether this step
      // applies, while raw steps are always shown.
      filtered("Scoped storage", "scopedStorage") {
        // The content lines are indented 10 spaces. Since interpolation happens before trimIndent,
        // any multi-line value from link, italic or scopedStorage whose later lines are indented
        // less than 10 would lower the common indent for the whole block. scopedStorage is not
        // declared in this object, so its text comes from outside it, placed after a blank-line
        // separator.
        text(
          """
          Apps can no longer opt out of
          ${link("scoped storage", "https://developer.android.com/training/data-storage#scoped-storage")}. With scoped storage, apps cannot access ${italic("other")} apps' app-specific
          directories within external storage.
          $blankLine
          $scopedStorage
        """
            .trimIndent()
        )
      }
      // Raw because the change applies to every app targeting 30, with no key to filter it out.
      raw("Auto-reset permissions") {
        // The body is shown in the order text, kotlin, text, so the introduction comes before the
        // sample and the closing link after it. The link call for disabling hibernation spans two
        // source lines, but those line breaks are code inside the ${} expression, not string
        // content. It yields one value placed mid-sentence.
        text(
          """
          When an app
          ${link("isn’t used", "https://developer.android.com/topic/performance/app-hibernation#app-usage")} for a few months,
          the system auto-resets the app’s sensitive runtime permissions.
          This action has the same effect as if the user viewed a permission
          in system settings and changed your app's access level to ${bold("Deny")}.
          $blankLine
          If your app follows best practices for
          ${link("requesting permissions at runtime", "https://developer.android.com/training/permissions/requesting")}, you shouldn't need to make any changes to your app.
          That's because, as the user interacts with features in your app,
          you should verify that the features have the permissions that they need.
          $blankLine
          If your app primarily works in the background without user interactions,
          you might consider
          ${link("requesting that the user disable app hibernation",
                 "https://developer.android.com/topic/performance/app-hibernation#request-user-disable-hibernation")}.
          To check whether the user has already disabled hibernation for your app,
          use the
          ${link("getUnusedAppRestrictionsStatus()", "https://developer.android.com/reference/androidx/core/content/PackageManagerCompat#getUnusedAppRestrictionsStatus(android.content.Context)")} API.
          The following API code example shows how to check whether hibernation is enabled
          for your app, and the correct way to ask users to disable hibernation for your app.
          """
            .trimIndent(),
        )
        // The snippet is shown to the reader as Kotlin source, not compiled here, so names such as
        // context, packageName and REQUEST_CODE need not resolve in this project.
        kotlin(
          """
          val future: ListenableFuture<Int> =
              PackageManagerCompat.getUnusedAppRestrictionsStatus(context)
          future.addListener({ onResult(future.get()) }, ContextCompat.getMainExecutor(context))
          
          fun onResult(appRestrictionsStatus: Int) {
            when (appRestrictionsStatus) {
              // Couldn't fetch status. Check logs for details.
              ERROR -> { }
          
              // Restrictions don't apply to your app on this device.
              FEATURE_NOT_AVAILABLE -> { }
          
              // The user has disabled restrictions for your app.
              DISABLED -> { }
          
              // If the user doesn't start your app for a few months, the system will
              // place restrictions on it. See the API_* constants for details.
              API_30_BACKPORT, API_30, API_31 -> handleRestrictions(appRestrictionsStatus)
            }
          }
          
          fun handleRestrictions(appRestrictionsStatus: Int) {
            // If your app works primarily in the background, you can ask the user
            // to disable these restrictions. Check if you have already asked the
            // user to disable these restrictions. If not, you can show a message to
            // the user explaining why permission auto-reset or app hibernation should be
            // disabled. Then, redirect the user to the page in system settings where they
            // can disable the feature.
            val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, packageName)
          
            // You must use startActivityForResult(), not startActivity(), even if
            // you don't use the result code returned in onActivityResult().
            startActivityForResult(intent, REQUEST_CODE)
          }
        """
            .trimIndent()
        )
        // Kept as a separate text block after the code sample so the link follows the example
        // rather than the introduction.
        text(
          """
          For more information about this change, see
          ${link("App hibernation", "https://developer.android.com/topic/performance/app-hibernation")}.
        """
            .trimIndent()
        )
      }
      // Filtered by "incrementalLocationRequest", so apps that do not request both foreground and
      // background location can skip it.
      filtered("Incremental location requests", "incrementalLocationRequest") {
        // The strings are trimmed from the inside out. Each item's text is trimIndent-ed first,
        // then the string passed to olist, then this outer block. If an item returns several
        // lines, its later lines start at column 0 because they were already trimmed. That sets
        // the common indent of the enclosing trimIndent to 0 and leaves the other lines'
        // indentation in place. Unlike the other steps, no blankLine separates the list from the
        // closing "For more information" sentence.
        text(
          """
          Location permissions must be performed ${italic("incrementally")}: that is,
          you must ask for foreground location access before background location access.
          If you request a foreground location permission and background location permission at the
          same time, the system ignores the request and doesn’t grant your app either permission.
          $blankLine
          If you’re requesting both foreground permissions and background permissions in your app,
          you should check that you’re requesting these permissions incrementally.
          In the app’s manifest, there will be an ${code("android:foregroundServiceType")}
          type of ${code("location")} if you’re requesting foreground permissions,
          and an ${code("android:name")} of ${code("android.permission.ACCESS_BACKGROUND_LOCATION")}
          if you’re requesting background permissions.
          $blankLine
          The process for performing incremental requests is as follows:
          ${olist("""
            ${item("""
              At first, your app should guide users to the features
              that require foreground location access.
              $blankLine
              It's recommended that you disable user access to features that require
              background location access until your app has foreground location access.
            """
                    .trimIndent())}
            ${item("""
              At a later time, when the user explores functionality that requires background
              location access, you can
              ${link("request background location",
                     "https://developer.android.com/training/location/permissions#request-background-location")} access.
            """
                    .trimIndent())}
          """
                    .trimIndent())}
          For more information about this change, see
          ${link("Request only foreground location initially",
                 "https://developer.android.com/training/location/permissions#request-only-foreground")}.
        """
            .trimIndent()
        )
      }

      // Shares the location topic with the step above but has its own key,
      // "backgroundLocationAccess", so each can be filtered separately.
      filtered("Background location access", "backgroundLocationAccess") {
        // The body is a single paragraph with no blank-line separators and no code sample. Like
        // the other multi-line link calls, its two-line argument list produces one inline value.
        text(
          """
          Users must enable background location on a settings page,
          and not through a system permissions dialog.
          To help users navigate to this settings page,
          make sure that you’re following
          ${link("best practices for requesting background location permission",
                 "https://developer.android.com/training/location/permissions#background-dialog-target-android-11")}.
        """
            .trimIndent(),
        )
      }

      // angle("queries") is wrapped in code and then in link, so the manifest element name shows
      // as code inside the link text.
      raw("Package visibility") {
        // The element name appears twice, first as linked code and then as plain
        // code(angle("queries")) in the next sentence, so both places render the same tag form.
        // The three ways to declare other apps are separate links joined by commas inside one
        // sentence. The text-to-speech and speech-recognition links point to sections of the same
        // behavior-changes page.
        text(
          """
          The system makes
          ${link("some apps visible to your app automatically", "https://developer.android.com/training/package-visibility/automatic")}, and filters out other apps by default.
          $blankLine
          If your app needs to interact with apps other than the ones that are automatically visible,
          add the
          ${link(code(angle("queries")), "https://developer.android.com/guide/topics/manifest/queries-element")} element in your app's manifest file.
          Within the ${code(angle("queries"))} element, specify the other apps
          ${link("by package name", "https://developer.android.com/training/package-visibility/declaring#package-name")},
          ${link("intent signature", "https://developer.android.com/training/package-visibility/declaring#intent-signature")}, or
          ${link("provider authority", "https://developer.android.com/training/package-visibility/declaring#provider-authority")}. If you use
          ${link("text-to-speech", "https://developer.android.com/about/versions/11/behavior-changes-11#tts-engines")} or
          ${link("speech recognition", "https://developer.android.com/about/versions/11/behavior-changes-11#speech-recognition")} services, add queries elements for services to the manifest file.
          $blankLine
          For more information about this change, see
          ${link("Fulfilling common use cases while having limited package visibility",
                 "https://developer.android.com/training/package-visibility/use-cases")}.
        """
            .trimIndent(),
        )
      }

      // The title says resource.arsc while the body names resources.arsc; only the title string
      // differs.
      raw("No compressed resource.arsc files") {
        // The body names two conditions that each block installation: a compressed file, or one
        // not aligned on a 4-byte boundary. The file name is wrapped in code each time it appears
        // so it renders the same way in both paragraphs.
        text(
          """
          Apps can't be installed if they contain a compressed ${code("resources.arsc")}
          file or if this file is not aligned on a 4-byte boundary.
          This file can't be memory-mapped by the system if either of these conditions is present.
          Resources tables that can't be memory-mapped must be read into a buffer in RAM,
          resulting in unnecessary memory pressure on the system and
          greatly-increased RAM usage on the device.
          $blankLine
          If you’re using a compressed ${code("resources.arsc")} file,
          try alternative strategies instead, such as
          ${link("shrinking app resources", "https://developer.android.com/studio/build/shrink-code#shrink-resources")} or other methods to
          ${link("shrink, obfuscate, and optimize your app", "https://developer.android.com/studio/build/shrink-code")}.
          $blankLine
          For more information about this change, see
          ${link("Compressed resource files",
                 "https://developer.android.com/about/versions/11/behavior-changes-11#compressed-resource-file")}.
        """
            .trimIndent(),
        )
      }

      // Raw, with no key, like the package-visibility and non-SDK steps around it. It sits inside
      // par, so its position among the par steps sets no order.
      raw("APK Signature Scheme v2") {
        // link(code("apksigner"), …) nests the same way as the queries link above, so the tool
        // name shows as code inside the link text. The Android Studio link just before it uses
        // plain text.
        text(
          """
          Apps must be signed using
          ${link("APK Signature Scheme v2", "https://source.android.com/security/apksigning/v2")} or higher.
          Users can't install or update apps that are only signed with APK Signature Scheme v1
          on devices that run Android 11.
          For backward compatibility reasons,
          developers should also continue to sign with APK Signature Scheme v1.
          $blankLine
          To verify that your app is being signed with APK Signature Scheme v2 or higher,
          you can use either
          ${link("Android Studio", "https://developer.android.com/studio/publish/app-signing#sign_release")} or the
          ${link(code("apksigner"), "https://developer.android.com/studio/command-line/apksigner")} tool on the command line.
        """
            .trimIndent(),
        )
      }

      // The last step in the par block. Anything added after it but before the closing brace still
      // joins the unordered group, not the sequence that follows.
      raw("Non-SDK interface restriction") {
        // The body is a single paragraph whose only link leads to the list of interfaces newly
        // blocked in Android 11.
        text(
          """
          Apps are not recommended to use non-SDK interfaces,
          because some non-SDK interfaces are blocked in Android 11.
          For a comprehensive list of blocked non-SDK interfaces, see
          ${link("Non-SDK interfaces that are now blocked in Android 11", "https://developer.android.com/about/versions/11/non-sdk-11#new-blocked")}.
        """
            .trimIndent(),
        )
      }
    }

    // Placed after the par block so it shows once all listed steps are done, as a catch-all for
    // changes not covered above.
    raw("Remember to check for other changes") {
      // The closing quotes are indented less than the content lines, but that line holds only
      // whitespace, so trimIndent drops it. The common indent stays at the 8 spaces of the
      // content.
      text(
        """
        Make sure to review the
        ${link("complete set of changes", "https://developer.android.com/about/versions/11/behavior-changes-11")}.
    """
          .trimIndent(),
      )
    }

    // Filtered by "targetSdkVersion30", so this final bump can be left out of the plan when that
    // key does not apply.
    filtered("Update the SDK version", "targetSdkVersion30") {
      // The number in this sentence must match the level this object targets. Api32 repeats the
      // same sentence with 32, so a new plan copied from either one needs both the number and its
      // label updated.
      text(
        """
        Once you've finished migrating your code, update ${code("targetSdkVersion")} to 30.
      """
          .trimIndent(),
      )
    }
  }
}
