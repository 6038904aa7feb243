// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.app;

public class ActivityOptions {
  public static final int MODE_BACKGROUND_ACTIVITY_START_ALLOWED = 1;
}
