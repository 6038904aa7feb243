// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.content.res;

public final class Configuration {
  public int orientation;
  public int screenHeightDp;
  public int screenWidthDp;
  public int smallestScreenWidthDp;
}
