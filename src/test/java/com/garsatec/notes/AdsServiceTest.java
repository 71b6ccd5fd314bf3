package com.garsatec.notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.garsatec.notes.utils.Database;

import org.junit.Test;

public class AdsServiceTest extends AppTestBase {

    private int stored(Database database, String packageName) {
        Cursor cursor = database.getUniqueRecord(packageName);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void launchesStoreEachPromotedAppOnce() throws Exception {
        // Two launches run the service twice; a count of 1 per package shows the second run
        // skipped stored ones.
        launchMain();
        Host.runStartedServices();
        launchMain();
        Host.runStartedServices();

        Database database = new Database(app);
        database.open();
        assertEquals(1, stored(database, "com.example.planner"));
        assertEquals(1, stored(database, "com.example.album"));
        Cursor last = database.getLastRecord();
        last.moveToFirst();
        assertEquals("12", last.getString(1));
        assertEquals("com.example.album", last.getString(2));
        assertEquals("Photo Album", last.getString(3));
        // The expected icon address is the server base with the API path swapped for
        // icons/album.png.
        assertEquals(server.url().replace("index.php/adsremover/", "icons/album.png"), last.getString(4));
        // New rows start with all three step flags "0".
        assertEquals("000", last.getString(5) + last.getString(6) + last.getString(7));
        database.close();

        MainActivity.startAdsService(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 5 * 60 * 1000 = 300000 ms, a fetch every five minutes.
        assertEquals(5 * 60 * 1000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void serverDownStoresNothing() throws Exception {
        // With the server down the request fails, yet onFinish still stops the service, so
        // runStartedServices returns.
        server.stop();
        launchMain();
        Host.runStartedServices();
        Database database = new Database(app);
        database.open();
        assertEquals(0, database.getLastRecord().getCount());
        database.close();
    }
}
