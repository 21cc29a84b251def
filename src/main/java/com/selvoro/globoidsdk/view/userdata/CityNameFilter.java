/*
 * Filters cities by a name substring, ignoring case and accents, and caps the result size.
 * Matching runs in performFiltering, which Android's Filter calls on a worker thread, and
 * publishResults passes the matches, or an empty list, to the callback.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.support.annotation.NonNull;
import android.widget.Filter;

import com.selvoro.globoidsdk.model.City;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

class CityNameFilter extends Filter {

    private final Callback callback;
    private final int limit;

    CityNameFilter(Callback callback) {
        this(callback, 10);
    }

    CityNameFilter(Callback callback, int limit) {
        this.callback = callback;
        this.limit = limit;
    }

    @Override
    protected FilterResults performFiltering(CharSequence query) {
        final FilterResults filterResults = new FilterResults();

        // A null query leaves values null, which publishResults turns into an empty list.
        if (query == null) {
            return filterResults;
        }

        ArrayList<City> filteredCities = filterCities(query);

        filterResults.count = filteredCities.size();
        filterResults.values = filteredCities;

        return filterResults;
    }

    @NonNull
    ArrayList<City> filterCities(CharSequence query) {
        ArrayList<City> filteredCities = new ArrayList<>();
        final List<City> cities = callback.getCities();
        for (City city : cities) {
            // The check runs before each add, so the result can grow to limit + 1 cities (11 with
            // the default) before the loop stops.
            if (filteredCities.size() > limit) {
                break;
            }
            if (city.getName() != null && normalize(city.getName()).contains(normalize(query))) {
                filteredCities.add(city);
            }
        }
        return filteredCities;
    }

    /**
     * Decomposes each character and keeps only its first char, dropping accent marks while
     * preserving length; e.g. "São" becomes "sao".
     */
    private String normalize(CharSequence query) {
        char[] noAccentCharSequence = new char[query.length()];
        for (int i = 0; i < noAccentCharSequence.length; i++) {
            noAccentCharSequence[i] = Normalizer
                    .normalize(String.valueOf(query.charAt(i)), Normalizer.Form.NFKD)
                    .charAt(0);
        }
        return String.valueOf(noAccentCharSequence).toLowerCase();
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        callback.onResult(
                results.values == null ? new ArrayList<City>() : (List<City>) results.values
        );
    }

    interface Callback {
        List<City> getCities();
        void onResult(List<City> cities);
    }
}
