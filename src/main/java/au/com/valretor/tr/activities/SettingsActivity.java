/*
 * Shows the preference screen loaded from R.xml.preferences and reacts to changes in two of its
 * entries. Switching the sync checkbox on starts an account link through DbxHelper when none
 * exists yet. The outcome comes back to onActivityResult under DbxHelper.REQ_CODE, and any result
 * other than RESULT_OK unchecks the box again. Switching the box off unlinks the account. The port
 * entry takes numeric input, is checked against the range 49152 to 65535, and shows its current
 * value in its title.
 */
package au.com.valretor.tr.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.sync.SyncConstants;
import au.com.valretor.tr.sync.dbx.DbxHelper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class SettingsActivity 
        extends SherlockPreferenceActivity
{

    public static final String TAG = "SettingsActivity";

    /**
     * Kept as fields so that onActivityResult can uncheck the box and the port listener can
     * rewrite the port text and title.
     */
    private CheckBoxPreference mPrefUseDbx;
    private EditTextPreference mPrefUsbPort;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar abs = getSupportActionBar();
        abs.setLogo(R.drawable.dark_settings);
        abs.setDisplayHomeAsUpEnabled(true);
        abs.setDisplayUseLogoEnabled(true);

        addPreferencesFromResource(R.xml.preferences);

        // The casts rely on R.xml.preferences declaring a checkbox under KEY_SYNC_VIA_DBX and a
        // text entry under KEY_SYNC_USB_PORT. Both lookups must come after
        // addPreferencesFromResource, because before it there is nothing to find.
        mPrefUseDbx = (CheckBoxPreference) findPreference(KEY_SYNC_VIA_DBX);
        mPrefUseDbx.setOnPreferenceChangeListener(dbxChangeListener);

        mPrefUsbPort = (EditTextPreference) findPreference(KEY_SYNC_USB_PORT);
        // The number input type only shapes the keyboard, so an empty or out-of-range entry can
        // still arrive and portChangeListener checks it again.
        mPrefUsbPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mPrefUsbPort.setOnPreferenceChangeListener(portChangeListener);
        // Sets the title once from the stored text; after this, portChangeListener keeps the title
        // in step with each change.
        mPrefUsbPort.setTitle(getPortTitle());
    }

    private String getPortTitle() {
        return getPortTitle(mPrefUsbPort.getText());
    }

    /**
     * Builds the title with two leading spaces; for example, port "50000" gives "  <port title>:
     * 50000".
     */
    private String getPortTitle(String port) {
        return "  " + App.string(R.string.pref_sync_usb_port_title) + ": " + port;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the link request is handled here; every other request code goes to the superclass.
        if (requestCode == DbxHelper.REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "DropBox link activity was successful. Linked? " + DbxHelper.instance().hasLinkedAccount());
            }
            else
            {
                // setChecked does not pass through dbxChangeListener, so unchecking here records
                // that no link was made without calling unlink.
                mPrefUseDbx.setChecked(false);
                Log.d(TAG, "DropBox link activity failed. Linked? " + DbxHelper.instance().hasLinkedAccount());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true in both branches, so the checkbox always takes the new value at once; a link
     * that later fails is undone in onActivityResult.
     */
    Preference.OnPreferenceChangeListener dbxChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (Boolean.TRUE.equals(newValue)) {
                Log.d(TAG, "Sync via DropBox was switched ON");
                // With an account already linked, turning the box on needs no further step.
                if (! DbxHelper.instance().hasLinkedAccount()) {
                    Toast.makeText(SettingsActivity.this, "Please wait ...", Toast.LENGTH_SHORT).show();
                    DbxHelper.instance().startLink(SettingsActivity.this, DbxHelper.REQ_CODE);
                }
            } else {
                Log.d(TAG, "Sync via DropBox was switched OFF");
                // Every switch off calls unlink, whether or not a link exists.
                DbxHelper.instance().unlink();
            }
            return true;
        }
    };

    /**
     * An invalid entry is rejected by returning false, and the stored text is reset to the default
     * port. The preference therefore never keeps an out-of-range port, and the title always matches
     * the stored value.
     */
    Preference.OnPreferenceChangeListener portChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Trims the entry, so " 50000 " is checked as "50000". A null value becomes an empty
            // string, which fails the parse and counts as invalid.
            String newPort = newValue == null ? "" : newValue.toString().trim();

            boolean valid = true;

            if (isValidPort(newPort)) {
                mPrefUsbPort.setTitle(getPortTitle(newPort));
            }
            else {
                // Returning false only discards the new value; setting the default text here is
                // what moves the stored port to SyncConstants.DEF_SYNC_USB_PORT.
                newPort =  String.valueOf(SyncConstants.DEF_SYNC_USB_PORT);
                mPrefUsbPort.setText(newPort);
                mPrefUsbPort.setTitle(getPortTitle(newPort));

                String msg = "INVALID. Port must be between 49152 and 65535";
                Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_LONG).show();
                valid = false;
            }
            return valid;
        }
    };

    /**
     * Any text that Integer.parseInt rejects, including empty text and numbers beyond int range,
     * ends in the catch and yields false. The bounds are inclusive: 49151 and 65536 fail, while
     * 49152 and 65535 pass.
     */
    private boolean isValidPort(String portEntry) {
        boolean valid = false;
        try {
            int port = Integer.parseInt(portEntry);
            if (port >= 49152 && port <= 65535) {
                valid = true;
            }
        }
        catch (NumberFormatException e) {
        }
        return valid;
    }

    /** Settings keys */
    public static final String KEY_SYNC_VIA_DBX = "pref_sync_via_dbx";
    public static final String KEY_SYNC_VIA_USB = "pref_sync_via_usb";
    public static final String KEY_SYNC_VIA_WIFI = "pref_sync_via_wifi";
    public static final String KEY_SYNC_USB_PORT = "pref_sync_usb_port";
}
