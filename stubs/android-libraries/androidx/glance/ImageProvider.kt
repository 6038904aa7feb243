// Stand-in for Jetpack Glance (androidx.glance): only the ImageProvider functions the filters look
// through, in their file facade ImageProviderKt. Not the real implementation.
package androidx.glance

import android.graphics.Bitmap
import android.graphics.drawable.Icon

interface ImageProvider

fun ImageProvider(resId: Int): ImageProvider = object : ImageProvider {}

fun ImageProvider(bitmap: Bitmap): ImageProvider = object : ImageProvider {}

fun ImageProvider(icon: Icon): ImageProvider = object : ImageProvider {}
