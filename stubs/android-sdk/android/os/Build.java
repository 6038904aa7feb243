// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.os;

public class Build {
  public static final String SERIAL = "unknown";

  public static String getSerial() { return null; }
}
