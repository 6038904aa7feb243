/*
 * Builds the Android 15 background-launch guidance as a sequence of text and XML elements on an
 * ElementListBuilder. The first part, on UID matching for activity launches, is added only when
 * the StudioFlags check returns true. The Other changes list after it is added either way. Helpers
 * from ApiUtils such as code, link, bold, heading, item and ulist produce fragments that are
 * interpolated into the raw strings before each text call receives them.
 */
package com.google.targetsdkversionassistant.plan

import com.android.tools.idea.flags.StudioFlags
import com.google.targetsdkversionassistant.dsl.ElementListBuilder
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * When the flag is on, elements are added in call order: intro text, heading paragraph, XML
 * sample, then the conditions list. The shared list follows in both cases.
 */
val Api35BackgroundLaunchSecurity: ElementListBuilder.() -> Unit = {
    if (StudioFlags.TSDKVUA_OMG_76167.get()) {
        // trimIndent runs on each raw string after interpolation. It removes the common leading
        // whitespace and drops a blank first or last line.
        text("""
            Android 15 protects users from malicious apps and gives them more control over their devices by adding
            changes that prevent malicious background apps from bringing other apps to the foreground,
            elevating their privileges, and abusing user interaction.
            Background activity launches have been restricted since Android 10 (API level 29).
          """.trimIndent())

        // code is applied first and its result becomes the label passed to link, so the attribute
        // name is both code-styled and linked when interpolated below.
        val optIn = link(
            code("allowCrossUidActivitySwitchFromBelow"),
            "https://developer.android.com/guide/topics/manifest/application-element#allowCrossUidActivitySwitchFromBelow"
        )

        // The heading is produced inside the template, so it becomes part of this same text
        // element rather than a separate element ahead of the prose.
        text(
            """
              ${
                heading(
                    2,
                    "Block apps that don't match the top UID on the stack from launching activities"
                )
            }
              Malicious apps can launch another app's activity within the same task, then overlay themselves on top,
              creating the illusion of being that app. This "task hijacking" attack bypasses current background launch
              restrictions because it all occurs within the same visible task. To mitigate this risk, Android 15 adds
              a flag that blocks apps that don't match the top UID on the stack from launching activities.
              To opt in for all of your app's activities, update the $optIn attribute in your app's ${code("AndroidManifest.xml")} file:
            """.trimIndent()
        )

        // Quotes are escaped because this is an ordinary string literal. Only the opening
        // application tag is shown, with the attribute set to false.
        xml("<application android:allowCrossUidActivitySwitchFromBelow=\"false\" >")

        // The ulist argument is trimmed by its own trimIndent before being inserted. If ulist
        // returns several lines, the later ones start at column zero, which can lower the common
        // indent the outer trimIndent removes.
        text(
            """
                The new security measures are active if all of the following are true:
                ${
                ulist("""
                    ${item("The app performing the launch targets Android 15.")}
                    ${item("The app on top of the task stack targets Android 15.")}
                    ${item("Any visible activity has opted in to the new protections")}
                  """.trimIndent())
                }
                If the security measures are enabled, apps might return home,
                rather than the last visible app, if they finish their own task.
              """.trimIndent()
        )
    }

    val pi = code("PendingIntent")
    val bbal =
        link("block background activity launches", "https://developer.android.com/guide/components/activities/background-starts")


    text("""
            ${heading(2, "Other changes")}
            In addition to the restriction for UID matching, these other changes are also included:
            ${
            ulist("""
              ${
                item("""
                ${bold("Change $pi creators to $bbal by default")}.
                This helps prevent apps from accidentally creating a $pi that could be abused by malicious actors.
              """.trimIndent())
                }
              ${
                item("""
                ${bold("Don't bring an app to the foreground unless the $pi sender allows it")}.
                This change aims to prevent malicious apps from abusing the ability to start activities in the background.
                By default, apps are not allowed to bring the task stack to the foreground unless the creator allows backgrounds
                 activity launch privileges or the sender has background activity launch privileges.
              """.trimIndent())
                }
              ${
                item("""
                ${bold("Control how the top activity of a task stack can finish its task")}.
                If the top activity finishes a task, Android will go back to whichever task was last active.
                Moreover, if a non-top activity finishes its task, Android will go back to the home screen;
                it won't block the finish of this non-top activity.
              """.trimIndent())
                }
              ${
                item("""
                ${bold("Prevent launching arbitrary activities from other apps into your own task")}.
                This change prevents malicious apps from phishing users by creating activities that appear to be from other apps.
              """.trimIndent())
                }
              ${
                item("""
                ${bold("Block non-visible windows from being considered for background activity launches")}.
                This helps prevent malicious apps from abusing background activity
                launches to display unwanted or malicious content to users.
              """.trimIndent())
                }
            """.trimIndent())
            }
          """.trimIndent())
}
