// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
package com.zenrotor.gamesdk.model;

public class PaymentCallbackInfo {
    public String cp_order_id;
    public float product_price;
}
