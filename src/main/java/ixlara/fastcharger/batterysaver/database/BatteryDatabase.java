/*
 * Keeps save-mode profiles, one row of app settings and a list of ignored package names in an
 * Android SQLite database. The constructor lets the helper create or upgrade the file, then opens
 * its own handle on it, and every other query and write in the class goes through that handle.
 * onCreate builds the three tables and seeds the settings row and three save modes through the
 * insert...Defaults methods, which write to the handle they are given instead of the field. The
 * settings row is read and written one named column at a time.
 */
package ixlara.fastcharger.batterysaver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import ixlara.fastcharger.batterysaver.util.AppInfo;

/**
 * Three tables are kept here: save modes, a single-row settings table ("staticvalue") and ignored
 * package names. Save-mode columns are carried in AppInfo fields.
 * The column-to-field mapping must stay identical across upsertSaveMode, getSaveModes and
 * getSaveMode.
 */
public class BatteryDatabase extends SQLiteOpenHelper {

    // Database version
    private static final int DATABASE_VERSION = 2;

    // Name of database
    private static final String DATABASE_NAME = "batterydoctorv21.db";

    // database directory
    private static String DB_PATH = "";

    // database
    private SQLiteDatabase db;

    // appContext
    private Context appContext;

    public BatteryDatabase(final Context context) {
        // Version 2 is passed to the helper, so a file on disk with a lower version makes the
        // helper call onUpgrade when it is first opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Any failure here is thrown on with its cause, rather than leaving db null for every
        // later call to fail on.
        try {
            // When this comparison holds, the path comes from the app's data directory. Otherwise
            // it is built from the package name under /data/data.
            if (Build.VERSION.SDK_INT >= 4.2) {
                // DB_PATH is static, so each new instance overwrites it. It ends with a slash so
                // that DATABASE_NAME can be appended directly.
                DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            }
            appContext = context;
            // This call must come first: it makes the helper create the file and run onCreate or
            // onUpgrade. Only then does the openDatabase call below, which has no create flag,
            // find an existing file with current tables.
            getReadableDatabase();
            // The handle is opened with NO_LOCALIZED_COLLATORS, so no localized collator is set
            // up. This second handle, not the helper's own connection, is the one the rest of the
            // class uses.
            db = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open " + DATABASE_NAME, e);
        }
    }

    /**
     * Binds the id as text for the placeholder. Returns the number of rows deleted, which is 0
     * when no row has that id.
     */
    public long deleteSaveMode(int id) {
        return db.delete("savemodetable", "_id=?", new String[]{"" + id});
    }

    /**
     * Runs from onCreate while the constructor is still inside getReadableDatabase and the db
     * field is not yet assigned, which is why the helper's handle is passed in. Returns the new
     * row id, or -1 if the insert fails, for example when a mode named "Extra Mode" already exists
     * under the unique constraint.
     */
    public long insertExtraModeDefaults(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put("name", "Extra Mode");
        cv.put("WIFI", "0");
        cv.put("brightness", "10%");
        cv.put("timeout", "15s");
        cv.put("mobiledata", "0");
        cv.put("sync", "0");
        cv.put("hapticfeedback", "0");
        cv.put("sound", "0");
        cv.put("airplane", "0");
        cv.put("bluetooth", "0");
        // "false" matches the other seeded modes in this column.
        cv.put("editcheckbtton", "false");
        cv.put("radiochk", "false");

        return db.insert("savemodetable", null, cv);
    }

    /**
     * APP_PKG has no unique constraint, so adding the same package twice stores two rows.
     */
    public long insertIgnoredApp(String pkg) {
        final ContentValues cv = new ContentValues();
        cv.put("APP_PKG", pkg);
        return db.insert("ignoreapp", null, cv);
    }

    /**
     * The column name goes straight into ContentValues, so it must name a staticvalue column. An
     * unknown name makes update throw, which is swallowed here and gives -1. Only the row with _id
     * 1 is touched, which is the row insertStaticDefaults creates in a fresh table. The result is
     * 1 normally and 0 if that row is missing.
     */
    public long updateStaticValue(final String column, final String value) {
        long result = -1;
        try {
            final ContentValues cv = new ContentValues();
            cv.put(column, value);
            result = db.update("staticvalue", cv, "_id=?", new String[]{"1"});
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * With update true, id selects the row and the result is the number of rows changed. For
     * example, upsertSaveMode(info, true, 3) rewrites row 3. With update false, the result is the
     * new row id, or -1 when the name already belongs to another mode under the unique constraint.
     */
    public long upsertSaveMode(final AppInfo appInfo, final boolean update, final int id) {
        final ContentValues cv = new ContentValues();
        cv.put("name", appInfo.getName()); // name
        cv.put("WIFI", appInfo.getWifi()); // wifi
        cv.put("brightness", appInfo.getBrightness()); // brightness
        cv.put("timeout", appInfo.getTimeout()); // timeout
        cv.put("mobiledata", appInfo.getMobileData()); // mobiledata
        cv.put("sync", appInfo.getSync()); // sync
        cv.put("hapticfeedback", appInfo.getHapticFeedback()); // haptic
        cv.put("sound", appInfo.getSound()); // Sound
        cv.put("bluetooth", appInfo.getBluetooth()); // bluetooth
        cv.put("airplane", appInfo.getAirplane()); // airplane
        // Rows written here always store "True" whatever the AppInfo holds, while seeded rows
        // store "false".
        cv.put("editcheckbtton", "True"); // allow edit?
        cv.put("radiochk", appInfo.getRadioChecked()); // radio chk

        if (update)
            return db.update("savemodetable", cv, "_id=?", new String[]{"" + id});
        else
            return db.insert("savemodetable", null, cv);
    }

    /**
     * Closes only the handle opened in the constructor. The helper's own connection from
     * getReadableDatabase is a separate object.
     */
    public void closeDatabase() {
        if (db != null)
            db.close();
    }

    // default save mode rows, added on first install
    public long insertNormalModeDefaults(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put("name", "Normal Mode");
        cv.put("WIFI", "1"); // on
        cv.put("brightness", "50%");
        cv.put("timeout", "1m"); // 1 minute
        cv.put("mobiledata", "0"); // off
        cv.put("sync", "1"); // on
        cv.put("hapticfeedback", "0"); // off
        cv.put("sound", "1"); // on
        cv.put("bluetooth", "0"); // off
        cv.put("airplane", "0"); // off
        cv.put("editcheckbtton", "false"); // for saveMode --> cant edit
        cv.put("radiochk", "false");

        return db.insert("savemodetable", null, cv);
    }

    /**
     * Deletes every row whose APP_PKG equals pkg, including duplicates, and returns how many went.
     */
    public long deleteIgnoredApp(String pkg) {
        return db.delete("ignoreapp", "APP_PKG=?", new String[]{pkg});
    }

    /**
     * Returns an empty list when the table is empty and null when the query or a read throws, so
     * callers must handle both.
     */
    public ArrayList<String> getIgnoredApps() {
        ArrayList<String> arr = null;
        Cursor cur = null;
        try {
            arr = new ArrayList<>();
            cur = db.query("ignoreapp", null, null, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    final String pkg = cur.getString(cur.getColumnIndex("APP_PKG"));
                    arr.add(pkg);
                }
            }
        } catch (Exception ignored) {
            // Failure is signalled by null rather than a partly filled list.
            arr = null;
        } finally {
            if (cur != null)
                cur.close();
        }
        return arr;
    }

    /**
     * Seeded second, between Normal Mode and Extra Mode, so it takes the middle id in a fresh
     * table.
     */
    public long insertSleepModeDefaults(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put("name", "Sleep Mode");
        cv.put("WIFI", "0");
        cv.put("brightness", "20%");
        cv.put("timeout", "30s"); // 30 seconds
        cv.put("mobiledata", "0");
        cv.put("sync", "0");
        cv.put("hapticfeedback", "0");
        cv.put("sound", "1");
        cv.put("airplane", "0");
        cv.put("bluetooth", "0");
        cv.put("editcheckbtton", "false");
        cv.put("radiochk", "false");

        return db.insert("savemodetable", null, cv);
    }

    /**
     * Reads one column from the settings table. The loop visits every row and keeps the last
     * value; with the single seeded row, that is the row's value. Returns null when the table is
     * empty, when the stored value is SQL NULL, or on any exception, such as one caused by an
     * unknown column name.
     */
    public String getStaticValue(final String column) {
        String value = null;
        Cursor cur = null;
        try {
            cur = db.query("staticvalue", null, null, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    value = cur.getString(cur.getColumnIndex(column));
                }
            }
        } catch (Exception ignored) {
            value = null;
        } finally {
            try {
                if (cur != null)
                    cur.close();
            } catch (Exception ignored) {
                // A failure while closing discards the value even if the read had succeeded.
                value = null;
            }
        }
        return value;
    }

    /**
     * Get all save modes
     */
    public ArrayList<AppInfo> getSaveModes() {
        // Unlike getIgnoredApps, exceptions here reach the caller; the finally block only closes
        // the cursor. An empty table gives an empty list.
        final ArrayList<AppInfo> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            // No ordering is requested, so modes come back in whatever order SQLite returns them.
            cur = db.query("savemodetable", null, null, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    final AppInfo appInfo = new AppInfo();
                    // The row id travels in the id field. upsertSaveMode needs it passed back
                    // separately as id.
                    appInfo.setId(cur.getInt(cur.getColumnIndex("_id"))); // id
                    appInfo.setName(cur.getString(cur.getColumnIndex("name"))); // name
                    appInfo.setWifi(cur.getString(cur.getColumnIndex("WIFI"))); // wifi
                    appInfo.setTimeout(cur.getString(cur.getColumnIndex("timeout"))); // timeout
                    appInfo.setBrightness(cur.getString(cur.getColumnIndex("brightness"))); // brightness
                    appInfo.setBluetooth(cur.getString(cur.getColumnIndex("bluetooth"))); // bluetooth
                    appInfo.setHapticFeedback(cur.getString(cur.getColumnIndex("hapticfeedback"))); // haptic
                    appInfo.setMobileData(cur.getString(cur.getColumnIndex("mobiledata"))); // mobiledata
                    appInfo.setSync(cur.getString(cur.getColumnIndex("sync"))); // sync
                    appInfo.setAirplane(cur.getString(cur.getColumnIndex("airplane"))); // airplane
                    appInfo.setSound(cur.getString(cur.getColumnIndex("sound"))); // sound
                    appInfo.setEditable(cur.getString(cur.getColumnIndex("editcheckbtton"))); // allow edit?
                    appInfo.setRadioChecked(cur.getString(cur.getColumnIndex("radiochk"))); // radio chk
                    arr.add(appInfo);
                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return arr;
    }

    /**
     * Seeds the one settings row that updateStaticValue targets as _id 1. Every value is a string;
     * the spare NEW_VALUE columns hold the four-letter text "NULL", not SQL NULL, so
     * getStaticValue returns that text for them.
     */
    public long insertStaticDefaults(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put("AUTO_OPEN_BATTERY_DOCTTOR", "true");
        cv.put("AUTO_OPEN_BATTERY_SAVE", "false");
        cv.put("AUTO_RUN_FAST_CHARGE", "false");
        cv.put("AUTO_RUN_BATTERY_SAVE", "false");
        cv.put("SKIP_WIFI_ON", "true");
        cv.put("AUTO_BRIGHTESS_ON", "false");
        cv.put("FAST_CHARGE_IS_RUNNING", "false");
        cv.put("SAVE_IS_RUNNING", "false");
        cv.put("BATTERY_SAVE_LEVEL", "30%");
        // Follows the schema note that 1 means normal.
        cv.put("SAVE_MODE_WILL_RUN", "1");
        cv.put("LANGUAGE", "N/A");
        cv.put("THEMES", "5"); // default theme
        cv.put("IS_SHOW_NOTIFI_FULL", "false");
        cv.put("IS_SHOW_NOTIFI_SAVE", "false");
        cv.put("IS_SHOW_NOTIFI_FAST", "false");
        cv.put("SKILL_WHEN_TURN_OFF", "true");
        cv.put("SHOW_NOTIFI_TOOLBAR", "true");
        cv.put("IS_SHOW_NOTIFI_RAM_HIGHT", "false");
        cv.put("FIRST_SHOW", "true");
        cv.put("IS_SHOW_NOTIFI_CPU_HIGHT", "false");
        cv.put("TEMP_UNIT", "2");
        cv.put("TEMP_REMINDER", "1");
        cv.put("TEMP_REMINDER_LEVEL", "1");
        cv.put("MEMORY_REMINDER", "true"); // fast charge turns bluetooth off
        cv.put("MEMORY_REMINDER_LEVEL", "true"); // and auto sync
        cv.put("NOTIFI_TYPE", "1");
        cv.put("NOTIFI_ICON_TYPE", "1");
        cv.put("CHARGE_COMPLETE_REMIN", "false");
        cv.put("UNPLUG_REMIN", "false");
        cv.put("UNPLUG_REMIN_PASS", "pass_1234");
        cv.put("UNPLUG_REMIN_SETTINGS_VALUE", "6_80_ON_ON_5");
        cv.put("NEW_VALUE_1", "NULL");
        cv.put("NEW_VALUE_2", "NULL");
        cv.put("NEW_VALUE_3", "NULL");
        cv.put("NEW_VALUE_4", "NULL");
        cv.put("NEW_VALUE_5", "NULL");
        cv.put("NEW_VALUE_6", "NULL");
        cv.put("NEW_VALUE_7", "NULL");
        cv.put("NEW_VALUE_8", "NULL");
        cv.put("NEW_VALUE_9", "NULL");
        cv.put("NEW_VALUE_10", "NULL");
        cv.put("NEW_VALUE_11", "NULL");
        cv.put("NEW_VALUE_12", "NULL");
        cv.put("NEW_VALUE_13", "NULL");
        cv.put("NEW_VALUE_14", "NULL");
        cv.put("NEW_VALUE_15", "NULL");
        return db.insert("staticvalue", null, cv);
    }

    /**
     * Returns at most one element. Unlike getSaveModes, it sets neither the id nor radiochk.
     */
    public ArrayList<AppInfo> getSaveMode(String id) {
        // The id is bound as a text parameter. In a fresh database, getSaveMode("2") returns Sleep
        // Mode, because the seeds take ids 1, 2 and 3 in insertion order. An unknown id gives an
        // empty list.
        final ArrayList<AppInfo> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = db.query("savemodetable", null, "_id=?", new String[]{id}, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                // _id is the primary key, so at most one row can match.
                cur.moveToFirst();// just only need one
                final AppInfo appInfo = new AppInfo();
                appInfo.setName(cur.getString(cur.getColumnIndex("name"))); // name
                appInfo.setWifi(cur.getString(cur.getColumnIndex("WIFI"))); // wifi
                appInfo.setTimeout(cur.getString(cur.getColumnIndex("timeout"))); // timeout
                appInfo.setBrightness(cur.getString(cur.getColumnIndex("brightness"))); // brightness
                appInfo.setBluetooth(cur.getString(cur.getColumnIndex("bluetooth"))); // bluetooth
                appInfo.setHapticFeedback(cur.getString(cur.getColumnIndex("hapticfeedback"))); // haptic
                appInfo.setMobileData(cur.getString(cur.getColumnIndex("mobiledata"))); // mobiledata
                appInfo.setSync(cur.getString(cur.getColumnIndex("sync"))); // sync
                appInfo.setAirplane(cur.getString(cur.getColumnIndex("airplane"))); // airplane
                appInfo.setSound(cur.getString(cur.getColumnIndex("sound"))); // sound
                appInfo.setEditable(cur.getString(cur.getColumnIndex("editcheckbtton"))); // allow edit?
                arr.add(appInfo);
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return arr;
    }

    /**
     * Create table for savemodes
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // table for save
        db.execSQL("create table savemodetable(_id integer primary key autoincrement, "
                + "name text not null unique,"
                + "WIFI String,"
                + "brightness String,"
                + "timeout String,"
                + "mobiledata String,"
                + "sync String,"
                + "hapticfeedback String,"
                + "sound String,"
                + "bluetooth String,"
                + "airplane String,"
                + "editcheckbtton String,"
                + "radiochk String)");

        // table for static values
        db.execSQL("create table staticvalue(_id integer primary key autoincrement, "
                + "AUTO_OPEN_BATTERY_DOCTTOR String, "
                + "AUTO_OPEN_BATTERY_SAVE String, "
                + "AUTO_RUN_FAST_CHARGE String, "
                + "AUTO_RUN_BATTERY_SAVE String, "
                + "SKIP_WIFI_ON String, "
                + "AUTO_BRIGHTESS_ON String, "
                + "FAST_CHARGE_IS_RUNNING String, "
                + "SAVE_IS_RUNNING String, "
                + "BATTERY_SAVE_LEVEL String, "
                + "SAVE_MODE_WILL_RUN String, " // 1 - normal
                + "LANGUAGE String, "
                + "THEMES String, "
                + "IS_SHOW_NOTIFI_FULL String, "
                + "IS_SHOW_NOTIFI_SAVE String, "
                + "IS_SHOW_NOTIFI_FAST String, "
                + "SKILL_WHEN_TURN_OFF String, "
                + "SHOW_NOTIFI_TOOLBAR String, "
                + "IS_SHOW_NOTIFI_RAM_HIGHT String, "
                + "FIRST_SHOW String, "
                + "IS_SHOW_NOTIFI_CPU_HIGHT String, "
                + "TEMP_UNIT String, "
                + "TEMP_REMINDER String, "
                + "TEMP_REMINDER_LEVEL String, "
                + "MEMORY_REMINDER String, "
                + "MEMORY_REMINDER_LEVEL String, "
                + "NOTIFI_TYPE String, "
                + "NOTIFI_ICON_TYPE String, "
                + "CHARGE_COMPLETE_REMIN String, "
                + "UNPLUG_REMIN String, "
                + "UNPLUG_REMIN_PASS String, "
                + "UNPLUG_REMIN_SETTINGS_VALUE String, "
                + "NEW_VALUE_1 String, "
                + "NEW_VALUE_2 String, "
                + "NEW_VALUE_3 String, "
                + "NEW_VALUE_4 String, "
                + "NEW_VALUE_5 String, "
                + "NEW_VALUE_6 String, "
                + "NEW_VALUE_7 String, "
                + "NEW_VALUE_8 String, "
                + "NEW_VALUE_9 String, "
                + "NEW_VALUE_10 String, "
                + "NEW_VALUE_11 String, "
                + "NEW_VALUE_12 String, "
                + "NEW_VALUE_13 String, "
                + "NEW_VALUE_14 String, "
                + "NEW_VALUE_15 String)");

        // table for ignored apps
        db.execSQL("create table ignoreapp(_id integer primary key autoincrement,"
                + "APP_PKG String)");

        // insert static data defaults
        insertStaticDefaults(db);
        // insert sample 3 modes (Normal Mode, Sleep Mode, Extra Mode)
        insertNormalModeDefaults(db);
        // This insertion order fixes the seeded ids in a fresh table: Normal Mode is 1, Sleep Mode
        // is 2 and Extra Mode is 3. Reordering these calls changes which mode each id selects.
        insertSleepModeDefaults(db);
        insertExtraModeDefaults(db);
    }

    /**
     * All three tables are dropped before onCreate re-runs every CREATE TABLE statement and
     * default insert.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a log warning is written; nothing is copied out before the drops below.
        Log.w(BatteryDatabase.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // do upgrade
        db.execSQL("DROP TABLE IF EXISTS savemodetable");
        // The tables are dropped whatever oldVersion is, so any version increase resets settings,
        // user-saved modes and ignored apps to the seeded defaults.
        db.execSQL("DROP TABLE IF EXISTS staticvalue");
        db.execSQL("DROP TABLE IF EXISTS ignoreapp");
        // The helper runs onUpgrade inside a transaction, so if re-creation or seeding throws, the
        // drops are rolled back with it.
        onCreate(db);
    }
}
