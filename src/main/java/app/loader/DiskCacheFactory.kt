package app.loader

import com.bumptech.glide.util.Preconditions
import com.example.taxipro.ApiSecrets
import com.example.taxipro.RangeValueSource
import com.example.taxipro.RoadSignalParser
import com.example.taxipro.RouteSessionHolder
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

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
import java.util.concurrent.TimeUnit

class DiskCacheFactory constructor(@JvmField val source: Any?) {
    /**
     * Volatile so a value set under the lock is seen by threads that check it without locking.
     */
    @Volatile
    @JvmField
    var instance: Any? = null

    constructor(kind: Int) : this(sourceFor(kind))

    @Throws(IOException::class)
    fun fetchAndParse(url: String, expectedHash: String, parseContext: RangeValueSource): RouteSessionHolder {
        val token = ApiSecrets.token
        // A missing or empty session token fails before any network call.
        if (token == null || token.isEmpty()) {
            throw IOException("Session required")
        }

        val client = source as OkHttpClient
        val builder = Request.Builder()
        // url is the feed kind, "Maintenance" or "ClosedRoads"; anything else fails here.
        builder.url(ApiSecrets.getRoadsUrl(url))
        builder.header("Accept", "application/json")
        builder.header("Authorization", "Bearer $token")
        val request = builder.build()

        val call: Call = client.newCall(request)
        // The running call is kept in instance. The finally block clears it only if no later call
        // has replaced it.
        this.instance = call
        try {
            call.execute().use { response ->
                val body = response.body
                if (response.code != 200 || body == null) {
                    throw IOException("HTTP ${response.code}")
                }

                val outputStream = ByteArrayOutputStream()
                val buffer = ByteArray(16384)
                body.byteStream().use { inputStream ->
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
                if (token != ApiSecrets.token) {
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
                    return RouteSessionHolder(9, newHash, null)
                }

                // The body is decoded as UTF-8 before parsing.
                return InputStreamReader(ByteArrayInputStream(rawBytes), StandardCharsets.UTF_8).use { reader ->
                    RouteSessionHolder(9, newHash, RoadSignalParser.parseFeed(reader, url, System.currentTimeMillis(), parseContext, 2000.0))
                }
            }
        } finally {
            if (this.instance === call) {
                this.instance = null
            }
        }
    }

    // Glide's DiskLruCacheFactory.build (merged here by R8); the real Glide builds its own disk
    // cache and no app code calls this. Kept as a record:
    /*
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
    */

    fun get(): Any? {
        if (instance == null) {
            synchronized(this) {
                if (instance == null) {
                    // The value is created at most once under the lock. Later calls return the
                    // same object.
                    val created = (source as java.util.function.Supplier<*>).get()
                    Preconditions.checkNotNull(created, "Argument must not be null")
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
                val builder = OkHttpClient.Builder()
                builder.connectTimeout(15L, TimeUnit.SECONDS)
                builder.readTimeout(20L, TimeUnit.SECONDS)
                builder.callTimeout(100L, TimeUnit.SECONDS)
                // Redirects are not followed, so a 3xx reaches the caller as is. fetchAndParse
                // then fails with "HTTP 3xx", since only 200 is accepted.
                builder.followRedirects(false)
                builder.followSslRedirects(false)
                builder.build()
            }
            else -> CopyOnWriteArraySet<Any?>()
        }
    }
}
