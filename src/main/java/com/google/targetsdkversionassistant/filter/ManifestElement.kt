package com.google.targetsdkversionassistant.filter

import com.android.tools.idea.model.MergedManifestSnapshot
import com.intellij.psi.search.GlobalSearchScope
import org.w3c.dom.Document

/** A manifest tag; iterating it gives its direct subtags. */
interface ManifestElement : FilterResultElement, Iterable<ManifestElement> {
  val tagName: String

  val parentTag: ManifestElement

  /** The scope of the module the manifest belongs to. */
  fun getRefScope(): GlobalSearchScope

  /** The value of a qualified attribute such as "android:name", or null if it is absent. */
  fun attribute(name: String): String?

  fun subtag(s: String): ManifestElement?
}

private const val MANIFEST_KEY = "com.google.targetsdkversionassistant.filter.MergedManifestSnapshot"

/** The merged manifest whose DOM [document] is, as recorded by [setManifest]. */
fun getManifest(document: Document): MergedManifestSnapshot? = document.getUserData(MANIFEST_KEY) as MergedManifestSnapshot?

fun setManifest(document: Document, snapshot: MergedManifestSnapshot) {
  document.setUserData(MANIFEST_KEY, snapshot, null)
}
