// Stand-in for the IDE: a module's merged manifest, which here is plainly the module's own
// AndroidManifest.xml as a DOM (nothing is merged). Not the real implementation.
package com.android.tools.idea.model

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import org.w3c.dom.Document
import standin.ManifestXml
import standin.StandInModule

class MergedManifestSnapshot(val module: StandInModule, val document: Document?)

object MergedManifestManager {
  /** Each call parses the manifest anew, so each caller has its own DOM; one that does not parse gives none. */
  @JvmStatic fun getMergedManifest(module: StandInModule): Future<MergedManifestSnapshot?> =
    CompletableFuture.completedFuture(MergedManifestSnapshot(module, ManifestXml.parseOrNull(module.manifestText)))
}
