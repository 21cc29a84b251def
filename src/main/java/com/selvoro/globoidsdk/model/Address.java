/*
 * Holds a postal address attached to one City, with equality and hashing over all seven fields and
 * a multi-line text form. The city is fixed at construction. Every other field can be replaced
 * through setters, so the equality and hash of an Address can change after it is created.
 */
package com.selvoro.globoidsdk.model;

public class Address {
    private String postalCode;

    private String addressType;

    private String streetAddress;
    
    private Integer addressNumber;
    
    private String complements;
    
    private String neighborhood;

    /**
     * Final with no setter, so the address keeps the city given at construction.
     */
    private final City city;
    
    public Address(String postalCode, String addressType, String streetAddress, String neighborhood, City city) {
        this.postalCode = postalCode;
        this.addressType = addressType;
        this.streetAddress = streetAddress;
        this.neighborhood = neighborhood;
        this.city = city;

        // Number and complements start unset; callers fill them through the setters
        this.addressNumber = -1;
        this.complements = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Address address = (Address) o;

        // Each field of this object is dereferenced without a null check, so a null field here
        // throws NullPointerException; a null on the other object just makes that comparison
        // false.
        if (!postalCode.equals(address.postalCode)) return false;
        if (!addressType.equals(address.addressType)) return false;
        if (!streetAddress.equals(address.streetAddress)) return false;
        if (!addressNumber.equals(address.addressNumber)) return false;
        if (!complements.equals(address.complements)) return false;
        if (!neighborhood.equals(address.neighborhood)) return false;
        return city.equals(address.city);

    }

    @Override
    public int hashCode() {
        // Folds the field hashes in the same order as equals, using multiplier 31 and letting int
        // overflow wrap; a postalCode hash h and an addressType hash t give 31*h + t before the
        // next field is added. Since setters change these fields, an Address should not be mutated
        // while it is a key in a hash-based collection.
        int result = postalCode.hashCode();
        result = 31 * result + addressType.hashCode();
        result = 31 * result + streetAddress.hashCode();
        // addressNumber is auto-unboxed, so a null number throws NullPointerException; the default
        // -1 simply adds -1.
        result = 31 * result + addressNumber;
        result = 31 * result + complements.hashCode();
        result = 31 * result + neighborhood.hashCode();
        result = 31 * result + city.hashCode();
        return result;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public Integer getAddressNumber() {
        return addressNumber;
    }

    public void setAddressNumber(Integer addressNumber) {
        this.addressNumber = addressNumber;
    }

    public String getComplements() {
        return complements;
    }

    public void setComplements(String complements) {
        this.complements = complements;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public City getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "Address{" +
                "\npostalCode='" + postalCode + '\'' +
                "\n, addressType='" + addressType + '\'' +
                "\n, streetAddress='" + streetAddress + '\'' +
                "\n, addressNumber=" + addressNumber +
                "\n, complements='" + complements + '\'' +
                "\n, neighborhood='" + neighborhood + '\'' +
                "\n, city=" + city +
                "\n}";
    }
}
