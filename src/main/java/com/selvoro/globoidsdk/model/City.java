/*
 * Immutable city record that carries its own id and name plus the ids and names of its region and
 * country. Equality covers all seven fields. Address holds one City and folds its equality and
 * hash into its own.
 */
package com.selvoro.globoidsdk.model;

public class City {
    private final int id;
    
    private final String name;
    
    private final int regionId;

    private final String regionName;

    private final String regionAbbr;

    private final int countryId;

    private final String countryName;
    
    public City(int id, String name, int regionId, String regionName, String regionAbbr, int countryId, String countryName) {
        this.id = id;
        this.name = name;
        this.regionId = regionId;
        this.regionName = regionName;
        this.regionAbbr = regionAbbr;
        this.countryId = countryId;
        this.countryName = countryName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        City city = (City) o;

        // Compares the cheap int ids first and then the strings; a null string field on this
        // object makes equals throw NullPointerException.
        if (id != city.id) return false;
        if (regionId != city.regionId) return false;
        if (countryId != city.countryId) return false;
        if (!name.equals(city.name)) return false;
        if (!regionName.equals(city.regionName)) return false;
        if (!regionAbbr.equals(city.regionAbbr)) return false;
        return countryName.equals(city.countryName);

    }

    @Override
    public int hashCode() {
        // Starts from id and folds in each field in declaration order with multiplier 31, wrapping
        // on overflow; with id 5 and a name hash n, the second step gives 155 + n. A null string
        // field throws NullPointerException here.
        int result = id;
        result = 31 * result + name.hashCode();
        result = 31 * result + regionId;
        result = 31 * result + regionName.hashCode();
        result = 31 * result + regionAbbr.hashCode();
        result = 31 * result + countryId;
        result = 31 * result + countryName.hashCode();
        return result;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionAbbr() {
        return regionAbbr;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Puts each field on its own line; Address embeds this text in its own toString.
     */
    @Override public String toString() {
        return "City{" +
                "\nid=" + id +
                "\n, name='" + name + '\'' +
                "\n, regionId=" + regionId +
                "\n, regionName='" + regionName + '\'' +
                "\n, regionAbbr='" + regionAbbr + '\'' +
                "\n, countryId=" + countryId +
                "\n, countryName='" + countryName + '\'' +
                "\n}";
    }
}
