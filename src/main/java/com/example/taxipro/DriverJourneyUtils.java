/*
 * Keeps one active journey snapshot in the "route_journey" preferences, where saveJourney writes
 * it, loadActiveJourney checks its owner and age before rebuilding it, and clearJourney wipes it.
 * All three hold AppUtils2.SYNC_LOCK, so a load never sees half of a save. The image helpers form
 * one pipeline: copy the picked Uri to a file with a size cap, read only the bounds, decode with a
 * power-of-two sample size, apply the EXIF orientation, then re-encode as JPEG. The remaining
 * helpers read driver values from "driver_prefs", send JSON requests through one cached Volley
 * queue, and derive an on-screen image size.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

public abstract class DriverJourneyUtils {
    public static com.android.volley.RequestQueue cachedRecaptchaClient;

    public static long getJourneyAge(Context context) {
        // Falls back to six hours when the boot count changed or a stored timestamp lies in the future.
        SharedPreferences prefs = context.getSharedPreferences("route_journey", 0);
        // The defaults differ (-1 for the setting, -2 for the preference), so a journey saved
        // without a "boot" entry never matches. If the setting is unreadable on both save and
        // load, the stored -1 does match.
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1)
                != prefs.getInt("boot", -2))
            return 21600000L;
        // A missing timestamp defaults to Long.MAX_VALUE, which makes the difference negative
        // without overflowing, so the check below falls back.
        long elapsedAge = SystemClock.elapsedRealtime() - prefs.getLong("elapsed", Long.MAX_VALUE);
        long wallAge = System.currentTimeMillis() - prefs.getLong("started", Long.MAX_VALUE);
        if(elapsedAge < 0L || wallAge < 0L) return 21600000L;
        // The larger of the two clocks wins: 10 minutes by elapsed time and 30 by wall time gives
        // 30 minutes.
        return Math.max(elapsedAge, wallAge);
    }

    public static BitmapFactory.Options decodeImageBounds(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are parsed and no pixels are allocated; callers reuse the returned
        // options for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // An unparsable file leaves non-positive dimensions, which is turned into an exception
        // here.
        if(options.outWidth < 1 || options.outHeight < 1) throw new IOException("Invalid image");
        return options;
    }

    public static void copyImageToFile(AdSlotsActivity activity, Uri uri, File target, long limit) throws IOException {
        try(InputStream in = activity.getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(target)){
            // The target file is already created or truncated at this point, so on this and every
            // later failure it is left behind, empty or partly written.
            if(in == null) throw new IOException("Cannot read selected image");
            byte[] buffer = new byte[8192];
            long copied = 0L;
            int read;
            // Enforce the size limit while streaming.
            while((read = in.read(buffer)) != -1){
                copied += read;
                // The total is checked before each write, so at most limit bytes ever reach the
                // file, and the chunk that crosses the limit is discarded.
                if(copied > limit) throw new IOException("Selected image too large");
                out.write(buffer, 0, read);
            }
            // An empty source is rejected, so an empty file is never treated as a valid copy.
            if(copied == 0L) throw new IOException("Selected image empty");
            // Flush the copy to disk before returning.
            out.getFD().sync();
        }
    }

    public static boolean isCurrentDriver(Context context, String phone, String apiKey) {
        // The phone is compared with the stored "id" entry, not with "phone". A null apiKey throws
        // NullPointerException, and so does a null phone once the key matches.
        return apiKey.equals(ApiSecrets.token)
               && phone.equals(context.getSharedPreferences(
                "driver_prefs", 0).getString("id",""));
    }

    public static byte[] compressImageForUpload(AdSlotsActivity activity, Uri uri) throws IOException {
        // The temporary copy lives in the cache directory and is deleted in the finally block
        // whatever the outcome.
        File temp = File.createTempFile("ad-image-", ".tmp", activity.getCacheDir());
        Bitmap image = null;
        try {
            // The copy is capped at 32 MiB.
            copyImageToFile(activity, uri, temp, 33554432L);

            BitmapFactory.Options options = decodeImageBounds(temp);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;

            // Downsample until the longest decoded side is at most 1920 pixels.
            long largestSide = Math.max(options.outWidth, options.outHeight);
            // This is ceiling division. For a 4000x3000 image: sample 1 gives 4000, sample 2 gives
            // 2000, sample 4 gives 1000, so it stops at 4.
            while((largestSide + options.inSampleSize - 1L) / options.inSampleSize
                  > 1920L){
                options.inSampleSize *= 2;
            }

            image = BitmapFactory.decodeFile(temp.getPath(), options);
            if(image == null) throw new IOException("Invalid image");
            // The helper may recycle its argument and return a new bitmap, so the variable must be
            // reassigned for the finally block to recycle the right one.
            image = applyExifRotation(temp, image);

            // Lower the JPEG quality first, then halve the bitmap until it fits in 512 KiB.
            while(true){
                // Each size gets five tries (quality 90, 80, 70, 60, 50) before the bitmap is
                // halved.
                for(int quality = 90; quality >= 50; quality -= 10){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if(!image.compress(Bitmap.CompressFormat.JPEG, quality, out))
                        throw new IOException("Cannot encode image");
                    // The limit is 524288 bytes, which is 512 KiB.
                    if(out.size() <= 524288) return out.toByteArray();
                }
                int halfWidth = Math.max(1, image.getWidth() / 2);
                int halfHeight = Math.max(1, image.getHeight() / 2);
                // Halving stops at 1 pixel per side; a 1x1 bitmap that still does not fit ends the
                // loop with an exception.
                if(halfWidth == image.getWidth() && halfHeight == image.getHeight())
                    throw new IOException("Cannot fit image");
                Bitmap scaled = Bitmap.createScaledBitmap(image, halfWidth, halfHeight, true);
                // The old bitmap is recycled only after the scaled copy exists.
                image.recycle();
                image = scaled;
            }
        } finally {
            // This also runs after a successful return, which is safe because the JPEG bytes were
            // already copied out.
            if(image != null) image.recycle();
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
        }
    }

    public static String getDrivingRole(Context context) {
        String role = context.getSharedPreferences("driver_prefs", 0)
                .getString("driving_role", "TAXI");
        String[] categoryNames = FormUtils.categoryNames;
        // Only the first five entries of FormUtils.categoryNames are accepted; any other stored
        // value, including one from a later entry, falls back to TAXI.
        for(int i = 0; i < 5; i++) if(categoryNames[i].equals(role)) return role;
        return "TAXI";
    }

    public static String getRole(Context context) {
        // A missing value counts as USER, and any stored value other than exactly "USER" maps to
        // PRO.
        return "USER".equals(context.getSharedPreferences("driver_prefs", 0).
                getString("role", "USER"))
                ? "USER" : "PRO";
    }

    public static Bitmap applyExifRotation(File image, Bitmap bitmap){
        int orientation;
        try{
            orientation = new ExifInterface(image.getPath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }catch(IOException ignored){
            // If the EXIF data cannot be read, the bitmap comes back untouched.
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch(orientation){
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270f);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1f, -1f);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose and transverse combine a rotation with a horizontal mirror applied
                // after it.
                matrix.setRotate(90f);
                matrix.postScale(-1f, 1f);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(270f);
                matrix.postScale(-1f, 1f);
                break;
            default:
                return bitmap;
        }

        // No branch that reaches this line leaves the identity matrix, and filtering smooths the
        // result.
        Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled only when a distinct bitmap came back, so callers must keep the
        // return value and drop their argument.
        if(oriented != bitmap) bitmap.recycle();
        return oriented;
    }

    public static String getDriverPhone(Context context) {
        // Returns an empty string when no phone is stored; loadActiveJourney and saveJourney treat
        // that as "no profile".
        return context.getSharedPreferences("driver_prefs", 0).getString("phone", "");
    }

    public static synchronized com.android.volley.RequestQueue getRecaptchaClient(Context context){
        // Created lazily from the application context.
        if(cachedRecaptchaClient == null){
            // Storing a queue built from the application context means the shared static field
            // does not keep an activity alive.
            cachedRecaptchaClient =
                    RequestQueueHolder.getRequestQueue(context.getApplicationContext());
        }
        return cachedRecaptchaClient;
    }

    public static SearchIndex loadActiveJourney(Context context) {
        // This is the same lock used by saveJourney and clearJourney; clearJourney takes it again
        // below, which is allowed because Java monitors are reentrant.
        synchronized(AppUtils2.SYNC_LOCK){
            SharedPreferences prefs = context.getSharedPreferences("route_journey", 0);
            String id = prefs.getString("id", "");
            // With no saved id there is nothing to clear, so it returns null without touching the
            // preferences.
            if(id.isEmpty()) return null;
            // A snapshot is dropped when no phone is stored or when it was saved for a different
            // driver id or phone.
            if(DriverJourneyUtils.getDriverPhone(context).isEmpty()
               || !TaxiUtils2.getDriverId(context).
                       equals(prefs.getString("owner_id", ""))
               || !DriverJourneyUtils.getDriverPhone(context).
                       equals(prefs.getString("owner", ""))){
                clearJourney(context);
                return null;
            }
            // The age passed here is six hours whenever getJourneyAge falls back.
            if(SessionUtils.isOutdated(getJourneyAge(context))){
                clearJourney(context);
                return null;
            }
            try{
                String name = prefs.getString("name", "");
                // A malformed or empty route string fails here and is handled by the catch block
                // below.
                DestinationItem route = DestinationItem.fromJson(prefs.getString("route", ""));
                prefs.getLong("started", 0L);
                prefs.getInt("answered", 0);
                return new SearchIndex(id, name, route, 26);
            }catch(Exception ignored){
                // Never restore a partially written or otherwise corrupt journey snapshot.
                clearJourney(context);
                return null;
            }
        }
    }

    public static void sendJsonRequest(Context context, Object tag, JSONObject payload, JsonResultCallback listener) {
        // Only payloads whose action is "arm" get public_client set to true; if that fails, the
        // listener is told invalid_request and nothing is sent.
        if(payload != null && "arm".equals(payload.optString("action"))){
            try{
                payload.put("public_client", true);
            }catch(JSONException ignored){
                listener.onFailure("\u041d\u0435 \u043c\u043e\u0436\u0435 \u0434\u0430 \u0441\u0435 \u043f\u043e\u0434\u0433\u043e\u0442\u0432\u0438 \u0442\u0435\u0441\u0442\u043e\u0432\u0430\u0442\u0430 \u0437\u0430\u044f\u0432\u043a\u0430.",
                        "invalid_request");
                return;
            }
        }

        Context appContext = context.getApplicationContext();
        String key = ApiSecrets.token;
        // The driver value is read from the "id" entry, the same one isCurrentDriver compares
        // against.
        String phone = appContext.getSharedPreferences("driver_prefs", 0).getString("id","");

        // Requires a stored session key and driver id.
        if(key==null || key.isEmpty() || phone.isEmpty()){
            listener.onFailure("\u041d\u0443\u0436\u0435\u043d \u0435 \u0432\u0445\u043e\u0434 \u0432 \u043f\u0440\u043e\u0444\u0438\u043b\u0430.",
                    "session_required");
            return;
        }

        // Volley method 0 is GET and 1 is POST, so a null payload becomes a GET. Two separate
        // ReportRequestHandler instances serve as the success listener and the error listener.
        Request<?> request = new ApiRequest(payload==null?0:1, payload,
                new ReportRequestHandler(appContext, phone, key, listener),
                new ReportRequestHandler(appContext, phone, key, listener),
                appContext, phone, key);
        request.setShouldCache(false);
        request.setTag(tag);
        // A 15-second timeout with zero retries means a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // The tag lets callers cancel these requests as a group on the shared queue.
        getRecaptchaClient(appContext).add(request);
    }

    public static void saveJourney(Context context, DestinationItem route, String destinationName)
            throws JSONException {
        synchronized(AppUtils2.SYNC_LOCK){
            // Without both a phone and a driver id the save throws IllegalStateException, and
            // nothing is written.
            if(DriverJourneyUtils.getDriverPhone(context).isEmpty()
               || TaxiUtils2.getDriverId(context).isEmpty())
                throw new IllegalStateException("\u041d\u044f\u043c\u0430 \u0430\u043a\u0442\u0438\u0432\u0435\u043d \u043f\u0440\u043e\u0444\u0438\u043b.");
            String routeJson = route.toJson().toString();
            // The length check runs before the preferences are touched, so a rejected route leaves
            // the previous journey in place.
            if(routeJson.length()>300_000) throw new IllegalArgumentException(
                    "\u041c\u0430\u0440\u0448\u0440\u0443\u0442\u044a\u0442 \u0435 \u043f\u0440\u0435\u043a\u0430\u043b\u0435\u043d\u043e \u0433\u043e\u043b\u044f\u043c.");
            // Clearing first drops stale keys from the previous journey, and each save gets a
            // fresh random id. The name is cut to 120 characters, and a null name gets a fixed
            // default. The "started", "elapsed" and "boot" values are exactly what getJourneyAge
            // reads back.
            context.getSharedPreferences(
                            "route_journey", 0).edit().clear()
                    .putString("owner_id",
                        TaxiUtils2.getDriverId(context))
                    .putString("id",
                            UUID.randomUUID().toString())
                    .putString("owner",
                            DriverJourneyUtils.getDriverPhone(context))
                    .putString("name",
                            destinationName==null?"\u0438\u0437\u0431\u0440\u0430\u043d\u0430\u0442\u0430 \u0434\u0435\u0441\u0442\u0438\u043d\u0430\u0446\u0438\u044f":
                                destinationName.substring(0, Math.min
                                        (120, destinationName.length())))
                    .putString("route", routeJson)
                    .putLong("started", System.currentTimeMillis())
                    .putLong("elapsed", SystemClock.elapsedRealtime())
                    .putInt("boot",
                            Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, -1))
                    .putInt("answered", 0).apply();
        }
    }

    public static void clearJourney(Context context) {
        // Once the id is gone, loadActiveJourney returns null on its first check.
        synchronized(AppUtils2.SYNC_LOCK){context.getSharedPreferences(
                        "route_journey", 0).edit().clear().apply();}
    }

    public static void checkLocalImage(AdSlotsActivity activity, Uri uri, File destination) throws IOException {
        // Unlike the upload path, no size cap applies here, and the copy stays at the destination.
        copyImageToFile(activity, uri, destination, Long.MAX_VALUE);
        BitmapFactory.Options options = decodeImageBounds(destination);
        long largest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Validation only needs enough pixels to prove the asset decodes.
        while((largest + options.inSampleSize - 1L)/options.inSampleSize > 256L)
            options.inSampleSize *= 2;
        // For a 4000-pixel side the sample grows 1, 2, 4, 8, 16, giving 250 pixels, so only a
        // small bitmap is allocated.
        Bitmap originalDimensions = BitmapFactory.decodeFile(destination.getPath(), options);
        if(originalDimensions == null) throw new IOException("Invalid local image");
        originalDimensions.recycle();
    }

    public static int computeImageSize(int screenWidth, int height, int bottomInset) {
        // Bounded by the screen width and by a 759:1360 share of the usable height.
        int limit = Math.round(Math.min(screenWidth, height)*0.78F);
        int visibleHeight = Math.max(1, height - Math.round(height
                *0.15F)
                - Math.max(0, bottomInset));
        int heightFromTextBox = (int)Math.floor(visibleHeight * 759.0F
                / 1360.0F);
        int size = Math.max(1, Math.min(limit, heightFromTextBox));
        int visualHeight = Math.max(1, height - Math.max(0, bottomInset));
        int visualHeightLimit = (int)Math.floor(
                visualHeight * 759.0F
                        / 1360.0F);
        // With width 1080, height 2400 and inset 100: limit 842, visible height 1940, text-box
        // height 1082, size 842, visual limit 1283. The result is min(1080, 1010, 1283) = 1010.
        return Math.max(1, Math.min(Math.min(screenWidth,
                Math.round(size*1.2F)), visualHeightLimit));
    }
}
