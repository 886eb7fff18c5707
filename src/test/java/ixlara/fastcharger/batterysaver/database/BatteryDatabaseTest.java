/*
 * Checks the battery database helper inside a Robolectric application. A fresh helper is opened
 * before each test and closed after it. The tests read the three seeded save modes and the default
 * settings, then add, update and delete a user mode. They also keep an ignore list of package
 * names, read and write named settings, and reopen the file after its schema version is forced
 * down to one.
 */
package ixlara.fastcharger.batterysaver.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ixlara.fastcharger.batterysaver.util.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class BatteryDatabaseTest {
    private BatteryDatabase db;

    @Before
    public void open() {
        // The context is Robolectric's application, so the database file lives in that test run's
        // sandboxed storage.
        db = new BatteryDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // The upgrade test closes this helper early and assigns a new one, and that new helper is
        // the one closed here.
        db.closeDatabase();
    }

    @Test
    public void seedsThreeBuiltInModesAndSettingDefaults() {
        ArrayList<AppInfo> modes = db.getSaveModes();
        assertEquals(3, modes.size());
        assertEquals("Normal Mode", modes.get(0).getName());
        // The first seeded mode has id 1 and the first user mode gets 4 below, so the three seeded
        // rows take ids 1 to 3.
        assertEquals(1, modes.get(0).getId());
        assertEquals("Sleep Mode", modes.get(1).getName());
        assertEquals("30s", modes.get(1).getTimeout());
        assertEquals("Extra Mode", modes.get(2).getName());
        assertEquals("10%", modes.get(2).getBrightness());
        // Editable is stored as text: "false" for seeded modes and "True", capitalised, for user
        // modes, so the strings are compared exactly.
        assertEquals("false", modes.get(2).getEditable());

        assertEquals("5", db.getStaticValue("THEMES"));
        assertEquals("30%", db.getStaticValue("BATTERY_SAVE_LEVEL"));
        assertEquals("N/A", db.getStaticValue("LANGUAGE"));
        // Unused setting slots hold the text "NULL"; an unknown setting reads as a Java null
        // instead, as the settings test shows.
        assertEquals("NULL", db.getStaticValue("NEW_VALUE_1"));
    }

    @Test
    public void addsUpdatesAndDeletesAUserMode() {
        AppInfo mode = new AppInfo();
        mode.setName("Night");
        mode.setWifi("0");
        mode.setBrightness("30%");
        mode.setTimeout("2m");
        mode.setMobileData("1");
        mode.setSync("0");
        mode.setHapticFeedback("1");
        mode.setSound("0");
        mode.setBluetooth("1");
        mode.setAirplane("0");
        mode.setRadioChecked("false");
        // With false the mode is inserted and the new row id comes back: 4, after the three seeded
        // modes.
        long id = db.upsertSaveMode(mode, false, 0);
        assertEquals(4, id);

        // getSaveMode takes the id as text and returns a list, which is empty when no row has that
        // id.
        AppInfo stored = db.getSaveMode("4").get(0);
        assertEquals("Night", stored.getName());
        assertEquals("2m", stored.getTimeout());
        assertEquals("30%", stored.getBrightness());
        assertEquals("True", stored.getEditable());

        // a second mode under a name that exists is refused
        assertEquals(-1, db.upsertSaveMode(mode, false, 0));

        mode.setTimeout("5m");
        // With true the row with the given id is updated, and the count of changed rows comes
        // back: here 1.
        assertEquals(1, db.upsertSaveMode(mode, true, 4));
        assertEquals("5m", db.getSaveMode("4").get(0).getTimeout());

        assertEquals(1, db.deleteSaveMode(4));
        // A second delete finds no row and returns 0 rather than failing.
        assertEquals(0, db.deleteSaveMode(4));
        assertTrue(db.getSaveMode("4").isEmpty());
        assertEquals(3, db.getSaveModes().size());
    }

    @Test
    public void keepsTheIgnoreList() {
        assertTrue(db.getIgnoredApps().isEmpty());
        db.insertIgnoredApp("com.example.a");
        db.insertIgnoredApp("com.example.b");
        // Duplicates are stored as separate rows and come back in insertion order.
        db.insertIgnoredApp("com.example.a");
        assertEquals(Arrays.asList("com.example.a", "com.example.b", "com.example.a"), db.getIgnoredApps());
        // Deleting by package name removes every matching row, so the two "com.example.a" entries
        // give 2.
        assertEquals(2, db.deleteIgnoredApp("com.example.a"));
        assertEquals(Arrays.asList("com.example.b"), db.getIgnoredApps());
    }

    @Test
    public void readsAndUpdatesANamedSetting() {
        assertEquals(1, db.updateStaticValue("TEMP_UNIT", "1"));
        assertEquals("1", db.getStaticValue("TEMP_UNIT"));
        // a second helper sees what the first wrote
        BatteryDatabase other = new BatteryDatabase(RuntimeEnvironment.getApplication());
        assertEquals("1", other.getStaticValue("TEMP_UNIT"));
        other.closeDatabase();
        // an unknown column is refused and reads as null
        assertEquals(-1, db.updateStaticValue("NO_SUCH_SETTING", "x"));
        assertNull(db.getStaticValue("NO_SUCH_SETTING"));
    }

    @Test
    public void anUpgradeFromVersionOneStartsAgainWithTheDefaults() {
        // The changed theme shows whether the upgrade below keeps or drops the stored values.
        db.updateStaticValue("THEMES", "2");
        db.closeDatabase();
        // Lowering the file's user version to 1 makes the next helper treat the file as an old
        // schema and run its upgrade.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("batterydoctorv21.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.setVersion(1);
        file.close();

        db = new BatteryDatabase(RuntimeEnvironment.getApplication());
        // The theme is back to its seeded "5" and the three modes are present, so upgrading from
        // version 1 recreates the tables with their defaults.
        assertEquals("5", db.getStaticValue("THEMES"));
        assertEquals(3, db.getSaveModes().size());
    }
}
