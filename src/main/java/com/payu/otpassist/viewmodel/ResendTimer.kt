/*
 * Waits 15 seconds, then resets the resend button text and enables resending only while
 * resendCount is above zero.
 */
package com.payu.otpassist.viewmodel

import android.os.CountDownTimer
import android.util.Log
import com.payu.otpassist.R

class ResendTimer(private val otpViewModel: OtpViewModel) : CountDownTimer(15000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // No-op, just a delay
    }

    override fun onFinish() {
        Log.v("okhttp", "Enable it")

        // With resendCount at zero or below, resendEnabled is left unchanged.
        if(otpViewModel.resendCount > 0){
            otpViewModel.resendEnabled.value = true
        }
        otpViewModel.resendButtonText.value = otpViewModel.context.getString(R.string.payu_otp_resend_otp)


    }
}
