/*
 * Models a weekly opening schedule from seven per-day hour strings, one TimeSlot per Calendar day
 * of week. Each slot is either a marker (open all day, closed all day, or hidden for the empty
 * string) or an "HH:MM-HH:MM" range. When a range closes before it opens, its close time moves to
 * the next day, and possibly the next week. Queries take a Date, look up today's and yesterday's
 * slots, and ask each whether the date falls inside it, so an overnight range from yesterday still
 * counts after midnight. getOpenStatus reduces this to OPEN, CLOSED or UNKNOWN, while
 * getHoursStatus and getDaysHours turn slots into display strings or marker constants.
 */
package com.torreria.android.piinternallibs.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BusinessHours {

    /**
     * Used to represent a corresponding hour string of "ClosedAllDay".
     */
    public static final String CLOSED_ALL_DAY = "ClosedAllDay";

    /**
     * Used to represent a corresponding hour string of "OpenAllDay".
     */
    public static final String OPEN_ALL_DAY = "OpenAllDay";

    /**
     * Used to represent a corresponding hour string of "".
     */
    public static final String HIDDEN = "";

    /**
     * Open status from a POI BusinessHours object.
     */
    public static final int OPEN = 0;

    /**
     * Closed status from a POI BusinessHours object.
     */
    public static final int CLOSED = 1;

    /**
     * Unknown status from a POI BusinessHours object.
     */
    public static final int UNKNOWN = 2;

    // One slot per day, indexed by Calendar day of week minus one: SUNDAY (1) is index 0 and
    // SATURDAY (7) is index 6. Each constructor fills all seven, so lookups after construction
    // find a slot for every day.
    private TimeSlot[] timeSlots = new TimeSlot[7];
    // Built once with the default locale: "EEE" gives a short day name, and "h:mm a" a 12-hour
    // time such as 7:00 PM.
    private static final SimpleDateFormat DATE_FORMAT_DAY_OF_WEEK = new SimpleDateFormat("EEE");

    private static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("h:mm a");
    // Applied by TimeSlot.toString to the open and close Calendars, giving for example "Mon 10:00
    // pm - 1:00 am (Tue)" for a Monday "22:00-01:00" slot; the day in parentheses is the close
    // time's day.
    static final String LABEL_FORMAT = "%1$ta %1$tl:%1$tM %1$tp - %2$tl:%2$tM %2$tp (%2$ta)";
    private static final String RANGE_FORMAT = "%1$tl:%1$tM %1$tp - %2$tl:%2$tM %2$tp";

    // Each argument is one day's hours string, either a marker constant or "HH:MM-HH:MM". Each is
    // parsed immediately, so a malformed string throws from this constructor.
    BusinessHours(String sunday, String monday, String tuesday, String wednesday, String thursday, String friday, String saturday) {
        set(Calendar.SUNDAY, sunday);
        set(Calendar.MONDAY, monday);
        set(Calendar.TUESDAY, tuesday);
        set(Calendar.WEDNESDAY, wednesday);
        set(Calendar.THURSDAY, thursday);
        set(Calendar.FRIDAY, friday);
        set(Calendar.SATURDAY, saturday);
    }

    // Replaces the slot for one Calendar day; dayOfTheWeek must be 1..7, or the array index is out
    // of bounds.
    private void set(int dayOfTheWeek, String hours) {
        timeSlots[dayOfTheWeek - 1] = new TimeSlot(hours, dayOfTheWeek);
    }

    // Marker slots return their constant unchanged. Otherwise the label is the day, the open time
    // and the close time, for example "Mon 7:00 AM - 8:00 PM" for Monday "07:00-20:00". The day
    // name comes from the open time, so an overnight close does not show its own day.
    public String getDaysHours(int dayOfWeek) {
        TimeSlot timeSlot = timeSlots[dayOfWeek - 1];
        if (timeSlot.isHidden) {
            return HIDDEN;
        } else if (timeSlot.isClosedAllDay) {
            return CLOSED_ALL_DAY;
        } else if (timeSlot.isOpenAllDay) {
            return OPEN_ALL_DAY;
        }

        StringBuilder label = new StringBuilder(DATE_FORMAT_DAY_OF_WEEK.format(timeSlot.mOpenTime.getTime()))
                .append(" ")
                .append(DATE_FORMAT_TIME.format(timeSlot.mOpenTime.getTime()))
                .append(" - ")
                .append(DATE_FORMAT_TIME.format(timeSlot.mCloseTime.getTime()));
        return label.toString();
    }

    // Returns the closing time while open and the opening time while closed, both from today's
    // slot, or else one of the marker constants. After midnight within yesterday's slot, and not
    // today's, it returns yesterday's closing time.
    public String getHoursStatus(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        TimeSlot timeSlotToday = timeSlots[todayDayOfWeek - 1];
        Calendar yesterday = (Calendar) calendar.clone();
        // Calendar.add moves the date back a whole day, so a Sunday date gives Saturday (7), not
        // 0.
        yesterday.add(Calendar.DAY_OF_WEEK, -1);
        int yesterdayDayOfWeek = yesterday.get(Calendar.DAY_OF_WEEK);
        TimeSlot timeSlotYesterday = timeSlots[yesterdayDayOfWeek - 1];

        if (timeSlotToday.isHidden) {
            return HIDDEN;
        } else if (!timeSlotToday.isOpen(date, 0)
                && timeSlotYesterday.isOpen(date, yesterdayDayOfWeek > todayDayOfWeek ? 1 : 0)) {
            // Reached when today's slot does not cover the date but yesterday's does, which means
            // after midnight inside an overnight range. Offset 1 is used when today is Sunday and
            // yesterday is Saturday, so the date lines up with a close time that wrapped into the
            // next week.
            return DATE_FORMAT_TIME.format(timeSlotYesterday.mCloseTime.getTime());
        } else if (timeSlotToday.isClosedAllDay) {
            return CLOSED_ALL_DAY;
        } else if (timeSlotToday.isOpenAllDay) {
            return OPEN_ALL_DAY;
        } else if (getOpenStatus(date) == OPEN) {
            // getOpenStatus also counts yesterday's slot, but that case returned above, so OPEN
            // here means today's own range covers the date.
            return DATE_FORMAT_TIME.format(timeSlotToday.mCloseTime.getTime());
        } else if (getOpenStatus(date) == CLOSED) {
            // CLOSED returns today's opening time whether the date is before opening or after
            // closing.
            return DATE_FORMAT_TIME.format(timeSlotToday.mOpenTime.getTime());
        }

        return HIDDEN;
    }

    // A hidden slot today gives UNKNOWN without looking at yesterday. Worked example: Saturday
    // "22:00-02:00" and a Sunday 01:00 date. Yesterday is Saturday (7 > 1), so the date is tested
    // at week offset 1 against a close of Sunday 02:00 at offset 1. The result is OPEN even when
    // Sunday itself is closed all day.
    @OpenStatus
    public int getOpenStatus(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int todayDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Calendar yesterday = (Calendar) calendar.clone();
        yesterday.add(Calendar.DAY_OF_WEEK, -1);
        int yesterdayDayOfWeek = yesterday.get(Calendar.DAY_OF_WEEK);

        TimeSlot timeSlotToday = timeSlots[todayDayOfWeek - 1];
        if (timeSlotToday.isHidden) {
            return UNKNOWN;
        }
        TimeSlot timeSlotYesterday = timeSlots[yesterdayDayOfWeek - 1];

        boolean openToday = timeSlotToday.isOpen(date, 0);
        boolean openYesterday = timeSlotYesterday.isOpen(date, yesterdayDayOfWeek > todayDayOfWeek ? 1 : 0);

        return openToday || openYesterday ? OPEN : CLOSED;
    }

    // Compares against the device's current date rather than a passed-in one; dayOfWeek is a
    // Calendar day, 1..7.
    public boolean isCurrentDayOfWeek(int dayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return (dayOfWeek == calendar.get(Calendar.DAY_OF_WEEK));
    }

    // Source-only marker for the OPEN, CLOSED and UNKNOWN ints returned by getOpenStatus; it lists
    // no allowed values itself.
    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenStatus {

    }

    // Holds a weekday time together with the same time one day before and one day after, each with
    // its own week offset, so that times across a week boundary can be ordered.
    @SuppressWarnings({"WeakerAccess"})
    private static class WeekdayTime implements Comparable<WeekdayTime> {
        private static final String FORMAT = "%1$ta %1$tl:%1$tM %1$tp%2$s";
        private final Calendar calendarYesterday = Calendar.getInstance();
        private final Calendar calendar = Calendar.getInstance();
        private final Calendar calendarTomorrow = Calendar.getInstance();
        private int weekOffsetYesterday;
        private int weekOffset;
        private int weekOffsetTomorrow;

        private WeekdayTime(int weekOffset, int dayOfWeek, int hour, int minute) {
            reset(weekOffset, dayOfWeek, hour, minute);
        }

        private WeekdayTime(int weekOffset, Calendar time) {
            reset(weekOffset, time.get(Calendar.DAY_OF_WEEK), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        }

        public WeekdayTime() {
            reset(0, 0, 0, 0);
        }

        public void incrementWeekDay() {
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        public void incrementWeekOffset(int interval) {
            weekOffsetTomorrow += interval;
            weekOffsetYesterday += interval;
            weekOffset += interval;
        }

        // calendar is cleared before it is set, while the two neighbour calendars are only set on
        // top of their current values. Tomorrow's offset becomes weekOffset + 1 when adding a day
        // wraps Saturday (7) to Sunday (1). Yesterday's offset becomes weekOffset - 1 when Sunday
        // steps back to Saturday. Otherwise those two offsets keep their earlier values.
        public void reset(int weekOffset, int dayOfWeek, int hour, int minute) {
            this.weekOffset = weekOffset;
            /*
             * Set the time.
             */
            calendar.clear();
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            /*
             * Set the day rollover-time tomorrow.
             */
            calendarTomorrow.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            calendarTomorrow.set(Calendar.HOUR_OF_DAY, hour);
            calendarTomorrow.set(Calendar.MINUTE, minute);
            calendarTomorrow.add(Calendar.DAY_OF_WEEK, 1);
            if (calendarTomorrow.get(Calendar.DAY_OF_WEEK) < calendar.get(Calendar.DAY_OF_WEEK)) {
                weekOffsetTomorrow = weekOffset + 1;
            }
            /*
             * Set the day rollover yesterday
             */
            calendarYesterday.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            calendarYesterday.set(Calendar.HOUR_OF_DAY, hour);
            calendarYesterday.set(Calendar.MINUTE, minute);
            calendarYesterday.add(Calendar.DAY_OF_WEEK, -1);
            if (calendarYesterday.get(Calendar.DAY_OF_WEEK) > calendar.get(Calendar.DAY_OF_WEEK)) {
                weekOffsetYesterday = weekOffset - 1;
            }
        }

        @Override
        public String toString() {
            /*
             * Call the offset something readable.
             */
            String offset = " (%d)";
            // Prints, for example, "Mon 8:05 am", adding a suffix such as " (2)" only when the
            // week offset is non-zero.
            return String.format(Locale.getDefault(), FORMAT, calendar, weekOffset == 0 ? "" : String.format(Locale
                            .getDefault(),
                    offset, weekOffset));
        }

        @Override
        public int compareTo(WeekdayTime other) {
            // Week offset decides first, so any time in week 1 sorts after every time in week 0,
            // whatever the day; after that come day, hour and minute.
            int result = (weekOffset != other.weekOffset) ? weekOffset - other.weekOffset : 0;
            if (result != 0) {
                return result;
            }

            if (calendar.get(Calendar.DAY_OF_WEEK) != other.calendar.get(Calendar.DAY_OF_WEEK)) {
                return calendar.get(Calendar.DAY_OF_WEEK) - other.calendar.get(Calendar.DAY_OF_WEEK);
            } else if (calendar.get(Calendar.HOUR_OF_DAY) != other.calendar.get(Calendar.HOUR_OF_DAY)) {
                return calendar.get(Calendar.HOUR_OF_DAY) - other.calendar.get(Calendar.HOUR_OF_DAY);
            } else if (calendar.get(Calendar.MINUTE) != other.calendar.get(Calendar.MINUTE)) {
                return calendar.get(Calendar.MINUTE) - other.calendar.get(Calendar.MINUTE);
            }
            return 0;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class TimeSlot {
        private final int mDayOfWeek;
        private final boolean isOpenAllDay;
        private final boolean isClosedAllDay;
        private final boolean isHidden;
        private Calendar mOpenTime;
        private Calendar mCloseTime;
        /**
         * Set to 1 only when an overnight close wraps from Saturday into Sunday; otherwise it
         * stays 0.
         */
        private int mCloseTimeWeekOffset = 0;

        /**
         * timeString must be non-null, since equals is called on it. A range needs at least 11
         * characters: digits are read at 0-1, 3-4, 6-7 and 9-10, and the characters between them
         * are not checked. So "07:00-20:00" gives open 7:00 and close 20:00. Shorter input throws
         * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
         */
        TimeSlot(String timeString, int dayOfWeek) {
            this.mDayOfWeek = dayOfWeek;
            isOpenAllDay = timeString.equals(OPEN_ALL_DAY);
            isClosedAllDay = timeString.equals(CLOSED_ALL_DAY);
            isHidden = timeString.equals(HIDDEN);
            if (isOpenAllDay || isClosedAllDay || isHidden) {
                /*
                 * OPEN_ALL_DAY, CLOSED_ALL_DAY and HIDDEN hours need no open or close time.
                 */

            } else {
                /* Format is...
                 * Example... 07:00-20:00
                 */
                int openHour = Integer.parseInt(timeString.substring(0, 2));
                int openMinute = Integer.parseInt(timeString.substring(3, 5));
                int closeHour = Integer.parseInt(timeString.substring(6, 8));
                int closeMinute = Integer.parseInt(timeString.substring(9, 11));

                // Both start as the current instant, so the week and the seconds come from now.
                // Only day of week, hour and minute are set, and only those are compared later.
                mOpenTime = Calendar.getInstance();
                mCloseTime = Calendar.getInstance();
                /*
                 * Don't forget to set the date. Else you'll get some Friday.
                 */
                mOpenTime.set(Calendar.HOUR_OF_DAY, openHour);
                mOpenTime.set(Calendar.MINUTE, openMinute);
                mOpenTime.set(Calendar.DAY_OF_WEEK, mDayOfWeek);
                mCloseTime.set(Calendar.HOUR_OF_DAY, closeHour);
                mCloseTime.set(Calendar.MINUTE, closeMinute);
                mCloseTime.set(Calendar.DAY_OF_WEEK, mDayOfWeek);

                /*
                 * "Edge cases".
                 * openTime:  Monday 8:00am
                 * closeTime: Monday 1:00am
                 */
                if (dayLt(0, mCloseTime, 0, mOpenTime)) {
                    /*
                     * Close time spills over into the next day, possibly the next week.
                     */
                    int closeDayOfWeek = mCloseTime.get(Calendar.DAY_OF_WEEK);
                    // A close earlier than the open means the range crosses midnight: Monday
                    // "08:00-01:00" moves the close to Tuesday 1:00. For Saturday the day wraps to
                    // Sunday (1 < 7), so the offset becomes 1 and comparisons still place the
                    // close after the open. An equal open and close is not moved, leaving a range
                    // that no time falls inside.
                    mCloseTime.add(Calendar.DAY_OF_WEEK, 1);
                    if (mCloseTime.get(Calendar.DAY_OF_WEEK) < closeDayOfWeek)
                        mCloseTimeWeekOffset = 1;
                }
            }
        }

        /**
         * True only at week offset 0 with the same day, hour and minute; rightTime is treated as
         * being at offset 0.
         */
        private static boolean dayEq(Calendar leftTime, int leftWeekOffset, Calendar rightTime) {
            return leftWeekOffset == 0
                    && leftTime.get(Calendar.DAY_OF_WEEK) == rightTime.get(Calendar.DAY_OF_WEEK)
                    && leftTime.get(Calendar.HOUR_OF_DAY) == rightTime.get(Calendar.HOUR_OF_DAY)
                    && leftTime.get(Calendar.MINUTE) == rightTime.get(Calendar.MINUTE);
        }

        /**
         * Orders by week offset, then day of week, hour and minute, ignoring seconds; equal values
         * give false.
         */
        private static boolean dayLt(int leftWeekOffset, Calendar leftTime, int rightWeekOffset, Calendar rightTime) {
            if (leftWeekOffset != rightWeekOffset) {
                return leftWeekOffset < rightWeekOffset;
            } else if (leftTime.get(Calendar.DAY_OF_WEEK) != rightTime.get(Calendar.DAY_OF_WEEK)) {
                return leftTime.get(Calendar.DAY_OF_WEEK) < rightTime.get(Calendar.DAY_OF_WEEK);
            } else if (leftTime.get(Calendar.HOUR_OF_DAY) != rightTime.get(Calendar.HOUR_OF_DAY)) {
                return leftTime.get(Calendar.HOUR_OF_DAY) < rightTime.get(Calendar.HOUR_OF_DAY);
            } else if (leftTime.get(Calendar.MINUTE) != rightTime.get(Calendar.MINUTE)) {
                return leftTime.get(Calendar.MINUTE) < rightTime.get(Calendar.MINUTE);
            }

            return false;
        }

        /**
         * The offset argument applies to rightTime: leftTime is taken at offset 0 in both calls,
         * which is why the equality case holds only at offset 0.
         */
        private static boolean dayLte(Calendar leftTime, int leftWeekOffset, Calendar rightTime) {
            return dayEq(leftTime, leftWeekOffset, rightTime) || dayLt(0, leftTime, leftWeekOffset, rightTime);
        }

        @SuppressWarnings("SameParameterValue")
        public String format(String fmt) {
            // Passes open and close as format arguments 1 and 2, using the default locale. For
            // marker slots both Calendars are null, and toString returns before reaching this
            // call.
            return String.format(fmt, mOpenTime, mCloseTime);
        }

        /**
         * weekOffset is the date's week relative to this slot's open time: 0 for the same week, 1
         * when a Saturday slot is checked against a Sunday date. An open-all-day slot matches only
         * its own weekday, and closed or hidden slots never match. Otherwise the date must be at
         * or after the open and strictly before the close, so the closing minute itself counts as
         * closed.
         */
        boolean isOpen(Date date, int weekOffset) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            if (isOpenAllDay) {
                return calendar.get(Calendar.DAY_OF_WEEK) == mDayOfWeek;
            } else if (isClosedAllDay || isHidden) {
                return false;
            }

            boolean isAfterOpen = dayLte(mOpenTime, weekOffset, calendar);
            boolean isBeforeClose = dayLt(weekOffset, calendar, mCloseTimeWeekOffset, mCloseTime);

            return isAfterOpen && isBeforeClose;
        }

        @Override
        public String toString() {
            if (isOpenAllDay) {
                return "Open 24 hours";
            } else if (isClosedAllDay) {
                return "Closed all day";
            }
            if (isHidden) {
                return HIDDEN;
            }

            return format(LABEL_FORMAT);
        }
    }

    // Reads the keys "sunday" through "saturday"; getString throws JSONException when a key is
    // missing, and each value must parse as a TimeSlot string.
    public BusinessHours(JSONObject json) throws JSONException {
        set(Calendar.SUNDAY, json.getString("sunday"));
        set(Calendar.MONDAY, json.getString("monday"));
        set(Calendar.TUESDAY, json.getString("tuesday"));
        set(Calendar.WEDNESDAY, json.getString("wednesday"));
        set(Calendar.THURSDAY, json.getString("thursday"));
        set(Calendar.FRIDAY, json.getString("friday"));
        set(Calendar.SATURDAY, json.getString("saturday"));
    }

    // Copies the seven day strings through the data object's getters; they follow the same parsing
    // rules as the other constructors.
    public BusinessHours(com.torreria.internal.data.BusinessHours businessHours) {
        set(Calendar.SUNDAY, businessHours.getSunday());
        set(Calendar.MONDAY, businessHours.getMonday());
        set(Calendar.TUESDAY, businessHours.getTuesday());
        set(Calendar.WEDNESDAY, businessHours.getWednesday());
        set(Calendar.THURSDAY, businessHours.getThursday());
        set(Calendar.FRIDAY, businessHours.getFriday());
        set(Calendar.SATURDAY, businessHours.getSaturday());
    }
}
