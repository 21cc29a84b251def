/*
 * Holds the cities that FlowAPI.citiesList returns, copying the given collection into a list of
 * its own that getCities hands out directly.
 */
package com.selvoro.globoidsdk.service.routes;

import com.selvoro.globoidsdk.model.City;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CityListResponse {
    private final List<City> cities;

    CityListResponse(Collection<City> cities) {
        this.cities = new ArrayList<>(cities);
    }

    public List<City> getCities() {
        return cities;
    }
}
