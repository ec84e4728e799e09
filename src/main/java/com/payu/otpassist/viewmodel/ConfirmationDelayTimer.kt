/*
 * Ten seconds after start, if the payment is still being confirmed, swaps the confirming text for
 * its delayed version; ticks do nothing.
 */
package com.payu.otpassist.viewmodel

import android.os.CountDownTimer
import com.payu.otpassist.R

//10 sec
class ConfirmationDelayTimer(private val otpViewModel:OtpViewModel) : CountDownTimer(10000,1000) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        if(otpViewModel.isConfirmingPayment){
            otpViewModel.confirmingPaymentText?.value =
                otpViewModel.context.getString(R.string.payu_confirming_your_payment_with_delay)
        }
    }
}
