/*
 * Builds the payment fields from the intent extras and Wschool settings, adds a SHA-512 hash over
 * them, and posts them as a form from a bare WebView that then shows whatever the gateway returns.
 */
package cyvodor.webschool.utils

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import cyvodor.webschool.Wschool

import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Posts the payment request (extras order_id, amount, mode) to the gateway's payment_request_link
 * in a WebView, which then shows the gateway's answer. The hash is the lowercase hex SHA-512 of
 * salt|api_key|amount|currency|mode|order_id.
 */
class TraknpayRequestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A default client keeps the gateway's redirects inside this WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)

        // Insertion order is kept, so the posted body lists the fields in the order they are put,
        // with hash last.
        val params = LinkedHashMap<String, String>()
        params["api_key"] = "${Wschool.api_link}"
        params["order_id"] = intent.getStringExtra("order_id") ?: ""
        params["amount"] = intent.getStringExtra("amount") ?: ""
        params["currency"] = "${Wschool.currencyString}"
        params["mode"] = intent.getStringExtra("mode") ?: ""
        // split_info is sent only when set, and it never enters the hash.
        if (!Wschool.split_info.isNullOrEmpty()) params["split_info"] = "${Wschool.split_info}"
        val hashData = listOf(Wschool.salt, params["api_key"], params["amount"], params["currency"], params["mode"], params["order_id"]).joinToString("|")
        // Each of the 64 digest bytes becomes two hex digits, negative bytes included, which gives
        // 128 characters.
        params["hash"] = MessageDigest.getInstance("SHA-512").digest(hashData.toByteArray()).joinToString("") { "%02x".format(it) }

        // Only the values are URL-encoded; the hex hash passes through unchanged.
        val body = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        webView.postUrl("${Wschool.req_link}", body.toByteArray())
    }
}
