/*
 * Part of the stand-in backend (see BackendServer): the ads that a city's screens show to passengers.
 * upload_ad.php (multipart: driver_id, slot, city, region?, portrait and landscape JPEGs) keeps the two
 * images of a slot per city (and region), in memory; get_ads_by_city.php?city=&region= lists the slots
 * that uploads stored, with the paths of their images; delete_ad.php (driver_id, slot, city, region?)
 * takes a slot down. The images are served back by ad_image.php?id=, the paths that the list gives.
 * A signed-in driver changes them under their own driver_id; slots 5 to 10 are the server's (1 to 4 are
 * the driver's own, kept on the device).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Ads {
    private Ads() {
    }

    /** Per city (and region): slot -> {portrait, landscape} image ids. */
    private static final class Store {
        final Map<String, Map<Integer, String[]>> places = new ConcurrentHashMap<>();
        final Map<String, byte[]> images = new ConcurrentHashMap<>();
        final AtomicInteger nextImage = new AtomicInteger(1);
    }

    private static String place(BackendServer.Call call) {
        return call.str("region").trim().toLowerCase(Locale.ROOT) + "|" + call.str("city").trim().toLowerCase(Locale.ROOT);
    }

    private static String path(String imageId) {
        return "/taxi_api/ad_image.php?id=" + imageId;
    }

    /** Null when the session's driver is the form's driver_id and the city and slot are valid, else the error reply. */
    private static BackendServer.Reply refuse(BackendServer s, BackendServer.Call call) {
        JsonObject driver = s.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        if (!call.str("driver_id").equals(driver.get("id").getAsString())) {
            return BackendServer.error(403, "forbidden", "Това не е твоят профил.");
        }
        if (call.str("city").trim().isEmpty()) {
            return BackendServer.error(400, "missing_city", "Избери община.");
        }
        if (!call.str("slot").matches("[0-9]+") || Integer.parseInt(call.str("slot")) < 5
                || Integer.parseInt(call.str("slot")) > 10) {
            return BackendServer.error(400, "invalid_slot", "Няма такъв слот.");
        }
        return null;
    }

    private static boolean isJpeg(byte[] b) {
        return b != null && b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    static void register(BackendServer s) {
        Store store = new Store();
        // Bearer, city, region? -> {ads: {"<slot>": {portrait, landscape}}}
        s.on("get_ads_by_city.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            if (call.str("city").trim().isEmpty()) return BackendServer.error(400, "missing_city", "Избери община.");
            JsonObject ads = new JsonObject();
            new TreeMap<>(store.places.getOrDefault(place(call), Map.of())).forEach((slot, images) -> {
                JsonObject ad = new JsonObject();
                ad.addProperty("portrait", path(images[0]));
                ad.addProperty("landscape", path(images[1]));
                ads.add(String.valueOf(slot), ad);
            });
            JsonObject body = new JsonObject();
            body.add("ads", ads);
            return BackendServer.ok(body);
        });
        // multipart driver_id, slot, city, region?, portrait, landscape (JPEG)
        s.on("upload_ad.php", call -> {
            BackendServer.Reply refused = refuse(s, call);
            if (refused != null) return refused;
            byte[] portrait = call.files.get("portrait");
            byte[] landscape = call.files.get("landscape");
            if (!isJpeg(portrait) || !isJpeg(landscape)) {
                return BackendServer.error(400, "invalid_image", "Нужни са две снимки JPEG.");
            }
            String p = String.valueOf(store.nextImage.getAndIncrement());
            String l = String.valueOf(store.nextImage.getAndIncrement());
            store.images.put(p, portrait);
            store.images.put(l, landscape);
            String[] old = store.places.computeIfAbsent(place(call), k -> new ConcurrentHashMap<>())
                    .put(Integer.parseInt(call.str("slot")), new String[] {p, l});
            if (old != null) {
                store.images.remove(old[0]);
                store.images.remove(old[1]);
            }
            JsonObject body = new JsonObject();
            body.addProperty("message", "Рекламата е качена.");
            return BackendServer.ok(body);
        });
        // form driver_id, slot, city, region?
        s.on("delete_ad.php", call -> {
            BackendServer.Reply refused = refuse(s, call);
            if (refused != null) return refused;
            String[] old = store.places.getOrDefault(place(call), new ConcurrentHashMap<>())
                    .remove(Integer.parseInt(call.str("slot")));
            if (old == null) return BackendServer.error(404, "not_found", "Слотът е празен.");
            store.images.remove(old[0]);
            store.images.remove(old[1]);
            JsonObject body = new JsonObject();
            body.addProperty("message", "Рекламата е премахната.");
            return BackendServer.ok(body);
        });
        // id -> the stored image's bytes
        s.on("ad_image.php", call -> {
            byte[] image = store.images.get(call.str("id"));
            return image == null ? BackendServer.error(404, "not_found", "Няма такова изображение.")
                    : BackendServer.bytes("image/jpeg", image);
        });
    }
}
