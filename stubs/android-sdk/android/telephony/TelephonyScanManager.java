// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.telephony;

import java.util.List;
import java.util.concurrent.Executor;

public final class TelephonyScanManager {
  public abstract static class NetworkScanCallback {
    public void onResults(List<Object> results) {}
  }

  public Object requestNetworkScan(Object request, Executor executor, NetworkScanCallback callback) { return null; }
}
