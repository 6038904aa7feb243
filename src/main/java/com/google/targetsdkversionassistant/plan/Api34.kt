/*
 * Holds the migration plan content for moving an app's target from API level 33 to 34, as one
 * Kotlin object with a title, an introduction and a tree of steps. Each body is a string template
 * that interpolates ApiUtils formatting helpers (link, code, bold, heading, item, ulist,
 * blankLine) and is then passed through trimIndent. The step tree is built with the Ordering DSL:
 * a seq block whose first child is a par block of topic steps, followed by two closing raw steps.
 * Inside a step, calls to text, xml and kotlin come in the order they are written.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * The steps to upgrade from [Api33] to API level 34.
 */
object Api34 {

    /**
     * Built from the two version strings by rarrow, so the arrow's direction follows the argument
     * order: the level 33 name first, then 34. Like every val in this object, it is evaluated
     * once, in declaration order, the first time the object is accessed.
     */
    val label = rarrow("Android 13 / API level 33", "Android 14 / API level 34")

    /**
     * ApiUtils values such as blankLine and link(...) are substituted into the template before
     * trimIndent runs. Any line an interpolated value adds therefore counts toward the smallest
     * common indent that trimIndent removes. The empty first line after the opening quotes and the
     * whitespace-only last line are dropped by trimIndent.
     */
    val description = """
    Here are the major steps required to migrate from Android 13 (API level 33) to Android 14 (API level 34).
    $blankLine
    For the complete list of changes introduced in Android 14 (API level 34), see the
    ${link("Android 14 behavior changes", "https://developer.android.com/about/versions/14/behavior-changes-14")}.
  """.trimIndent()

    /**
     * The plan's step tree: the seq block holds one par block with all the topic steps, then two
     * raw steps after it. Because building it reads Api33.label (in the alarm step), first use of
     * this val also initializes Api33 if that has not happened yet.
     */
    val steps = Ordering.seq {
        // Groups the topic steps, from exact alarms through partial photo access. The two steps
        // that follow this block ("Remember to check for other changes" and "Update the SDK
        // version") sit outside it, as direct children of the outer seq.
        par {
            // Declared with raw, so unlike the filtered steps it carries no second key argument.
            // Its body refers back to the level 33 plan through Api33.label rather than repeating
            // that step's text.
            raw("Reminder: Schedule exact alarms are denied by default") {
                // The body interpolates Api33.label, so the heading shown for the earlier plan
                // changes whenever that label changes. This step adds no action of its own for
                // level 34.
                text(
                    """
            With the launch of Android 14, apps targeting Android 13 (API level 33) or higher
            have new restrictions on using ${code("SCHEDULE_EXACT_ALARM")}.
            $blankLine
            If you had already upgraded your app to API level 33 before Android 14 then
            please go back to the ${Api33.label} sequence and find this new upgrade step.
            $blankLine
            If you have already completed that migration step as part of the upgrade to API level 33
            then there is nothing extra to do as part of the upgrade to API level 34.
            $blankLine
            For more information, see ${link("Schedule exact alarms are denied by default", "https://developer.android.com/about/versions/14/changes/schedule-exact-alarms")}.
          """.trimIndent()
                )
            }
            // One of the few steps declared with filtered instead of raw. Its second argument,
            // "foregroundServiceTypeMissing", is a key string; the others in this file are
            // "openJdk17ChangesUUID" and "zipPathTraversal". A matching string must be kept if the
            // step is renamed.
            filtered("Foreground service types are required", "foregroundServiceTypeMissing") {
                // Every link(...) call here and in the templates below is evaluated before
                // trimIndent, so a change to the link helper's output shape affects how indent
                // trimming treats these lines.
                text(
                    """
            If your app targets Android 14, it must
            ${link("specify at least one foreground service type", "https://developer.android.com/about/versions/14/changes/fgs-types-required")}
            for each foreground service within your app.
            You should choose a foreground service type that represents your app's use case.
            The system expects foreground services that have a particular type to satisfy a particular use case.
            $blankLine
            Note: Android 14 introduces foreground service types for
            ${link("health", "https://developer.android.com/about/versions/14/changes/fgs-types-required#health")}
            and
            ${link("remote messaging", "https://developer.android.com/about/versions/14/changes/fgs-types-required#remote-messaging")}
            use cases. The system also reserves new types for
            ${link("short services", "https://developer.android.com/about/versions/14/changes/fgs-types-required#short-service")},
            ${link("special use cases", "https://developer.android.com/about/versions/14/changes/fgs-types-required#special-use")}, and
            ${link("system exemptions", "https://developer.android.com/about/versions/14/changes/fgs-types-required#system-exempted")}.
            $blankLine
            If a use case in your app isn't associated with any of these types,
            it's strongly recommended that you migrate your logic to use
            ${link("WorkManager", "https://developer.android.com/topic/libraries/architecture/workmanager")} or
            ${link("user-initiated data transfer jobs", "https://developer.android.com/about/versions/14/changes/user-initiated-data-transfers")}.
          """.trimIndent()
                )
            }
            // A nested seq inside the par group. It puts an introductory raw step first, then a
            // par block with the three specific OpenJDK 17 topics.
            seq {
                // Carries only the explanatory lead-in for the OpenJDK 17 topics. The concrete
                // changes are the three children of the par block that follows it.
                raw("OpenJDK 17 updates") {
                    // The body is indented four spaces deeper than the sibling steps' bodies.
                    // trimIndent strips that extra depth too, because it removes the smallest
                    // common indent of the non-blank lines, whatever that indent is.
                    text(
                        """
                Android 14 continues the work of refreshing Android's core libraries
                to align with the features in the latest OpenJDK LTS releases,
                including both library updates and Java 17 language support for app and platform developers.
                $blankLine
                A few of these changes can affect app compatibility.
              """.trimIndent()
                    )
                }
                // Holds three OpenJDK 17 topics: regular expressions, UUID handling and ProGuard.
                // Only the UUID one is filtered; the other two are raw.
                par {
                    // Each title keeps the "OpenJDK 17 updates:" prefix, so the step can be
                    // recognized even when shown apart from its parent seq.
                    raw("OpenJDK 17 updates: Changes to regular expressions") {
                        // Nests code(...) inside link(...), so the displayed text of the link is
                        // itself the formatted code span for the Matcher class.
                        text(
                            """
                Invalid group references are no longer allowed, to more closely follow the semantics of OpenJDK.
                You might see new cases where an ${code("IllegalArgumentException")} is thrown by the
                ${link(code("java.util.regex.Matcher"), "https://developer.android.com/reference/java/util/regex/Matcher")} class,
                so make sure to test your app for areas that use regular expressions.
                To enable or disable this change while testing,
                toggle the ${code("DISALLOW_INVALID_GROUP_REFERENCE")} flag using the
                ${link("compatibility framework tools", "https://developer.android.com/guide/app-compatibility/test-debug#toggle-dev-options")}.
              """.trimIndent()
                        )
                    }
                    // Filtered with the key "openJdk17ChangesUUID". Its siblings in this par block
                    // are raw, so this is the only OpenJDK step with a key.
                    filtered("OpenJDK 17 updates: UUID handling", "openJdk17ChangesUUID") {
                        // Like the regex step, it names a compatibility flag
                        // (ENABLE_STRICT_VALIDATION) together with a link to the toggling tools.
                        // Both steps point to the same link target.
                        text(
                            """
                The
                ${link(code("java.util.UUID.fromString()"), "https://developer.android.com/reference/java/util/UUID#fromString(java.lang.String)")} method now does more strict checks when validating the input argument,
                so you might see an ${code("IllegalArgumentException")} during deserialization.
                To enable or disable this change while testing, toggle the ${code("ENABLE_STRICT_VALIDATION")} flag using the
                ${link("compatibility framework tools", "https://developer.android.com/guide/app-compatibility/test-debug#toggle-dev-options")}.
              """.trimIndent()
                        )
                    }
                    // A raw step with a single text call. Its argument list ends with a trailing
                    // comma after trimIndent(), which Kotlin accepts.
                    raw("OpenJDK 17 updates: ProGuard issues") {
                        // The template interpolates code("java.lang.ClassValue") twice and
                        // link(code(...)) once, all with the same class name.
                        text(
                            """
                In some cases, the addition of the
                ${link(code("java.lang.ClassValue"), "https://developer.android.com/reference/java/lang/ClassValue")} class causes an issue if you try to shrink, obfuscate, and optimize your app using ProGuard.
                If your app was developed against an older version of the runtime
                without the ${code("java.lang.ClassValue")} class available,
                then these optimizations might remove the ${code("computeValue")} method
                from classes derived from ${code("java.lang.ClassValue")}.
              """.trimIndent(),
                        )
                    }
                }
            }
            // Mixes prose with example code: one text call, then xml, text, kotlin, text and
            // kotlin, in the order they are written.
            raw("Restrictions to implicit and pending intents") {
                // The bullet list is made by ulist over a nested template of two item(...) calls.
                // That nested template is trimmed by its own trimIndent first, and the outer
                // template is trimmed after interpolation. Each item string uses \n escapes, so
                // its second sentence lands on its own line inside the item.
                text(
                    """
            For apps targeting Android 14,
            Android restricts apps from sending implicit intents to internal app components in the following ways:
            ${
                        ulist(
                            """
              ${item("Implicit intents are only delivered to exported components.\nApps must either use an explicit intent to unexported components, or mark the component as exported.")}
              ${item("If an app creates a mutable pending intent with an intent that doesn't specify a component or package,\nthe system now throws an exception.")}
            """.trimIndent(),
                        )
                    }
            These changes prevent malicious apps from intercepting implicit intents
            that are intended for use by an app's internal components.
            $blankLine
            For example, here is an
            ${link("intent filter", "https://developer.android.com/guide/components/intents-filters#Receiving")} that could be declared in your app's manifest file:
          """.trimIndent(),
                )
                // The XML lines start at column zero, so the smallest common indent is 0 and
                // trimIndent keeps the nested four and eight space indentation unchanged. Only the
                // empty first line and the final empty line are dropped.
                xml(
                    """
<activity
    android:name=".AppActivity"
    android:exported="false">
    <intent-filter>
        <action android:name="com.example.action.APP_ACTION" />
        <category android:name="android.intent.category.DEFAULT" />
    </intent-filter>
</activity>
""".trimIndent(),
                )
                // A plain one-line string with no template expressions, so it needs no trimIndent.
                text("If your app tried to launch this activity using an implicit intent, and exception would be thrown:")
                // The closing quotes sit right after the last code line, so there is no trailing
                // blank line to drop. trimIndent removes only the empty first line. The snippet is
                // a string and is never compiled by this project.
                kotlin(
                    """
// Throws an exception when targeting Android 14.
context.startActivity(Intent("com.example.action.APP_ACTION"))""".trimIndent(),
                )
                // Introduces the second kotlin snippet. Its explicit intent sets package to
                // context.packageName, in contrast with the implicit intent in the first snippet.
                text("To launch the non-exported activity, your app should use an explicit intent instead:")
                // The snippet's lines start at column zero except the four-space line inside
                // apply. With a smallest indent of 0, trimIndent keeps that line's indentation as
                // written.
                kotlin(
                    """
// This makes the intent explicit.
val explicitIntent = Intent("com.example.action.APP_ACTION")
explicitIntent.apply {
    package = context.packageName
}
context.startActivity(explicitIntent)""".trimIndent(),
                )
            }
            // A single text call. The template embeds a level 2 heading partway through, so one
            // step body holds two headed sections.
            raw("Runtime-registered broadcasts receivers must specify export behavior") {
                // Several code(...) and link(...) calls span more than one source line. Only the
                // resulting strings matter to trimIndent, not how the call arguments are laid out
                // in source.
                text(
                    """
            Apps and services that target Android 14 and use
            ${link("context-registered receivers", "https://developer.android.com/guide/components/broadcasts#context-registered-receivers")} are required to specify a flag to indicate whether or not the receiver should be exported to all other apps on the device:
            either ${code(
                        "RECEIVER_EXPORTED"
                    )} or ${code("RECEIVER_NOT_EXPORTED")}, respectively.
            This requirement helps protect apps from security vulnerabilities by leveraging the
            ${link(
                        "features for these receivers introduced in Android 13",
                        "https://developer.android.com/about/versions/13/features#runtime-receivers"
                    )}.
            ${heading(2, "Exception for receivers that receive only system broadcasts")}
            If your app is registering a receiver only for
            ${link("system broadcasts", "https://developer.android.com/guide/components/broadcasts#system-broadcasts")} through ${code(
                        "Context#registerReceiver"
                    )} methods, such as
            ${link(code("Context#registerReceiver()"), "https://developer.android.com/reference/android/content/Context#registerReceiver(android.content.BroadcastReceiver,%20android.content.IntentFilter)")}, then it shouldn't specify a flag when registering the receiver.
          """.trimIndent()
                )
            }
            // Contains text, a kotlin snippet, then a second text that opens with its own heading.
            // That order places the code sample between the two parts of the explanation.
            raw("Safer dynamic code loading") {
                // Passed through trimIndent before the text call, like the other prose blocks.
                text(
                    """
            If your app targets Android 14 and uses Dynamic Code Loading (DCL), all dynamically-loaded files must be marked as read-only.
            Otherwise, the system throws an exception. We recommend that apps
            ${link("avoid dynamically loading code", "https://developer.android.com/training/articles/security-tips#DynamicCode")} whenever possible, as doing so greatly increases the risk that an app can be compromised by code injection or code tampering.
            $blankLine
            If you must dynamically load code, use the following approach to set the dynamically-loaded file
            (such as a DEX, JAR, or APK file) as read-only as soon as the file is opened and before any content is written:
          """.trimIndent()
                )
                // The snippet starts at column zero and its comment lines are indented three
                // spaces, which trimIndent keeps. Names such as parentClassLoader in the snippet
                // are only text; nothing in this project resolves them.
                kotlin(
                    """
val jar = File("DYNAMICALLY_LOADED_FILE.jar")
val os = FileOutputStream(jar)
os.use {
   // Set the file to read-only first to prevent race conditions
   jar.setReadOnly()
   // Then write the actual file content
}
val cl = PathClassLoader(jar, parentClassLoader)
""".trimIndent()
                )
                // The template starts with heading(2, ...), so the heading's output becomes the
                // first line of this block once trimIndent drops the leading empty line.
                text(
                    """
            ${heading(2, "Handle dynamically-loaded files that already exist")}
            To prevent exceptions from being thrown for existing dynamically-loaded files,
            we recommend deleting and recreating the files before you try to dynamically load them again in your app.
            As you recreate the files, follow the preceding guidance for marking the files read-only at write time.
            Alternatively, you can re-label the existing files as read-only, but in this case, we strongly recommend
            that you verify the integrity of the files first (for example, by checking the file's signature against a trusted value),
            to help protect your app from malicious actions.
          """.trimIndent()
                )
            }
            // Filtered with the key "zipPathTraversal". It is the last filtered step in the par
            // block; all later steps are raw.
            filtered("Zip path traversal", "zipPathTraversal") {
                // The quoted ".." and "/" are plain characters inside the raw string. Raw strings
                // process no escapes, and only ${...} and $name are substituted.
                text(
                    """
            For apps targeting Android 14, Android prevents the Zip Path Traversal Vulnerability in the following way:
            ${link(code("ZipFile(String)"), "https://developer.android.com/reference/java/util/zip/ZipFile#public-constructors")} and
            ${link(
                        code("ZipInputStream.getNextEntry()"),
                        "https://developer.android.com/reference/java/util/zip/ZipInputStream#getNextEntry()"
                    )} throws a
            ${link(code("ZipException"), "https://developer.android.com/reference/java/util/zip/ZipException")} if zip file entry names contain ".." or start with "/".
            $blankLine
            Apps can opt-out from this validation by calling
            ${link(code("dalvik.system.ZipPathValidator.clearCallback()"), "https://developer.android.com/reference/dalvik/system/ZipPathValidator#clearCallback()")}.
          """.trimIndent()
                )
            }
            // The body nests three levels of templates: item bodies inside a ulist template inside
            // the text template. Each level calls trimIndent on itself before the enclosing level
            // interpolates and trims it again.
            raw("Additional restrictions on starting activities from the background") {
                // Each item(...) gets a template that is trimmed on its own, so the two list
                // entries are dedented independently of the outer text's indentation.
                text(
                    """
            For apps targeting Android 14, the system further restricts when apps are allowed to start activities from the background:
            ${
                        ulist(
                            """
              ${
                                item("""
                When an app sends a ${code("PendingIntent")} using
                ${link(
                                    code("PendingIntent#send()"),
                                    "https://developer.android.com/reference/android/app/PendingIntent#send(android.content.Context,%20int,%20android.content.Intent,%20android.app.PendingIntent.OnFinished,%20android.os.Handler,%20java.lang.String,%20android.os.Bundle)"
                                )} or similar methods, the app must now opt in if it wants to grant its own background activity launch privileges
                to start the pending intent. To opt in, the app should pass an ${code("ActivityOptions")} bundle with
                ${link(
                                    code("setPendingIntentBackgroundActivityStartMode(MODE_BACKGROUND_ACTIVITY_START_ALLOWED"),
                                    "https://developer.android.com/reference/android/app/ActivityOptions#setPendingIntentBackgroundActivityStartMode(int)"
                                )}.
              """.trimIndent())
                            }
              ${
                                item("""
                When a visible app binds a service of another app that's in the background using the
                ${link(
                                    code("bindService()"),
                                    "https://developer.android.com/reference/android/content/Context#bindService(android.content.Intent,%20android.content.Context.BindServiceFlags,%20java.util.concurrent.Executor,%20android.content.ServiceConnection)"
                                )} method, the visible app must now opt in if it wants to grant its own background activity launch privileges
                to the bound service. To opt in, the app should include the
                ${link(
                                    code("BIND_ALLOW_ACTIVITY_STARTS"),
                                    "https://developer.android.com/reference/android/content/Context#BIND_ALLOW_ACTIVITY_STARTS"
                                )} flag when calling the ${code("bindService()")} method.
              """.trimIndent())
                            }
            """.trimIndent()
                        )
                    }
            These changes expand the
            ${link("existing set of restrictions", "https://developer.android.com/guide/components/activities/background-starts")} to protect users by preventing malicious apps from abusing APIs to start disruptive activities from the background.
          """.trimIndent()
                )
            }
            // The longest step: a single text call. Its body holds three ulist blocks and two
            // level 2 headings, all built inside one template.
            raw("Grant partial access to photos and videos") {
                // Some item(...) bodies are joined with + instead of templates, for example
                // bold("Allow all:") + " The user ...". The bold output and the trailing sentence
                // then sit on one line. Two blank source lines before each heading(2, ...) survive
                // trimIndent as blank lines, because trimIndent only drops a blank first or last
                // line.
                text(
                    """
            Users who interact with your app on Android 14 devices can now grant partial access
            to their visual media library (Photos/Videos) when an app requests any visual media permissions
            (${code("READ_MEDIA_IMAGES")} or ${code("READ_MEDIA_VIDEO")}) introduced in Android 13 (API level 33).
            $blankLine
            ${
                        bold("Note:")
                    } If your app already uses the ${link("photo picker", "https://developer.android.com/training/data-storage/shared/photopicker")}, you don't need to take any action to support this change.
            Otherwise, consider using the photo picker instead of adopting this change.
            $blankLine
            The new dialog contains the following options:
            ${
                        ulist(
                            """
              ${
                                item(
                                    """
                ${bold("Select photos and videos:")} New in Android 14.
                The user selects the specific photos and videos that they want to make available to your app.
                """.trimIndent(),
                                )
                            }
              ${item(bold("Allow all:") + " The user grants full-library access to all photos and videos on the device.")}
              ${item(bold("Don't allow:") + " The user denies access.")}
            """.trimIndent(),
                        )
                    }
            If the user chooses ${bold("Select photos and videos")} and your app later requests
            ${code("READ_MEDIA_IMAGES ")} or ${code("READ_MEDIA_VIDEO")} again,
            the system displays a different dialog, giving the user a chance to grant full access,
            keep the current selection, or grant additional photos and videos.
            After a certain period of time, the system directly shows the system picker instead.
            $blankLine
            To help apps support the new changes, the system introduces a new permission,
            ${link(
                        code("READ_MEDIA_VISUAL_USER_SELECTED"),
                        "https://developer.android.com/reference/android/Manifest.permission#READ_MEDIA_VISUAL_USER_SELECTED"
                    )}. The system behaves differently, based on whether or not your app uses the new permission.

            ${heading(2, "Behavior if your app makes no change")}
            If you don't declare the ${code("READ_MEDIA_VISUAL_USER_SELECTED")} permission, the following behavior occurs:
            ${
                        ulist(
                            """
               ${item(
                                """
                 The ${code("READ_MEDIA_IMAGES")} and ${code("READ_MEDIA_VIDEO")} permissions are granted during the app session,
                 providing a temporary permission grant and temporary access to the user-selected photos and videos.
                 When your app moves to the background, or when the user actively kills your app,
                 the system eventually denies these permissions. This behavior is just like other one-time permissions.
              """.trimIndent(),
                            )}
              ${item(
                                """
                If your app needs access to additional photos and videos at a later time,
                you must manually request the ${code("READ_MEDIA_IMAGES")} permission
                or the ${code("READ_MEDIA_VIDEO")} permission again.
                The system follows the same flow as with the initial permission request,
                prompting users to select photos and videos.
              """.trimIndent(),
                            )}
            """.trimIndent(),
                        )
                    }
            If your app is following ${link(
                        "permissions best practices",
                        "https://developer.android.com/about/versions/14/changes/partial-photo-video-access#best-practices"
                    )}, this change shouldn't break your app.
            This is especially true if your app doesn't assume that URI access is retained,
            stores system permission state, or refreshes the set of displayed images after the permission changes.
            However, this behavior might not be ideal depending on your app's use case.

            ${heading(2, "Migrate to control behaviour in your app")}
            If you declare the ${code("READ_MEDIA_VISUAL_USER_SELECTED")} permission,
            and the user chooses ${bold("Select photos and videos")} in the system permissions dialog, the following behavior occurs:
            ${
                        ulist(
                            """
              ${item("The ${code("READ_MEDIA_IMAGES")} and ${code("READ_MEDIA_VIDEO")} permissions are both denied.")}
              ${item("""
                The ${code("READ_MEDIA_VISUAL_USER_SELECTED")} permission is granted,
                providing partial and temporary access to the user's photos and videos.
              """.trimIndent())}
              ${item("""
                If your app needs access to other photos and videos,
                you must manually request the ${code("READ_MEDIA_IMAGES")} permission
                or the ${code("READ_MEDIA_VIDEO")} permission (or both permissions) again.
              """.trimIndent())}
            """.trimIndent(),
                        )
                    }
            ${bold("Note:")} Create a UI element in your app that the user must press before you re-request
            the ${code("READ_MEDIA_IMAGES")} or ${code("READ_MEDIA_VIDEO")} permission.
            The user shouldn't be surprised to see the system dialog again.
            $blankLine
            Keep in mind that ${code("READ_MEDIA_IMAGES")} and ${code("READ_MEDIA_VIDEO")} are the only other permissions
            needed to access the user's photos and videos photo library. Declaring ${code("READ_MEDIA_VISUAL_USER_SELECTED")}
            makes the permission controller aware that your app supports a manual re-request to select more photos and videos.
            $blankLine
            To prevent users from seeing multiple system runtime dialog boxes, request the ${code("READ_MEDIA_VISUAL_USER_SELECTED")},
            ${code("ACCESS_MEDIA_LOCATION")} and the "read media" permissions (${code("READ_MEDIA_IMAGES")},
            ${code("READ_MEDIA_VIDEO")}, or both) in a single operation.


            $blankLine
            For more information, see ${link(
                        "Grant partial access to photos and videos",
                        "https://developer.android.com/about/versions/14/changes/partial-photo-video-access"
                    )}.
          """.trimIndent()
                )
            }
        }
        // Placed after the par block, as a direct child of the outer seq, next to the final SDK
        // step.
        raw("Remember to check for other changes") {
            // Uses the same behavior-changes link target as the description at the top of this
            // object.
            text(
                """
          Make sure to review the
          ${link("complete set of changes", "https://developer.android.com/about/versions/14/behavior-changes-14")}.
        """.trimIndent()
            )
        }
        // Last child of the outer seq. It names the value 34 for targetSdkVersion, matching the
        // target level in label.
        raw("Update the SDK version") {
            // A single-sentence template with one code(...) interpolation, trimmed like the
            // others.
            text(
                """
          Once you've finished migrating your code, update ${code("targetSdkVersion")} to 34.
        """.trimIndent()
            )
        }
    }
}
