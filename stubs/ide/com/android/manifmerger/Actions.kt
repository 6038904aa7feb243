// Stand-in for the Android tools: the manifest merger's record of what it did to an element.
// Not the real implementation.
package com.android.manifmerger

import com.android.ide.common.blame.SourceFilePosition

class Actions {
  enum class ActionType { ADDED }

  class Record(val actionType: ActionType, val actionLocation: SourceFilePosition)
}
