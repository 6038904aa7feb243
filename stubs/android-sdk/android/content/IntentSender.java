// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.content;

public class IntentSender {
  public void sendIntent(Context context, int code, Intent intent, Object onFinished, Object handler) {}
}
