// Replacement for the ML SDK's on-device text setting: the language to read. Tesseract has one
// detection mode, so the OCR mode is taken and not used.
package com.huawei.hms.mlsdk.text

class MLLocalTextSetting private constructor(val language: String) {

    class Factory {
        private var language = "en"

        fun setOCRMode(ocrMode: Int): Factory = this

        fun setLanguage(language: String): Factory = apply { this.language = language }

        fun create(): MLLocalTextSetting = MLLocalTextSetting(language)
    }
}
