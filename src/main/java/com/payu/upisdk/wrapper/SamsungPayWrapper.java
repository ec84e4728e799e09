/*
 * Connects the payment SDK to an optional payment module that is loaded by class name at runtime
 * and driven only through reflection. checkAvailability builds the module with handler as its
 * InvocationHandler and asks it to check availability; the module answers by invoking the handler,
 * which dispatches on the method name to the callback and to the singleton's list of payment
 * option names. startPayment then invokes makePayment on the same module instance. Both entry
 * points first refresh callback from the singleton's upiCallback.
 */
package com.payu.upisdk.wrapper;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkSingleton;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;

public class SamsungPayWrapper extends BaseWrapper {
    /**
     * Null until checkAvailability constructs the module; startPayment calls into it.
     */
    public Object wrapperInstance;
    /**
     * Replaced on every startPayment call with one holding that call's post data.
     */
    public UpiConfig upiConfig;
    /**
     * One handler per wrapper, handed to the module's constructor so its callbacks reach this
     * instance.
     */
    public final InvocationHandler handler = new SamsungHandler();

    // Receives the Samsung Pay callbacks from the reflectively loaded wrapper
    private class SamsungHandler implements InvocationHandler {
        private SamsungHandler() {
        }

        @Override // java.lang.reflect.InvocationHandler
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equalsIgnoreCase("onSamsungPaySuccess")) {
                StringBuilder message = new StringBuilder("Class Name: ");
                message.append(SamsungHandler.class.getCanonicalName());
                message.append("Sampay PAYMENT_OPTION_SUCCESS");
                Logger.log(message.toString());
                PayUUPICallback callback = SamsungPayWrapper.this.callback;
                if (callback != null) {
                    StringBuilder sb = new StringBuilder();
                    // StringBuilder turns any first argument into its string form, a null one
                    // becoming the text null.
                    sb.append(args[0]);
                    callback.onPaymentSuccess(sb.toString(), null);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayFailure")) {
                PayUUPICallback callback = SamsungPayWrapper.this.callback;
                if (callback != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(args[0]);
                    callback.onPaymentFailure(sb.toString(), null);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationSuccess")) {
                StringBuilder message = new StringBuilder("Class Name: ");
                message.append(SamsungHandler.class.getCanonicalName());
                message.append("Sampay ispaymentoption available init sucess upidk samsung");
                Logger.log(message.toString());
                if (SamsungPayWrapper.this.callback != null) {
                    // The option name is added only when a callback exists, while currentWrapper
                    // below is set either way.
                    UpiSdkSingleton.SINGLETON.paymentOptionNames.add(PaymentOption.SAMSUNGPAY.getPaymentName());
                }
                SamsungPayWrapper wrapper = SamsungPayWrapper.this;
                UpiSdkSingleton.SINGLETON.currentWrapper = wrapper;
                if (wrapper.callback != null) {
                    wrapper.callback.isPaymentOptionAvailable(true, PaymentOption.SAMSUNGPAY);
                }
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationFailure")) {
                StringBuilder message = new StringBuilder("Class Name: ");
                message.append(SamsungHandler.class.getCanonicalName());
                message.append("Sampay ispaymentoption available init failure upidk sam wrapper 0: ");
                // This branch reads two arguments and logs both.
                message.append(args[0]);
                message.append("  1:");
                message.append(args[1]);
                Logger.log(message.toString());
                PayUUPICallback callback = SamsungPayWrapper.this.callback;
                if (callback != null) {
                    callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
                }
                // Removed whether or not a callback exists, so the list stops offering the option
                // after a failed initialisation.
                UpiSdkSingleton.SINGLETON.paymentOptionNames.remove(PaymentOption.SAMSUNGPAY.getPaymentName());
            }
            return null;
        }
    }

    @Override // com.payu.upisdk.wrapper.BaseWrapper
    public void checkAvailability(Context context, String merchantKey, String userCredentials, String environment) {
        // The singleton's callback replaces the field only when non-null; otherwise an earlier one
        // is kept.
        PayUUPICallback payUUPICallback = UpiSdkSingleton.SINGLETON.upiCallback;
        if (payUUPICallback != null) {
            this.callback = payUUPICallback;
        }
        try {
            // The class has to be reachable from this class's loader. If it is not, the exception
            // is caught below and the callback is told that Samsung Pay is not available.
            Constructor declaredConstructor = SamsungPayWrapper.class.getClassLoader().loadClass("com.payu.samsungpay.SamsungWrapper").getDeclaredConstructor(InvocationHandler.class);
            // Lets a non-public constructor be called.
            declaredConstructor.setAccessible(true);
            this.wrapperInstance = declaredConstructor.newInstance(this.handler);
            // getMethod finds only public methods, looked up on the runtime class by name and
            // parameter types.
            this.wrapperInstance.getClass().getMethod("checkSamsungPayAvailability", String.class, String.class, String.class, Context.class).invoke(this.wrapperInstance, merchantKey, userCredentials, environment, context);
        } catch (Exception e) {
            Logger.log("Class Name: " + SamsungPayWrapper.class.getCanonicalName() + "Sampay ca exception " + e.getMessage());
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
            }
        }
    }

    /**
     * Call this after checkAvailability has created wrapperInstance. Otherwise the resulting
     * exception is caught here, no payment starts and the callback is told of the failure.
     */
    public void startPayment(Activity activity, String postData) {
        try {
            PayUUPICallback payUUPICallback = UpiSdkSingleton.SINGLETON.upiCallback;
            if (payUUPICallback != null) {
                this.callback = payUUPICallback;
            }
            this.upiConfig = new UpiConfig();
            this.upiConfig.setPayuPostData(postData);
            Class cls = this.wrapperInstance.getClass();
            Method method = cls.getMethod("makePayment", Activity.class, String.class);
            StringBuilder message = new StringBuilder("Class Name: ");
            message.append(getClass().getCanonicalName());
            message.append("Sampay Methods");
            // Logs the module's public method signatures and, next, their count.
            message.append(Arrays.toString(cls.getMethods()));
            Logger.log(message.toString());
            StringBuilder lengthMessage = new StringBuilder("Class Name: ");
            lengthMessage.append(getClass().getCanonicalName());
            lengthMessage.append("Sampay Methods Length");
            lengthMessage.append(cls.getMethods().length);
            Logger.log(lengthMessage.toString());
            method.invoke(this.wrapperInstance, activity, postData);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                // The message may be null when the exception carries none.
                this.callback.onPaymentFailure(e.getMessage(), null);
            }
        }
    }
}
