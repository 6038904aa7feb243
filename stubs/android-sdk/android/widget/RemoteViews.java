// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

public class RemoteViews {
  public void setImageViewBitmap(int viewId, Bitmap bitmap) {}

  public void setImageViewIcon(int viewId, Icon icon) {}

  public void setBitmap(int viewId, String methodName, Bitmap value) {}

  public void setIcon(int viewId, String methodName, Icon value) {}
}
