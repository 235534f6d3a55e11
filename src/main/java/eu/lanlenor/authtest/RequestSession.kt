/*
 * Bundles unrelated jobs behind three shared fields, payload, data and active, whose meaning
 * depends on the constructor. The no-argument form gives a plain lock object for a listener queue
 * that enqueue fills and drainQueue empties, with active marking a drain in progress. The
 * byte-array form holds a key and a random 12-byte nonce for applyChaCha20, where active decides
 * whether the starting state is added back after the rounds. The Glide form backs get, which uses
 * active as a reentrancy guard. The companion stores, restores and clears one submission in
 * SharedPreferences and returns a session built with the string form.
 */
package eu.lanlenor.authtest

import android.content.SharedPreferences
import android.os.Trace
import java.io.IOException
import java.io.Serializable
import java.security.SecureRandom
import java.util.ArrayDeque
import java.util.UUID
import java.util.Objects
import kotlin.math.min

class RequestSession {

    /**
     * Serves as the lock for the listener queue, the 32-byte key, the request id or the Glide
     * instance; being a val, it cannot be swapped after construction.
     */
    @JvmField val payload: Any?
    @JvmField var data: Serializable? = null
    /**
     * Either a drain-in-progress or get-in-progress flag, the feed-forward switch for
     * applyChaCha20, or whether a stored submission was matched, depending on the constructor.
     */
    @JvmField var active = false

    constructor() {
        payload = Any()
    }

    /**
     * The nonce is drawn once per instance, so every applyChaCha20 call on it shares the same
     * prefix and differs only through its counter argument.
     */
    constructor(cipher: ByteArray, decrypt: Boolean) {

        payload = cipher
        active = decrypt

        val nonce =
            ByteArray(12)

        SecureRandom().nextBytes(nonce)

        data = nonce
    }

    /**
     * saveSubmission passes the plate as draft, and as stale whether the stored phone matched.
     */
    constructor(requestId: String, draft: String, stale: Boolean) {

        payload = requestId
        data = draft
        active = stale
    }

    /**
     * The model loader list is kept in data, and active starts false, so the first get does not
     * throw.
     */
    constructor(
        registry: com.bumptech.glide.Glide,
        modelLoaders: ArrayList<*>,
        decoderRegistry: Any?

    ) {
        payload = registry
        data = modelLoaders

    }

    fun enqueue(action: com.google.android.gms.tasks.OnCompleteListener<Any?>) {

        // payload!! throws NullPointerException if payload is null. The deque is created lazily on
        // the first enqueue and stored back into data.
        synchronized(payload!!) {

            val queue =
                if (data == null) {

                    val created =
                        ArrayDeque<com.google.android.gms.tasks.OnCompleteListener<Any?>>()

                    data =
                        created

                    created

                } else {

                    data as ArrayDeque<com.google.android.gms.tasks.OnCompleteListener<Any?>>
                }

            queue.add(action)
        }
    }

    fun drainQueue(
        context: com.google.android.gms.tasks.Task<Any?>
    ) {

        // Setting active under the lock lets only one caller drain at a time; a second caller
        // returns at once, and entries it added are taken by the running loop. If nothing was ever
        // enqueued, data is null and there is nothing to drain.
        synchronized(payload!!) {

            if (data == null ||
               active) {

                return
            }

            active =
                true
        }

        while (true) {

            // Actions are taken under the lock but run outside it, so a listener can call enqueue
            // on this object. Clearing active in the same locked step as the empty poll means an
            // entry added later is left for the next drainQueue call.
            val action =
                synchronized(payload!!) {

                    (data
                            as ArrayDeque<com.google.android.gms.tasks.OnCompleteListener<Any?>>
                            ).poll()
                        ?: run {

                            active =
                                false

                            return
                        }
                }

            action.onComplete(context)
        }
    }

    fun applyChaCha20(
        counter: Int,
        input: ByteArray
    ): ByteArray {

        // nonce prefix followed by the big-endian counter bytes
        val counterBytes =
            java.math.BigInteger.valueOf(
                counter.toLong()
            ).toByteArray()

        // BigInteger gives the minimal signed big-endian form. Counter 5 becomes [0x05], so the
        // first 11 nonce bytes are kept; counter 128 becomes [0x00, 0x80] and counter 300 becomes
        // [0x01, 0x2C], so only 10 are kept.
        val nonceBytes =
            (data as ByteArray).copyOfRange(0, 12 - counterBytes.size)
                .plus(counterBytes)

        val cipher =
            payload as ByteArray

        val key =
            cipher

        val fullNonce =
            nonceBytes

        val blocks =
            IntArray(16).apply {

                // The four state constants are not stored as used; each is recovered below by XOR
                // with one fixed mask.
                val constants =
                    intArrayOf(511133343, 1277647508, 107287496, 338123662)

                if (key.size != 32)
                    throw IllegalArgumentException()

                if (fullNonce.size != 12)
                    throw IllegalArgumentException()

                // constants
                for (i in 0 until 4)
                    this[i] =
                        constants[i] xor 2131181306

                // key
                for (i in 4 until 12)
                    // The key fills words 4 to 11 as little-endian 32-bit ints: bytes 0 to 3 go
                    // into word 4, up to bytes 28 to 31 into word 11.
                    this[i] =
                        java.nio.ByteBuffer.wrap(key, (i - 4) * 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int

                // counter
                this[12] = 1

                // nonce
                for (i in 13 until 16)
                    this[i] =
                        java.nio.ByteBuffer.wrap(fullNonce, (i - 13) * 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int
            }

        // offset walks the input and output in 64-byte steps, while i counts the bytes still to
        // process.
        var offset = 0

        val payloadCopy =
            blocks.copyOf()

        // The block counter starts at 1 and overwrites word 12 of the working copy for each block.
        var msgCounter =
            1

        val output =
            ByteArray(input.size)

        val working =
            IntArray(16)

        var i =
            input.size

        while (i > 0) {

            System.arraycopy(
                payloadCopy,
                0,
                working,
                0,
                16
            )

            working[12] =
                msgCounter

            // Ten passes of four column and four diagonal quarter rounds make twenty rounds in
            // all.
            repeat(10) {

                quarterRound(0, 4, 8, 12, working)
                quarterRound(1, 5, 9, 13, working)
                quarterRound(2, 6, 10, 14, working)
                quarterRound(3, 7, 11, 15, working)

                quarterRound(0, 5, 10, 15, working)
                quarterRound(1, 6, 11, 12, working)
                quarterRound(2, 7, 8, 13, working)
                quarterRound(3, 4, 9, 14, working)
            }

            // Only when active is true is the starting state added back after the rounds, with
            // word 12 first set to this block's counter so the sum uses the same value as the
            // rounds.
            if (active) {

                payloadCopy[12] =
                    msgCounter

                for (j in 0..15)
                    working[j] +=
                            payloadCopy[j]
            }

            val block =
                ByteArray(64)

            // Each word is written little-endian into the 64-byte keystream block.
            for (j in 0..15) {

                val v =
                    working[j]

                block[j * 4] =
                    v.toByte()

                block[j * 4 + 1] =
                    (v shr 8).toByte()

                block[j * 4 + 2] =
                    (v shr 16).toByte()

                block[j * 4 + 3] =
                    (v shr 24).toByte()
            }

            // The last block may be partial: a 100-byte input uses 64 bytes of the first block and
            // 36 of the second, and the rest of the keystream is dropped.
            val len =
                min(64, i)

            for (j in 0 until len) {

                val idx =
                    offset + j

                output[idx] =
                    (block[j].toInt() xor input[idx].toInt()).toByte()
            }

            msgCounter++
            offset += 64
            i -= 64
        }

        // Prepending the 12 nonce bytes and then dropping 12 leaves exactly the XORed output, as
        // long as the input; an empty input gives an empty array.
        return (fullNonce + output)
            .drop(12)
            .toByteArray()
    }

    // The ChaCha20 quarter round on words a, b, c and d of x.
    private fun quarterRound(a: Int, b: Int, c: Int, d: Int, x: IntArray) {
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] xor x[a], 16)
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] xor x[c], 12)
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] xor x[a], 8)
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] xor x[c], 7)
    }

    fun get(): Any? {

        // A call made while another get on this object is still inside its try throws instead of
        // reading the registry again.
        if(active)
        {

            throw IllegalStateException(

                "Recursive Registry " +

                "initialization! " +

                "In your " +

                "AppGlideModule and " +

                "LibraryGlideModules, " +

                "Make sure you're using " +

                "the provided Registry " +

                "rather calling " +

                "glide.getRegistry()!"

            );

        }

        Trace.beginSection("Glide registry")

        this.active = true

        // The finally resets the flag and ends the trace section even when the cast or the
        // registry getter throws.
        try {

            return (payload as com.bumptech.glide.Glide).registry

        }

        finally
        {

            active = false

            Trace.endSection();

        }
    }

    companion object {

        /**
         * All three companion methods lock the companion object, so a save, clear or removal made
         * through them never interleaves with another.
         */
        @Synchronized
        @Throws(IOException::class)
        @JvmStatic
        fun saveSubmission(
            prefs: SharedPreferences,
            phone: String,
            rawPlate: String,
            formatted: String

        ): RequestSession {

            val normalizedPhone =
                phone

            // The phone is compared exactly as given. An empty phone equals the default when no
            // phone is stored, yet a fresh id is still made if no request id exists.
            val sameContext =
                normalizedPhone ==
                        prefs.getString(
                            "pending_submission_phone",
                            ""
                        )

            var restoredId =
                if (sameContext) {

                    prefs.getString(
                        "request_id",
                        null
                    )

                } else {

                    null
                }

            // A plate that matches the stored one apart from whitespace keeps the stored spelling:
            // stored "CA 1234 AB" with new input "CA1234AB" saves "CA 1234 AB".
            var plate =
                stripWhitespace(rawPlate)

            val requestId =
                if (restoredId == null) {

                    // Dropping the dashes leaves a 32-character hex id.
                    UUID.randomUUID()
                        .toString()
                        .replace(
                            "-",
                            ""
                        )

                } else {

                    val restoredPlate =
                        prefs.getString(
                            "submission_plate",
                            null
                        )

                    if (restoredPlate != null &&
                        stripWhitespace(
                            restoredPlate
                        ) == plate
                    ) {

                        plate = restoredPlate

                    }

                    restoredId
                }

            // commit writes synchronously and reports failure by returning false, which is turned
            // into an IOException, leaving the caller without a session.
            val saved =
                prefs.edit()
                    .putString(
                        "request_id",
                        requestId
                    )
                    .putString(
                        "pending_submission_phone",
                        normalizedPhone
                    )
                    .putString(
                        "submission_plate",
                        plate
                    )
                    .putString(
                        "draft",
                        formatted
                    )
                    .commit()

            if (!saved) {

                throw IOException(

                    "Черновата не можа да се запази. Опитай отново."

                )
            }

            return RequestSession(

                requestId,
                plate,
                sameContext
            )
        }

        @JvmStatic
        fun stripWhitespace(
            value: String
        ): String {

            val sb = StringBuilder()
            var index = 0

            while (index < value.length) {

                val codePoint =
                    value.codePointAt(index)

                index +=
                    Character.charCount(
                        codePoint
                    )

                if (!Character.isWhitespace(
                        codePoint
                    ) &&
                    !Character.isSpaceChar(
                        codePoint
                    )
                ) {

                    sb.appendCodePoint(
                        codePoint
                    )

                }

            }

            return sb.toString()
        }

        @JvmStatic
        @Synchronized
        fun clearIfRequestMatches(
            prefs: SharedPreferences,
            submissionId: String
        ) {

            // This holds the stored request id. Since submissionId is a non-null String, a missing
            // stored id never matches.
            val currentPhone =
                prefs.getString(
                    "request_id",
                    null
                )

            if (Objects.equals(
                    submissionId,
                    currentPhone
                )
            ) {

                // On a match the entire preferences file is cleared, including keys the submission
                // did not write, and the write completes synchronously.
                prefs.edit()
                    .clear()
                    .commit()
            }
        }

        @JvmStatic
        @Synchronized
        fun removeSubmissionKeys(
            prefs: SharedPreferences,
            submissionId: String
        ) {

            val currentPhone =
                prefs.getString(
                    "request_id",
                    null
                )

            if (Objects.equals(
                    submissionId,
                    currentPhone
                )
            ) {

                // Only these four keys are removed, and other entries stay. apply updates memory
                // at once and writes to disk in the background.
                prefs.edit()
                    .remove("request_id")
                    .remove(
                        "pending_submission_phone"
                    )
                    .remove(
                        "submission_plate"
                    )
                    .remove(
                        "submission_draft"
                    )
                    .apply()
            }
        }

    }
}
