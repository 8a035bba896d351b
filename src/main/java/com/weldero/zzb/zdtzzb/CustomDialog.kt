/*
 * Builds a dialog from the custom_dialog layout with an HTML message and title. Its confirm button
 * dismisses the dialog, while its cancel button ends the whole process. The setters return the
 * dialog for chaining and rely on init having already set the content view. gethttp is a
 * standalone blocking POST that returns the response body or a fixed message.
 */
package com.weldero.zzb.zdtzzb

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Window
import android.widget.Button
import android.widget.TextView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class CustomDialog(context: Context) : Dialog(context,) {

    // 设置对话框内容
    fun setText(title: String): CustomDialog {
        val x = findViewById<TextView>(R.id.text_message)
        x.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
        x.movementMethod = LinkMovementMethod.getInstance()
        x.setLinksClickable(true)
        return this
    }

    // 设置标题
    fun setTitle(title: String): CustomDialog {
        // Uses the one-argument fromHtml and, unlike setText, sets no movement method, so links in
        // the title are not tappable. String arguments pick this overload over
        // Dialog.setTitle(CharSequence).
        findViewById<TextView>(R.id.dialog_title).text = Html.fromHtml(title)
        return this
    }

    // 设置确认按钮文字
    fun set_confirm_button(t: String): CustomDialog {
        findViewById<Button>(R.id.dialog_confirm_button).text = t
        return this
    }

    // 设置取消按钮文字
    fun set_cancel_button(t: String): CustomDialog {
        findViewById<Button>(R.id.dialog_cancel_button).text = t
        return this
    }

    // 初始化对话框
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null)
        // requestFeature must come before setContentView or Android throws. It removes the default
        // title bar, leaving dialog_title as the only title.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)

        // 取消按钮点击
        findViewById<Button>(R.id.dialog_cancel_button).setOnClickListener {
            // Terminates the app process, not just the dialog.
            System.exit(0)
        }

        // 确认按钮点击
        findViewById<Button>(R.id.dialog_confirm_button).apply{
            setOnClickListener {
                dismiss()
            }
            // The confirm button starts blank until set_confirm_button gives it text.
            this.text = ""
        }
    }

    // POST 请求，返回响应内容
    fun gethttp(Url: String, Param: String): String {
        // Stays empty when the server answers with any status other than 200, so a 404 returns "".
        var result: String = ""
        var conn: HttpURLConnection? = null
        var reader: BufferedReader? = null
        try {
            val xurl = URL(Url)
            conn = xurl.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 3000
            // Each timeout is 3000 ms, and readTimeout applies to each blocking read, so the total
            // time can exceed 6 s. On the main thread Android throws NetworkOnMainThreadException,
            // which the catch turns into the error text.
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
                    // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
                    result += line
                }
                reader.close()
                // A 200 body shorter than two characters, such as "" or "1", is replaced by a
                // fixed message, while "ok" is returned as it is.
                if (result.length < 2) {
                    result = "正确访问网络，返回信息"
                }
            }
        } catch (e: Exception) {
            result = "网络错误，请几秒后再试"
        } finally {
            // Closes the reader again after the close above, and runCatching swallows any error
            // from it.
            runCatching { reader?.close() }
            conn?.disconnect()
        }
        return result
    }
}
