/*
 * A dialog built from text_dialog with a title, an HTML message with clickable links and two
 * buttons: the cancel button ends the whole process and the confirm button just closes the dialog.
 * setText and setTitle return the dialog for chaining while the button setters return Unit, and
 * gethttp is a blocking POST that returns the reply body or a fixed error text.
 */
package com.weldero.zzb.zdtzzb

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class textDialog(context: Context) : Dialog(context) {

    val dialog_confirm_button: Button

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.text_dialog, null)
        // 取消按钮点击事件判断
        view.findViewById<Button>(R.id.dialog_cancel_button).setOnClickListener {
            // 终止
            System.exit(0)
        }
        // 确认按钮关闭对话框
        view.findViewById<Button>(R.id.dialog_confirm_button).setOnClickListener {
            dismiss()
        }
        // Exposed so callers can reach the confirm button directly after construction.
        dialog_confirm_button = view.findViewById(R.id.dialog_confirm_button)
        // 通常写在Dialog实现类的构造方法里
        setContentView(view)
    }

    // 设置取消按钮的文字内容
    fun set_cancel_button(Btton_text: String): Unit {
        findViewById<Button>(R.id.dialog_cancel_button).setText(Btton_text)
    }

    // 设置确认按钮的文字内容
    fun set_confirm_button(Btton_text: String): Unit {
        findViewById<Button>(R.id.dialog_confirm_button).setText(Btton_text)
    }

    /**
     * Parses the text as HTML (FROM_HTML_MODE_LEGACY needs API 24), and LinkMovementMethod makes
     * its anchors open on tap.
     */
    fun setText(title: String): textDialog {


        var tv = findViewById<TextView>(R.id.text_message)
        val spanned: Spanned? = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
        tv.setText(spanned!!) // http 链接
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.setLinksClickable(true)
        return this
    }


    // 设置标题
    fun setTitle(title: String): textDialog {
        findViewById<TextView>(R.id.dialog_title).setText(Html.fromHtml(title))
        return this
    }

    fun setMessage(message: String): textDialog {
        val webView = findViewById<WebView>(R.id.dialog_message)
        return this
    }

    /**
     * Blocks for the whole exchange, so it must not run on the main thread; connect and read each
     * time out after 3 seconds. A non-200 response yields "", a 200 body under 2 characters is
     * replaced by a fixed notice, and any exception yields a fixed network-error text.
     */
    fun gethttp(Url: String, Param: String): String {
        try {
            var result = ""
            val url = URL(Url)
            val httpConnection = url.openConnection() as HttpURLConnection
            try {
            httpConnection.setRequestMethod("POST")
            httpConnection.setConnectTimeout(3000)
            httpConnection.setReadTimeout(3000)
            httpConnection.doOutput = true
            httpConnection.doInput = true
            httpConnection.useCaches = false
            val outputStream = httpConnection.outputStream
            val outputbytes = Param.toByteArray()
            outputStream.write(outputbytes)
            outputStream.flush()
            outputStream.close()
            httpConnection.connect()
            val responseCode = httpConnection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = httpConnection.inputStream
                val bufferedReader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                var line: String? = ""
                bufferedReader.use {
                // Lines are joined without separators, so line breaks in the body are lost.
                while (bufferedReader.readLine().also { line = it } != null) {
                    result += line
                }
                }
                bufferedReader.close()
                if(result.length<2){ result = "正确访问网络，返回信息"}
            }
            return result
            } finally {
                httpConnection.disconnect()
            }
        } catch (e: Exception) {
            return "网络错误，请几秒后再试"
        }
    }
}
