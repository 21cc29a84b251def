/*
 * UP_TO_DATE is set when the server reports the app as updated, and the mapper derives SIMPLE
 * through DEATH from levels 0 to 3.
 */
package br.com.alsavel.avcapiclient.domain.level;

import java.io.Serializable;

public enum AVCLevel implements Serializable {
    UP_TO_DATE,
    SIMPLE,
    MEDIUM,
    CRITICAL,
    DEATH
}
