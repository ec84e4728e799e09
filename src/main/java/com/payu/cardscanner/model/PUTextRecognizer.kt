package com.payu.cardscanner.model

/* PUTextRecognizer model class gives the processed data from the ocr result
* and also gives the confidence of the scanned data in the form of enum [PUTextConfidence] variable
* @param text represents the processed value of the ocr field in String format
* @param confidence represents the confidence of the processed value as [PUTextConfidence]
 */
class PUTextRecognizer(text: String, var confidence: PUTextConfidence) {
    /**
     * Nullable although the constructor takes a non-null String, so callers may later clear it to
     * null.
     */
    var text: String? = text
}
