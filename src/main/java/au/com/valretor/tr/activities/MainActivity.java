/*
 * Shows the home screen with a linked title, with the action bar's up and home buttons turned off.
 * If the pref_start_screen preference names one of seven known screens, it immediately starts that
 * screen's activity on top.
 */
package au.com.valretor.tr.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.AbstractFormFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

public final class MainActivity extends AbstractNavActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActionBar abs = getSupportActionBar();
        abs.setDisplayHomeAsUpEnabled(false);
        abs.setHomeButtonEnabled(false);

        TextView tv = (TextView)findViewById(R.id.main_textview);
        // Html.fromHtml turns the anchor into a link span, and the LinkMovementMethod set below is
        // what makes that link respond to taps.
        tv.setText(Html.fromHtml("<h2><a href='http://homepage.example'>ThinkingRock</a></h2>"));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        
        Intent intent = null;
        // A missing preference gives null and the whole chain is skipped. An unrecognized value
        // leaves intent null, so in both cases the app stays on this screen.
        String screen = prefs.getString("pref_start_screen", null);
        
        if (screen != null){
            if (screen.equals("collect")) {
                // The collect screen opens the thought form in ADD mode.
                intent = new Intent(this, ThoughtFormActivity.class);
                intent.putExtra("mode", AbstractFormFragment.Mode.ADD.name());
            } else if (screen.equals("thoughts")) {
                intent = new Intent(this, ThoughtsListActivity.class);
            } else if (screen.equals("doasap")) {
                intent = new Intent(this, ActionsDoASAPActivity.class);
            } else if (screen.equals("bydate")) {
                intent = new Intent(this, ActionsByDateActivity.class);
            } else if (screen.equals("delegated")) {
                intent = new Intent(this, ActionsDelegatedActivity.class);
            } else if (screen.equals("projects")) {
                intent = new Intent(this, ProjectsActivity.class);
            } else if (screen.equals("references")) {
                intent = new Intent(this, ReferencesListActivity.class);
            }

            if (intent != null){
                // CLEAR_TOP means that if the chosen activity is already in the task, the
                // activities above it are cleared instead of another copy being stacked. This
                // activity is not finished, so it stays below the started screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
