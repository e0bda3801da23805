package au.com.valretor.tr.sync;

import static au.com.valretor.tr.TestUtils.item;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Window;

import au.com.valretor.tr.App;
import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.MainActivity;
import au.com.valretor.tr.provider.db.ActionsHelper;
import au.com.valretor.tr.provider.db.DbHelper;
import au.com.valretor.tr.provider.db.ProjectsHelper;
import au.com.valretor.tr.provider.db.ReferencesHelper;
import au.com.valretor.tr.provider.db.ThoughtsHelper;
import au.com.valretor.tr.sync.exception.VersionException;

import desktop.DesktopStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Sync over USB and Wi-Fi from the options menu, with the desktop stand-in at the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String URI = "content://au.com.valretor.tr.provider/";
    /**
     * The data ID the app holds after syncing with the stub desktop data; the matching-ID Wi-Fi
     * test presets it so that no overwrite prompt appears.
     */
    private static final String DESK_ID = "DESK-7F3A-0001";
    /**
     * Compared against text(), which joins a dialog's title and message with ": ".
     */
    private static final String COMPLETED =
            "Sync completed: The data on this device is now up to date.";
    private static final String CANCELLED = "Sync cancelled: The sync was cancelled.";
    /** Ports taken by this run, so each sync listens on its own. */
    private static final Set<Integer> sPorts = new HashSet<Integer>();

    /**
     * Recreated in every setUp; the menu taps and the shadowed Wi-Fi service both go through it.
     */
    private MainActivity mActivity;
    private File mDataFile;
    private final List<DesktopStandIn> mDesks = new ArrayList<DesktopStandIn>();

    /** The database outlives each test's app, so each test starts and leaves it empty. */
    private static void emptyDatabase() {
        // Clears every table listed by DbHelper, so rows from one test cannot show up in another's
        // title lists.
        for (String table : DbHelper.TABLES) {
            DbHelper.instance.getWritableDatabase().delete(table, null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Emptied before the activity starts, so the activity opens on no data.
        emptyDatabase();
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mDataFile = File.createTempFile("desktop", ".json");
        // REPLACE_EXISTING is needed because createTempFile has already made the target file.
        Files.copy(Paths.get("stubs/desktop/data.json"), mDataFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void tearDown() throws Exception {
        for (DesktopStandIn desk : mDesks) {
            desk.stop();
        }
        // Removes the temp desktop data so that no run sees another run's writes.
        mDataFile.delete();
        emptyDatabase();
    }

    private DesktopStandIn desk() {
        DesktopStandIn desk = new DesktopStandIn(mDataFile);
        mDesks.add(desk);
        return desk;
    }

    /** Ticks sync via USB on a free port of 49152..65535, or via Wi-Fi on a connected network. */
    private int syncVia(boolean usb) throws IOException {
        // Draws ports until it finds one this run has not used and that can be bound now.
        // nextInt(16384) gives 0..16383, so the port falls in 49152..65535.
        int port;
        do {
            port = 49152 + new Random().nextInt(65536 - 49152);
        } while (!sPorts.add(port) || !free(port));
        // The two transport flags are always opposite. The USB port is stored even for a Wi-Fi
        // sync.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean("pref_sync_via_usb", usb).putBoolean("pref_sync_via_wifi", !usb)
                .putString("pref_sync_usb_port", String.valueOf(port)).commit();
        // Fakes a connected Wi-Fi network (supplicant COMPLETED) with the loopback address, so a
        // Wi-Fi sync looks for the desktop on this machine.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) mActivity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return port;
    }

    /**
     * Tries to bind the port and closes the socket at once through try-with-resources. A bind
     * failure means the port is taken.
     */
    private static boolean free(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** Taps Sync in the options menu; returns the sync dialog it shows. */
    private SyncDialog tapSync() {
        // Fails the test unless the window reports the Sync menu item as handled.
        assertTrue(mActivity.getWindow().performPanelIdentifierAction(
                Window.FEATURE_OPTIONS_PANEL, R.id.action_sync, 0));
        // Assumes the tap has just shown a SyncDialog; the cast fails otherwise.
        return (SyncDialog) ShadowDialog.getLatestDialog();
    }

    /** Idles the main looper while the sync works, until a dialog other than the sync one shows. */
    private static AlertDialog awaitDialog() throws InterruptedException {
        // The deadline bounds the whole wait at 60 s of wall time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Runs work posted to the main thread, such as dialog updates from the sync. The sleep
            // below gives the sync's own threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Needs both conditions: a non-sync dialog that is already dismissed does not count as
            // the new message.
            if (!(dialog instanceof SyncDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No message in 60 s");
    }

    /**
     * For example, a completed sync gives the COMPLETED text exactly.
     */
    private static String text(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    private static List<String> titles(String table) {
        List<String> titles = new ArrayList<String>();
        // No sort order is given, so tests compare lists in the order the provider returns them.
        try (Cursor cursor = App.contentResolver().query(Uri.parse(URI + table),
                new String[] {"title"}, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    private static void insert(String table, long id, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        // Each inserted row gets topic 9, which is shared by the reference inserted below.
        values.put("topic_id", 9);
        App.contentResolver().insert(Uri.parse(URI + table), values);
    }

    private JSONObject deskData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(mDataFile.toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void usbSyncReplacesLocalDataAndSendsLocalChanges() throws Exception {
        // Action 104 is marked done below; after the sync it is gone from the local list, while
        // the desktop copy records Done.
        insert("actions", 104, "Book the holiday");
        // Only local action 999 is absent from the desktop data, so its loss shows that local
        // actions are replaced.
        insert("actions", 999, "Old local action");
        insert("projects", 201, "Renovate the kitchen");
        ThoughtsHelper.insert("Buy milk", null, "2 litres | full cream");
        ActionsHelper.updateDone(104, 1);
        ProjectsHelper.update(201, "Budget 25k", "Cook at home", null, null, null, null);
        ReferencesHelper.insert("Gate code", 9L, "1234");
        int port = syncVia(true);
        DesktopStandIn desk = desk();
        desk.startUsb(port);

        SyncDialog dialog = tapSync();
        assertEquals(COMPLETED, text(awaitDialog()));
        assertFalse(dialog.isShowing());
        assertTrue(desk.awaitDone(10000));
        assertEquals("GOODBYE", desk.getOutcome());

        assertEquals(asList("Call the plumber", "Pay the electricity bill", "Team meeting",
                "Get three quotes for the roof", "Measure the kitchen", "Buy paint samples"),
                titles("actions"));
        // The pipe in the desktop notes arrives unescaped.
        assertEquals("Leaking tap | kitchen sink", ActionsHelper.fetch(101).getNotes());
        assertEquals(asList("General", "Home", "Work"), titles("topics"));
        assertEquals(asList("Anywhere", "Phone", "Computer"), titles("contexts"));
        assertEquals(asList("Renovate the kitchen", "Quarterly report", "Choose colours"),
                titles("projects"));
        assertEquals("Cook at home", ProjectsHelper.fetch(201).getPurpose());
        // The locally added reference is kept in the local list, and on the desktop it is stored
        // as ID 304.
        assertEquals(asList("Gate code", "Insurance policy number", "Team phone list",
                "Wi-Fi password"), titles("reference"));
        // The sent thought leaves the local thoughts empty after the sync.
        assertEquals(0, titles("thoughts").size());
        assertEquals(DESK_ID, AppSettings.getDataID());

        JSONObject data = deskData();
        JSONObject thought = data.getJSONArray("Thoughts").getJSONObject(0);
        assertEquals("Buy milk", thought.getString("Title"));
        assertEquals("2 litres | full cream", thought.getString("Notes"));
        assertTrue(item(data, "Actions", 104).getLong("Done") > 0);
        assertEquals("Cook at home", item(data, "Projects", 201).getString("Purpose"));
        assertEquals("Budget 25k", item(data, "Projects", 201).getString("Notes"));
        assertEquals("Gate code", item(data, "References", 304).getString("Title"));
    }

    @Test
    public void wifiSyncFindsDesktopWithSameDataId() throws Exception {
        // A data ID that matches the desktop's lets the Wi-Fi sync go through with no overwrite
        // prompt.
        AppSettings.setDataID(DESK_ID);
        ThoughtsHelper.insert("Call Mum", null, null);
        syncVia(false);
        desk().startWifi();

        tapSync();
        assertEquals(COMPLETED, text(awaitDialog()));
        assertEquals(7, titles("actions").size());
        assertEquals("Call Mum", deskData().getJSONArray("Thoughts").getJSONObject(0)
                .getString("Title"));
    }

    @Test
    public void wifiDesktopWithOtherDataIdAsksBeforeReplacing() throws Exception {
        // A different data ID makes the app ask before replacing local data.
        AppSettings.setDataID("OTHER-DATA");
        insert("actions", 999, "Old local action");
        ThoughtsHelper.insert("Call Mum", null, null);
        syncVia(false);
        DesktopStandIn first = desk();
        first.startWifi();

        SyncDialog dialog = tapSync();
        AlertDialog prompt = awaitDialog();
        assertEquals(mActivity.getString(R.string.ttl_sync_overwrite),
                shadowOf(prompt).getTitle());
        // Declining cancels the sync; the local action and the stored data ID stay as they were.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(CANCELLED, text(awaitDialog()));
        assertFalse(dialog.isShowing());
        assertEquals(asList("Old local action"), titles("actions"));
        first.stop();

        desk().startWifi();
        tapSync();
        // Accepting the prompt replaces local data with the desktop's seven actions and takes on
        // its data ID.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(COMPLETED, text(awaitDialog()));
        assertEquals(7, titles("actions").size());
        assertEquals(DESK_ID, AppSettings.getDataID());
        // After an accepted overwrite, the local thought "Call Mum" is not among the desktop's
        // thoughts.
        assertEquals(0, deskData().getJSONArray("Thoughts").length());
    }

    @Test
    public void noDesktopOtherVersionAndCancelEndWithTheirMessages() throws Exception {
        insert("actions", 999, "Old local action");

        syncVia(true);
        tapSync();
        assertEquals(mActivity.getString(R.string.ttl_sync_conn_not_found) + ": "
                + mActivity.getString(R.string.msg_sync_conn_not_found_1) + "\n"
                + mActivity.getString(R.string.msg_sync_conn_not_found_2) + "\n"
                + mActivity.getString(R.string.msg_sync_conn_not_found_3) + "\n"
                + mActivity.getString(R.string.msg_sync_conn_not_found_4) + "\n"
                + mActivity.getString(R.string.msg_sync_conn_not_found_5),
                text(awaitDialog()));

        DesktopStandIn older = desk();
        // A desktop reporting version 2.0.0 makes the transfer fail with VersionException's
        // message.
        older.setVersion("2.0.0");
        older.startUsb(syncVia(true));
        tapSync();
        assertEquals("Sync Transfer Failed: " + new VersionException().getMessage(),
                text(awaitDialog()));

        int port = syncVia(true);
        SyncDialog dialog = tapSync();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        desk().startUsb(port);
        assertEquals(CANCELLED, text(awaitDialog()));
        assertFalse(dialog.isShowing());
        // Cancelling leaves the local data untouched.
        assertEquals(asList("Old local action"), titles("actions"));
    }
}
