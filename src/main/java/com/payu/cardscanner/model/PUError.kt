package com.payu.cardscanner.model

/* this is the error model class used in cardlistenerCallback when the card is not scanned properly
kind denotes the kind of error which can be AuthorizationDenied,PhotoProcessing,CameraSetup,Capture,UserCancelled etc.
description denotes the description of the error
 */
data class PUError(
    var kind: Kind? = null,
    var errorDescription: String? = null
)
