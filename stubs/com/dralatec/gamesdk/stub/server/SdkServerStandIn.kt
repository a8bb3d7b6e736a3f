// Stand-in for the SDK's own server (not rebuilt here): a plain HTTP server on 127.0.0.1 at a free port that
// answers every interfaceapi endpoint the code calls, computed from the request. Tokens, uids, SMS codes and
// order ids are made here and remembered; it also serves simple pages for the config's web links.
package com.dralatec.gamesdk.stub.server

import com.dralatec.gamesdk.common.utils_base.bean.ConfigBean
import com.dralatec.gamesdk.common.utils_base.bean.InterfaceApiBean
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.LoginCheckBean
import com.dralatec.gamesdk.module.account.bean.CodeBean
import com.dralatec.gamesdk.module.account.bean.RealCheckBean
import com.dralatec.gamesdk.module.purchase.bean.DataOrder
import com.dralatec.gamesdk.module.purchase.bean.DataParam
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.concurrent.CopyOnWriteArrayList

class SdkServerStandIn {

    /**
     * One received request. Header names are lower case; params hold the query and the form body.
     */
    data class Request(
        val method: String,
        val path: String,
        val headers: Map<String, List<String>>,
        val params: Map<String, String>
    ) {
        fun header(name: String): String? = headers[name.lowercase()]?.firstOrNull()
    }

    private class Account(val uid: String, val userAccount: String, val mobile: String, val loginType: Int) {
        var idVerify = 0
        var password: String? = null
        var cancelling = false
    }

    private class Reply(val status: Int, val message: String?, val data: Any?)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private var server: HttpServer? = null

    // credential key -> account, every token issued -> account
    private val accounts = HashMap<String, Account>()
    private val tokens = HashMap<String, Account>()
    private val smsCodes = HashMap<String, String>()
    private val smsTimes = HashMap<String, Long>()
    private val unread = HashMap<String, Int>()
    private val orders = HashMap<String, Map<String, String>>()

    private val received = CopyOnWriteArrayList<Request>()

    /**
     * Every request received, oldest first.
     */
    val requests: List<Request> get() = received

    val port: Int get() = server?.address?.port ?: 0

    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): SdkServerStandIn {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        httpServer.createContext("/") { handle(it) }
        httpServer.start()
        server = httpServer
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * A ConfigBean JSON whose interfaceapi URLs and pages are on domain.
     */
    @JvmOverloads
    fun configJson(backupDomains: List<String> = emptyList(), domain: String = baseUrl): String {
        return gson.toJson(
            ConfigBean(
                user_agreement = "$domain/page/user_agreement",
                privacy_policy = "$domain/page/privacy_policy",
                domain = domain,
                user_center_url = "$domain/page/user_center",
                user_customer_url = "$domain/page/user_customer",
                captcha_url = "$domain/page/captcha",
                interfaceapi = InterfaceApiBean(
                    login = "$domain/api/login",
                    setpassword = "$domain/api/setpassword",
                    sendsms = "$domain/api/sendsms",
                    check = "$domain/api/check",
                    checkToken = "$domain/api/checkToken",
                    canceluser = "$domain/api/canceluser",
                    user_charge = "$domain/api/user_charge",
                    getreddotcount = "$domain/api/getreddotcount"
                ),
                backup_domain = ArrayList(backupDomains)
            )
        )
    }

    /**
     * The last code sent to mobile, as the user reads it from the SMS.
     */
    @Synchronized
    fun lastSmsCode(mobile: String): String? = smsCodes[mobile]

    /**
     * Sets the unread feedback count of the user uid.
     */
    @Synchronized
    fun setUnread(uid: String, n: Int) {
        unread[uid] = n
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        try {
            val params = LinkedHashMap<String, String>()
            parseForm(exchange.requestURI.rawQuery, params)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            if (!exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("multipart")) {
                parseForm(body, params)
            }
            val request = Request(
                exchange.requestMethod,
                exchange.requestURI.path,
                exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.toList() },
                params
            )
            received.add(request)
            val path = request.path
            when {
                path == "/page/captcha/verify" -> {
                    // The human check passed: a new code goes out and the page tells the dialog to close.
                    val mobile = params["mobile"].orEmpty()
                    if (mobile.matches(Regex("\\d{11}"))) {
                        newSmsCode(mobile)
                    }
                    exchange.responseHeaders.add("Location", "gamesdk://closeCaptcha")
                    exchange.sendResponseHeaders(302, -1)
                }
                path.startsWith("/page/") || path.startsWith("/pay/") -> sendPage(exchange, request)
                else -> sendJson(exchange, api(request))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            runCatching { sendJson(exchange, Reply(-1, e.toString(), null)) }
        } finally {
            exchange.close()
        }
    }

    private fun api(request: Request): Reply {
        val params = request.params
        when (request.path) {
            "/api/login" -> return login(params)
            "/api/sendsms" -> return sendSms(params["mobile"].orEmpty())
        }
        val token = request.header("access-token").orEmpty()
        val account = tokens[token] ?: return Reply(1002, "登录已失效，请重新登录", null)
        return when (request.path) {
            "/api/checkToken" -> {
                if (account.cancelling) {
                    Reply(1018, "账号注销中", token)
                } else {
                    Reply(0, "success", LoginCheckBean(issueToken(account), account.idVerify, account.uid))
                }
            }
            "/api/check" -> checkIdentity(account, params["name"].orEmpty(), params["idNum"].orEmpty())
            "/api/setpassword" -> {
                val password = params["password"].orEmpty()
                if (password.length < 6 || password.length > 20) {
                    Reply(1001, "请输入6-20位的密码", null)
                } else {
                    account.password = password
                    Reply(0, "success", true)
                }
            }
            "/api/canceluser" -> {
                account.cancelling = params["action"] != "stop"
                Reply(0, "success", "")
            }
            "/api/user_charge" -> charge(params)
            "/api/getreddotcount" -> Reply(0, "success", unread[account.uid] ?: 0)
            else -> Reply(404, "接口不存在", null)
        }
    }

    private fun login(params: Map<String, String>): Reply {
        val loginType = params["login_type"]?.toIntOrNull() ?: return Reply(1001, "登录方式错误", null)
        val account: Account
        when (loginType) {
            1 -> {
                val name = params["account"].orEmpty()
                val password = params["password"]
                account = accounts.values.firstOrNull {
                    (it.userAccount == name || it.mobile == name) && it.password != null && it.password == password
                } ?: return Reply(1001, "账号或密码错误", null)
            }
            2 -> {
                val mobile = params["mobile"].orEmpty()
                val code = smsCodes[mobile]
                if (code == null || code != params["code"]) {
                    return Reply(1001, "验证码错误", null)
                }
                account = accountFor("2:$mobile", loginType, mobile)
            }
            3 -> {
                // The carrier's service turns the one-key token back into the device's number: the
                // account of that number, the one phone code login reaches.
                val mobile = params["token"].orEmpty().substringAfterLast(':')
                if (!mobile.matches(Regex("\\d{11}"))) {
                    return Reply(1001, "登录信息无效", null)
                }
                account = accountFor("2:$mobile", loginType, mobile)
            }
            else -> {
                // TAP and ALI are keyed by the credential their SDK gave; channel logins by the
                // channel's user id (or their one credential), and every credential they send must be non-empty.
                val key = when (loginType) {
                    4 -> params["kid"]
                    6 -> params["oauth_second_token"]
                    else -> {
                        val sent = listOf("uid", "account_id", "open_id", "access_token", "session", "token", "code", "auth_code")
                            .mapNotNull { params[it] }
                        if (sent.any { it.isEmpty() }) null else sent.firstOrNull()
                    }
                }
                if (key.isNullOrEmpty()) {
                    return Reply(1001, "登录信息无效", null)
                }
                account = accountFor("$loginType:$key", loginType, "")
            }
        }
        val token = issueToken(account)
        if (account.cancelling) {
            return Reply(1018, "账号注销中", token)
        }
        return Reply(
            0, "success",
            LoginBean(token, account.idVerify, account.uid, account.userAccount, account.mobile, account.loginType)
        )
    }

    private fun accountFor(key: String, loginType: Int, mobile: String): Account {
        return accounts.getOrPut(key) {
            var uid: String
            do {
                uid = (10000000 + random.nextInt(90000000)).toString()
            } while (accounts.values.any { it.uid == uid })
            Account(uid, mobile.ifEmpty { "u$uid" }, mobile, loginType)
        }
    }

    private fun issueToken(account: Account): String {
        val token = randomHex(16)
        tokens[token] = account
        return token
    }

    private fun sendSms(mobile: String): Reply {
        if (!mobile.matches(Regex("\\d{11}"))) {
            return Reply(1001, "请输入正确的手机号", null)
        }
        val last = smsTimes[mobile]
        if (last != null && System.currentTimeMillis() - last < 60_000) {
            return Reply(0, "success", CodeBean(true))
        }
        newSmsCode(mobile)
        return Reply(0, "success", CodeBean(false))
    }

    private fun newSmsCode(mobile: String) {
        smsCodes[mobile] = (100000 + random.nextInt(900000)).toString()
        smsTimes[mobile] = System.currentTimeMillis()
    }

    private fun checkIdentity(account: Account, name: String, idNum: String): Reply {
        // 18 characters: 17 digits and a digit or X; the birth date is characters 7 to 14.
        val birth = if (name.isNotBlank() && idNum.matches(Regex("\\d{17}[\\dXx]"))) {
            runCatching {
                LocalDate.parse(idNum.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT))
            }.getOrNull()?.takeIf { !it.isAfter(LocalDate.now()) }
        } else {
            null
        }
        if (birth == null) {
            return Reply(1001, "请输入正确的姓名和身份证号", null)
        }
        if (birth.plusYears(18).isAfter(LocalDate.now())) {
            return Reply(2004, "根据国家相关规定，未满18周岁的用户暂不能进入游戏", null)
        }
        account.idVerify = 1
        return Reply(0, "success", RealCheckBean(1))
    }

    private fun charge(params: Map<String, String>): Reply {
        val amount = params["amount"]?.toIntOrNull() ?: 0
        if (amount <= 0) {
            return Reply(1001, "金额错误", null)
        }
        val orderId = System.currentTimeMillis().toString() + (1000 + random.nextInt(9000))
        orders[orderId] = params
        val prepayId = "wx" + randomHex(14)
        val values = linkedMapOf(
            "appid" to "wx" + md5(params["package_name"].orEmpty()).take(16),
            "partnerid" to (1000000000L + random.nextInt(Int.MAX_VALUE)).toString(),
            "prepayid" to prepayId,
            "package" to "prepay_id=$prepayId",
            "noncestr" to randomHex(16),
            "timestamp" to (System.currentTimeMillis() / 1000).toString()
        )
        val sign = md5(values.entries.sortedBy { it.key }.joinToString("&") { "${it.key}=${it.value}" }).uppercase()
        val param = DataParam(
            values["appid"]!!, values["partnerid"]!!, prepayId, values["package"]!!, values["noncestr"]!!, values["timestamp"]!!, sign
        )
        return Reply(0, "success", DataOrder(orderId, "$baseUrl/pay/$orderId", param))
    }

    private fun sendPage(exchange: HttpExchange, request: Request) {
        val path = request.path
        val body = when {
            path.startsWith("/pay/") -> {
                val order = orders[path.removePrefix("/pay/")]
                if (order == null) "<h3>订单不存在</h3>" else "<h3>订单 ${path.removePrefix("/pay/")}</h3><p>${escape(order["product_name"].orEmpty())}：${order["amount"]} 分，未支付</p>"
            }
            path == "/page/captcha" -> "<h3>安全验证</h3><a href=\"/page/captcha/verify?mobile=${URLEncoder.encode(request.params["mobile"].orEmpty(), "UTF-8")}\">点击完成验证</a>"
            path == "/page/user_center" -> "<h3>用户中心</h3><a href=\"gamesdk://logoff\">退出登录</a>"
            path == "/page/user_customer" -> "<h3>客服中心</h3>"
            path == "/page/user_agreement" -> "<h3>用户协议</h3>"
            path == "/page/privacy_policy" -> "<h3>隐私政策</h3>"
            else -> "<h3>页面不存在</h3>"
        }
        send(exchange, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>$body</body></html>")
    }

    private fun sendJson(exchange: HttpExchange, reply: Reply) {
        send(exchange, "application/json; charset=utf-8", gson.toJson(mapOf("status" to reply.status, "message" to reply.message, "data" to reply.data)))
    }

    private fun send(exchange: HttpExchange, contentType: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val parts = it.split("=", limit = 2)
            into[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
    }

    private fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun randomHex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
