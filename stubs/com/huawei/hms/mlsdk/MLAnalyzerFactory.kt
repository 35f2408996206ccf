// Replacement for the ML SDK's analyzer factory (not served here): text analyzers run Tesseract.
package com.huawei.hms.mlsdk

import com.huawei.hms.mlsdk.text.MLLocalTextSetting
import com.huawei.hms.mlsdk.text.MLTextAnalyzer

class MLAnalyzerFactory private constructor() {

    fun getLocalTextAnalyzer(setting: MLLocalTextSetting?): MLTextAnalyzer =
        MLTextAnalyzer(setting ?: MLLocalTextSetting.Factory().create())

    companion object {
        private val instance = MLAnalyzerFactory()

        @JvmStatic
        fun getInstance(): MLAnalyzerFactory = instance
    }
}
