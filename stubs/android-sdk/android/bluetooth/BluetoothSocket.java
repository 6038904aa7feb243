// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.bluetooth;

import java.io.IOException;
import java.io.InputStream;

public final class BluetoothSocket {
  public InputStream getInputStream() throws IOException { return null; }
}
