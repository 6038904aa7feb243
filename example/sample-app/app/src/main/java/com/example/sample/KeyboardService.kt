/*
 * An input method service whose typeFrom turns content capture off, then returns one byte read
 * from a Bluetooth socket plus a fixed ActivityOptions constant; read blocks until a byte arrives
 * and gives -1 at end of stream.
 */
package com.example.sample

import android.app.ActivityOptions
import android.bluetooth.BluetoothSocket
import android.inputmethodservice.InputMethodService
import android.view.contentcapture.ContentCaptureManager

class KeyboardService : InputMethodService() {
  fun typeFrom(socket: BluetoothSocket, capture: ContentCaptureManager): Int {
    capture.setContentCaptureEnabled(false)
    val mode = ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
    return socket.getInputStream().read() + mode
  }
}
