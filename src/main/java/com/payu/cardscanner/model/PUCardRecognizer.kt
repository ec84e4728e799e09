package com.payu.cardscanner.model

/* the card recognizer model class which is returned when the card is scanned successfully. this card recognizer model class has
 number expiry Month and expiry year which are represented using PUTextRecognizer model class object
*/
class PUCardRecognizer {
    /**
     * Each field stays null until the scanner recognizes that part of the card, so callers must
     * null-check all three.
     */
    var number: PUTextRecognizer? = null
    var expiryMonth: PUTextRecognizer? = null
    var expiryYear: PUTextRecognizer? = null
}
