/*
 * An immutable payload whose flat getters unpack the nested Phone, Address, City and FacebookId
 * objects. Each getter returns null when its holder was not given, so a caller needs one call per
 * value and one null check on the result.
 */
package com.selvoro.globoidsdk.service.routes;

import com.selvoro.globoidsdk.model.Address;
import com.selvoro.globoidsdk.model.City;
import com.selvoro.globoidsdk.model.FacebookId;
import com.selvoro.globoidsdk.model.Phone;

/**
 * The missing user data collected by the user data enhancement screen. Every part may be null
 * (not requested); the city comes from the address when there is one.
 */
public class UserDataEnhancementPayload {
    private final String birthDate;
    private final String gender;
    private final String cpf;
    private final Phone phone;
    private final Address address;
    private final City city;
    private final FacebookId facebook;

    public UserDataEnhancementPayload(String birthDate, String gender, String cpf, Phone phone,
                                      Address address, City city, FacebookId facebook) {
        this.birthDate = birthDate;
        this.gender = gender;
        this.cpf = cpf;
        this.phone = phone;
        this.address = address;
        // The address's city wins when both are given, and the city argument is used only when
        // there is no address or it has no city. E.g. an address with city A and argument B gives
        // A, while an address without a city and argument B gives B.
        this.city = address != null && address.getCity() != null ? address.getCity() : city;
        this.facebook = facebook;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    public String getCPF() {
        return cpf;
    }

    public String getPhoneAreaCode() {
        return phone == null ? null : phone.getDDD();
    }

    public String getPhoneNumber() {
        return phone == null ? null : phone.getNumber();
    }

    public String getStreetAddress() {
        return address == null ? null : address.getStreetAddress();
    }

    public String getAddressType() {
        return address == null ? null : address.getAddressType();
    }

    /**
     * The boxed type lets a missing address give null instead of a number.
     */
    public Integer getAddressNumber() {
        return address == null ? null : address.getAddressNumber();
    }

    public String getStreetNeighborhood() {
        return address == null ? null : address.getNeighborhood();
    }

    public String getAddressComplements() {
        return address == null ? null : address.getComplements();
    }

    public String getStreetPostalCode() {
        return address == null ? null : address.getPostalCode();
    }

    /**
     * City, region and country ids all come from the one chosen city, so they stay consistent with
     * each other even when the address and the argument differ.
     */
    public Integer getCityId() {
        return city == null ? null : city.getId();
    }

    public Integer getRegionId() {
        return city == null ? null : city.getRegionId();
    }

    public Integer getCountryId() {
        return city == null ? null : city.getCountryId();
    }

    /**
     * With no FacebookId, this and the next two getters all return null.
     */
    public String getFacebookAccessToken() {
        return facebook == null ? null : facebook.getAccessToken();
    }

    public String getFacebookAppId() {
        return facebook == null ? null : facebook.getAppId();
    }

    public String getFacebookServiceId() {
        return facebook == null ? null : facebook.getServiceId();
    }
}
