/*
 * Holds one weekday's time-limit configuration: windows of TimeLimit sorted by start time, a daily
 * limit and an ad-hoc allowance each kept within 0 to 86400000, and an active flag. Constructors
 * check the day, then go through setTimeLimits and setDailyLimit. parseTimeLimits turns text such
 * as "0800-1200,1300-1500" into windows. Both paths sort by start time with StartTimeComparator
 * and then reject windows that overlap or share a start.
 */
package app.control;

import com.telteno.applicationcontrol.InvalidParameterException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Configuration information for Time Limits.
 */
public final class TimeLimitSchedule {
    /**
     * Assigning these public fields directly skips the sorting and range checks the setters and
     * constructor perform.
     */
    public ArrayList<TimeLimit> timeLimits;
    public int dailyLimit;
    public boolean active;
    public int adHocTime;

    int day;

    /**
     * Creates a TimeLimitSchedule with no Time Limits.
     * 
     * @param dayOfWeek
     *            day of week Calendar.MONDAY etc.
     * @throws InvalidParameterException
     */
    public TimeLimitSchedule(int dayOfWeek) throws InvalidParameterException {
        // No windows (null becomes an empty list), the largest daily limit the setter accepts,
        // inactive, and no ad-hoc time.
        this(dayOfWeek, null, 86400000, false, 0);
    }

    public TimeLimitSchedule(int dayOfWeek, int dailyLimit) throws InvalidParameterException {
        // parseTimeLimits(null) returns null, so this schedule also starts with an empty window
        // list but is active with the given limit.
        this(dayOfWeek, parseTimeLimits(null), dailyLimit, true, 0);
    }

    public TimeLimitSchedule(int dayOfWeek, ArrayList<TimeLimit> timeLimits, int dailyLimit, boolean active, int adHocTime)
        throws InvalidParameterException {
        // Only the seven Calendar day-of-week constants pass; any other int, such as 0 or 8,
        // throws.
        if (!(dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.TUESDAY || dayOfWeek == Calendar.WEDNESDAY
            || dayOfWeek == Calendar.THURSDAY || dayOfWeek == Calendar.FRIDAY || dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY)) {
            throw new InvalidParameterException("Invalid parameter: Day");
        }

        this.day = dayOfWeek;
        // Window and daily-limit checks run first and may throw before the ad-hoc value is
        // examined.
        setTimeLimits(timeLimits);
        setDailyLimit(dailyLimit);
        this.active = active;

        if (!(adHocTime >= 0 && adHocTime <= 86400000)) {
            throw new InvalidParameterException("Invalid parameter: AdHocTime");
        }
        this.adHocTime = adHocTime;
    }

    /**
     * Parses comma-separated time limits of the form start-end, each time four characters long. Does not modify any
     * permanent data members.
     * 
     * @throws InvalidParameterException
     */
    public static ArrayList<TimeLimit> parseTimeLimits(String limits) throws InvalidParameterException {
        // Null gives null rather than an empty list, while an empty string yields one empty token
        // with no dash and throws.
        if (limits == null) {
            return null;
        }

        final ArrayList<TimeLimit> returnList = new ArrayList<TimeLimit>();

        for (String timeLimit : limits.split(",")) {
            // "0800-1200" gives two parts; "0800-" gives one and "08-00-12" gives three, and both
            // throw.
            final String[] startEnd = timeLimit.split("-");

            if (startEnd.length != 2) {
                throw new InvalidParameterException("Invalid parameter:" + timeLimit);
            }
            // Trimming allows spaces around each time, so " 0800 - 1200 " is accepted.
            String start = startEnd[0].trim();
            String end = startEnd[1].trim();

            if (start.length() != 4 || end.length() != 4) {
                throw new InvalidParameterException("Invalid parameter:" + timeLimit);
            }

            int startTime = TimeLimit.parseTime(start);
            int endTime = TimeLimit.parseTime(end);

            returnList.add(new TimeLimit(startTime, endTime));
        }

        // sort the list
        Collections.sort(returnList, new TimeLimitSchedule(Calendar.MONDAY).new StartTimeComparator());
        // Make sure the time limits don't overlap
        validateTimeLimits(returnList);
        // The returned list is already sorted and validated; the throwaway Monday schedule above
        // exists only because the comparator is an inner class needing an enclosing instance.
        return returnList;
    }

    public final void setTimeLimits(ArrayList<TimeLimit> times) throws InvalidParameterException {
        if (times != null) {
            // Sorts the caller's list in place and keeps that same list, so later changes made
            // through the caller's reference affect this schedule.
            Collections.sort(times, new StartTimeComparator());

            validateTimeLimits(times);
            this.timeLimits = times;
        } else {
            // Guarantees timeLimits is never null once a setter or constructor has run.
            this.timeLimits = new ArrayList<TimeLimit>();
        }
    }

    public final void setDailyLimit(int limit) throws InvalidParameterException {
        // Both ends are inclusive: 0 and 86400000 pass, -1 and 86400001 throw.
        if (!(limit >= 0 && limit <= 86400000)) {
            throw new InvalidParameterException("Invalid parameter: DailyLimit");
        }

        this.dailyLimit = limit;
    }

    /**
     * Starting from -1 lets a window beginning at 0 pass, and an empty list always passes. A
     * window must start strictly after the previous end: starts and ends of 100-200 then 200-300
     * throw because 200 >= 200.
     */
    private static void validateTimeLimits(ArrayList<TimeLimit> timeLimits) throws InvalidParameterException {
        int lastEndTime = -1;
        int lastStartTime = -1;

        for (TimeLimit item : timeLimits) {
            if (lastStartTime > item.startTime) {
                throw new InvalidParameterException("TimeLimits are not sorted");
            }

            if (lastStartTime == item.startTime) {
                throw new InvalidParameterException("Overlapping timelimits"); // identical start times
            }

            if (lastEndTime >= item.startTime) {
                throw new InvalidParameterException("Overlapping timelimits");
            }

            lastEndTime = item.endTime;
            lastStartTime = item.startTime;
        }

    }

    final class StartTimeComparator implements Comparator<TimeLimit> {

        private TimeLimitSchedule owner;

        StartTimeComparator() {
            owner = TimeLimitSchedule.this;
        }

        @Override
        public final int compare(TimeLimit tl1, TimeLimit tl2) {
            // Integer.compare avoids the overflow that subtracting start times could cause, and
            // end times are ignored.
            return Integer.compare(tl1.startTime, tl2.startTime);
        }
    }

}
