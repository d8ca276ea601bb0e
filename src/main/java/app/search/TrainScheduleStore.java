/*
 * Loads and saves a list of TrainStop records, one text record per line, in a file named
 * ViaggiInTreno.txt. It also keeps the country and day-type choices in the default shared
 * preferences. Reading goes through the shared reader and fileInputStream fields: openFile or
 * loadFromStream sets them, parseRecord takes one line per call, and closeReaders releases and
 * clears them. The first line of each input is a header, which is logged and skipped. Lines that
 * fail to parse are dropped without stopping the load. loadFromStream reloads the stored copy,
 * appends the stream's valid records, then rewrites the whole list to internal storage.
 */
package app.search;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.preference.PreferenceManager;

import it.claudio.chimera.viaggiintrenofast.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TrainScheduleStore {
    public static final String TAG = TrainScheduleStore.class.getSimpleName();
    /**
     * setCountry replaces unrecognised values with defaultCountry, and saveFile writes this value
     * into the header line.
     */
    public String country;
    public String defaultCountry;
    /**
     * Null until a load begins. loadFromPath and loadFromStorage each replace it with a new list.
     */
    public ArrayList<TrainStop> schedules;
    public String storagePath;
    /**
     * Candidate directories on external storage, filled in the constructor in a fixed order.
     */
    public ArrayList<String> searchPaths;
    /**
     * The open file stream, if any. It stays null when records come from a caller's stream in
     * loadFromStream.
     */
    public FileInputStream fileInputStream;
    public BufferedReader reader;

    public TrainScheduleStore(Context context) {
        this.fileInputStream = null;
        this.reader = null;
        this.schedules = null;
        this.defaultCountry = context.getString(R.string.country_default);
        // defaultCountry must be set before this call, because setCountry falls back to it.
        setCountry(loadCountry(context));
        this.searchPaths = new ArrayList<>();
        this.storagePath = context.getFilesDir().getAbsolutePath();
        // Adds a trailing separator if there is none, so the folder names below append directly to
        // the storage root.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!absolutePath.endsWith(File.separator)) {
            absolutePath = absolutePath + File.separator;
        }
        Log.d(TAG, "path = " + absolutePath);
        // Search order: a ViT folder, then the storage root, then this app's files directory under
        // Android/data.
        this.searchPaths.add(absolutePath + "ViT");
        this.searchPaths.add(absolutePath);
        this.searchPaths.add(absolutePath + "Android" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files");
    }

    public static String loadCountry(Context context) {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("country", null);
        // A missing preference gives the resource default, and any stored value other than "1" or
        // "2" becomes "1"; for example, "3" gives "1".
        return string == null ? context.getString(R.string.country_default) : "1".equals(string) ? string : "2".equals(string) ? string : "1";
    }

    public static String loadDayType(Context context) {
        // A missing or unrecognised value becomes "1", so callers only ever see "1" or "2".
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("day_type", "1");
        return "1".equals(string) ? string : "2".equals(string) ? string : "1";
    }

    public static void saveCountry(Context context, String country) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("country", country).apply();
    }

    public static void saveDayType(Context context, String day) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("day_type", day).apply();
    }

    // Returns null at end of input; a record whose errorResId is not -1 could not be parsed.
    public static TrainStop parseRecord(BufferedReader reader) {
        if (reader == null) {
            return null;
        }
        TrainStop trainStop = new TrainStop();
        // error keeps the read-error id unless every field parses, and then it becomes -1.
        // fieldError tracks which field was being read and is only logged.
        int error = R.string.configuration_file_read_error;
        int fieldError = -1;
        try {
            String line = reader.readLine();
            Log.v(TAG, "row " + line);
            // End of input. Both load loops stop on null.
            if (line == null) {
                return null;
            }
            // Fields are read in this order: stopType, dayType, four characters of start time,
            // four of stop time, a kind flag, then the name through readWithLength(3).
            PrefixedStringReader prefixedStringReader = new PrefixedStringReader(line);
            fieldError = R.string.no_country_found;
            trainStop.stopType = prefixedStringReader.next();
            fieldError = R.string.no_day_type_found;
            trainStop.dayType = prefixedStringReader.next();
            fieldError = R.string.no_start_time;
            trainStop.startTime = prefixedStringReader.read(4);
            fieldError = R.string.no_stop_time;
            trainStop.stopTime = prefixedStringReader.read(4);
            fieldError = R.string.no_type;
            // Any flag other than "N" or "n" makes the record a station, "S".
            if (prefixedStringReader.next().equalsIgnoreCase("N")) {
                trainStop.kind = "N";
            } else {
                trainStop.kind = "S";
            }
            // Both branches read the name the same way. They differ only in the field error
            // reported on failure and the kind written back.
            if (trainStop.isTrain()) {
                fieldError = R.string.no_train_number;
                trainStop.name = prefixedStringReader.readWithLength(3);
                trainStop.kind = "N";
            } else {
                fieldError = R.string.no_train_station;
                trainStop.name = prefixedStringReader.readWithLength(3);
                trainStop.kind = "S";
            }
            // Reached only when every field has been read.
            error = -1;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "conf field error " + fieldError, e);
        } catch (IOException e3) {
            Log.e(TAG, "cond read error", e3);
        }
        trainStop.errorResId = error;
        return trainStop;
    }

    public final void closeReaders() {
        // Each stream is closed and set to null on its own, so a second call, or a call with
        // nothing open, does nothing.
        BufferedReader bufferedReader = this.reader;
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(TAG, "Close error", e);
            }
            this.reader = null;
        }
        FileInputStream fileInputStream = this.fileInputStream;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e2) {
                Log.e(TAG, "Close error", e2);
            }
            this.fileInputStream = null;
        }
    }

    /**
     * Takes one line from the reader. The loaders call it first so the header that saveFile writes
     * is never parsed as a record.
     */
    public final void logFirstLine(BufferedReader reader) {
        try {
            Log.v(TAG, "row " + reader.readLine());
        } catch (IOException e) {
            Log.e(TAG, "readFirstLine error", e);
        }
    }

    public final boolean openFile(String path) {
        Log.i(TAG, "open " + path + File.separator + "ViaggiInTreno.txt");
        // Closes any earlier input first, so the fields never refer to two open streams.
        closeReaders();
        File file = new File(path, "ViaggiInTreno.txt");
        if (!file.exists()) {
            Log.e(TAG, "Open error for " + path + File.separator + "ViaggiInTreno.txt: file doesn't exist");
            return false;
        }
        try {
            this.fileInputStream = new FileInputStream(file);
        } catch (Exception e) {
            Log.e(TAG, "Open error for " + path + File.separator + "ViaggiInTreno.txt", e);
            return false;
        }
        try {
            // If the reader cannot be created, the stream opened above is closed and cleared, so a
            // false return leaves no stream in the fields.
            this.reader = new BufferedReader(new InputStreamReader(this.fileInputStream, "UTF-8"));
            return true;
        } catch (Exception e2) {
            Log.e(TAG, "Encoding error for " + path + File.separator + "ViaggiInTreno.txt", e2);
            try {
                this.fileInputStream.close();
            } catch (IOException e3) {
                Log.e(TAG, "Close error for " + path + File.separator + "ViaggiInTreno.txt", e2);
            }
            this.fileInputStream = null;
            return false;
        }
    }

    public final boolean loadFromPath(String path) {
        Log.i(TAG, "load " + path);
        if (!openFile(path)) {
            return false;
        }
        Log.i(TAG, "load: found file in path " + path);
        // A new list is created only after the file opens, so a failed open leaves the current
        // list as it was.
        this.schedules = new ArrayList<>();
        logFirstLine(this.reader);
        // Runs until parseRecord returns null at end of file. Records with an error are dropped
        // one at a time, and the readers are closed before returning true.
        while (true) {
            TrainStop parseRecord = parseRecord(this.reader);
            if (parseRecord == null) {
                closeReaders();
                return true;
            } else if (!parseRecord.hasError()) {
                this.schedules.add(parseRecord);
            }
        }
    }

    /**
     * Example: country "1" and day type "2" give "1.2".
     */
    public static String joinWithDot(String country, String dayType) {
        return country + "." + dayType;
    }

    // Returns 0 on success, otherwise the string resource id of the error.
    public int saveFile() {
        // Always writes to internal storage and replaces the whole file.
        String path = this.storagePath;
        Log.i(TAG, "save " + path);
        File file = new File(path, "ViaggiInTreno.txt");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The header is "1", then the country, then a notice; country "2" gives "12 Please do
            // not modify". Both loaders skip this line.
            fileOutputStream.write(("1" + this.country + " Please do not modify\n").getBytes("UTF-8"));
            for (int i = 0; i < this.schedules.size(); i++) {
                fileOutputStream.write((this.schedules.get(i).toString() + "\n").getBytes("UTF-8"));
            }
            // The finally block still closes the stream after this return.
            return 0;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "create " + path + " error", e);
            return R.string.create_error;
        } catch (IOException e) {
            Log.e(TAG, "write " + path + " error", e);
            return R.string.write_error;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close error for " + path, e);
                }
            }
        }
    }

    /**
     * A stop matches only when both stopType and dayType are equal. Each match is added as
     * next.clone(), and a CloneNotSupportedException drops only that match.
     */
    public ArrayList<TrainStop> findSchedules(String stopType, String dayType) {
        ArrayList<TrainStop> arrayList = new ArrayList<>();
        for (TrainStop next : this.schedules) {
            if (next.stopType.equals(stopType) && next.dayType.equals(dayType)) {
                try {
                    arrayList.add((TrainStop) next.clone());
                } catch (CloneNotSupportedException e) {
                    Log.e(TAG, "Clone error", e);
                }
            }
        }
        return arrayList;
    }

    public void setCountry(String country) {
        this.country = country;
        // Any value that is neither the Italian nor the British country code is replaced by
        // defaultCountry.
        if (!TrainStop.isCountryIt(this.country) && !TrainStop.isCountryUk(this.country)) {
            this.country = this.defaultCountry;
        }
    }

    public boolean loadFromStream(InputStream stream) {
        // Reloads the stored file first, so the stream's records are appended to the saved ones
        // and do not replace them.
        loadFromStorage();
        boolean opened = false;
        try {
            // No file stream backs this reader, so closeReaders closes only the BufferedReader,
            // which also closes the caller's stream.
            this.fileInputStream = null;
            this.reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            opened = true;
        } catch (Exception e) {
            Log.e(TAG, "open InputStream error", e);
        }
        if (opened) {
            logFirstLine(this.reader);
            while (true) {
                TrainStop parseRecord = parseRecord(this.reader);
                if (parseRecord == null) {
                    break;
                }
                if (!parseRecord.hasError()) {
                    this.schedules.add(parseRecord);
                }
            }
            closeReaders();
            // True only if saveFile writes the merged list. Lines that failed to parse do not
            // affect the result.
            return saveFile() == 0;
        }
        return false;
    }

    public void loadFromStorage() {
        // The list starts empty even if no stored file exists, because loadFromPath returns before
        // touching schedules when openFile fails.
        this.schedules = new ArrayList<>();
        loadFromPath(this.storagePath);
    }

}
