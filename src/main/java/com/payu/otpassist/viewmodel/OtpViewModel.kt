/*
 * Drives a card payment that may finish with an OTP entered in the app, and publishes every
 * screen-relevant state as LiveData for an observing UI. startPayment posts the merchant's form
 * data, with this SDK added to sdk_platform, through PayUNetworkHandler, which answers in
 * onPayUAsyncTaskResponse. That method routes on the request type to handlePaymentResponse,
 * handleSubmitOtpResponse or inline resend parsing. Enrolled cards either get the native OTP state
 * (submit URL, reference id, resend and timeout timers) or go through handleIssuerRedirect, which
 * asks the global callback whether the SDK should run the web fallback. Each terminal outcome
 * reports through OtpAssistGlobals.callback and then calls cancelAllTimers, which clears the
 * timers, the network handler and both globals.
 */
package com.payu.otpassist.viewmodel

import android.Manifest
import android.animation.TimeAnimator
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.otpassist.OtpAssistGlobals
import com.payu.otpassist.R
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.otpassist.models.PaymentResponse
import com.payu.otpassist.models.ResendOtpResponse
import com.payu.otpassist.models.ResendOtpStatus
import com.payu.otpassist.models.SubmitOtpStatus
import com.payu.otpassist.models.SubmitOtpResponse
import com.payu.otpassist.network.PayUAsyncTaskResponse
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.PayUNetworkHandler
import com.payu.otpassist.utils.ConnectivityChecker
import com.payu.otpassist.utils.Constants
import com.payu.otpassist.utils.JsonUtils
import com.payu.payuanalytics.analytics.factory.AnalyticsFactory
import com.payu.payuanalytics.analytics.model.AnalyticsType
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receives network results as a PayUAsyncTaskResponse, and acts as a TimeAnimator.TimeListener so
 * an animator owned elsewhere can drive progressValue and timeoutEvent.
 */
class OtpViewModel(application: Application, payUAnalytics: PayUAnalytics) : AndroidViewModel(application),
    PayUAsyncTaskResponse, TimeAnimator.TimeListener {

    val applicationContext: Application = application
    /**
     * Holds the raw merchant data so a gateway timeout can resend it unchanged; the ACS template
     * flow also forwards it as issuerPostData.
     */
    private var postData: String = ""
    /**
     * Set true when the initiate request is sent and false when its response arrives; isSubmitting
     * does the same for OTP submission.
     */
    private var isInitiating = false
    private var isSubmitting = false
    /**
     * Stays null until an enrolled native-flow response supplies it, and submitOtp does nothing
     * while it is null or empty.
     */
    private var submitOtpUrl: String? = null
    private var referenceId: String? = null
    var errorMessage = MutableLiveData<String>()
    var issuerUrl = MutableLiveData<String>()
    var issuerPostData = MutableLiveData<String>()
    var paymentStatus = MutableLiveData<String>()
    var otpResponse = MutableLiveData<String>()
    var finished = MutableLiveData<Boolean>()
    var submitMessage = MutableLiveData<String>()
    var showOtpScreen = MutableLiveData<Boolean>()
    var otpSubmitEnabled = MutableLiveData<Boolean>()
    var resendEnabled = MutableLiveData<Boolean>()
    var toastMessage = MutableLiveData<String>()
    var otpHint = MutableLiveData<String>()
    var acsTemplate = MutableLiveData<String>()
    var bankLogo = MutableLiveData<Drawable>()
    var loadingVisible = MutableLiveData<Boolean>()
    var errorVisible = MutableLiveData<String>()
    var titleText = MutableLiveData<String>()
    var referenceIdValue = MutableLiveData<String>()
    var cardInfo = MutableLiveData<String>()
    var timerText = MutableLiveData<String>()
    var progressValue = MutableLiveData<Int>()
    var timeoutEvent = MutableLiveData<Boolean>()
    var resendVisible = MutableLiveData<Boolean>()
    var buttonText = MutableLiveData<String>()
    var timeListener = MutableLiveData<TimeAnimator.TimeListener>()
    var submitEnabled = MutableLiveData<Boolean>()
    var otpFieldEnabled = MutableLiveData<Boolean>()
    var retryVisible = MutableLiveData<Boolean>()
    var inputVisible = MutableLiveData<Boolean>()
    var resultVisible = MutableLiveData<Boolean>()
    private var paymentDetails: PaymentResponse? = null
    private var waitingTimer: CountDownTimer? = null
    private var submitTimer: CountDownTimer? = null
    private var otpTimeoutTimer: CountDownTimer? = null
    private var resendTimer: CountDownTimer? = null
    /**
     * Overwritten from each parsed resend response, starting from 1.
     */
    private var attemptsLeft = 1
    /**
     * Advanced by progressStep on each animator tick up to progressLimit, so 10000 / 25 = 400
     * ticks take it from 0 to the limit.
     */
    private var progress = 0
    private val progressStep = 25
    private val progressLimit = 10000
    /**
     * Three minutes in milliseconds, handed to TimeoutTimer when the native OTP flow starts.
     */
    private val otpTimeoutMillis = 180000
    private val networkHandler = PayUNetworkHandler()
    /**
     * Recorded on each submit so the response can be logged as a manual or an automatic
     * submission.
     */
    private var manualSubmit = true
    /**
     * Empty until a flow is chosen; from then on logEvent adds "_" plus this value to every event
     * value.
     */
    private var flowType: String = ""
    private var analytics = payUAnalytics
    private var transactionId: String? = null
    private var merchantKey: String? = null

    /**
     * Incremented only on the first gateway timeout of initiate and never reset here, so one view
     * model gets at most one retry.
     */
    private var initiateRetries = 0

    /**
     * Offline calls report error 1001 and send nothing. Otherwise the merchant data is logged for
     * device analytics, extended with SDK markers and posted; the reply arrives in
     * onPayUAsyncTaskResponse as initiate_payment_response.
     */
    fun startPayment(data: String) {
        if (ConnectivityChecker.isConnected(applicationContext)) {
            isInitiating = true
            postData = data
            // Key and txnid are kept for every later analytics event; if either is missing, device
            // details are not logged and later events carry null for both.
            val dataMap: HashMap<String, String> = JsonUtils.parseToMap(postData)
            if (dataMap.containsKey("key") && dataMap.containsKey("txnid")) {
                merchantKey = dataMap["key"].toString()
                transactionId = dataMap["txnid"].toString()
                // device details are sent to the device analytics logger
                val contextReference = WeakReference<Context>(applicationContext)
                val deviceDetails = JSONObject()
                // Any failure while building or sending device details is printed and swallowed,
                // so the payment request still goes out.
                try {
                    deviceDetails.put("txnid", dataMap["txnid"].toString())
                    deviceDetails.put("merchant_key", dataMap["key"].toString())
                    deviceDetails.put("os_version", "" + Build.VERSION.SDK_INT)
                    deviceDetails.put("device_manufacturer", Build.MANUFACTURER)
                    deviceDetails.put("device_model", Build.MODEL)
                    deviceDetails.put("otp_assist_sdk_version", "1.3.2")
                    deviceDetails.put("package_name", contextReference.get()!!.packageName)
                    val deviceAnalytics = AnalyticsFactory(
                        contextReference.get()!!.applicationContext
                    ).getAnalyticsClass(AnalyticsType.PAYU_DEVICE_ANALYTICS) as PayUDeviceAnalytics
                    deviceAnalytics.log(deviceDetails.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            paymentStatus.value = applicationContext.getString(R.string.payu_processing_your_payment)
            val networkData = PayUNetworkData()
            // Appended as raw query text before parsing, so the flag becomes one more entry in the
            // map that is rebuilt below.
            var dataValue = data + "&txn_s2s_flow=4"
            val mapNetworkData =
                JsonUtils.parseToMap(dataValue)
            var platform = ""
            // A caller-supplied sdk_platform is read as a JSON array and this SDK's entry
            // appended; for example, a one-element array becomes two elements. Without the key,
            // the array holds only this SDK's entry.
            if (mapNetworkData.containsKey("sdk_platform")) {
                platform = mapNetworkData["sdk_platform"]!!
            }
            try {
                val jArray: JSONArray
                jArray = if (!TextUtils.isEmpty(platform)) {
                    JSONArray(platform)
                } else {
                    JSONArray()
                }
                val jsonObject = JSONObject()
                jsonObject.put("platform","android")
                jsonObject.put("name", "otp_assist")
                jsonObject.put("version", "1.3.2")
                jArray.put(jsonObject)

                mapNetworkData["sdk_platform"] = jArray.toString()
            } catch (e: JSONException) {
                // the platform entry is sent unchanged
            }
            // The request body is rebuilt from the map, so the original parameter text is replaced
            // by JsonUtils' serialisation.
            dataValue = JsonUtils.toQueryString(mapNetworkData)

            networkData.request = dataValue
            networkData.type = "initiate_payment_response"
            networkData.url = OtpAssistGlobals.config?.paymentUrl + "_payment"
            networkHandler.executeApi(networkData, this)
        } else {
            reportError("1001", "No Internet", "startPayment")
        }
    }

    /**
     * manualSubmit is stored before the connectivity check, so an offline call still updates it.
     * The OTP is sent only once the native flow has set submitOtpUrl; otherwise the call does
     * nothing.
     */
    fun submitOtp(otp: String, isManualSubmit: Boolean) {
        manualSubmit = isManualSubmit
        if (ConnectivityChecker.isConnected(applicationContext)) {
            if (!submitOtpUrl.isNullOrEmpty()) {
                isSubmitting = true
                // The confirmation timer runs until the submit_otp response cancels it or
                // cancelAllTimers clears it.
                submitTimer = ConfirmationDelayTimer(this).start()
                paymentStatus.value = applicationContext.getString(R.string.payu_confirming_your_payment)
                // referenceId comes from the enrolled payment response and ties the OTP to that
                // transaction.
                val request = "referenceId=$referenceId&otp=$otp"
                val networkData = PayUNetworkData()
                networkData.request = request
                networkData.url = submitOtpUrl!!
                networkData.type = "submit_otp"
                networkHandler.executeApi(networkData, this)
            }
        } else {
            toastMessage.value = applicationContext.getString(R.string.payu_otp_no_network)
        }
    }

    /**
     * Does nothing when the config or its waitingTime is null. Otherwise it ticks once a second
     * with the remaining whole seconds; for example, 12400 ms left shows 12.
     */
    fun startWaitingTimer() {
        OtpAssistGlobals.config?.waitingTime?.let {
            waitingTimer = object : CountDownTimer(it, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    timerText.value =
                        applicationContext.getString(
                            R.string.payu_tap_to_enter_otp,
                            millisUntilFinished / 1000
                        )
                }

                // When the wait ends, the resend control becomes visible and the hint switches to
                // the manual-submit text.
                override fun onFinish() {
                    resendVisible.value = true
                    showOtpHint(applicationContext.getString(R.string.payu_submit_otp))
                }
            }.start()
        }
    }

    fun showOtpHint(text: String) {
        otpHint.value = text
    }

    /**
     * The current progress is published before it advances, so the first tick shows 0. From 0, 400
     * ticks reach 10000; tick 401 publishes 10000 and raises timeoutEvent, and every later tick
     * raises it again.
     */
    override fun onTimeUpdate(animation: TimeAnimator?, totalTime: Long, deltaTime: Long) {
        progressValue.value = progress

        when {
            progress < progressLimit -> progress =
                (progress + progressStep).coerceAtMost(progressLimit)

            else -> timeoutEvent.value = true
        }

    }

    fun showOtpField() {
        showOtpScreen.value = true
    }

    /**
     * Logs the code and the caller's tag joined by "|", for example "1001|startPayment", then
     * notifies the host. It does not stop timers; callers call cancelAllTimers where the flow must
     * end.
     */
    private fun reportError(errorCode: String, errorMessage: String, type: String) {
        logEvent("otp_assist_event", errorCode + "|" + type)
        OtpAssistGlobals.callback?.onError(errorCode, errorMessage)
    }

    /**
     * The issuer URL takes precedence over the ACS template; if both are empty, nothing happens.
     * In each branch a null answer (no callback registered) or false tears the flow down, while
     * true publishes the data for the in-app web view.
     */
    fun handleIssuerRedirect() {
        if (!paymentDetails?.metaInfo?.issuerUrl.isNullOrEmpty()) {
            // Builds the form body an issuer page expects from the MD, PaReq and TermUrl fields of
            // the ACS data.
            val issuerPostDataTemp = "MD=" + paymentDetails?.metaInfo?.acsData?.md + "&PaReq=" +
                        paymentDetails?.metaInfo?.acsData?.paReq + "&TermUrl=" + paymentDetails?.metaInfo?.acsData?.termUrl
            loadingVisible.value = true
            flowType = Constants.WEB_FLOW_THROUGH_ISSUER_URL
            logEvent(
                "otp_assist_event",
                Constants.PAYMENT_OPTION + "_" + Constants.WEB_FLOW_THROUGH_ISSUER_URL
            )
            val payuAcsRequest = PayUAcsRequest()
            payuAcsRequest.issuerUrl = paymentDetails?.metaInfo?.issuerUrl
            payuAcsRequest.issuerPostData = issuerPostDataTemp
            val shouldHandleFallback =
                OtpAssistGlobals.callback?.shouldHandleFallback(payuAcsRequest)
            if (shouldHandleFallback == null) {
                cancelAllTimers()
            }else {
                logEvent(
                    "otp_assist_event",
                    Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK + "_" + shouldHandleFallback
                )
                if (shouldHandleFallback) {
                    // Post data is published before the URL, so an observer reacting to issuerUrl
                    // already finds issuerPostData set.
                    issuerPostData.value = issuerPostDataTemp
                    issuerUrl.value = paymentDetails?.metaInfo?.issuerUrl
                    if (!paymentDetails?.statusInfo?.referenceId.isNullOrEmpty()) {
                        referenceId = paymentDetails?.statusInfo?.referenceId
                    }
                } else {
                    cancelAllTimers()
                    return
                }
            }

        } else if (!paymentDetails?.metaInfo?.acsTemplate.isNullOrEmpty()) {
            flowType = Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE
            logEvent(
                "otp_assist_event",
                Constants.PAYMENT_OPTION + "_" + Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE
            )
            loadingVisible.value = true
            // The template arrives Base64 encoded and is decoded to UTF-8 text before it is handed
            // to the host and the view.
            var acs: String? = null
            try {
                val decoded = Base64.decode(
                    paymentDetails?.metaInfo?.acsTemplate,
                    Base64.DEFAULT
                )
                acs = String(decoded, Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                // an undecodable template is passed on as null
            }
            val payuAcsRequest = PayUAcsRequest()
            payuAcsRequest.acsTemplate = acs
            // In the template flow the host receives the original merchant data rather than an
            // MD/PaReq body.
            payuAcsRequest.issuerPostData = postData
            val shouldHandleFallback =
                OtpAssistGlobals.callback?.shouldHandleFallback(payuAcsRequest)
            if (shouldHandleFallback == null) {
                cancelAllTimers()
            }else {
                logEvent(
                    "otp_assist_event",
                    Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK + "_" + shouldHandleFallback
                )
                if (shouldHandleFallback) {
                    acsTemplate.value = acs
                    if (!paymentDetails?.statusInfo?.referenceId.isNullOrEmpty())
                        referenceId = paymentDetails?.statusInfo?.referenceId
                } else {
                    cancelAllTimers()
                    return
                }
            }


        }
    }

    /**
     * Terminal teardown: it cancels and nulls all four timers, signals finished to the view and
     * stops network work. It also clears the global callback and config, so later callback calls
     * become no-ops and nothing may read the config after this.
     */
    fun cancelAllTimers() {
        otpTimeoutTimer?.cancel()
        waitingTimer?.cancel()
        resendTimer?.cancel()
        submitTimer?.cancel()
        waitingTimer = null
        otpTimeoutTimer = null
        resendTimer = null
        submitTimer = null
        finished.value = true
        networkHandler.cancel()
        OtpAssistGlobals.callback = null
        OtpAssistGlobals.config = null
    }

    /**
     * Any response with code 0 is reported as network timeout 1002 and ends the flow. Otherwise a
     * body that is not a JSON object, or that has a key equal to the gateway-timeout text, counts
     * as a gateway timeout.
     */
    override fun onPayUAsyncTaskResponse(
        requestType: String,
        response: String,
        headers: Headers?,
        responseCode: Int
    ) {
        when (requestType) {
            "initiate_payment_response" -> {
                isInitiating = false
                if (responseCode == 0) {
                    reportError("1002", "Network timeout, please verify with your server.", "checkInitiateResponse")
                    cancelAllTimers()
                    return
                }
                var isGatewayTimeout = true
                try {
                    val jsonResponse = JSONObject(response)
                    if (!jsonResponse.has("Gateway timeout, please verify with your server.")) {
                        isGatewayTimeout = false
                    }
                } catch (e: JSONException) {
                    // an unparsable response counts as a gateway timeout
                }

                if (isGatewayTimeout) {
                    // retry initiate one more time
                    if (initiateRetries == 0) {
                        initiateRetries++
                        if(postData.isNotEmpty()) {
                            startPayment(postData)
                        }
                    } else {
                        reportError("1003", "Gateway timeout, please verify with your server.", "checkInitiateResponse")
                        cancelAllTimers()
                    }
                } else {
                    handlePaymentResponse(response)
                }
            }

            "submit_otp" -> {
                isSubmitting = false
                if (responseCode == 0) {
                    reportError("1002", "Network timeout, please verify with your server.", "checkSubmitOtpResponse")
                    cancelAllTimers()
                } else {
                    var isGatewayTimeout = true
                    try {
                        val jsonResponse = JSONObject(response)
                        if (!jsonResponse.has("Gateway timeout, please verify with your server.")) {
                            isGatewayTimeout = false
                        }
                    } catch (e: JSONException) {
                        // an unparsable response counts as a gateway timeout
                    }

                    if(isGatewayTimeout) {
                        reportError("1003", "Gateway timeout, please verify with your server.", "checkSubmitOtpResponse")
                        cancelAllTimers()
                    } else {
                        try {
                            // The log line records whether the OTP came from the user or from
                            // auto-read, based on the flag saved in submitOtp.
                            if (manualSubmit) {
                                logEvent("otp_assist_event", Constants.OTP_SUBMIT_MANUALLY)
                            } else {
                                logEvent("otp_assist_event", Constants.OTP_SUBMIT_AUTO)
                            }
                            handleSubmitOtpResponse(response)
                        } catch (e: JSONException) {
                            reportError("1000", "Something went wong.", "checkSubmitOtpResponse")
                        }
                    }
                }
                // Runs after every submit outcome, error paths included, so the confirmation timer
                // never outlives a response.
                isSubmitting = false
                submitTimer?.cancel()
            }

            "resend_otp" -> {
                logEvent("otp_assist_event", Constants.OTP_RESEND)
                try {
                    val jsonObject = JSONObject(response)
                    // Every field in the resend response is mandatory: a missing metaData or
                    // resendOtp.attemptsLeft throws JSONException, which reports error 1000.
                    val parsedModel: ResendOtpResponse? = if (jsonObject.has("metaData")) {
                        val metaData = jsonObject.optJSONObject("metaData")
                        val resendOtpStatus = if (metaData.has("resendOtp") &&
                            metaData.optJSONObject("resendOtp").has("attemptsLeft")
                        ) {
                            ResendOtpStatus(
                                metaData.optJSONObject("resendOtp").optString("status"),
                                metaData.optJSONObject("resendOtp").optInt("attemptsLeft")
                            )
                        } else {
                            null
                        }
                        ResendOtpResponse(
                            metaData.optString("message"),
                            metaData.optString("referenceId"),
                            metaData.optString("statusCode"),
                            resendOtpStatus ?: throw JSONException("no resendOtp"),
                            metaData.optString("txnId"),
                            metaData.optString("unmappedStatus")
                        )
                    } else {
                        null
                    }
                    val responseModel = parsedModel ?: throw JSONException("no metaData")
                    if (responseModel.resendOtp?.attemptsLeft != null) {
                        attemptsLeft = responseModel.resendOtp?.attemptsLeft!!
                        resendEnabled.value = false
                        // A count of zero or more restarts the resend cooldown and shows the
                        // toast, so even the last allowed resend starts a new ResendTimer.
                        if (attemptsLeft >= 0) {
                            resendEnabled.value = false
                            resendTimer = ResendTimer(this).start()
                            toastMessage.value = "Otp sent successfully!"
                        }
                    }

                } catch (e: JSONException) {
                    reportError("1000", "Something went wong.", "handleResendOtpResponse")
                }
            }
        }


    }

    /**
     * The host gets the raw response through onPaymentInitiate before parsing. A status of success
     * in any case ends the flow as paid, statusCode exactly "Enrolled" continues to OTP or
     * redirect, and any other status ends it as a failure. A missing statusInfo or enrollmentInfo,
     * or a parse error, sets errorMessage and tears down.
     */
    fun handlePaymentResponse(response: String) {
        try {
            OtpAssistGlobals.callback?.onPaymentInitiate(response)
            val paymentResponse: PaymentResponse? = JsonUtils.parsePaymentResponse(response)
            paymentDetails = paymentResponse
            if (paymentResponse?.statusInfo != null && paymentResponse.enrollmentInfo != null) {
                if (paymentResponse.statusInfo?.status.equals("success", ignoreCase = true)) {
                    OtpAssistGlobals.callback?.onPaymentSuccess(null, response)
                    vibrateOnSuccess()
                    cancelAllTimers()
                } else if (paymentDetails?.statusInfo?.statusCode == "Enrolled") {
                    if (paymentDetails!!.enrollmentInfo?.cardBrand != null && paymentDetails!!.enrollmentInfo?.cardNumber != null)
                        // Set only when both parts exist; for example, brand "VISA" and number
                        // "XXXX1234" give "VISA XXXX1234".
                        cardInfo.value = "" + paymentDetails!!.enrollmentInfo?.cardBrand + " " + paymentDetails!!.enrollmentInfo?.cardNumber
                    if (paymentDetails!!.enrollmentInfo?.nativeFlow!!) {
                        flowType = Constants.NATIVE_FLOW
                        logEvent(
                            "otp_assist_event",
                            Constants.PAYMENT_OPTION + "_" + Constants.NATIVE_FLOW
                        )
                        // Storing submitOtpUrl and referenceId here is what lets submitOtp send
                        // requests; until then it does nothing.
                        otpResponse.value = response
                        resendEnabled.value = false
                        resendTimer = ResendTimer(this).start()
                        showOtpHint(applicationContext.getString(R.string.payu_auto_reading_otp))
                        submitOtpUrl = paymentDetails?.metaInfo?.submitOtpUrl
                        referenceId = paymentDetails?.statusInfo?.referenceId
                        otpTimeoutTimer = TimeoutTimer(this, otpTimeoutMillis.toLong()).start()
                    } else {
                        handleIssuerRedirect()
                    }
                } else {
                    OtpAssistGlobals.callback?.onPaymentFailure(null, response)
                    cancelAllTimers()
                }
            } else {
                errorMessage.value = "Something went wrong , please verify with your server."
                cancelAllTimers()
            }
        } catch (e: JSONException) {
            errorMessage.value = "Something went wrong , please verify with your server."
            cancelAllTimers()
        }
    }

    /**
     * Vibrates for 500 ms when the config flag is set and the VIBRATE permission is granted, using
     * VibrationEffect on API 26 and above and the older call below that. The config is read with
     * !!, so callers run this before cancelAllTimers clears it.
     */
    private fun vibrateOnSuccess() {
        if (OtpAssistGlobals.config?.shouldVibrateAfterPaymentSuccess!!) {
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                val vibrator =
                    applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator?.vibrate(500)
                }
            }
        }
    }

    /**
     * Missing metaData or submitOtp raises JSONException, which is caught here and reported as
     * 1000. "failed" is matched in any case, but "success" only in lower case. Any other status,
     * or an empty one, leaves the screen unchanged.
     */
    fun handleSubmitOtpResponse(response: String) {
        try {
            val jsonObject = JSONObject(response)
            val parsedModel: SubmitOtpResponse? = if (jsonObject.has("metaData")) {
                val metaData = jsonObject.optJSONObject("metaData")
                val submitOtpStatus = if (metaData.has("submitOtp")) {
                    SubmitOtpStatus(
                        metaData.optJSONObject("submitOtp").optString("status"),
                        metaData.optJSONObject("submitOtp").optInt("attemptsLeft")
                    )
                } else {
                    null
                }
                SubmitOtpResponse(
                    metaData.optString("message"),
                    metaData.optString("referenceId"),
                    metaData.optString("statusCode"),
                    submitOtpStatus ?: throw JSONException("no submitOtp"),
                    metaData.optString("txnId"),
                    metaData.optString("unmappedStatus")
                )
            } else {
                null
            }
            val responseModel = parsedModel ?: throw JSONException("no metaData")
            if (responseModel.submitOtp?.status != null && !responseModel.submitOtp?.status.isNullOrEmpty()) {
                // A failed OTP locks the field and shows retry. optInt gives 0 when attemptsLeft
                // is absent, so a failure without that field ends the payment. With 2 attempts
                // left, only the server message is shown.
                if (responseModel.submitOtp?.status?.lowercase(Locale.ROOT) == "failed") {
                    otpFieldEnabled.value = false
                    retryVisible.value = true
                    disableSubmit()
                    showOtpHint(applicationContext.getString(R.string.payu_submit_otp))
                    // attempts left and show message
                    if(responseModel.submitOtp?.attemptsLeft != null &&
                        responseModel.submitOtp?.attemptsLeft!! > 0) {
                        if(!responseModel.message.isNullOrEmpty()) {
                            submitMessage.value = responseModel.message
                        }
                    } else {
                        logEvent("trxn_status_otp_assist_sdk", "failure")
                        OtpAssistGlobals.callback?.onPaymentFailure(null, response)
                        cancelAllTimers()
                    }
                    return
                }
                if (responseModel.submitOtp?.status == "success") {
                    logEvent("trxn_status_otp_assist_sdk", "success")
                    OtpAssistGlobals.callback?.onPaymentSuccess(null, response)
                    vibrateOnSuccess()
                    cancelAllTimers()
                    return
                }
            }
        } catch (e: JSONException) {
            reportError("1000", "Something went wong.", "handleSubmitOtpResponse")
        }
    }

    private fun disableSubmit() {
        submitEnabled.value = false
    }

    /**
     * Keeps only the last four characters behind "****"; for example, "1234567890123456" gives
     * "****3456", and anything shorter than four gives "****". A missing ccnum key also returns
     * "****".
     */
    private fun maskCardNumber(dataMap: HashMap<String, String>): String {
        var maskedCardNumber = "****"
        if (dataMap.containsKey("ccnum")) {
            val ccnum = dataMap["ccnum"]
            if (ccnum!!.length >= 4)
                maskedCardNumber += ccnum.substring(ccnum.length - 4)
        }
        return maskedCardNumber
    }

    /**
     * The value gets the flow suffix and is then URL-encoded, so "1002|checkInitiateResponse" with
     * the native flow is sent with "|" encoded as "%7C". Each event carries the txnid, merchant
     * key, the host package and versionName, and a timestamp in the default locale and time zone.
     * If building the object fails, "{}" is logged instead.
     */
    private fun logEvent(eventKey: String, eventValue: String) {
        var eventValue = eventValue
        eventValue = if (!TextUtils.isEmpty(flowType)) eventValue + "_" + flowType else eventValue
        val analyticsObj = JSONObject()
        try {
            analyticsObj.put("txnid", transactionId)
            analyticsObj.put("merchant_key", merchantKey)
            analyticsObj.put(Constants.EVENT_KEY, eventKey)
            analyticsObj.put(Constants.VALUE, URLEncoder.encode(eventValue, "UTF-8"))
            analyticsObj.put("package_name", applicationContext.packageName)
            var timestampStr = ""
            try {
                val timeStamp = Date(System.currentTimeMillis())
                timestampStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStamp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            analyticsObj.put(Constants.TIMESTAMP, timestampStr)
            var versionName: String? = ""
            try {
                versionName =
                    applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            analyticsObj.put(Constants.VERSION_CODE, versionName)

        } catch (e: Exception) {
            e.printStackTrace()
            analytics.log("{}")
            return
        }
        analytics.log(analyticsObj.toString())
    }

}
