/*
 * Keeps the application context and a load flag that guard calls into the native library cytalin.
 * Until initInApplication has loaded the library, each j-prefixed wrapper skips native code: jDec
 * and jEnc return their input unchanged, jmd returns path + str, and jVerify returns false. It
 * also reads the app label and the text of /proc/version.
 */
package com.cytalin

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object JNISecurity {
    @JvmStatic
    var appContext: Context? = null
        private set
    private var isLoad = false
    //外部接口
    @JvmStatic
    val appName: String
        get() {
            return try {
                // Any failure, including a null appContext before init, returns the literal
                // "Exception" instead of a label.
                val info = appContext!!.packageManager.getPackageInfo(appContext!!.packageName, 0)
                val labelRid = info.applicationInfo.labelRes
                appContext!!.getString(labelRid)
            } catch (exception: Exception) {
                "Exception"
            }
        }

    @JvmStatic
    val linuxKernalInfoEx: String
        get() {
            var s = ""
            val cmdArray = arrayOf("/system/bin/cat", "/proc/version")
            try {
                val pb = ProcessBuilder(*cmdArray)
                pb.directory(File("/system/bin/"))
                pb.redirectErrorStream(true)
                val process = pb.start()
                val inputStream = process.inputStream
                var tmp: String?
                val br = BufferedReader(InputStreamReader(inputStream), 8 * 1024)
                // Lines are joined without separators, so multi-line output becomes one string; on
                // error, whatever text was read so far is returned, or an empty string.
                while (br.readLine().also { tmp = it } != null) {
                    s += tmp
                }
                inputStream.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return s
        }

    @JvmStatic
    fun initInApplication(app: Context) {
        try {
            // isLoad becomes true only after loadLibrary succeeds, so a failed load leaves the
            // wrappers in passthrough mode and a later call can retry; appContext is still
            // replaced.
            if (isLoad) return
            appContext = app
            System.loadLibrary("cytalin")
            isLoad = true
            verify()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun jDec(str: String): String {
        return if (!isLoad) str else try {
            // A null native result or bytes that are not valid UTF-8 fall back to the original
            // str.
            return dec(str)?.decodeToString(throwOnInvalidSequence = true)?: str
        } catch (e: Throwable) {
            str
        }
    }

    @JvmStatic
    fun jEnc(str: String): String {
        return if (isLoad) enc(str) else str
    }

    // Returns true when the string is neither null nor empty
    @JvmStatic
    fun isStrNull(str: String?): Boolean {
        return !str.isNullOrEmpty()
    }

    @JvmStatic
    fun jVerify(): Boolean {
        return if (!isLoad) false else verify()
    }

    @JvmStatic
    fun jmd(path: String, str: String = "") : String {
        return if (!isLoad) path+str else md(path, str)
    }

    private external fun dec(encStr: String): ByteArray?
    private external fun enc(srcStr: String): String
    private external fun md(path: String, str: String) : String
    private external fun verify(): Boolean
}
