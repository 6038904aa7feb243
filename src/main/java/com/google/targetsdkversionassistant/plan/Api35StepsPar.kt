/*
 * Declares the Android 15 (API level 35) behavior-change steps of a plan by calling builder
 * functions on a Par receiver. Each step is one of three kinds: a relevanceOnly call with a title,
 * a second key string and content; a raw call with only a title and content; or a seq call with an
 * object and no title. Content comes either from objects defined elsewhere, such as
 * Api35BootCompleted, or from inline lambdas. Those lambdas build prose with text, shell and java,
 * and format fragments through the ApiUtils helpers code, link, item, ulist and heading. The calls
 * run in source order each time invoke is applied to a Par.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Par
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.heading
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/** Behavior-change steps of the Android 15 (API level 35) plan. */
internal object Api35StepsPar {
    /**
     * The operator invoke lets callers write Api35StepsPar(par), and par.run makes par the implicit
     * receiver for the unqualified calls below, such as relevanceOnly, raw, text, shell, java and
     * seq.
     */
    operator fun invoke(par: Par) = par.run {
        // The first four steps pass content prepared elsewhere, so only the title and key string
        // are fixed here. This first one refers to a member of Api35 rather than to a whole
        // object.
        relevanceOnly("Data sync foreground service timeout behavior",
            "dataSyncMediaProcessingForegroundServices", Api35.dataSyncForegroundServiceTimeoutBlock)

        relevanceOnly("Restrictions on BOOT_COMPLETED broadcast receivers",
            "bootCompletedForegroundServices", Api35BootCompleted)

        relevanceOnly("Restrictions while holding the SYSTEM_ALERT_WINDOW permission",
            "systemAlertWindowPermission", Api35OverlayWindow)

        relevanceOnly("Changes to when apps can modify the global state of Do Not Disturb mode",
            "modifiedDND", Api35ZenRule)

        // Inline content: the lambda runs with the same receiver, so the text and shell calls
        // inside it add to this step. The four link targets are stored in vals first so the list
        // items below stay short.
        relevanceOnly("OpenJDK API: Changes to string formatting APIs", "stringFormattingAPIs") {
            val sfso = "https://developer.android.com/reference/java/lang/String#format(java.lang.String,%20java.lang.Object%5B%5D)"
            val sflso =
                "https://developer.android.com/reference/java/lang/String#format(java.util.Locale,%20java.lang.String,%20java.lang.Object%5B%5D)"

            val ffso =
                "https://developer.android.com/reference/java/util/Formatter#format(java.lang.String,%20java.lang.Object%5B%5D)"
            val fflso =
                "https://developer.android.com/reference/java/util/Formatter#format(java.util.Locale,%20java.lang.String,%20java.lang.Object%5B%5D)"

            // ulist builds and trims the nested list over item entries, each of which wraps a code
            // fragment in link. The result is interpolated into the outer paragraph before that
            // paragraph is trimmed with trimIndent.
            text("""
            Validation of argument index, flags, width, and precision are now more strict
            when using the following ${code("String.format()")} and ${code("Formatter.format()")} APIs:
            ${ulist("""
              ${item(link(code("String.format(String, Object[])"), sfso))}
              ${item(link(code("String.format(Locale, String, Object[])"), sflso))}
              ${item(link(code("Formatter.format(String, Object[])"), ffso))}
              ${item(link(code("Formatter.format(Locale, String, Object[])"), fflso))}
            """.trimIndent())}
            For example, the following exception is thrown when an argument index of 0 is used (${code("%0")} in the format string):
          """.trimIndent())
            // shell shows the exception message verbatim as its own block, apart from the
            // surrounding prose.
            shell("IllegalFormatArgumentIndexException: Illegal format argument index = 0")
            text("In this case, the issue can be fixed by using an argument index of 1 (${code("%1")} in the format string).")
        }

        // The fragments obj and cce are formatted once with code and link, then interpolated into
        // the paragraph below.
        relevanceOnly("OpenJDK API: Changes to component type of Arrays.asList(...).toArray()", "collectionToArray") {
            val obj = link(code("Object"), "https://developer.android.com/reference/java/lang/Object")
            val cce = link(code("ClassCastException"), "https://developer.android.com/reference/java/lang/ClassCastException")
            text("""
            When using ${code("Arrays.asList(...).toArray()")},
            the component type of the resulting array is now an $obj—not the type of the underlying array's elements.
            So the following code throws a $cce:
          """.trimIndent())

            // The Java source is an ordinary string literal, so the quotes inside it are escaped
            // with backslashes.
            java("String[] elements = (String[]) Arrays.asList(\"one\", \"two\").toArray();")
            val str = code("String")
            val ctao = link(code("Collection.toArray(Object[])"), "https://developer.android.com/reference/java/util/Collection#toArray(T%5B%5D)")
            text("For this case, to preserve $str as the component type in the resulting array, you could use $ctao instead:")
            java("String[] elements = Arrays.asList(\"two\", \"one\").toArray(new String[0]);")
        }

        // Unlike its neighbours, this step uses raw, so it passes no key string. Its lambda adds a
        // single paragraph.
        raw("OpenJDK API: Changes to language code handling") {
            val loc = link(code("Locale"), "https://developer.android.com/reference/java/util/Locale")
            text("""
            When using the $loc API, language codes for Hebrew, Yiddish, and Indonesian are no longer converted to their
            obsolete forms (Hebrew: ${code("iw")}, Yiddish: ${code("ji")}, and Indonesian: ${code("in")}).
            When specifying the language code for one of these locales, use the codes from ISO 639-1
            instead (Hebrew: ${code("he")}, Yiddish: ${code("yi")}, and Indonesian: ${code("id")}).
          """.trimIndent())
        }

        relevanceOnly("OpenJDK API: Changes to random int sequences", "randomIntSeqs") {
            // The link text and its target are the same string, so the rendered link shows the
            // address itself.
            val bug = link("https://bugs.openjdk.org/browse/JDK-8301574", "https://bugs.openjdk.org/browse/JDK-8301574")
            val ri = code("Random.ints()")
            val rni = code("Random.nextInt()")
            text("""
            Following the changes made in $bug,
            the following $ri methods now return a different sequence of numbers than the $rni methods do:
            ${ulist("""
              ${item(link(code("Random.ints(long)"), "https://developer.android.com/reference/java/util/Random#ints(long)"))}
              ${item(link(code("Random.ints(long, int, int)"), "https://developer.android.com/reference/java/util/Random#ints(long,%20int,%20int)"))}
              ${item(link(code("Random.ints(int, int)"), "https://developer.android.com/reference/java/util/Random#ints(int,%20int)"))}
              ${item(link(code("Random.ints()"), "https://developer.android.com/reference/java/util/Random#ints()"))}
            """.trimIndent())}
            Generally, this change shouldn't result in app-breaking behavior,
            but your code shouldn't expect the sequence generated from $ri methods to match $rni.
          """.trimIndent())
        }

        // The longest step alternates text paragraphs with shell and java blocks. Every fragment
        // is prepared as a val before it is used, so later paragraphs reuse the same formatted
        // pieces, such as listLink.
        raw("OpenJDK API: SequencedCollection collisions") {
            val scLink = link(code("SequencedCollection"), "https://developer.android.com/reference/java/util/SequencedCollection")
            // link accepts already formatted text. Here the visible part mixes plain words with a
            // code fragment, joined by string concatenation.
            val updateCompileSDKLink = link("update " + code("compileSdk") + " in your app's build configuration to use Android 15 (API level 35)",
                "https://developer.android.com/about/versions/15/setup-sdk#config")

            val mlrf = link(code("MutableList.removeFirst()"), "https://kotlinlang.org/api/latest/jvm/stdlib/kotlin.collections/remove-first.html")
            val mlrl = link(code("MutableList.removeLast()"), "https://kotlinlang.org/api/latest/jvm/stdlib/kotlin.collections/remove-last.html")
            val kstd = code("kotlin-stdlib")
            val ml = code("MutableList")
            val lrf = code("list.removeFirst()")
            val lrfLink = link(code("List.removeFirst()"),
                "https://developer.android.com/reference/java/util/List#removeFirst()")
            val lrl = link(code("List.removeLast()"),
                "https://developer.android.com/reference/java/util/List#removeLast()")
            val listLink = link(code("List"), "https://developer.android.com/reference/java/util/List")
            val csdk = code("compileSdk")
            val msdk = code("minSdk")
            val c34 = code("34")
            val c35 = code("35")
            val rf = code("removeFirst()")
            val rl = code("removeLast()")
            val ra0 = code("removeAt(0)")
            val ralli = code("removeAt(list.lastIndex)")

            // heading(2, ...) is embedded inside the paragraph string. blankLine is interpolated
            // wherever a paragraph break is needed within the same text call.
            text("""
              The new $scLink API can affect your app's compatibility after you $updateCompileSDKLink:
              ${heading(2, "Collision with $mlrf and $mlrl extension functions in $kstd")}
              The $listLink type in Java is mapped to the $ml type in Kotlin.
              Because the $lrfLink and $lrl APIs have been introduced in Android 15 (API level 35),
              the Kotlin compiler resolves function calls, for example $lrf,
              statically to the new $listLink APIs instead of to the extension functions in $kstd.
              $blankLine
              If an app is re-compiled with $csdk set to $c35 and $msdk set to $c34 or lower,
              and then the app is run on Android 14 and lower, a runtime error is thrown:
            """.trimIndent())

            // The error message spans two source lines. trimIndent removes their shared leading
            // spaces, so both lines start at column zero.
            shell("""
              java.lang.NoSuchMethodError: No virtual method
              removeFirst()Ljava/lang/Object; in class Ljava/util/ArrayList;
            """.trimIndent())

            val napi = code("NewApi")
            text("The existing $napi lint option in Android Gradle Plugin can catch these new API usages.")
            // ${'$'} inserts a literal dollar sign as the shell prompt. In a Kotlin raw string a
            // bare dollar can start a template, and this form avoids that.
            shell("""
              ${'$'} ./gradlew lint

              MainActivity.kt:41: Error: Call requires API level 35 (current min is 34): java.util.List#removeFirst [NewApi]
                    list.removeFirst()
            """.trimIndent())

            // The escaped quotes keep the annotation argument inside the Kotlin string literal.
            val supNApi = code("@SuppressLint(\"NewApi\")")
            val lodNApi = code("lintOptions { disable 'NewApi' }")
            val dequeLink = link(code("Deque"), "https://developer.android.com/reference/java/util/Deque")
            val jc = code("javac")

            // The fragments rf, rl, ra0 and ralli were prepared at the top of this lambda and are
            // first used here. heading(2, ...) again opens a sub-part inside the same paragraph
            // string.
            text("""
              To fix the runtime exception and lint errors,
              the $rf and $rl function calls can be replaced with $ra0 and $ralli respectively in Kotlin.
              If you're using Android Studio Ladybug | 2024.1.3 or higher, it also provides a quick fix option for these errors.
              $blankLine
              Consider removing $supNApi and $lodNApi if the lint option has been disabled.
              ${heading(2, "Collision with other methods in Java")}
              New methods have been added into the existing types, for example, $listLink and $dequeLink.
              These new methods might not be compatible with the methods with
              the same name and argument types in other interfaces and classes.
              In the case of a method signature collision with incompatibility, the $jc compiler outputs a build-time error. For example:
              $blankLine
              Example error 1:
            """.trimIndent())

            // Three javac outputs follow, each after a short text label. Each is a separate shell
            // call, so each renders as its own block.
            shell("""
              ${'$'} javac MyList.java

              MyList.java:135: error: removeLast() in MyList cannot implement removeLast() in List
                public void removeLast() {
                            ^
                return type void is not compatible with Object
                where E is a type-variable:
                  E extends Object declared in interface List
            """.trimIndent())

            text("Example error 2:")
            shell("""
              ${'$'} javac MyList.java

              MyList.java:7: error: types Deque<Object> and List<Object> are incompatible;
              public class MyList implements  List<Object>, Deque<Object> {
                both define reversed(), but with unrelated return types
              1 error
            """.trimIndent())

            text("Example error 3:")
            shell("""
              ${'$'} javac MyList.java

              MyList.java:43: error: types List<E#1> and MyInterface<E#2> are incompatible;
              public static class MyList implements List<Object>, MyInterface<Object> {
                class MyList inherits unrelated defaults for getFirst() from types List and MyInterface
                where E#1,E#2 are type-variables:
                  E#1 extends Object declared in interface List
                  E#2 extends Object declared in interface MyInterface
              1 error
            """.trimIndent())

            text("""
              To fix these build errors,
              the class implementing these interfaces should override the method with a compatible return type.
              For example:
            """.trimIndent())

            // The raw string closes right after the final brace, so there is no trailing blank
            // line for trimIndent to drop. The @Override line is left with the smallest
            // indentation, and the method body keeps its extra indent relative to it.
            java("""
              @Override
              public Object getFirst() {
                  return List.super.getFirst();
              }""".trimIndent())
        }

        // From here on every step takes a prebuilt object instead of a lambda.
        raw("Secured background activity launches", Api35BackgroundLaunchSecurity)
        // relevanceOnly appears both with an object argument and with a trailing lambda in this
        // block, so both forms must be accepted. raw is likewise used both ways.
        relevanceOnly("Safer intents", "saferIntents", Api35IntentSecurity)
        // seq is the only call in this block that takes no title, only the object.
        seq(Api35WindowInsets)

        // These three text-layout steps use raw and so carry no key string, unlike the
        // relevanceOnly steps just before and after them.
        raw("elegantTextHeight attribute defaults to true", Api35ElegantTextHeight)
        raw("TextView width changes for complex letter shapes", Api35CursiveThaiLayout)
        raw("Locale-aware default line height for EditText", Api35LocaleLineHeight)
        // The last step is a relevanceOnly call again, so it carries a key string alongside its
        // title and object.
        relevanceOnly("Restrictions on requesting audio focus", "requestsAudioFocus", Api35AudioFocus)
    }
}
