// Stand-in for the IDE: the file-name index, over an opened project's module files (manifests and
// Java and Kotlin sources). Not the real implementation.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile
import standin.StandInIde

object FilenameIndex {
  @JvmStatic fun getVirtualFilesByName(name: String, scope: GlobalSearchScope): Collection<VirtualFile> =
    StandInIde.of(scope.project)?.modules.orEmpty().flatMap { it.files }.filter { it.name == name && scope.contains(it) }
}
