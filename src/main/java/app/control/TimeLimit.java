/*
 * Represents a daily window as two millisecond offsets from midnight, and parseTime turns HHMM
 * text into such an offset.
 */
package app.control;

import com.telteno.applicationcontrol.InvalidParameterException;

/**
 * A time window of a day, in milliseconds from midnight.
 */
public final class TimeLimit {
    public final int startTime;
    public final int endTime;

    /**
     * Stores the bounds as given; their order is not checked here.
     */
    public TimeLimit(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads a four-digit HHMM time from 0000 to 2400 as milliseconds from midnight.
     * 
     * @throws InvalidParameterException
     */
    public static int parseTime(String time) throws InvalidParameterException {
        // Rejects anything but exactly four digits, such as "8:00" or "800"; a null time throws
        // NullPointerException.
        if (!time.matches("[0-9]{4}")) {
            throw new InvalidParameterException("Invalid parameter: Time " + time);
        }
        int hours = Integer.parseInt(time.substring(0, 2));
        int minutes = Integer.parseInt(time.substring(2));
        // "0960" fails on its minutes, and "2401" gives 1441 minutes, over 1440, so it fails too;
        // "2400" passes as the end of the day.
        if (minutes > 59 || hours * 60 + minutes > 24 * 60) {
            throw new InvalidParameterException("Invalid parameter: Time " + time);
        }
        // "0830" is 510 minutes, and 510 times 60000 is 30,600,000.
        return (hours * 60 + minutes) * 60000;
    }
}
