/*
 * Serializable media item mapped by Gson: each field is filled from the JSON key in its
 * SerializedName annotation, and the playable resource is nested as a ResourceMedia.
 */
package br.tv.horizonte.combate.vod.android.ui.home.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Media implements Serializable {
    @SerializedName("titulo")
    public String title;
    @SerializedName("descricao")
    public String description;
    @SerializedName("duracao")
    public String duration;
    @SerializedName("url")
    public String urlPlay;
    @SerializedName("recurso")
    public ResourceMedia video;
    @SerializedName("imagem_url_x720")
    public String imageUrl;
    @SerializedName("titulo_video")
    public String videoTitle;
}
