// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.telephony;

import java.util.List;

public class PhoneStateListener {
  public void onCellLocationChanged(Object location) {}

  public void onCellInfoChanged(List<Object> cellInfo) {}

  public void onServiceStateChanged(Object serviceState) {}
}
