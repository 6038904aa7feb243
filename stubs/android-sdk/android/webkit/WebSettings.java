// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.webkit;

public abstract class WebSettings {
  public void setForceDark(int forceDark) {}
}
