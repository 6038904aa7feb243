/*
 * Fills a builder with prose saying that, when targeting API level 35, only the top app or one
 * running a foreground service can request audio focus. Every link target is read from Api35.urls
 * rather than written as a literal.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api35AudioFocus : (ElementListBuilder) -> Unit {

    /**
     * Both receivers are in scope, so text, link, code and blankLine can be called without
     * qualifiers.
     */
    override fun invoke(builder: ElementListBuilder): Unit = with(ApiUtils) { with(builder) {
        text(
            """
            Apps that target Android 15 (API level 35) must be the top app or
            running a foreground service in order to
            ${link("request audio focus", Api35.urls.requestAudioFocus)}.
            If an app attempts to request focus when it does not meet one of these requirements,
            the call returns ${link(code("AUDIOFOCUS_REQUEST_FAILED"), Api35.urls.audioFocusRequestFailed)}.
            $blankLine
            You can learn more about audio focus at ${link("Manage audio focus", Api35.urls.manageAudioFocus)}.
          """.trimIndent()
        )
    } }
}
