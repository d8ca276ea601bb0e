/*
 * Holds one search entry, a train number or a station, with a day type, start and stop times and
 * display strings, and checks it. validate trims and normalizes the fields and stores in
 * errorResId the string resource of the first failing check, or -1, which hasError reads. The
 * title and icon getters choose resources from stopType and kind, and toString packs the fields
 * into one string with a length-prefixed name.
 */
package app.search;

import it.claudio.chimera.viaggiintrenofast.R;

public class TrainStop {

    public String stopType;
    public String dayType;
    // "N" for a train number, "S" for a station
    public String kind;
    public String name;
    public String info;
    public String track;
    public String startTime;
    public String stopTime;

    /**
     * -1 means no error; any other value is a string resource id set by validate or parseTime.
     */
    public int errorResId;

    public TrainStop() {

        stopType = "1";
        dayType = "";

        startTime = "";
        stopTime = "";

        kind = "N";
        name = "";
        info = "";
        track = "";
        errorResId = -1;
    }

    public TrainStop(TrainStop t) {

        stopType = t.stopType;
        dayType = t.dayType;

        // Anything other than "N", in any case, becomes "S", so the kind check in validate cannot
        // fail for a copy.
        if (t.kind.equalsIgnoreCase("N")) {
            kind = "N";
        } else {
            kind = "S";
        }

        name = t.name;
        info = t.info;
        track = t.track;

        startTime = t.startTime;
        stopTime = t.stopTime;

        // Unlike the default constructor, which leaves errorResId at -1 unchecked, a copy is
        // validated at once so errorResId reflects its fields.
        validate();
    }

    public String toString() {

        StringBuilder sb = new StringBuilder();

        // Fields are joined with no separators, so reading them back depends on each field's
        // width; times from parseTime are four characters.
        sb.append(stopType).
                append(dayType).
                append(startTime).
                append(stopTime).
                append(kind);

        String nameLenghtString;
        int nameLength = name.length();
        // Pads the name length to at least three digits: "Roma" gives "004Roma" and a 25-character
        // name gets "025". Lengths above 999 yield four or more digits.
        if (nameLength > 99) {
            nameLenghtString = String.valueOf(nameLength);
        } else if (nameLength > 9) {
            nameLenghtString = "0" + String.valueOf(nameLength);
        } else {
            nameLenghtString = "00" + String.valueOf(nameLength);
        }

        sb.append(nameLenghtString).
                append(name);

        return sb.toString();
    }

    public static boolean isCountryIt(String type) {

        if (type.equals("1"))
            return true;
        else
            return false;
    }

    public static boolean isCountryUk(String type) {

        if (type.equals("2"))
            return true;
        else
            return false;
    }

    public int getTitleResId() {

        if (stopType.equals("2")) {
            return isTrain() ? R.string.station_arrival : R.string.station_departure;
        } else {
            return isTrain() ? R.string.train_number : R.string.station;
        }
    }

    public int getIconResId() {

        if (stopType.equals("2")) {
            return isTrain() ? R.drawable.station_a : R.drawable.station;
        } else {
            return isTrain() ? R.drawable.train : R.drawable.station;
        }
    }

    /**
     * Each check first sets errorResId to the resource it would report, so an early return leaves
     * the id of the failing check. It also rewrites dayType, kind and name trimmed and both times
     * as "hhmm", changing the object even when a check fails.
     */
    public int validate() {

        errorResId = R.string.daytype_empty;

        if (dayType == null) {
            return errorResId;
        }

        dayType = dayType.trim();

        if (dayType.length() == 0) {
            return errorResId;
        }

        errorResId = R.string.type_empty;

        if (kind == null) {
            return errorResId;
        }

        kind = kind.trim();

        if (!kind.equalsIgnoreCase("S") && !kind.equalsIgnoreCase("N")) {
            return errorResId;
        }

        errorResId = isTrain() ? R.string.train_number_empty : R.string.station_empty;

        if (name == null) {
            return errorResId;
        }

        name = name.trim();

        if (name.length() == 0) {
            return errorResId;
        }

        startTime = parseTime(startTime, R.string.start_time_empty, R.string.start_time_invalid);

        if (startTime == null) {
            return errorResId;
        }

        stopTime = parseTime(stopTime, R.string.stop_time_empty, R.string.stop_time_invalid);

        if (stopTime == null) {
            return errorResId;
        }

        errorResId = R.string.start_equals_stop_time;

        if (startTime.equals(stopTime)) {
            return errorResId;
        }

        errorResId = R.string.start_greater_than_stop_time;

        // Comparing strings orders the times correctly because both are exactly four zero-padded
        // digits, e.g. "0905" sorts before "1730".
        if (startTime.compareTo(stopTime) > 0) {
            return errorResId;
        }

        errorResId = -1;

        return errorResId;
    }

    public boolean hasError() {
        return errorResId != -1;
    }

    public boolean hasStopType(String type) {
        return stopType.equals(type);
    }

    public boolean hasDayType(String type) {
        return dayType.equals(type);
    }

    public boolean isTrain() {
        return kind.equalsIgnoreCase("N");
    }

    public boolean isStation() {
        return kind.equalsIgnoreCase("S");
    }

    public boolean hasStationName() {
        return name != null && name.length() > 0;
    }

    public void setStartTime(String times) {
        this.startTime = times;
    }

    public void setStopTime(String times) {
        this.stopTime = times;
    }

    public String getStartTimeFormatted() {
        return formatTime(startTime);
    }

    public String getStopTimeFormatted() {
        return formatTime(stopTime);
    }

    public String getTrack() {
        return track;
    }

    /**
     * Copies errorResId as it stands, without validating again.
     */
    public void copyFrom(TrainStop trainStop) {

        stopType = trainStop.stopType;
        dayType = trainStop.dayType;
        kind = trainStop.kind;
        name = trainStop.name;
        info = trainStop.info;
        track = trainStop.track;
        startTime = trainStop.startTime;
        stopTime = trainStop.stopTime;

        errorResId = trainStop.errorResId;
    }

    public Object clone() throws CloneNotSupportedException {

        TrainStop trainStop = new TrainStop();

        trainStop.stopType = stopType;
        trainStop.dayType = dayType;
        trainStop.kind = kind;
        trainStop.name = name;
        trainStop.info = info;
        trainStop.track = track;
        trainStop.startTime = startTime;
        trainStop.stopTime = stopTime;

        trainStop.errorResId = errorResId;

        return trainStop;
    }

    /**
     * Expects a non-null time; only a four-character value such as "0905" becomes "09:05", and
     * other lengths come back unchanged.
     */
    public final String formatTime(String time) {
        if (time.length() == 4) {
            return time.substring(0, 2) + ":" + time.substring(2);
        } else {
            return time;
        }
    }

    /**
     * Accetta i formati "hhmm" e "hh:mm"
     * Ritorna sempre valori "hhmm"
     */
    public final String parseTime(
            String time,
            int emptyErrorResId,
            int invalidErrorResId
    ) {

        errorResId = emptyErrorResId;

        if (time == null) {
            return null;
        }

        time = time.trim();

        if (time.length() == 0) {
            return null;
        }

        errorResId = invalidErrorResId;

        int h = 0, m = 0;
        // With a colon, hour and minute may have any number of digits; without one, exactly four
        // characters are required.
        int sepPos = time.indexOf(":");
        try {
            if (sepPos >= 0) {
                h = Integer.parseInt(time.substring(0, sepPos));
                m = Integer.parseInt(time.substring(sepPos + 1));
            } else {
                if (time.length() == 4) {
                    h = Integer.parseInt(time.substring(0, 2));
                    m = Integer.parseInt(time.substring(2));
                } else {
                    return null;
                }
            }
            // Hours run from 0 to 24, but 24 is accepted only as 24:00.
            if (m < 0 || m > 59 || h < 0 || h > 24) {
                return null;
            }
            if (h == 24 && m != 0) {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }

        String times;

        // Pads both parts to two digits: "9:5" gives h 9 and m 5 and returns "0905", while "24:00"
        // returns "2400".
        if (h < 10) {
            times = "0" + Integer.toString(h);
        } else {
            times = Integer.toString(h);
        }

        if (m < 10) {
            times += "0" + Integer.toString(m);
        } else {
            times += Integer.toString(m);
        }

        // Success resets errorResId to -1, so calling this on its own also clears an earlier
        // error.
        errorResId = -1;

        return times;
    }
}
