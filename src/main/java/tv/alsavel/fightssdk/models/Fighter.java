/*
 * Gson model of one fighter: a name and three picture URLs, each read from its own annotated JSON
 * key.
 */
package tv.alsavel.fightssdk.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Defines no toString, so Fighters.toString prints each Fighter in Object's default class-and-hash
 * form.
 */
public class Fighter implements Serializable {
    @SerializedName("nome")
    private String name;

    /**
     * picture, leftCornerPicture and rightCornerPicture are separate URLs; each is null when its
     * key is absent.
     */
    @SerializedName("url_foto_cintura")
    private String picture;

    @SerializedName("url_foto_esquerda")
    private String leftCornerPicture;

    @SerializedName("url_foto_direita")
    private String rightCornerPicture;

    public Fighter(String name, String picture, String leftCornerPicture, String rightCornerPicture) {
        this.name = name;
        this.picture = picture;
        this.leftCornerPicture = leftCornerPicture;
        this.rightCornerPicture = rightCornerPicture;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getLeftCornerPicture() {
        return leftCornerPicture;
    }

    public String getRightCornerPicture() {
        return rightCornerPicture;
    }
}
