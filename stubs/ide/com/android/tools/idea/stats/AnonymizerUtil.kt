// Stand-in for the IDE: the usage-statistics anonymizer (unsalted here). Not the real implementation.
package com.android.tools.idea.stats

import java.security.MessageDigest

object AnonymizerUtil {
  /** A one-way hash of the value: SHA-256 of its UTF-8 bytes, in lower-case hex. */
  @JvmStatic fun anonymizeUtf8(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
