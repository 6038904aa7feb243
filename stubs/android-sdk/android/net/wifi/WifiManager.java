// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.net.wifi;

import java.util.List;

public class WifiManager {
  public boolean startScan() { return false; }

  public List<Object> getScanResults() { return null; }

  public Object getConnectionInfo() { return null; }

  public List<Object> getConfiguredNetworks() { return null; }

  public boolean setWifiEnabled(boolean enabled) { return false; }

  public int addNetwork(Object config) { return 0; }

  public int updateNetwork(Object config) { return 0; }

  public boolean removeNetwork(int netId) { return false; }

  public boolean enableNetwork(int netId, boolean attemptConnect) { return false; }

  public boolean disableNetwork(int netId) { return false; }

  public void startLocalOnlyHotspot(Object callback, Object handler) {}
}
