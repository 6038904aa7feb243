/*
 * An activity with helpers that format device and configuration details into one string, build a
 * PendingIntent that reopens this activity, and force dark rendering on the WebView settings they
 * are given.
 */
package com.example.sample;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;
import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class MainActivity extends Activity {
    private final Random random = new Random();

    String describe(Configuration config, Collection<String> tags) {
        Object[] all = tags.toArray();
        // ints(3) is a stream of exactly three values, so count() always gives 3 and the values
        // themselves are never kept.
        long picks = random.ints(3).count();
        UUID device = UUID.fromString("123e4567-e89b-12d3-a456-426614174000");
        return String.format("%s %s %d %d %d", Build.SERIAL, device, config.orientation, all.length, picks);
    }

    PendingIntent openLater() {
        // FLAG_UPDATE_CURRENT alone sets neither FLAG_MUTABLE nor FLAG_IMMUTABLE, which is what
        // Api31.pendingIntentMutabilityMissings looks for in this fourth argument.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), flags);
    }

    void darkPages(WebSettings settings) {
        settings.setForceDark(WebSettings.FORCE_DARK_ON);
    }
}
