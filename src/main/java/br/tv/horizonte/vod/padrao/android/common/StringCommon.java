/*
 * Turns text into a lowercase, hyphenated slug: accented vowels, ç and ñ lose their marks, &
 * becomes e, and listed punctuation and spaces become hyphens.
 */
package br.tv.horizonte.vod.padrao.android.common;

import java.util.Locale;

public class StringCommon {

    public static String toSlug(String texto) {

        String slug = "";

        if (texto != null) {
            // Replacements run before lowercasing, so "Ação Já!" becomes "acao-ja-"; trim comes
            // after spaces are already hyphens and only strips other whitespace such as tabs; null
            // gives "".
            slug = texto
                    .replaceAll("[ÃÂÀÁÄãâàáä]", "a").replaceAll("[ÊÈÉËêèéë&]", "e")
                    .replaceAll("[ÎÌÍÏîìíï]", "i").replaceAll("[ÕÔÒÓÖõôòóö]", "o")
                    .replaceAll("[ÛÙÚÜûúùü]", "u").replaceAll("[Çç]", "c")
                    .replaceAll("[Ññ]", "n").replaceAll("!", "-")
                    .replaceAll("[\\[\\´\\`\\?!\\@\\#\\$\\%\\¨\\*]", "-")
                    .replaceAll("[\\(\\)\\=\\{\\}\\[\\]\\~\\^\\]]", "-")
                    .replaceAll("[\\.\\;\\_\\+\\'\\ª\\º\\:\\;\\/]", "-")
                    .replaceAll(" ", "-").trim().toLowerCase(Locale.getDefault());
        }

        return slug;

    }

}
