package com.payu.cardscanner.model

/**
 * The enum PUTextConfidence. This enum is used as a model in [PUCardRecognizer] which returns confidence enum based on accuracy of the scanned card data
 *
 */
enum class PUTextConfidence(val count: Int) {

    //the recognized value is less likely to be accurate.
    LOW(0),

    //the recognized value is likely to be accurate
    MID(1),

    //the recognized value is more likely to be accurate
    HIGH(2);

    /**
     * from() throws NoSuchElementException for any value other than 0, 1 or 2, because first()
     * finds no match.
     */
    companion object {
        //this method converts the int value into the matching [PUTextConfidence] enum
        fun from(findValue: Int): PUTextConfidence = values().first { it.count == findValue }
    }

}
