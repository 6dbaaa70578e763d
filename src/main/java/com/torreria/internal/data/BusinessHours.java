/*
 * Plain holder for a week of opening hours, one string per day from Sunday to Saturday. The fields
 * are public and the getters return them unchanged; a day with no value is null.
 */
package com.torreria.internal.data;

/** A place's opening hours, one "HH:mm-HH:mm" slot (or a marker value) a day. */
public class BusinessHours {
    public String sunday;
    public String monday;
    public String tuesday;
    public String wednesday;
    public String thursday;
    public String friday;
    public String saturday;

    public String getSunday() {
        return sunday;
    }

    public String getMonday() {
        return monday;
    }

    public String getTuesday() {
        return tuesday;
    }

    public String getWednesday() {
        return wednesday;
    }

    public String getThursday() {
        return thursday;
    }

    public String getFriday() {
        return friday;
    }

    public String getSaturday() {
        return saturday;
    }
}
