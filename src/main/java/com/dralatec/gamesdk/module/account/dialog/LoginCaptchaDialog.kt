package com.dralatec.gamesdk.module.account.dialog

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.utils.ContextUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ToastUtils
import com.dralatec.gamesdk.common.utils_ui.dialog.BaseGameDialog
import com.cytalin.JNISecurity

import java.net.URLDecoder

/**
 * onSuccess runs only after the page signals closeCaptcha, and it does nothing by default.
 */
class LoginCaptchaDialog(
    activity: Context,
    phone: String,
    onSuccess: () -> Unit = {}
) : BaseGameDialog(activity) {

    override fun getWidth(): Int {
        return ContextUtils.dip2px(activity, 340f)
    }

    override fun isBackgroundTransparent(): Boolean {
        return false
    }

    // Both views are found in init after setLayout, so they can be used only from that point on.
    private val webView: WebView
    private val loading: View

    init {
        setLayout(R.layout.dialog_captcha)
        setCanceledOnTouchOutside(true)
        view.findViewById<View>(R.id.fl_close).setOnClickListener {
            dismiss()
        }
        webView = view.findViewById(R.id.web_view)
        loading = view.findViewById(R.id.loading)

        var webSettings = webView.settings;
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT; //设置缓存模式
        webSettings.userAgentString = CanOkHttp.userAgent

        webSettings.allowFileAccess = true;        //设置可以访问文件
        webSettings.javaScriptEnabled = true; //支持js
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.builtInZoomControls = true; //设置内置的缩放控件。
        webSettings.displayZoomControls = false;
        webSettings.domStorageEnabled = true; //设置适应Html5 添加DOM storage API功能
        webSettings.databaseEnabled = true;
        webSettings.useWideViewPort = true; //将图片调整到适合webView 大小
        webSettings.loadWithOverviewMode = true;
        webSettings.saveFormData = false;         //设置不保存用户输入数据
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        // The loading view is shown on each page start and hidden on each finish, so every
        // redirect toggles it again.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                loading.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loading.visibility = View.VISIBLE
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    // Only an exact match with closeCaptcha counts as success. failCaptcha is
                    // matched by prefix, so it may carry a query.
                    if ("gamesdk://closeCaptcha" == url) {
                        dismiss()
                        onSuccess.invoke()
                        return true
                    } else if (url.startsWith("gamesdk://failCaptcha")) {
                        dismiss()
                        // 取 URL 第一个参数的值作为失败提示
                        val msg = kotlin.runCatching {
                            URLDecoder.decode(url.split("?")[1].split("=")[1], "utf-8")
                        }.getOrDefault("")
                        ToastUtils.showToast(msg.ifEmpty { "发送失败，请重试" })
                        return true
                    }
                }
                // Any other URL, or a null one, gets the default handling.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        // These headers are sent with the first page load. g-time is the current time in
        // milliseconds as text, g-md5 is JNISecurity.jmd of that same text, and the app id, key
        // and user token come from BaseCache.
        val time = System.currentTimeMillis().toString()
        val httpHeadData: MutableMap<String, String> = LinkedHashMap()
        httpHeadData["g-time"] = time
        val md5 = JNISecurity.jmd(time)
        httpHeadData["g-md5"] = md5
        httpHeadData["appid"] = BaseCache.instance.getGameId()
        httpHeadData["appkey"] = BaseCache.instance.getGameKey()
        httpHeadData["token"] = BaseCache.instance.getUserToken()
        webView.loadUrl(UrlConfig.getInstance().configBean?.captcha_url + "?mobile=" + phone, httpHeadData)
        // The WebView is detached from its parent before it is stopped and destroyed. Any error
        // during teardown is only printed.
        setOnDismissListener {
            try {
                val parent = webView.parent
                if (parent != null) {
                    (parent as ViewGroup).removeView(webView)
                }
                webView.stopLoading()
                webView.settings.javaScriptEnabled = false
                webView.clearHistory()
                webView.removeAllViews()
                webView.destroy()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

}
