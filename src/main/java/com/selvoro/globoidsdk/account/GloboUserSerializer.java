/*
 * Turns a GloboUser into one string of eleven fields joined by the "$$" separator, and rebuilds a
 * GloboUser from such a string. serialize flattens the phone and birthdate into plain fields and
 * join builds the text; deserialize splits it back by position and gives a default to any field
 * past the end of the split array.
 */
package com.selvoro.globoidsdk.account;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selvoro.globoidsdk.model.GloboUser;
import com.selvoro.globoidsdk.model.Phone;
import com.selvoro.globoidsdk.util.FlowAPIDateFormat;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

/*
 * This class serializes and deserializes the GloboUser class to be used in the synchronization persisted
 * user.
 */

public class GloboUserSerializer {

    /**
     * Quoted with Pattern.quote before splitting, since "$" is a regex anchor and the raw text
     * would not match a literal separator.
     */
    private final static String sep = "$$";

    public static String serialize(GloboUser user) {
        if (user == null) {
            return null;
        }

        // Without a phone these stay null and false, so the phone fields are written as "null",
        // "null" and "false".
        String ddd = null, number = null;
        boolean isConfirmed = false;

        if (user.getPhone() != null) {
            ddd = user.getPhone().getDDD();
            number = user.getPhone().getNumber();
            isConfirmed = user.getPhone().isConfirmed();
        }

        String birthdate = null;

        if (user.getBirthdate() != null) {
            birthdate = FlowAPIDateFormat.getInstance().format(user.getBirthdate());
        }

        // The order fixes the indexes deserialize reads: 0 name, 1 email, 2 photo URL, 3 glbId, 4
        // id, 5 globoID, 6 gender, 7 ddd, 8 number, 9 confirmed flag, 10 birthdate.
        return join(sep, new Object[]{user.getName(), user.getEmail(), user.getPhotoURL(), user.getGlbId(),
                user.getId(), user.globoID(), user.getGender(), ddd, number, isConfirmed, birthdate});
    }

    public static GloboUser deserialize(String rawUser) {
        if (rawUser == null || TextUtils.isEmpty(rawUser)) {
            return null;
        }

        String[] rawUserSplit = rawUser.split(Pattern.quote(sep));

        // split drops trailing empty strings, so later fields may be absent; each index past the
        // array's length falls back to an empty string, 0 or false.
        String glbId = rawUserSplit.length >= 4 ? rawUserSplit[3] : "";
        long id = rawUserSplit.length >= 5 ? Long.valueOf(rawUserSplit[4]) : 0;
        String globoID = rawUserSplit.length >= 6 ? String.valueOf(rawUserSplit[5]) : "";
        String gender = rawUserSplit.length >= 7 ? String.valueOf(rawUserSplit[6]) : "";
        String ddd = rawUserSplit.length >= 8 ? String.valueOf(rawUserSplit[7]) : "";
        String number = rawUserSplit.length >= 9 ? String.valueOf(rawUserSplit[8]) : "";
        boolean isPhoneConfirmed = rawUserSplit.length >= 10 && Boolean.valueOf(rawUserSplit[9]);

        Phone phone = new Phone(ddd, number, isPhoneConfirmed);
        String dateStr = rawUserSplit.length >= 11 ? String.valueOf(rawUserSplit[10]) : "";
        Date birthdate = null;
        // If parsing throws ParseException, for example on the empty default, birthdate stays
        // null.
        try {
            birthdate = FlowAPIDateFormat.getInstance().parse(dateStr);
        } catch (ParseException ignored) {
        }

        // Arguments follow the constructor's order, not the serialized one: index 3 (glbId) is
        // passed before index 2.
        return new GloboUser(rawUserSplit[0], rawUserSplit[1], glbId, rawUserSplit[2], gender, id,
                                globoID, phone, birthdate);
    }

    @NonNull
    private static String join(String separator, Object[] targets) {
        StringBuilder result = new StringBuilder();

        // Every element but the last is followed by the separator, so eleven fields give ten
        // separators; targets must hold at least one element.
        for (int i = 0; i < targets.length - 1; i++) {
            result.append(String.valueOf(targets[i]));
            result.append(separator);
        }

        result.append(targets[targets.length - 1]);

        return result.toString();
    }
}
