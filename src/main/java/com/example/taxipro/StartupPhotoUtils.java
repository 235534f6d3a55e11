/*
 * Fetches, validates, caches and shows the startup photo: a JPEG sent as base64 with a SHA-256
 * revision. fetchStartupPhoto returns the server JSON, and cachePhoto checks it through
 * decodePhoto before writing only revision and photo to an AtomicFile. showStartupPhoto reads that
 * file back and decodes it again, falling back to the app icon. photoLock guards both file read
 * and write, so a reader never sees a half-written file from this code. decodePhoto enforces byte
 * size, hash match, JPEG type and dimension limits before the full decode.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StartupPhotoUtils {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Object photoLock = new Object();

    public static JSONObject readCachedPhoto(Context context) throws IOException, JSONException {
        synchronized (photoLock) {
            // AtomicFile reads the committed file, so an interrupted earlier write is not read as
            // current data.
            AtomicFile atomicFile = new AtomicFile(new File(context.getFilesDir(), "global_startup_photo.json"));
            try (InputStream stream = atomicFile.openRead()) {
                return new JSONObject(TaxiUtils2.readLimitedString(stream, 1398232));
            }
        }
    }

    public static Bitmap decodePhoto(JSONObject response) throws IOException, JSONException {
        String encoded = response.getString("photo");
        // Base64 length of the largest accepted image
        if (encoded.length() > ((524288 + 2) / 3) * 4) throw new IOException("image");
        // Flag 0 is Base64.DEFAULT.
        byte[] imageBytes = Base64.decode(encoded, 0);
        String revision = response.getString("revision");
        // The revision must be 64 lowercase hex chars equal to the SHA-256 of the decoded bytes,
        // so a truncated or altered photo is rejected.
        if (imageBytes.length > 524288 || revision == null || !revision.matches("[a-f0-9]{64}")
            || !AppHelpers.sha256Hex(imageBytes).equals(revision)) {
            throw new IOException("Невалидна начална снимка.");
        }
        // Empty bytes mean no photo; this passes only when the revision is the hash of empty
        // input.
        if (imageBytes.length == 0) return null;
        BitmapFactory.Options inspect = new BitmapFactory.Options();
        inspect.inJustDecodeBounds = true;
        // A bounds-only decode reads type and size without allocating pixels. Example: 2560x1600
        // is 4,096,000 pixels and is rejected, while 2000x2000 is exactly 4,000,000 and passes.
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, inspect);
        if (!"image/jpeg".equals(inspect.outMimeType) || inspect.outWidth < 1 || inspect.outHeight < 1
            || Math.max(inspect.outWidth, inspect.outHeight) > 2560
            || (long) inspect.outWidth * inspect.outHeight > 4_000_000L) throw new IOException("image");
        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (image == null) throw new IOException("image");
        return image;
    }

    public static JSONObject fetchStartupPhoto(String knownRevision) throws IOException, JSONException {
        // The known revision is appended to the query string without URL encoding.
        String query = "?known=" + knownRevision;
        HttpsURLConnection connection = (HttpsURLConnection) new URL(BackendConfig.API + "startup_photo.php" + query).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(10000);
        connection.setUseCaches(false);
        try {
            int responseCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            // Content type is checked before the status code, so a non-JSON reply fails here
            // whatever its status.
            if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("application/json")) {
                throw new StandFetchException("Началната снимка още не е включена на сървъра.");
            }
            // Codes below 400, including 3xx because redirects are off, read the input stream;
            // others read the error stream.
            InputStream source = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (source == null) {
                throw new StandFetchException("Сървърът не отговори.");
            }
            String responseText;
            try (InputStream stream = source) {
                responseText = TaxiUtils2.readLimitedString(stream, 710000);
            }
            JSONObject response = new JSONObject(responseText);
            // Only HTTP 200 with status "success" is returned; otherwise the server message or a
            // fixed text is thrown.
            if (responseCode != HttpsURLConnection.HTTP_OK || !"success".equals(response.optString("status"))) {
                throw new StandFetchException(response.optString("message", "Началната снимка още не е включена на сървъра."));
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    public static void cachePhoto(Context context, JSONObject response) throws IOException, JSONException {
        // Decoded only for validation, so the bitmap is recycled at once; a null result from an
        // empty photo is still cached.
        Bitmap validated = decodePhoto(response);
        if (validated != null) validated.recycle();
        byte[] cachedBytes = new JSONObject()
            .put("revision", response.getString("revision"))
            .put("photo", response.getString("photo"))
            .toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8);
        synchronized (photoLock) {
            AtomicFile atomicFile = new AtomicFile(new File(context.getFilesDir(), "global_startup_photo.json"));
            FileOutputStream stream = null;
            try {
                stream = atomicFile.startWrite();
                stream.write(cachedBytes);
                atomicFile.finishWrite(stream);
            } catch (Exception writeError) {
                // failWrite discards the partial temp file so the previously committed file stays
                // intact, then the error is rethrown.
                if (stream != null) atomicFile.failWrite(stream);
                throw writeError;
            }
        }
    }

    public static void showStartupPhoto(final Activity activity, final ImageView view) {
        Bitmap photo = null;
        try {
            // Any read or decode failure, including a missing file, is swallowed and leaves photo
            // null.
            photo = decodePhoto(readCachedPhoto(activity));
        } catch (Exception ignored) {
        }
        if (photo == null) view.setImageResource(R.drawable.taxi_icon);
        else view.setImageBitmap(photo);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
