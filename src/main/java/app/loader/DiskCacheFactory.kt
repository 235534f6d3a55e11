package app.loader

import appcontext.ContextRef
import cachedir.CacheDirLocator
import com.example.taxipro.ApiSession
import com.example.taxipro.FeedParser
import com.example.taxipro.ParseContext
import com.example.taxipro.ResultBox
import diskcache.DirectoryStore
import diskcache.DiskStore
import http.RequestBuilder
import httpcall.PendingCall
import httpclient.HttpClient
import httpclient.HttpClientBuilder
import stubs.EmptyStore
import timing.Durations
import util.Require
import util.ValueSource

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet

class DiskCacheFactory constructor(@JvmField val source: Any?) : ValueSource {
    /**
     * Volatile so a value set under the lock is seen by threads that check it without locking.
     */
    @Volatile
    @JvmField
    var instance: Any? = null

    constructor(kind: Int) : this(sourceFor(kind))

    @Throws(IOException::class)
    fun fetchAndParse(url: String, expectedHash: String, parseContext: ParseContext): ResultBox {
        val token = ApiSession.token
        // A missing or empty session token fails before any network call.
        if (token == null || token.isEmpty()) {
            throw IOException("Session required")
        }

        val client = source as HttpClient
        val builder = RequestBuilder()
        builder.url(ApiSession.urlFor(url))
        builder.header("Accept", "application/json")
        builder.header("Authorization", "Bearer $token")
        val request = builder.build()

        val call = PendingCall(client, request)
        // The running call is kept in instance. The finally block clears it only if no later call
        // has replaced it.
        this.instance = call
        try {
            call.execute().use { response ->
                if (response.code != 200 || response.body == null) {
                    throw IOException("HTTP ${response.code}")
                }

                val outputStream = ByteArrayOutputStream()
                val buffer = ByteArray(16384)
                response.body.source().inputStream().use { inputStream ->
                    while (true) {
                        val bytesRead = inputStream.read(buffer)
                        if (bytesRead == -1) {
                            break
                        }
                        // The limit is 16 * 1024 * 1024 = 16,777,216 bytes. It is checked before
                        // writing, so a chunk that would cross it fails the request, as does an
                        // interrupted thread.
                        if (Thread.currentThread().isInterrupted || outputStream.size() + bytesRead > 16 * 1024 * 1024) {
                            throw IOException("Request limit")
                        }
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }

                // If the session token changed during the download, the body is thrown away and
                // not attributed to the wrong account.
                if (token != ApiSession.token) {
                    throw IOException("Account changed")
                }

                val rawBytes = outputStream.toByteArray()
                val newHash = try {
                    // Lower-case hex, 64 characters. It must match expectedHash in exactly this
                    // form to skip parsing.
                    MessageDigest.getInstance("SHA-256").digest(rawBytes).joinToString("") { "%02x".format(Locale.ROOT, it) }
                } catch (e: NoSuchAlgorithmException) { throw IOException(e) }

                // Если хэш не изменился, возвращаем обертку без разобранных данных
                if (newHash == expectedHash) {
                    return ResultBox(9, newHash, null)
                }

                // The body is decoded as UTF-8 before parsing.
                return InputStreamReader(ByteArrayInputStream(rawBytes), StandardCharsets.UTF_8).use { reader ->
                    ResultBox(9, newHash, FeedParser.parse(reader, url, System.currentTimeMillis(), parseContext, 2000.0))
                }
            }
        } finally {
            if (this.instance === call) {
                this.instance = null
            }
        }
    }

    fun diskCache(): DiskStore {
        // Double-checked creation. If there is no cache dir or the directory cannot be made, an
        // EmptyStore(4) is stored, so the method never returns null and never tries again.
        if ((instance as DiskStore?) == null) {
            synchronized(this) {
                if ((instance as DiskStore?) == null) {
                    val cacheDir = ((source as CacheDirLocator).target as ContextRef).context.cacheDir
                    val file = if (cacheDir == null) null else File(cacheDir, "image_manager_disk_cache")
                    instance = if (file != null && (file.isDirectory || file.mkdirs())) DirectoryStore(file) else null
                }
                if ((instance as DiskStore?) == null) {
                    instance = EmptyStore(4)
                }
            }
        }
        return instance as DiskStore
    }

    override fun get(): Any? {
        if (instance == null) {
            synchronized(this) {
                if (instance == null) {
                    // The value is created at most once under the lock. Later calls return the
                    // same object.
                    val created = (source as ValueSource).get()
                    Require.notNull("Argument must not be null", created)
                    instance = created
                }
            }
        }
        return instance
    }

    companion object {
        // Kind 3 builds the HTTP client, any other kind a listener set.
        private fun sourceFor(kind: Int): Any = when (kind) {
            3 -> {
                val builder = HttpClientBuilder()
                // Durations.checked validates each timeout before the builder uses it.
                builder.connectTimeout = Durations.checked(15L)
                builder.readTimeout = Durations.checked(20L)
                builder.callTimeout = Durations.checked(100L)
                // Redirects are not followed, so a 3xx reaches the caller as is. fetchAndParse
                // then fails with "HTTP 3xx", since only 200 is accepted.
                builder.followRedirects = false
                builder.followSslRedirects = false
                HttpClient(builder)
            }
            else -> CopyOnWriteArraySet<Any?>()
        }
    }
}
