/*
 * Runs one of five suspend operations chosen by tag, casting target and owner to the types that
 * branch needs. Tag 0 fetches a token and turns any non-cancellation failure into an ErrorResult
 * with the next backoff delay. Tag 1 builds a WebView, loads a page and waits up to 15 seconds.
 * Tag 2 obtains a WebView through loadWebView, stores it in a shared controller under its lock and
 * completes a deferred. Tags 3 and above hand off to other helpers.
 */
package recaptcha

import android.content.Context
import android.content.MutableContextWrapper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.j1
import com.google.android.recaptcha.internal.C6
import com.google.android.recaptcha.internal.G8
import com.google.android.recaptcha.internal.H3_2
import com.google.android.recaptcha.internal.L2_2
import com.google.android.recaptcha.internal.L6
import com.google.android.recaptcha.internal.R6
import com.google.android.recaptcha.internal.T2
import com.google.android.recaptcha.internal.Y1_2
import com.google.android.recaptcha.internal.Z2_2
import com.google.android.recaptcha.internal.a3_2
import com.google.android.recaptcha.internal.c5
import com.google.android.recaptcha.internal.e5
import com.google.android.recaptcha.internal.l0_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import java.util.Locale

internal class WebViewLoader(
    @JvmField val tag: Int,
    @JvmField val target: Any,
    @JvmField var owner: Any? = null,
) {
    /**
     * Any tag other than 0 to 3 falls through to runRequest, and a target or owner of the wrong
     * type fails with ClassCastException at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun invokeSuspend(): Any? =
        when (tag) {
            0 -> loadToken(target as RecaptchaClient)
            1 -> loadWebView(target as j1)
            2 -> bindWebView(owner as j1, target as CompletableDeferred<WebView>)
            3 -> runChallenge(owner as C6, target as e5)
            else -> runRequest(owner as j1, target as L2_2)
        }

    private suspend fun loadToken(client: RecaptchaClient): Any? {
        val result: TokenResult = try {
            // fetch is always called with true here, so on failure the delay always comes from
            // backoffPolicy().
            client.fetch(true)
        } catch (error: Throwable) {
            // A cancelled caller stops here; any other Throwable becomes an ErrorResult carrying
            // the next backoff delay instead of propagating.
            currentCoroutineContext().ensureActive()
            ErrorResult(error, client.backoffPolicy().next())
        }
        // The second element is always true, giving the same Pair shape that RetryCallback returns
        // when success is set.
        return Pair(result, true)
    }

    private suspend fun loadWebView(signal: j1): WebView {
        // loaded goes both to the client set on the WebView and to the block that withTimeout
        // runs.
        val loaded = CompletableDeferred<WebView>()
        val webView = WebView(MutableContextWrapper((signal.i as Context).applicationContext))
        webView.settings.javaScriptEnabled = true
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.addJavascriptInterface(signal.m as l0_2, "zzmb")
        webView.webViewClient = Z2_2(loaded, webView, signal)
        // Page URL carries the device language and the site key.
        val language = Locale.getDefault().toLanguageTag()
        val baseUrl = (signal.l as H3_2).n as String
        val siteKey = signal.j as String
        // For a language tag of en-US and a site key k, the query is ?hl=en-US&k=k; neither value
        // is URL-encoded.
        webView.loadUrl("$baseUrl?hl=$language&k=$siteKey")
        try {
            withTimeout(15000L, a3_2(loaded, null))
        } catch (e: Exception) {
            webView.stopLoading()
            webView.destroy()
            throw e
        }
        return webView
    }

    private suspend fun bindWebView(signal: j1, holder: CompletableDeferred<WebView>) {
        val webView = G8.m.b(3, 100L, 1000L, 2.0) { loadWebView(signal) } as WebView
        val controller = signal.n as T2
        // b and d change together under controller.a, so code that locks the same object never
        // sees only one of the two updates.
        synchronized(controller.a) {
            controller.b = webView
            controller.d = null
        }
        // holder completes only after the controller is updated; if loading throws, this method
        // never completes holder.
        holder.complete(webView)
    }

    private suspend fun runChallenge(status: C6, context: e5): Any? =
        L6(54, c5(context, null), null).a(status.a)

    private suspend fun runRequest(signal: j1, policy: L2_2): Any? {
        val transport = signal.i as R6
        val url = signal.j as H3_2
        return transport.c(url.i as String, policy) as Y1_2?
    }
}
