// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.content;

public class Intent {
  public Intent() {}

  public Intent(String action) {}

  public Intent(Context packageContext, Class<?> cls) {}
}
