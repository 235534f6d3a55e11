/*
 * Serves several unrelated driver-app tasks through one untyped state field, whose kind depends on
 * the constructor used. That kind is a Context for the blocking ad fetch and the update callback,
 * a map of per-route trackers for direction detection, or a linked set for favorites and newly
 * ready keys. fetchAds checks the caller, reads city and region from shared preferences, sends a
 * Volley GET and turns the JSON ads object into AdCallback items. As an OkHttp Callback,
 * onResponse parses an update manifest, compares it with the installed package and posts a dialog
 * to the UI thread. A method called on an instance whose state is of another kind fails on its
 * cast.
 */
package com.example.taxipro

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class DriverServiceHelper : Callback {

    /**
     * Holds a Context (or the menu screen), a map of DirectionTracker by route id, or a set,
     * depending on which constructor built the instance.
     */
    @JvmField var state: Any? = null

    /**
     * Use this form for fetchAds, isAuthorized and onResponse; onResponse needs home to be a menu,
     * not just any Context.
     */
    constructor(home: Any?) {
        this.state = home
    }

    /**
     * Flag 3 gives the tracker map for detectDirectionChange. Any other value gives a
     * LinkedHashSet<String>; because generics are erased, setFavorites can cast it to a set of Int
     * and collectNewKeys to a HashSet<String>.
     */
    constructor(flag: Int) {
        state = when (flag) {
            3 -> HashMap<String, DirectionTracker>()
            else -> LinkedHashSet<String>()
        }
    }

    /**
     * Leaves state null, so every method that casts state fails on this instance.
     */
    constructor()

    // Accepts only the current driver's id together with the current session token.
    fun isAuthorized(city: String, region: String?): Boolean {
        // The checks short-circuit in order, so an empty city or a null or wrong token returns
        // false before state is cast and the driver id is looked up.
        return city.isNotEmpty() &&
                region != null &&
                region == ApiSecrets.token &&
                city == TaxiUtils2.getDriverId(state as Context)
    }

    /*
     FETCH ADS
     */

    fun fetchAds(city: String, region: String?): ArrayList<AdCallback> {

        // Any exception below, such as a timeout, bad JSON or a malformed entry, lands in the
        // catch and returns the list as it stands. A bad ad midway therefore still yields the ads
        // parsed before it.
        val home = state as Context
        val list = ArrayList<AdCallback>()

        try {

            // A failed check returns the empty list without touching preferences or the network.
            if (!isAuthorized(city, region)) return list

            val prefs = home.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)

            val savedCity = prefs.getString("city", "")
            // The region is stored under the key "state", not "region".
            val savedRegion = prefs.getString("state", "")

            Log.d("CITY_LOAD", "city=$savedCity")

            // Trimming drops every char up to and including the space, so a city of only spaces or
            // control characters also skips the fetch.
            if (savedCity == null || savedCity.trim { it <= ' ' }.isEmpty()) {

                Log.e("ADS", "NO CITY → skip fetch")

                // ⚠️ ВАЖНО: връщаме празен списък
                return list
            }

            var url =
                BackendConfig.API + "get_ads_by_city.php?city=" +
                        android.net.Uri.encode(savedCity)

            // The region parameter is only added when a non-empty region is stored; otherwise the
            // backend is asked by city alone.
            if (!savedRegion.isNullOrEmpty()) {
                url += "&region=" + android.net.Uri.encode(savedRegion)
            }

            // анти-кеш
            url += "&t=" + System.currentTimeMillis()

            val future = RequestFuture.newFuture<String>()

            // The ads are asked for with the session token the caller was authorized with.
            val request = object : StringRequest(Method.GET, url, future, future) {
                override fun getHeaders(): MutableMap<String, String> =
                    mutableMapOf("Authorization" to "Bearer $region")
            }
            future.setRequest(request)

            RequestQueueHolder.getRequestQueue(home)
                .add(request)

            // Blocks the calling thread for up to 8 seconds. request.cancel() sits in finally, so it
            // runs whether the wait returns, times out or is interrupted.
            val response: String =
                try {
                    future.get(8, TimeUnit.SECONDS) as String
                } finally {
                    request.cancel()
                }

            Log.d("API_RESPONSE", response)

            Log.d("ADS_DEBUG", "response=$response")

            val json = JSONObject(response)

            // Any status other than exactly "success", including a missing one, returns an empty
            // list.
            if ("success" != json.optString("status")) {

                return list

            }

            if (!json.has("ads")) {

                return list

            }

            val adsObj = json.getJSONObject("ads")

            val keys = adsObj.keys()

            while (keys.hasNext()) {

                val key = keys.next()

                // Each value under ads must be an object with string fields portrait and
                // landscape. A missing field throws JSONException, and a non-numeric key makes
                // toInt throw NumberFormatException; both end the loop through the catch.
                val obj = adsObj.getJSONObject(key)

                val ad =
                    AdCallback(
                        key.toInt()
                    )

                ad.id =
                    key.toInt()

                // The stored path is appended straight to the origin with no separator added, so
                // its leading slash must come from the server.
                ad.portraitImage =
                    BackendConfig.ORIGIN +
                            obj.getString("portrait")

                ad.landscapeImage =
                    BackendConfig.ORIGIN +
                            obj.getString("landscape")

                list.add(ad)
            }

        }

        catch (e: Exception) {

            e.printStackTrace()

        }

        return list
    }

    /*
     CHECK UPDATE
     */

    override fun onResponse(call: Call, response: Response) {

        // OkHttp calls this on its own worker thread, which is why the dialog is posted with
        // runOnUiThread at the end.
        try {

            // use closes the response on every exit, including the early returns for a failed
            // status or missing body.
            response.use { closeable ->

                if (!closeable.isSuccessful) return

                val body = closeable.body ?: return

                val home = state as menu

                val manifest = JSONObject(body.string())

                // Either a {"packages": {"<this app's package>": {...}}} map or a flat manifest is
                // accepted. A packages map without an entry for this app yields null and stops
                // here.
                var pkg = if (manifest.has("packages"))
                    manifest.getJSONObject("packages")
                        .optJSONObject(home.packageName)
                else manifest

                if (pkg == null) return

                // An optional nested "latest" object replaces the entry, so {"latest": {"code":
                // 7}} is read as {"code": 7}.
                if (pkg.has("latest"))
                    pkg = pkg.getJSONObject("latest")

                val pkgName =
                    pkg.optString("packageName", home.packageName)

                // versionCode wins over code. With neither present the value is -1, which cannot
                // pass the strictly-greater check.
                val code =
                    pkg.optLong("versionCode",
                        pkg.optLong("code",-1))

                val apkUrl =
                    pkg.optString("apkUrl",
                        pkg.optString("url",""))

                // An empty or malformed URL makes toHttpUrl throw IllegalArgumentException, which
                // becomes null and stops the check at the null test.
                val safeUrl:
                        HttpUrl? =
                    try {

                        apkUrl.toHttpUrl()

                    } catch (ex:IllegalArgumentException) { null }

                val expectedSha =
                    pkg.optString("sha256","")
                        .trim()

                if (safeUrl == null) return

                val currentPkg = home.packageName

                // If this app's own package info cannot be found, Long.MAX_VALUE makes every
                // manifest code fail the comparison, so no prompt appears.
                val currentVersion =
                    try {

                        val info =
                            home.packageManager
                                .getPackageInfo(home.packageName,0)

                        if (Build.VERSION.SDK_INT>=
                            Build.VERSION_CODES.P)
                            info.longVersionCode
                        else
                            info.versionCode.toLong()

                    } catch(e:PackageManager.NameNotFoundException){ Long.MAX_VALUE }

                // A prompt requires all of these: a matching package name, a strictly greater
                // code, the parsed URL fields equal to "https", the update origin's host and port, and a
                // 64-digit hex hash. Hex case is ignored, and the hash is passed on as written.
                val safe =
                    currentPkg == pkgName &&
                            code > currentVersion &&
                            "https" == safeUrl.scheme &&
                            BackendConfig.UPDATES_APK.toHttpUrl().host == safeUrl.host &&
                            safeUrl.port==BackendConfig.UPDATES_APK.toHttpUrl().port &&
                            expectedSha.matches(
                                Regex("(?i)[0-9a-f]{64}")
                            )

                if(!safe) return

                // The normalized string form of the parsed URL is handed on, not the raw text from
                // the manifest.
                val path = safeUrl.toString()

                // When versionName is absent, the numeric code is shown instead; for example, code
                // 42 displays as "42".
                val display =
                    pkg.optString("versionName",
                        code.toString())

                val notes =
                    pkg.optString("notes","")

                val mandatory =
                    pkg.optBoolean("mandatory",false)

                home.runOnUiThread(
                    ShowDialogTask(
                        home,
                        display,
                        notes,
                        mandatory,
                        code,
                        path,
                        expectedSha
                    )
                )
            }

        } catch (e: Exception) {

            // Any JSON or cast error in the manifest is logged at warning level, and no dialog is
            // shown.
            Log.w("UPD", "Invalid update manifest", e)

        }

    }

    /**
     * Network failures of the update check are only logged; nothing is retried here.
     */
    override fun onFailure(
        call: Call,
        error: IOException
    ) {

        Log.w(
            "UPD",
            "Update check failed",
            error
        )

    }

    /*
     FAVORITES
     */

    fun setFavorites(ids: List<Int?>) {

        // Insertion order is kept, so the stored favorites follow the order of the ids passed in.
        val normalized =
            LinkedHashSet<Int?>()

        for (id in ids) {

            // A null, zero or negative id, or a repeated one (where add returns false), rejects
            // the whole call. For example, [3, 3] throws "Invalid stand selection".
            if (id == null ||
                id <= 0 ||
                !normalized.add(id)
            ) {

                throw IllegalArgumentException(
                    "Invalid stand selection"
                )

            }
        }

        // Because duplicates already threw, this counts the input ids; six distinct ids such as
        // [1,2,3,4,5,6] throw "Maximum five favorites".
        if (normalized.size > 5) {

            throw IllegalArgumentException(
                "Maximum five favorites"
            )

        }

        // Every check runs before the shared set is touched, so a rejected call leaves the
        // previous selection intact. An empty list clears it.
        val selection =
            (state as LinkedHashSet<Int?>)

        selection.clear()
        selection.addAll(normalized)

    }

    /*
     DIRECTION DETECTION
     */

    fun detectDirectionChange(
        routeId: String,
        index: Long,
        distance: Float,
        accuracy: Float,
        speed: Float
    ): Boolean {

        // Each route id gets its own tracker on first use, and later calls for the same route keep
        // and update it.
        val tracker =
            (state as HashMap<String,DirectionTracker>)
                .computeIfAbsent(routeId) {
                    DirectionTracker()
                }

        val previous = tracker.lastTime

        // A negative, repeated or older index changes nothing and just reports the current
        // direction.
        if (index < 0 ||
            index <= previous)
            return tracker.reversed

        // The index is recorded before the quality checks, so a rejected sample still blocks later
        // samples with the same or a smaller index.
        tracker.lastTime = index

        // Samples with a bad distance, accuracy worse than 35, or speed below 1.5 are ignored. Any
        // trend built so far is dropped, but the direction stays as it was.
        if (!distance.isFinite() ||
            distance < 0 ||
            !accuracy.isFinite() ||
            accuracy < 0 ||
            accuracy > 35 ||
            !speed.isFinite() ||
            speed < 1.5f)
        {
            // NaN forces the next valid sample to reseed all tracking values instead of measuring
            // drift from a stale distance.
            tracker.lastDistance = Float.NaN
            tracker.trendCount = 0
            return tracker.reversed
        }

        // After an invalid sample, a negative previous index, or a gap over 15_000 index units,
        // the sample only restarts the baseline and cannot trigger a flip.
        if (!tracker.lastDistance.isFinite() ||
            previous < 0 ||
            index - previous > 15_000) {

            tracker.maxDistance = distance
            tracker.minDistance = distance
            tracker.lastDistance = distance
            tracker.lastAccuracy = accuracy
            tracker.peakAccuracy = accuracy
            tracker.trendCount = 0

            return tracker.reversed
        }

        // The extremes are extended before the spread is measured, so the current sample counts
        // toward both.
        tracker.minDistance = min(tracker.minDistance, distance)
        tracker.maxDistance = max(tracker.maxDistance, distance)

        // Positive drift means moving against the current direction. When not reversed that is a
        // growing distance, and when reversed a shrinking one.
        val drift =
            if (tracker.reversed)
                tracker.lastDistance - distance
            else
                distance - tracker.lastDistance

        // A step of more than 2 extends the trend and a step below -2 resets it; steps within ±2
        // leave the count unchanged.
        if (drift > 2) {

            if (tracker.trendCount == 0) {

                // The trend's start is the index of the sample before the first qualifying step,
                // so the 2_000 duration check includes that step's interval.
                tracker.trendStartTime = previous
                tracker.peakAccuracy = max(tracker.lastAccuracy, accuracy)

            }

            tracker.trendCount++

        } else if (drift < -2) {

            tracker.trendCount = 0
        }

        // peakAccuracy only comes down when the baseline restarts or the direction flips, so one
        // noisy sample raises the threshold until then.
        tracker.peakAccuracy = max(tracker.peakAccuracy, accuracy)

        // The spread is measured from the extreme on the current side. Not reversed, with a
        // minimum of 100: samples 104, 110 and 116 give a count of 3 and a spread of 16, which
        // flips once 2_000 index units have passed and peakAccuracy is at most 8.
        val spread =
            if (tracker.reversed)
                tracker.maxDistance - distance
            else
                distance - tracker.minDistance

        // For example, peakAccuracy 8 gives max(12, 16) = 16. The reversed floor of 20 makes
        // switching back harder.
        val threshold =
            max(
                if (tracker.reversed) 20f else 12f,
                tracker.peakAccuracy * 2f
            )

        if (tracker.trendCount >= 2 &&
            index - tracker.trendStartTime >= 2_000 &&
            spread >= threshold) {

            // After a flip the extremes and accuracy restart at this sample, so the next flip
            // needs a new trend measured from here.
            tracker.reversed = !tracker.reversed

            tracker.maxDistance = distance
            tracker.minDistance = distance
            tracker.lastDistance = distance

            tracker.lastAccuracy = accuracy
            tracker.peakAccuracy = accuracy

            tracker.trendCount = 0
        }

        tracker.lastDistance = distance
        tracker.lastAccuracy = accuracy

        return tracker.reversed
    }

    fun collectNewKeys(
        ready: HashMap<String,Boolean>
    ): ArrayList<String> {

        val result =
            ArrayList<String>()

        for (entry in ready.entries) {

            // Null and false values are skipped and not remembered, so a key reported false now
            // can still be returned later once it is true.
            if (java.lang.Boolean.TRUE ==
                entry.value &&
                (state as HashSet<String>)
                    .add(entry.key)
            ) {

                result.add(entry.key)

            }

        }

        // Keys are sorted by natural String order, so the result does not depend on the HashMap's
        // iteration order.
        Collections.sort(result)

        return result
    }
}
