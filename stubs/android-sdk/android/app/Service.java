// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.app;

import android.content.Context;

public abstract class Service extends Context {
  public final void startForeground(int id, Notification notification) {}
}
