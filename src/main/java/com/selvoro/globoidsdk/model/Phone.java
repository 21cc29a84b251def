/*
 * Immutable phone number split into a DDD code and a local number, plus a confirmed flag; equality
 * requires all three to match.
 */
package com.selvoro.globoidsdk.model;

public class Phone {

    private final String ddd;

    private final String number;

    private final boolean confirmed;

    public Phone(String ddd, String number, boolean confirmed) {
        this.ddd = ddd;
        this.number = number;
        this.confirmed = confirmed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getDDD() {
        return ddd;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Phone phone = (Phone) o;
        // Checks the flag first, then calls equals on the other phone's strings, so a null ddd or
        // number on the other phone throws NullPointerException.
        if(phone.isConfirmed()!=confirmed) return false;
        if(!phone.getDDD().equals(ddd)) return false;
        return phone.getNumber().equals(number);

    }

    @Override
    public String toString() {
        return "{"+ddd+","+number+"}";
    }
}
