/*
 * Holds the JSON reply of the AVC endpoint, with Gson binding each Portuguese or snake_case key to
 * a field. A non-null errorMessage marks a check the server refused.
 */
package br.com.alsavel.avcapiclient.data;

import com.google.gson.annotations.SerializedName;

public class AVCModel {

    @SerializedName("redirect")
    public AVCRedirectModel redirect;

    @SerializedName("erro")
    public String errorMessage;

    @SerializedName("atualizado")
    public boolean isUpdated;

    @SerializedName("mensagem")
    public String message;

    @SerializedName("level")
    public int levelNumber;

    /**
     * Gson builds the object through the no-argument constructor, so this initializer survives and
     * a reply without ads_enabled counts as enabled.
     */
    @SerializedName("ads_enabled")
    public boolean isAdsEnabled = true;

    public AVCModel() {
    }

    public AVCModel(String error) {
        errorMessage = error;
    }

    public AVCModel(String erro, boolean atualizado, String mensagem, int nivel, boolean isAdEnabled) {
        isUpdated = atualizado;
        message = mensagem;
        levelNumber = nivel;
        isAdsEnabled = isAdEnabled;
    }

    @Override
    public String toString() {
        return "AvcModel{" +
                ", isUpdated=" + isUpdated +
                ", message='" + message + '\'' +
                ", levelNumber=" + levelNumber +
                ", isAdsEnabled=" + isAdsEnabled +
                '}';
    }
}
