/*
 * Starts MainActivity and the other navigation screens under Robolectric and checks what they show
 * and which activity each user action starts. Started intents are read from the shadow's queue, so
 * the target activities do not run unless a test builds them. The SCREENS array gives, for each
 * navigation spinner position, the activity that position should start. The activity_titles and
 * activity_logos arrays are read with the same positions, so all three must stay in step. Each
 * spinner selection is followed by idling the main looper so the posted selection callback runs.
 */
package au.com.valretor.tr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Window;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.search.SearchActivity;

import com.actionbarsherlock.internal.widget.IcsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starting the app, the start screen preference, the navigation spinner, the About box and the
 * options menu of the navigation screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** The screens behind the navigation entries, in activity_titles order; About starts none. */
    private static final Class<?>[] SCREENS = {
        MainActivity.class, ThoughtFormActivity.class, ThoughtsListActivity.class,
        ActionsByDateActivity.class, ActionsDoASAPActivity.class, ActionsDelegatedActivity.class,
        ProjectsActivity.class, ReferencesListActivity.class, null };

    /**
     * Runs the messages queued on the main looper, so that spinner selections and dialog clicks
     * take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The spinner is looked up inside the action bar's custom view, not in the activity's content.
     */
    private static IcsSpinner navSpinner(AbstractNavActivity activity) {
        return (IcsSpinner) activity.getSupportActionBar().getCustomView()
                .findViewById(R.id.navigation_spinner);
    }

    /** True when an image on show in the window was loaded from the drawable resId. */
    private static boolean showsImage(View view, int resId) {
        // A depth-first search from view that returns at the first match. isShown needs the view
        // and all its ancestors to be visible, and the shadow reports which resource created the
        // drawable. It returns false when no ImageView in the tree matches.
        if (view instanceof ImageView && view.isShown()
                && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == resId) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsImage(group.getChildAt(i), resId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Performs the item of the window's options menu, as a tap on it does. */
    private static boolean clickMenuItem(AbstractNavActivity activity, int id) {
        // Returns whether the window handled the item, which the tests assert is true; the flags
        // argument is 0.
        return activity.getWindow()
                .performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    /**
     * commit writes synchronously, so the MainActivity set up next reads the new value.
     */
    private static void setStartScreen(String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_start_screen", value).commit();
    }

    @Test
    public void appStartsOnMainScreenWithHeadingLinkAndNavigation() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();

        TextView heading = (TextView) activity.findViewById(R.id.main_textview);
        assertTrue(heading.isShown());
        Spanned text = (Spanned) heading.getText();
        // Exactly one link span in the heading text.
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);

        IcsSpinner spinner = navSpinner(activity);
        assertTrue(spinner.isShown());
        // Nine entries, one for each SCREENS slot, with About last.
        assertEquals(9, spinner.getCount());
        assertEquals(0, spinner.getSelectedItemPosition());
        // With no start screen preference set, MainActivity starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startScreenPreferenceOpensThatScreenAndUnknownKeepsMain() {
        // The values are paired with expected by index. The length check below fails first if the
        // two counts differ. This order is not the SCREENS order: DoASAP comes before ByDate here.
        String[] values = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.pref_start_screen_values);
        Class<?>[] expected = { ThoughtFormActivity.class, ThoughtsListActivity.class,
            ActionsDoASAPActivity.class, ActionsByDateActivity.class,
            ActionsDelegatedActivity.class, ProjectsActivity.class, ReferencesListActivity.class };
        assertEquals(expected.length, values.length);
        for (int i = 0; i < values.length; i++) {
            setStartScreen(values[i]);
            // A fresh MainActivity for each value. Its first started intent is the redirect to the
            // chosen screen.
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(values[i], started);
            assertEquals(values[i], expected[i].getName(), started.getComponent().getClassName());
            if (expected[i] == ThoughtFormActivity.class) {
                assertEquals("ADD", started.getStringExtra("mode"));
            }
        }

        // A value outside the array starts no screen and leaves the main heading on show.
        setStartScreen("nowhere");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.main_textview).isShown());
    }

    @Test
    public void eachNavEntryOpensItsScreenWithItsTitleAndLogo() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        IcsSpinner spinner = navSpinner(main);
        TypedArray titles = main.getResources().obtainTypedArray(R.array.activity_titles);
        TypedArray logos = main.getResources().obtainTypedArray(R.array.activity_logos);
        // The main screen shows logo 0.
        assertTrue(showsImage(main.getWindow().getDecorView(), logos.getResourceId(0, 0)));

        // Index 0 is skipped because it is the main screen already shown. The last index is
        // skipped because About starts no activity. Reading the next started activity removes it
        // from the queue, so each pass sees only its own intent.
        for (int i = 1; i < SCREENS.length - 1; i++) {
            spinner.setSelection(i);
            idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertNotNull(titles.getString(i), started);
            assertEquals(SCREENS[i].getName(), started.getComponent().getClassName());
            // The thought form gets only its mode checked; the loop does not build it.
            if (SCREENS[i] == ThoughtFormActivity.class) {
                assertEquals("ADD", started.getStringExtra("mode"));
                continue;
            }
            // The cast is unchecked because SCREENS is a Class<?>[]. The screen is built from the
            // started intent, so it receives the same extras.
            @SuppressWarnings("unchecked")
            AbstractNavActivity screen = Robolectric.buildActivity(
                    (Class<AbstractNavActivity>) SCREENS[i], started).setup().get();
            idle();
            IcsSpinner own = navSpinner(screen);
            // The screen's own spinner must select its index i and show title i, and its window
            // must show logo i.
            assertEquals(titles.getString(i), i, own.getSelectedItemPosition());
            TextView shown = (TextView) own.getSelectedView().findViewById(R.id.title);
            assertEquals(titles.getString(i), shown.getText().toString());
            assertTrue(titles.getString(i),
                    showsImage(screen.getWindow().getDecorView(), logos.getResourceId(i, 0)));
            // The selection that onResume restores opens nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void aboutEntryShowsAboutBoxWithVersion() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The last position is the About entry.
        navSpinner(main).setSelection(SCREENS.length - 1);
        idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(main.getString(R.string.about_title), shadow.getTitle().toString());
        String version =
                main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertNotNull(version);
        // The message must contain about_msg_2, a space, and the versionName that the package
        // manager reports.
        assertTrue(shadow.getMessage().toString(), shadow.getMessage().toString()
                .contains(main.getString(R.string.about_msg_2) + " " + version));

        // After OK the spinner shows the current screen again, and About opens once more.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Position 0 is MainActivity's entry.
        assertEquals(0, navSpinner(main).getSelectedItemPosition());
        navSpinner(main).setSelection(SCREENS.length - 1);
        idle();
        // A new dialog object shows, rather than the first one being reshown.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void optionsMenuStartsCollectSearchAndSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        // Collect starts the thought form in ADD mode, the same as its navigation entry.
        assertTrue(clickMenuItem(main, R.id.action_collect));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ThoughtFormActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ADD", started.getStringExtra("mode"));

        // Each click's intent is taken from the queue in turn, so it cannot be confused with the
        // one before.
        assertTrue(clickMenuItem(main, R.id.action_search));
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(clickMenuItem(main, R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
