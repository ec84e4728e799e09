package com.payu.cardscanner.callbacks

import com.payu.cardscanner.model.PUCardRecognizer
import com.payu.cardscanner.model.PUError

/**
 * The interface for PayUCardListener. this interface gets invoked when the card object is parsed successfully
 * or when an error occurs
 */
interface PayUCardListener {

    /**
     * when card is parsed successfully it calls this callback function of card listener which give Card data in PUCardRecognizer model class
     *@param result the card object from [PUCardRecognizer]
     */
    fun onSuccess(result: PUCardRecognizer)

    /**
     * when card error occurs from user side like camera permission not granted or internal sdk error it calls this callback function of payUCard listener which give error data in [PUError] model class
     * @param error the error object from [PUError]
     */
    fun onFailure(error: PUError)
}
