// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.view;

public final class Display {
  public void getSize(Object outSize) {}
}
