package recaptcha

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Fetches a token; on failure wraps the error with the backoff delay when [success]
 * is set, otherwise with [attempts].
 */
internal class RetryCallback(
    private val client: RecaptchaClient,
    private val attempts: Int,
) {
    suspend fun invokeSuspend(success: Boolean): Any {
        val token: TokenResult = try {
            client.fetch(success)
        } catch (error: Throwable) {
            // A cancelled caller stops here.
            currentCoroutineContext().ensureActive()
            // The backoff policy advances only when success is set. Otherwise the attempt count is
            // used as the delay.
            val delay = if (success) client.backoffPolicy().next() else attempts
            ErrorResult(error, delay)
        }
        return Pair(token, success)
    }
}
