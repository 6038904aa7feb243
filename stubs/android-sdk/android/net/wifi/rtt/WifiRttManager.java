// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.net.wifi.rtt;

import java.util.concurrent.Executor;

public class WifiRttManager {
  public void startRanging(Object request, Executor executor, Object callback) {}
}
