// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.net.wifi.aware;

public class WifiAwareManager {
  public void attach(Object attachCallback, Object handler) {}
}
