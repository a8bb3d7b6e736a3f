/*
 * Consent dialog that loads a text resource, turns two bracketed title phrases in it into
 * coloured, tappable links, and waits for the user to agree or refuse. Refusing ends the app.
 * Agreeing runs the file-level onAgreeCallBack and then the constructor's onAgree. Each link opens
 * a page through openWeb, using the URL passed in or, when that is empty, the one from UrlConfig.
 */
package com.dralatec.gamesdk.common.utils_ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.dralatec.gamesdk.api.channel.R
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import kotlin.system.exitProcess

/**
 * Shared by every PrivacyDialog and run on agree, before the per-dialog onAgree. It does nothing
 * until other code assigns it.
 */
var onAgreeCallBack:()-> Unit = {}

class PrivacyDialog(context: Context,userAgreement:String,privacyPolicy:String,val onAgree:()->Unit) :BaseGameDialog(context){
    private val tvContent :TextView

    init {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setLayout(R.layout.dialog_privacy)
        tvContent = view.findViewById<TextView>(R.id.tv_content)

        view.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            if (context is Activity) {
                context.finish()
            }
            // This terminates the whole process right after finishing the activity, so nothing
            // runs after this listener.
            exitProcess(0)
        }
        view.findViewById<View>(R.id.tv_sure).setOnClickListener {
            dismiss()
            onAgreeCallBack()
            onAgree()
        }
        var content = context.getString(R.string.private_content_2)
        //查找特殊标记的位置
        val keyword1: String = "《玄兔游戏使用许可及用户协议》"
        val keyword2: String = "《玄兔游戏用户隐私政策》"
        //将特征字符串修改成可以点击的文本，以及点击的事件监听
        val firstindexoffirst = content.indexOf(keyword1)
        // The end index is exclusive, so [start, start+length) covers exactly the phrase, as
        // setSpan expects.
        val lastindexoffirst = firstindexoffirst + keyword1.length
        val firstindexofsecond = content.indexOf(keyword2)
        val lastindexofsecond = firstindexofsecond + keyword2.length
        val str = SpannableString(content)

        //设置部分文字点击事件
        val clickableSpanFirst: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWeb(if(userAgreement.isEmpty()) UrlConfig.getInstance().getUserAgreement(context) else userAgreement)
            }

            // Not calling super keeps the default link colour and underline off, so the colour
            // from the ForegroundColorSpan below shows instead.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val clickableSpanSecond: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openWeb(if(privacyPolicy.isEmpty()) UrlConfig.getInstance().getPrivacyPolicy(context) else privacyPolicy)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val fcsfirst = ForegroundColorSpan(ActivityCompat.getColor(context,R.color.loginPrivacy))
        val fcssecond = ForegroundColorSpan(ActivityCompat.getColor(context,R.color.loginPrivacy))
        str.setSpan(fcsfirst, firstindexoffirst, lastindexoffirst, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        str.setSpan(fcssecond, firstindexofsecond, lastindexofsecond, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        str.setSpan(clickableSpanFirst, firstindexoffirst, lastindexoffirst, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        str.setSpan(clickableSpanSecond, firstindexofsecond, lastindexofsecond, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the TextView would not pass taps to the clickable spans.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.highlightColor = Color.parseColor("#36969696")
        tvContent.text = str
    }
    fun openWeb(url : String){
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // This flag is needed because the activity is started from the application
                // context, which has no task of its own.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.applicationContext.startActivity(intent)
        }catch (throwable: Throwable){
        throwable.printStackTrace()
    }
    }
}
