// Stand-in for the Android tools: a place in a source file. Not the real implementation.
package com.android.ide.common.blame

import java.io.File

class SourceFilePosition(val file: SourceFile, val position: SourcePosition)

class SourceFile(val sourceFile: File?)

/** Offsets in the file's text. */
class SourcePosition(val startOffset: Int, val endOffset: Int)
