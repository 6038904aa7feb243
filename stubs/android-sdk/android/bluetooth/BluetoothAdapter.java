// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.bluetooth;

public final class BluetoothAdapter {
  public interface LeScanCallback {
    void onLeScan(Object device, int rssi, byte[] scanRecord);
  }

  public boolean startDiscovery() { return false; }

  public boolean startLeScan(LeScanCallback callback) { return false; }
}
