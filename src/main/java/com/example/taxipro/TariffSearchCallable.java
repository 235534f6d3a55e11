/*
 * Runs as a Callable, off the caller's thread, to build place results for a search query. In
 * favorites mode an empty query yields the current place followed by favorites ranked by their
 * stored counts. Any other query is normalized and matched against the per-place key arrays of the
 * search index held in the session state. Both paths return a RouteResult. Only the favorites
 * loops check for interruption, turning it into CancellationException.
 */
package com.example.taxipro;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

public final class TariffSearchCallable implements Callable {

    public final Context context;
    public final boolean favoritesOnly;
    public final RouteSessionHolder state;
    public final String query;

    public TariffSearchCallable(String query, boolean favoritesOnly, Context context, RouteSessionHolder routeSessionHolder) {
        this.query = query;
        this.favoritesOnly = favoritesOnly;
        this.context = context;
        this.state = routeSessionHolder;
    }

    @Override
    public final Object call() {
        String str = this.query;
        // An empty query in favorites mode lists the current place followed by up to 15 favorites
        if (str.trim().isEmpty() && this.favoritesOnly) {
            Context context = this.context;
            PlaceInfo currentPlace = SessionUtils.findMatchingAddress(context, (List) this.state.primary);
            HashMap hashMap = new HashMap();
            // Favorites come from the "tariff_favorites" preferences. Only positive Long values
            // count; entries of any other type are ignored.
            for (Map.Entry entry : context.getSharedPreferences("tariff_favorites", 0).getAll().entrySet()) {
                // Checking interruption on every entry lets a cancelled task stop early instead of
                // finishing the scan.
                if (Thread.currentThread().isInterrupted()) throw new CancellationException();
                if ((entry.getValue() instanceof Long) && (Long) entry.getValue() > 0) {
                    hashMap.put((String) entry.getKey(), (Long) entry.getValue());
                }
            }
            ArrayList arrayList = new ArrayList();
            for (PlaceInfo placeInfo : (List<PlaceInfo>) this.state.primary) {
                if (Thread.currentThread().isInterrupted()) throw new CancellationException();
                // Only places present in primary and having a positive count become candidates.
                if (hashMap.containsKey(placeInfo.key) && ((Long) hashMap.get(placeInfo.key)).longValue() > 0) {
                    arrayList.add(placeInfo);
                }
            }
            Collator collator = Collator.getInstance(new Locale("bg", "BG"));
            // The comparator gets both the count map and a Bulgarian collator for ordering.
            arrayList.sort(new ByTimeComparator(hashMap, collator));
            // With 20 candidates, only the first 15 after sorting survive. The slice is copied
            // into a new list because subList is a view of the sorted list.
            List<PlaceInfo> topFavorites = arrayList.subList(0, Math.min(15, arrayList.size()));
            ArrayList<PlaceInfo> arrayList2 = new ArrayList<>(topFavorites);
            ArrayList arrayList5 = new ArrayList();
            // The current place always comes first. A favorite with the same key is skipped so
            // that place appears only once.
            arrayList5.add(currentPlace);
            for (PlaceInfo placeInfo2 : arrayList2) {
                if (!placeInfo2.key.equals(currentPlace.key)) {
                    arrayList5.add(placeInfo2);
                }
            }
            return new RouteResult(currentPlace, arrayList5);
        }
        AuthManager.SearchIndex searchIndex = (AuthManager.SearchIndex) this.state.secondary;
        searchIndex.getClass();
        String normalized = UiHelpers.normalizeText(str);
        ArrayList arrayList3 = new ArrayList();
        // If the query normalizes to nothing, the result is an empty list with no current place.
        if (!normalized.isEmpty()) {
            // A Latin letter (a–z or U+00C0–U+024F) makes the query transliterated and matched
            // against latinKeys, otherwise against nativeKeys. Row i of either array belongs to
            // places entry i.
            boolean isLatin = normalized.matches(".*[a-z\\u00c0-\\u024f].*");
            if (isLatin) {
                str = UiHelpers.transliterate(normalized);
            } else {
                str = normalized;
            }
            String[][] strArr = isLatin ? searchIndex.latinKeys : searchIndex.nativeKeys;
            outer:
            for (int i2 = 0; i2 < strArr.length; i2++) {
                String[] strArr2 = strArr[i2];
                ArrayList arrayList4 = (ArrayList) searchIndex.places;
                // Hotels match a query anywhere inside a key; other places only at the start. For
                // example, the query "ла" matches a hotel key "вила", but it matches a non-hotel
                // place only by a key beginning with "ла".
                boolean isHotel = "хотел".equals(((PlaceInfo) arrayList4.get(i2)).placeType);
                for (String str2 : strArr2) {
                    if (isHotel) {
                        if (str2.contains(str)) {
                            arrayList3.add((PlaceInfo) arrayList4.get(i2));
                            if (arrayList3.size() == 50) {
                                break outer;
                            }
                            // The inner break adds a place once even if several of its keys match.
                            // The labelled break ends the scan after 50 results.
                            break;
                        }
                    } else if (str2.startsWith(str)) {
                        arrayList3.add((PlaceInfo) arrayList4.get(i2));
                        if (arrayList3.size() == 50) {
                            break outer;
                        }
                        break;
                    }
                }
            }
        }
        return new RouteResult(null, arrayList3);
    }
}
