// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
package com.zenrotor.gamesdk.listener;

import com.zenrotor.gamesdk.model.PaymentCallbackInfo;
import com.zenrotor.gamesdk.model.PaymentErrorMsg;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo result);

    void paymentError(PaymentErrorMsg result);
}
