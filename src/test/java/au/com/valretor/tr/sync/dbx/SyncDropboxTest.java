/*
 * Tests Dropbox sync against a stubbed Dropbox that is a plain per-test temp folder. The folder is
 * named by the dbx.stub.folder system property, and the tests list and write its files as the
 * remote side would. syncFromMenu taps Sync and pumps the main looper until a non-sync dialog
 * shows; given a reply text, it writes that text as the syncdown file once a lone syncup file
 * appears. It then waits for the folder to empty. syncWithDesktop lets a DesktopStandIn in Dropbox
 * mode answer instead. setUp clears DbxHelper's static instance so that each test builds its
 * helper afresh.
 */
package au.com.valretor.tr.sync.dbx;

import static au.com.valretor.tr.TestUtils.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ListView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.MainActivity;
import au.com.valretor.tr.activities.SettingsActivity;
import au.com.valretor.tr.provider.db.Actions;
import au.com.valretor.tr.provider.db.ActionsHelper;
import au.com.valretor.tr.provider.db.Projects;
import au.com.valretor.tr.provider.db.ProjectsHelper;
import au.com.valretor.tr.provider.db.References;
import au.com.valretor.tr.provider.db.Thoughts;
import au.com.valretor.tr.provider.db.ThoughtsHelper;
import au.com.valretor.tr.provider.db.Topics;
import au.com.valretor.tr.sync.SyncDialog;

import com.dropbox.sync.android.DbxAccountManager;

import desktop.DesktopStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sync via Dropbox: linking from Settings, a sync from the menu against the desktop stand-in's
 * Dropbox mode, and bad syncdown files.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDropboxTest {

    /**
     * JUnit creates and deletes this folder around each test, so no sync files carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private File mFolder;

    @Before
    public void setUp() throws Exception {
        mFolder = mTemp.newFolder("dropbox");
        // Set before any DbxHelper is built in this test.
        System.setProperty("dbx.stub.folder", mFolder.getPath());
        // A new app process: the helper made in an earlier test holds that test's context.
        Field helper = DbxHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        // The field is static, so null is passed as the target object.
        helper.set(null, null);
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not inherit this test's stub folder.
        System.clearProperty("dbx.stub.folder");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean linked() {
        return DbxAccountManager.getInstance(App.context(), null, null).hasLinkedAccount();
    }

    /** The titles in a provider list, sorted. */
    private static List<String> titles(Uri uri) {
        List<String> titles = new ArrayList<String>();
        // The cursor is closed by hand here, not by try-with-resources.
        Cursor cursor = App.contentResolver().query(uri, new String[] {"title"}, null, null, null);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        // Sorted, so the assertions do not depend on provider row order.
        Collections.sort(titles);
        return titles;
    }

    /**
     * Five sorted lists in a fixed order: thoughts, actions, topics, projects, references.
     * Comparing two results compares all the app's data at once.
     */
    private static List<List<String>> appData() {
        return Arrays.asList(titles(Thoughts.CONTENT_URI), titles(Actions.CONTENT_URI),
                titles(Topics.CONTENT_URI), titles(Projects.CONTENT_URI),
                titles(References.CONTENT_URI));
    }

    /** Turns Dropbox sync on, linked, and opens the main screen. */
    private static MainActivity dropboxOn() {
        // The Dropbox flag is stored before the activity is set up, so the activity starts with it
        // on.
        PreferenceManager.getDefaultSharedPreferences(App.context()).edit()
                .putBoolean(SettingsActivity.KEY_SYNC_VIA_DBX, true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Links through the stub account manager, which works on the stub folder; the online check
        // follows.
        DbxHelper.instance().startLink(main, DbxHelper.REQ_CODE);
        assertTrue(App.isOnline());
        return main;
    }

    /**
     * Taps Sync in the menu and waits for the dialog that ends it, then for the sync files to be
     * deleted. With a syncDown text, answers the syncup file with it as the desktop would.
     */
    private AlertDialog syncFromMenu(MainActivity main, String syncDown) throws Exception {
        assertTrue(main.getWindow().performPanelIdentifierAction(
                Window.FEATURE_OPTIONS_PANEL, R.id.action_sync, 0));
        // One deadline covers both the wait for the dialog and the wait for the folder to empty.
        final long end = System.currentTimeMillis() + 60000;
        AlertDialog dialog = null;
        while (System.currentTimeMillis() < end) {
            idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (!(dialog instanceof SyncDialog) && dialog.isShowing()) {
                break;
            }
            String[] names = mFolder.list();
            // Writes a reply only while a single syncup file is present. Once the syncdown file
            // exists there are two names, so no second reply is written.
            if (syncDown != null && names.length == 1 && names[0].startsWith("syncup")) {
                // The reply is written to a temp name first and then renamed, e.g. syncup… to
                // syncdown…, so the app never reads a half-written file.
                File tmp = new File(mFolder, ".tmp");
                Files.write(tmp.toPath(), syncDown.getBytes(StandardCharsets.UTF_8));
                assertTrue(tmp.renameTo(new File(mFolder, names[0].replace("syncup", "syncdown"))));
            }
            Thread.sleep(50);
        }
        // The app is expected to delete both sync files; the assertion below fails if any remain
        // by the deadline.
        while (mFolder.list().length > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(dialog.isShowing());
        assertEquals(0, mFolder.list().length);
        // Dismissed so the message is not still showing when a later sync looks at the latest
        // dialog.
        dialog.dismiss();
        return dialog;
    }

    /** Syncs from the menu with the stand-in answering, and waits for it to save its data. */
    private void syncWithDesktop(MainActivity main, File data) throws Exception {
        DesktopStandIn desktop = new DesktopStandIn(data);
        desktop.startDropbox(mFolder);
        try {
            AlertDialog dialog = syncFromMenu(main, null);
            assertEquals(main.getString(R.string.ttl_sync_completed),
                    shadowOf(dialog).getTitle().toString());
            assertTrue(desktop.awaitDone(10000));
            // On failure the outcome itself becomes the assertion message.
            assertTrue(desktop.getOutcome(), desktop.getOutcome().startsWith("SYNCDOWN"));
        } finally {
            // Stopped even when an assertion fails, so its watch on the folder does not outlive
            // the sync.
            desktop.stop();
        }
    }

    @Test
    public void tickingSyncViaDropboxLinksAndClearingUnlinks() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        CheckBoxPreference pref = (CheckBoxPreference)
                settings.findPreference(SettingsActivity.KEY_SYNC_VIA_DBX);
        ListView list = settings.getListView();
        int row = 0;
        // Scans the settings list for the row that holds the Dropbox checkbox, because the click
        // is made by row position.
        while (list.getItemAtPosition(row) != pref) {
            row++;
        }
        assertFalse(linked());

        // Clicking the row ticks the box and links; the idle lets the link complete before the
        // checks.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        idle();
        assertTrue(pref.isChecked());
        assertTrue(linked());

        // A second click clears the box and unlinks the account.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        idle();
        assertFalse(pref.isChecked());
        assertFalse(linked());
    }

    @Test
    public void syncReplacesDataWithDesktopsAndSendsLocalChanges() throws Exception {
        File data = mTemp.newFile("data.json");
        Files.copy(Paths.get("stubs/desktop/data.json"), data.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        MainActivity main = dropboxOn();
        // This local thought must reach the desktop and leave the local thoughts empty.
        ThoughtsHelper.insert("Ring the dentist", null, "Before Friday");

        syncWithDesktop(main, data);

        assertEquals(Collections.emptyList(), titles(Thoughts.CONTENT_URI));
        assertEquals(Arrays.asList("General", "Home", "Work"), titles(Topics.CONTENT_URI));
        // Unlike the USB test, "Book the holiday" is still listed here, because nothing marked it
        // done.
        assertEquals(Arrays.asList("Book the holiday", "Buy paint samples", "Call the plumber",
                "Get three quotes for the roof", "Measure the kitchen",
                "Pay the electricity bill", "Team meeting"), titles(Actions.CONTENT_URI));
        assertEquals(Arrays.asList("Choose colours", "Quarterly report", "Renovate the kitchen"),
                titles(Projects.CONTENT_URI));
        assertEquals(Arrays.asList("Insurance policy number", "Team phone list", "Wi-Fi password"),
                titles(References.CONTENT_URI));
        JSONObject desk = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        JSONObject thought = desk.getJSONArray("Thoughts").getJSONObject(0);
        assertEquals("Ring the dentist", thought.getString("Title"));
        assertEquals("Before Friday", thought.getString("Notes"));

        // Marking action 101 done locally should remove it from the local list after the next sync
        // and set Done on the desktop.
        assertTrue(ActionsHelper.updateDone(101, 1));
        assertTrue(ProjectsHelper.update(201, "Budget 25k", "A kitchen that works", null, null,
                null, null));

        syncWithDesktop(main, data);

        assertFalse(titles(Actions.CONTENT_URI).contains("Call the plumber"));
        desk = new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
        assertTrue(item(desk, "Actions", 101).getLong("Done") != 0);
        assertEquals("Budget 25k", item(desk, "Projects", 201).getString("Notes"));
        // The desktop still holds one thought after the second sync, which has no local thoughts
        // to send.
        assertEquals(1, desk.getJSONArray("Thoughts").length());
    }

    @Test
    public void badSyncDownFileFailsWithItsMessageAndKeepsData() throws Exception {
        MainActivity main = dropboxOn();
        ThoughtsHelper.insert("Keep me", null, null);
        List<List<String>> before = appData();
        // Shared body of both replies; only the version and the presence of References differ.
        String arrays = ",\"DataID\":\"OTHER\",\"Topics\":[{\"ID\":1,\"Title\":\"New\"}],"
                + "\"Contexts\":[],\"Times\":[],\"Energies\":[],\"Priorities\":[],"
                + "\"Actions\":[],\"Projects\":[]";

        // A version of 2.0 is rejected against the expected 2.1, and the app's data stays as it
        // was.
        AlertDialog dialog = syncFromMenu(main, "{\"Version\":2.0" + arrays
                + ",\"References\":[]}");
        assertEquals("DropBox Sync Failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Invalid sync version: 2.0 expected: 2.1",
                shadowOf(dialog).getMessage().toString());
        assertEquals(before, appData());

        // The right version but no References array makes parsing fail, naming the missing key.
        dialog = syncFromMenu(main, "{\"Version\":2.1" + arrays + "}");
        assertEquals("DropBox Sync Failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Could not parse sync down file.\nNo value for References",
                shadowOf(dialog).getMessage().toString());
        assertEquals(before, appData());
        // Confirms the unchanged data still includes the local thought, so the comparison was not
        // between two empty sets.
        assertTrue(before.get(0).contains("Keep me"));
    }
}
