/*
 * Supplies cities to a filterable list, showing only the latest filter results. CityNameFilter
 * reads the full list through its callback and hands the matches back, which replace the shown
 * list and notify the view; until a filter has run the adapter shows nothing.
 */
package com.selvoro.globoidsdk.view.userdata;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selvoro.globoidsdk.R;
import com.selvoro.globoidsdk.model.City;

import java.util.ArrayList;
import java.util.List;

class CitiesAdapter extends BaseAdapter implements Filterable {

    /**
     * The list is used as passed in, and the filter reads it on each run.
     */
    private final List<City> cities;
    private final List<City> filteredCities = new ArrayList<>();
    private final Filter filter;

    CitiesAdapter(List<City> cities) {
        this.cities = cities;
        filter = new CityNameFilter(new CityNameFilter.Callback() {
            @Override
            public List<City> getCities() {
                return CitiesAdapter.this.cities;
            }

            @Override
            public void onResult(List<City> cities) {
                // Cleared and refilled in place, since the field is final.
                filteredCities.clear();
                filteredCities.addAll(cities);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return filteredCities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Nullable
    private City getCity(int position) {
        // Positions past the end give null rather than throwing; getItemId then returns -1.
        if (position >= filteredCities.size()) {
            return null;
        }

        return filteredCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        City city = getCity(position);

        if (city == null) {
            return -1;
        }
        return city.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when no recycled view is given; with a null city the recycled row
        // keeps its old text.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_user_data_enhancement_city_item, parent, false);
        }

        City city = getCity(position);
        if (city != null) {
            ((TextView) convertView.findViewById(R.id.view_user_data_enhancement_city_item_label))
                    .setText(city.getName());
            ((TextView) convertView.findViewById(R.id.view_user_data_enhancement_city_item_region))
                    .setText(city.getRegionAbbr());
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
