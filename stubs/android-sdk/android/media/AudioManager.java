// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.media;

public class AudioManager {
  public int requestAudioFocus(Object listener, int streamType, int durationHint) { return 0; }

  public int requestAudioFocus(Object focusRequest) { return 0; }
}
