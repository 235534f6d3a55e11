package com.example.taxipro

import android.net.Uri
import android.os.Handler
import android.os.Looper
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

class AdUploadTask(
    // Owner of the slot list; supplies the activity and the selection check.
    val host: AdSlotsAdapter,
    // Selects upload mode; false sends a form-encoded delete request.
    val upload: Boolean,
    // Portrait and landscape images sent in upload mode; null in delete mode.
    val portraitUri: Uri?, val landscapeUri: Uri?,
    // Driver and target ad slot sent with both upload and delete requests.
    val driverId: String, val slot: Int,
    // City is always sent; region only when it is not empty.
    val city: String, val region: String,
    // Token checked against the current selection and sent as bearer auth.
    val token: String,
    // When set, must still match the stored pair before the request is sent.
    val existingAd: SignalLocator?,
    // Handed to the completion on the main thread.
    val callback: CallbackTask?,
) : Runnable {
    // Runs the request off the main thread and posts the result back.
    override fun run() {
        val activity = host.activity
        // Status remains null after a successful upload/delete operation.
        val message = try {
            // Upload mode needs both images; delete mode sends only target metadata.
            val body = if (upload) {
                // Both images are compressed before the selection checks below, so those checks
                // run as close to sending as possible rather than before the slow work.
                val portrait = DriverJourneyUtils.compressImageForUpload(activity, portraitUri!!)
                val landscape = DriverJourneyUtils.compressImageForUpload(activity, landscapeUri!!)
                val imageType = "image/jpeg".toMediaType()
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM).addFormDataPart("driver_id", driverId).addFormDataPart("slot",
                        slot.toString()
                    ).addFormDataPart("city", city).apply {
                        // Each image is sent as a JPEG part with a fixed file name, so the server
                        // tells them apart only by the part name.
                        addFormDataPart("portrait", "portrait.jpg", portrait.toRequestBody(imageType))
                        addFormDataPart("landscape", "landscape.jpg", landscape.toRequestBody(imageType))
                        if (region.isNotEmpty()) addFormDataPart("region", region)
                    }.build()
            } else FormBody.Builder().add("driver_id", driverId).add("slot",
                    slot.toString()
                ).add("city", city).apply { if (region.isNotEmpty()) add("region", region) }.build()
            // Re-checks the selection so a stale request is not sent after UI changes.
            host.isAccountValid(driverId, token) || throw IOException("Selection changed")
            (existingAd == null || ReloadAction.matchesStoredPair(activity.filesDir, existingAd)) || throw IOException("Selection changed")
            val request = Request.Builder()
                .url(BackendConfig.ORIGIN + "/taxi_api" + if (upload) "/upload_ad.php" else "/delete_ad.php")
                .header("Authorization", "Bearer $token")
                .method("POST", body)
                .build()
            // This call blocks until the reply arrives; a network failure throws and ends in the
            // catch below.
            val response = ConfigDefaults.DEFAULT_CONFIG.newCall(request).execute()
            // use closes the response; peekBody leaves the body stream unread. A reply longer than
            // 16 KiB is cut off and will usually fail to parse, which also ends in the catch.
            response.use {
                // Reads at most 16 KiB of the reply.
                val payload = JSONObject(it.peekBody(16 * 1024L).string())
                // A reply fails on a non-2xx code or on any status other than "success", even when
                // the JSON parses.
                if (!it.isSuccessful || "success" != payload.optString("status")) {
                    // This message is only carried by the exception; the catch below replaces
                    // every failure with its fixed text.
                    throw IOException(payload.optString("message", "\u041f\u0440\u043e\u043c\u044f\u043d\u0430\u0442\u0430 \u043d\u0435 \u0435 \u043f\u043e\u0442\u0432\u044a\u0440\u0434\u0435\u043d\u0430."))
                }
            }
            // Null tells the completion that the request succeeded.
            null
        } catch (e: Exception) {
            // Public message avoids leaking backend/storage details into UI.
            "\u041f\u0440\u043e\u043c\u044f\u043d\u0430\u0442\u0430 \u043d\u0435 \u0435 \u043f\u043e\u0442\u0432\u044a\u0440\u0434\u0435\u043d\u0430. \u041f\u0440\u043e\u0432\u0435\u0440\u0438 \u0441\u043d\u0438\u043c\u043a\u0438\u0442\u0435 \u0438 \u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430."
        }
        // Completion runs on the main looper.
        Handler(Looper.getMainLooper()).post(
            DeferredCaptureTask(
                host,
                callback,
                message,
                driverId,
                token,
                city,
                region
            )
        )
    }
}
