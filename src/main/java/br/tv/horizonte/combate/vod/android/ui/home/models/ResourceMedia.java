/*
 * Serializable Gson record of a media resource's type and numeric id, nested inside Media.
 */
package br.tv.horizonte.combate.vod.android.ui.home.models;

import com.google.gson.annotations.SerializedName;

public class ResourceMedia implements java.io.Serializable {
    @SerializedName("tipo")
    public String type;
    @SerializedName("id")
    public int videoId;
}
