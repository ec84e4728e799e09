package com.payu.cardscanner.model

/**
 * The enum Kind. this enum will be used as a model in callback of cardListener when error occurs with predefined type
 */
enum class Kind {
    //signifies an error at the time of camera initialization or setup
    CameraSetup,

    // signifies an error while processing photo clicked from camera
    PhotoProcessing,

    // signifies that the permission of the card scanning has not been granted
    AuthorizationDenied,

    // signifies an error during capture of the image
    Capture,

    // signifies that the user cancelled the scanning at any point
    UserCancelled,

}
