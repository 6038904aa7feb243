// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.net.wifi.p2p;

public class WifiP2pManager {
  public void addLocalService(Object channel, Object serviceInfo, Object listener) {}

  public void connect(Object channel, Object config, Object listener) {}

  public void createGroup(Object channel, Object listener) {}

  public void discoverPeers(Object channel, Object listener) {}

  public void discoverServices(Object channel, Object listener) {}

  public void requestGroupInfo(Object channel, Object listener) {}

  public void requestPeers(Object channel, Object listener) {}
}
