/*
 * Holds the optional redirect object of the AVC reply: a site url, a store package name and a
 * product name, any of which may be null.
 */
package br.com.alsavel.avcapiclient.data;

import com.google.gson.annotations.SerializedName;

/*
package-private */
class AVCRedirectModel {

    @SerializedName("url")
    public String url;

    /**
     * The store key is read as an Android package name, and the mapper turns it into an APP
     * redirect when url is empty.
     */
    @SerializedName("store")
    public String androidPackage;

    @SerializedName("product_name")
    public String productName;

    public AVCRedirectModel(String url, String androidPackage, String productName) {
        this.url = url;
        this.androidPackage = androidPackage;
        this.productName = productName;
    }

    public AVCRedirectModel() {}

    @Override
    public String toString() {
        return "AVCRedirectModel{" +
                "url='" + url + '\'' +
                ", androidPackage='" + androidPackage + '\'' +
                ", productName='" + productName + '\'' +
                '}';
    }
}
