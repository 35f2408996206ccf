// Replacement for the ML SDK's frame: the image an analyzer reads.
package com.huawei.hms.mlsdk.common

import android.graphics.Bitmap

class MLFrame private constructor(val bitmap: Bitmap?) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap?): MLFrame = MLFrame(bitmap)
    }
}
