/*
 * Once the given time runs out with no payment being confirmed, asks the server to cancel the
 * transaction if online, or reports no internet, then reports a bank-page timeout and stops the
 * timers.
 */
package com.payu.otpassist.viewmodel

import android.os.CountDownTimer
import com.payu.otpassist.OtpAssistGlobals
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.PayUNetworkHandler
import com.payu.otpassist.utils.ConnectivityChecker

class TimeoutTimer(private val otpViewModel: OtpViewModel, millitime: Long) : CountDownTimer(millitime, 1000) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        // A confirmation in progress takes over, so the timeout does nothing.
        if(otpViewModel.isConfirmingPayment){
            return
        }
        if (ConnectivityChecker.isConnected(otpViewModel.context)) {
            var payUNetworkData : PayUNetworkData
            // Without a mihpayId there is nothing to cancel, so no request is made.
            if(otpViewModel.mihpayId!=null){
                var networkHandler = PayUNetworkHandler()
                payUNetworkData = PayUNetworkData()
                payUNetworkData.url = OtpAssistGlobals.config?.paymentUrl + "payuAuth?enableRetry=1&mihpayid=" + otpViewModel.mihpayId + "&status=6"
                payUNetworkData.type = "cancelTransaction"
                networkHandler.executeApi(payUNetworkData,otpViewModel)
            }

        }else{
            otpViewModel.stopTimers()
            otpViewModel.reportError("1001",
                "No Internet","cancelTransaction")
        }
        // Reached in both branches, so when offline the 1001 error is followed by this 1006 one.
        otpViewModel.reportError("1006","Bank page timed out, please verify with your server.","showWaitOtpTimerTransactionValidity")
        otpViewModel.stopTimers()

    }
}
