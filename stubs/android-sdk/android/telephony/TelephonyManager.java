// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.telephony;

import java.util.List;
import java.util.concurrent.Executor;

public class TelephonyManager {
  public String getImei() { return null; }

  public String getDeviceId() { return null; }

  public String getMeid() { return null; }

  public String getSimSerialNumber() { return null; }

  public String getSubscriberId() { return null; }

  public Object getCellLocation() { return null; }

  public List<Object> getAllCellInfo() { return null; }

  public Object requestNetworkScan(Object request, Executor executor, TelephonyScanManager.NetworkScanCallback callback) { return null; }

  public void requestCellInfoUpdate(Executor executor, Object callback) {}

  public Object getAvailableNetworks() { return null; }

  public Object getServiceState() { return null; }
}
