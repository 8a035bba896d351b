/*
 * A variant dialog built on the custom_dialog1 layout, with an HTML message, an HTML title and a
 * confirm button that dismisses it. It keeps the window's default title feature and wires no
 * cancel button. The setters return the dialog for chaining. gethttp repeats the blocking POST of
 * CustomDialog: a 200 body is joined into one string and replaced by fixed text when short, other
 * statuses yield "", and exceptions yield a network-error text.
 */
package com.weldero.zzb.zdtzzb

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class CustomDialog1(context: Context) : Dialog(context) {

    // 设置对话框内容
    fun setText(title: String): CustomDialog1 {
        val x = findViewById<TextView>(R.id.text_message)
        // FROM_HTML_MODE_LEGACY together with LinkMovementMethod makes anchor tags in the message
        // tappable.
        x.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
        x.movementMethod = LinkMovementMethod.getInstance()
        x.setLinksClickable(true)
        return this
    }

    // 设置标题
    fun setTitle(title: String): CustomDialog1 {
        findViewById<TextView>(R.id.dialog_title).text = Html.fromHtml(title)
        return this
    }

    // 设置确认按钮文字
    fun set_confirm_button(t: String): CustomDialog1 {
        findViewById<Button>(R.id.dialog_confirm_button).text = t
        return this
    }

    // 只查找 WebView，不使用 message
    @Suppress("UNUSED_PARAMETER")
    fun setMessage(message: String): CustomDialog1 {
        // The cast throws if dialog_message is missing or is not a WebView. The view it finds is
        // left unchanged.
        val x: WebView = findViewById<View>(R.id.dialog_message) as WebView
        return this
    }

    // 初始化对话框
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_dialog1, null)
        // Unlike CustomDialog, no requestFeature call comes before this, so the window's title
        // feature stays as the theme defines it.
        setContentView(view)
        // 确认按钮点击
        findViewById<Button>(R.id.dialog_confirm_button).apply{
            setOnClickListener {
                dismiss()
            }
            // The confirm button starts blank until set_confirm_button fills it.
            this.text = ""
        }
    }

    // POST 请求，返回响应内容
    fun gethttp(Url: String, Param: String): String {
        var result: String = ""
        var conn: HttpURLConnection? = null
        var reader: BufferedReader? = null
        try {
            val xurl = URL(Url)
            conn = xurl.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 3000
            // Allows 3000 ms for connecting and 3000 ms for each read, blocking the calling thread
            // meanwhile.
            conn.readTimeout = 3000
            conn.doOutput = true
            conn.doInput = true
            conn.useCaches = false
            // 将表单的数据写到流中
            val data: OutputStream = conn.outputStream
            val body = Param.toByteArray(Charsets.UTF_8)
            data.write(body)
            data.flush()
            data.close()
            // 连接
            conn.connect()
            // 查看返回值
            val resultCode = conn.responseCode
            if (resultCode == HttpURLConnection.HTTP_OK) {
                val input = conn.inputStream
                reader = BufferedReader(InputStreamReader(input, "UTF-8"))
                var line: String?
                while (null != (reader.readLine().also { line = it })) {
                    // Lines are joined without line separators.
                    result += line
                }
                reader.close()
                // For example, a 200 response of "1" yields the fixed message, while "ok" is kept.
                if (result.length < 2) {
                    result = "正确访问网络，返回信息"
                }
            }
        } catch (e: Exception) {
            result = "网络错误，请几秒后再试"
        } finally {
            // A second close after the one above, with any exception ignored.
            try { reader?.close() } catch (e: Exception) {}
            conn?.disconnect()
        }
        return result
    }
}
