/*
 * Runs one purchase flow as a process-wide singleton. showPayView stores the caller's listener and
 * opens a PayDialog, and startPay then creates a server order off the main thread and hands the
 * returned order data to the WeChat or Alipay plugin. The payDialog, progressDialog and
 * purchaseCallBackListener fields are shared across these steps. showPayView must run before a
 * failure reaches payCallBackListener, or the failure is forwarded to nobody.
 */
package com.dralatec.gamesdk.module.purchase

import android.app.Activity
import android.content.Context
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.PayParams
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_base.utils.ObjectUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.PayType
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.GameProgressDialog
import com.dralatec.gamesdk.invoke.plugin.AlipayPluginApi
import com.dralatec.gamesdk.invoke.plugin.WechatPluginApi
import com.dralatec.gamesdk.module.purchase.bean.DataOrder
import com.dralatec.gamesdk.module.purchase.dialog.PayDialog
import com.dralatec.gamesdk.module.purchase.dialog.PaySuccessDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PurchaseManager private constructor() {
    /**
     * Kept after dismissal so plugin failure callbacks can call showCancel on it. While it is
     * showing, showPayView opens no second dialog.
     */
    var payDialog: PayDialog? = null
    var progressDialog: GameProgressDialog? = null
    /**
     * Set only by showPayView and replaced on each call. It stays null before the first call, so
     * payCallBackListener then forwards nothing.
     */
    private var purchaseCallBackListener: CallBackListener<Any>? = null
    /**
     * Drops both dialog references before forwarding the result, so the next showPayView builds a
     * fresh PayDialog. It does not dismiss them.
     */
    val payCallBackListener: CallBackListener<Any> = object : CallBackListener<Any> {
        override fun onFailure(code: Int, msg: String) {
            payDialog = null
            progressDialog = null
            purchaseCallBackListener?.onFailure(code, msg)
        }

        override fun onSuccess(t: Any?) {
            payDialog = null
            progressDialog = null
            purchaseCallBackListener?.onSuccess(t)
        }
    }

    companion object {
        /**
         * Synchronized lazy init builds the single instance on first access, even when several
         * threads reach it at once.
         */
        val instance: PurchaseManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PurchaseManager()
        }
    }

    /**
     * Creates an order on the server and parses the response into [T].
     * Returns null when the response can't be parsed.
     */
    suspend inline fun <reified T> createOrderId(
        envType: Int,
        amount: Double,
        number: Int,
        payType: Int,
        orderId: String,
        roleId: String,
        productName: String,
        productId: String,
        productDesc: String,
        packageName: String,
        productIndex: String
    ): T? {
        // The amount is sent in the smallest unit, whole fen, so 6.0 becomes "600" and 19.99 "1999".
        val response = CanOkHttp()
            .url(UrlConfig.getInstance().interfaceBean?.user_charge ?: "")
            .addHeader("access-token", BaseCache.instance.getUserToken())
            .add("client-channel", BaseCache.instance.getChannelId() ?: "")
            .add("client-version", "2.0.0")
            .add("amount", Math.round(amount * 100).toString())
            .add("backurl", "")
            .add("pay_type", payType.toString())
            .add("package_name", packageName)
            .add("product_name", productName)
            .add("product_id", productId)
            .add("subject", productName)
            .add("product_desc", productDesc.ifEmpty { productName })
            .add("body_desc", productDesc.ifEmpty { productName })
            .add("device_platform", "android")
            .add("cp_account_id", roleId)
            .add("cp_order_id", orderId)
            .add("number", number.toString())
            .add("env_type", envType.toString())
            .add("product_index", productIndex)
            .post()
            .doNet()
        // The catch also covers JSONObject throwing on a non-JSON body, which leads to the
        // fallback object built below.
        try {
            val data = response.data
            if (!data.isNullOrEmpty()) {
                val jsonObject = JSONObject(data)
                // A status of 0 means success, and the whole response body, not only its data
                // field, is parsed as T.
                if (jsonObject.optInt("status", -1) == 0) {
                    return try {
                        if (data.isBlank()) {
                            null
                        } else {
                            KtUtils.GSONA.fromJson<T>(data, object : TypeToken<T>() {}.type)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                }
                // Failed order: keep the raw payload under "dataStr" and clear "data"
                runCatching {
                    // optString yields an empty string when "data" is missing, so "dataStr" is
                    // still set.
                    jsonObject.put("dataStr", jsonObject.optString("data", ""))
                }
                // The response's own status goes under "code". With org.json, putting null removes
                // "data", so T's data is null and startPay treats the result as a failure.
                jsonObject.put("code", response.status)
                jsonObject.put("data", null)
                val json = jsonObject.toString()
                return try {
                    if (json.isBlank()) {
                        null
                    } else {
                        KtUtils.GSONA.fromJson<T>(json, object : TypeToken<T>() {}.type)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached when the body is empty or could not be parsed. For example, it builds
        // {"status":-1,"code":<response status>}. "message" is dropped because its value is null,
        // so startPay shows its default text.
        val jsonObject = JSONObject()
        jsonObject.put("status", -1)
        jsonObject.put("code", response.status)
        jsonObject.put("message", null)
        val json = jsonObject.toString()
        var result: T? = null
        try {
            if (!json.isBlank()) {
                result = KtUtils.GSONA.fromJson<T>(json, object : TypeToken<T>() {}.type)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * The listener is replaced before the showing check, so a repeat call while the dialog is open
     * redirects results to the new listener without opening another dialog.
     */
    fun showPayView(activity: Activity, params: PayParams, callBackListener: CallBackListener<Any>) {
        this.purchaseCallBackListener = callBackListener
        payDialog?.let {
            if (it.isShowing) return
        }
        payDialog = PayDialog(activity, params)
        payDialog?.show()
    }

    /**
     * A price or count of zero or less returns at once. No progress dialog is shown and no
     * callback fires.
     */
    fun startPay(activity: Context, params: PayParams, payType: Int) {
        val price = params.price
        if (price <= 0) {
            return
        }
        val num = params.num
        if (num <= 0) {
            return
        }
        val orderId = params.orderId
        val productName = params.productName
        val productDesc = params.productDesc
        val roleId = params.roleId
        val productId = params.productId
        progressDialog = GameProgressDialog(activity)
        progressDialog?.show()
        // The coroutine runs on Main so the dialogs are touched on the UI thread, while the
        // network call is moved to IO.
        GlobalScope.launch(Dispatchers.Main) {
            val resultBean = withContext(Dispatchers.IO) {
                instance.createOrderId<WanResponse<DataOrder>>(
                    params.envType,
                    price,
                    num,
                    payType,
                    orderId,
                    roleId,
                    productName,
                    productId,
                    productDesc,
                    activity.packageName,
                    params.productIndex
                )
            }
            // The progress dialog is cleared on every outcome before success or failure is
            // handled.
            progressDialog?.dismiss()
            progressDialog = null
            // A null result, a nonzero status or null data all count as failure. Each shows a
            // toast and reports code 1001 through payCallBackListener, with the server message or
            // the default text.
            if (resultBean?.status != 0 || resultBean.data == null) {
                ToastUtils.showToast(resultBean?.message ?: "创建订单失败")
                payCallBackListener.onFailure(1001, resultBean?.message ?: "创建订单失败")
            } else {
                // Dismissed but not nulled, so the plugin failure callbacks below can still call
                // showCancel on the same dialog.
                payDialog?.dismiss()
                // Any payType other than the two below only dismisses the dialog. Nothing is
                // reported to the caller.
                when (payType) {
                    PayType.WEIXIN.type -> {
                        // WeChat receives the order's param object turned into a map.
                        WechatPluginApi.instance.pay(
                            activity,
                            ObjectUtils.objectToMap(resultBean.data!!.param),
                            object : CallBackListener<Any> {
                                override fun onFailure(code: Int, msg: String) {
                                    LogUtils.d("wxpay $msg")
                                    GlobalScope.launch(Dispatchers.Main) {
                                        // Waits one second on Main before asking the pay dialog to
                                        // show its cancel state with the plugin's code and
                                        // message.
                                        delay(1000)
                                        payDialog?.showCancel(false, code, msg)
                                    }
                                }

                                override fun onSuccess(t: Any?) {
                                    LogUtils.d("wxpay onSuccess")
                                    GlobalScope.launch(Dispatchers.Main) {
                                        delay(1000)
                                        // A successful plugin payment shows PaySuccessDialog only.
                                        // It does not go through payCallBackListener, so the
                                        // stored dialog references are left unchanged.
                                        PaySuccessDialog(activity).show()
                                    }
                                }

                            }
                        )
                    }
                    PayType.ALIPAY.type -> {
                        // Alipay receives only the order's url, passed under the "payment_info"
                        // key.
                        AlipayPluginApi.instance.pay(
                            activity,
                            mapOf("payment_info" to resultBean.data!!.url),
                            object : CallBackListener<Any?> {
                                override fun onFailure(code: Int, msg: String) {
                                    LogUtils.d("alipay $msg")
                                    GlobalScope.launch(Dispatchers.Main) {
                                        delay(1000)
                                        // Uses the same one-second delayed showCancel path as the
                                        // WeChat failure.
                                        payDialog?.showCancel(false, code, msg)
                                    }
                                }

                                override fun onSuccess(t: Any?) {
                                    LogUtils.d("alipay onSuccess")
                                    GlobalScope.launch(Dispatchers.Main) {
                                        delay(1000)
                                        // Uses the same delayed success dialog as WeChat, with no
                                        // call to the caller's listener.
                                        PaySuccessDialog(activity).show()
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }


}
