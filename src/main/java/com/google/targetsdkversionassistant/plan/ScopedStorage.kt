package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.link

/**
 * How to adapt to scoped storage, shared by the API 29 and API 30 plans. Kept on one line, so the
 * trimIndent of the text it is put into still finds the common indent.
 */
val scopedStorage: String =
  "Keep the files that only your app uses in " +
    "${link("app-specific storage", "https://developer.android.com/training/data-storage/app-specific")}, " +
    "which needs no storage permission. Share photos, videos and audio through the " +
    "${link(code("MediaStore"), "https://developer.android.com/training/data-storage/shared/media")} API, " +
    "and let the user pick other documents and files through the " +
    "${link("Storage Access Framework", "https://developer.android.com/training/data-storage/shared/documents-files")}. " +
    "Don't read or write shared storage through raw file paths. For more information, see " +
    "${link("scoped storage", "https://developer.android.com/training/data-storage#scoped-storage")}."
