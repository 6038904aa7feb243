// Stand-in for the IDE: scratch files. The stand-in IDE has no scratch files. Not the real
// implementation.
package com.intellij.ide.scratch

import com.intellij.openapi.vfs.VirtualFile

object ScratchUtil {
  @JvmStatic fun isScratch(file: VirtualFile) = false
}
