package recaptcha

/**
 * Reads the client's current value and wraps it with its hash and the backoff delay
 * when [success] is set, otherwise with [attempts].
 */
internal class HashedRetryCallback(
    private val client: RecaptchaClient,
    private val attempts: Int,
) {
    suspend fun invokeSuspend(success: Boolean): Any {
        val value = client.value()
        // next() runs only when success is set, so a failed read leaves the backoff policy
        // unchanged.
        val delay = if (success) client.backoffPolicy().next() else attempts
        return ValueResult(value, value.hashCode(), delay)
    }
}
