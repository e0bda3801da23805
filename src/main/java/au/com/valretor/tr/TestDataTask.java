/*
 * Seeds the content provider with sample rows for manual testing; App starts it on a new thread
 * from onCreate when its debug flag is set. run checks the Topics table, and only when it is empty
 * does createTestData insert rows into each table in a fixed order: the lookup tables first, then
 * a tree of projects, one action and some thoughts. createTestData sets up the resolver and the ID
 * generator before any insert helper runs, and every helper writes through the shared cv field.
 */
package au.com.valretor.tr;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import au.com.valretor.tr.provider.db.Actions;
import au.com.valretor.tr.provider.db.Contexts;
import au.com.valretor.tr.provider.db.Energies;
import au.com.valretor.tr.provider.db.Priorities;
import au.com.valretor.tr.provider.db.Projects;
import au.com.valretor.tr.provider.db.References;
import au.com.valretor.tr.provider.db.Thoughts;
import au.com.valretor.tr.provider.db.Times;
import au.com.valretor.tr.provider.db.Topics;

/**
 * A utility class for populating test data.
 */
public class TestDataTask implements Runnable {
    
    private static final String TAG = "TestDataTask";
    /**
     * Set in createTestData, so the insert helpers cannot run before it.
     */
    private ContentResolver contentResolver;
    private ContentValues cv;
    /**
     * One generator serves both the projects and the action, so their ids come from a single
     * sequence that starts at 1000, above the small fixed ids used by the other tables.
     */
    private IDGenerator idGenerator;
    
    /**
     * Run the task.
     */
    @Override
    public void run() {
        if (!hasData()) {
            Log.d(TAG, "Creating test data ...");
            createTestData();
            Log.d(TAG, "Test data created.");
        } else {
            Log.d(TAG, "Data already exists.");
        }                
    }

    /**
     * @return True if the data has already been created.
     */
    private boolean hasData() {
        ContentResolver cr = App.context().getContentResolver();
        // Topics stands in for all tables: any topic row counts as existing data, and the whole
        // seed is skipped.
        Cursor cursor = cr.query(Topics.CONTENT_URI, null, null, null, null);
        boolean hasRows = cursor.moveToFirst();
        cursor.close();
        return hasRows;
    }

    /**
     * Populate the test data.
     */
    private void createTestData() {
        contentResolver = App.context().getContentResolver();
        idGenerator = new IDGenerator();
        createTestTopics();
        createTestContexts();
        createTestTimes();
        createTestEnergies();
        createTestPriorities();
        createTestReferences();
        createTestProjects();
        createTestActions();
        createTestThoughts();
    }
    
    /**
     * Populate the test topics.
     */
    private void createTestTopics() {
        cv = new ContentValues();
        // Topic ids run from 8 to 14: the "None" row takes 8 with ordinal 0, and the loop adds 9
        // to 14 with ordinals 1 to 6.
        cv.put("_id", 8);
        cv.put("title", "None");
        cv.put("ordinal", 0);
        contentResolver.insert(Topics.CONTENT_URI, cv);
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            cv.put("_id", 8 + i);
            cv.put("title", "topic " + i);
            cv.put("ordinal", i);
            contentResolver.insert(Topics.CONTENT_URI, cv);
        }
    }
    
    private void createTestContexts() {
        cv = new ContentValues();
        // Context ids are longs from 9 to 15: 9 is "None" with ordinal 0, and the loop adds 10 to
        // 15.
        cv.put("_id", 9L);
        cv.put("title", "None");
        cv.put("ordinal", 0);
        contentResolver.insert(Contexts.CONTENT_URI, cv);
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            cv.put("_id", 9L + i);
            cv.put("title", "context " + i);
            cv.put("ordinal", i);
            contentResolver.insert(Contexts.CONTENT_URI, cv);
        }
    }    
    
    private void createTestTimes() {
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            // Ids and ordinals both run from 1 to 6; energies and priorities below follow the same
            // pattern.
            cv.put("_id", i);
            cv.put("title", "time " + i);
            cv.put("ordinal", i);
            contentResolver.insert(Times.CONTENT_URI, cv);
        }
    }      
    
    private void createTestEnergies() {
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            cv.put("_id", i);
            cv.put("title", "energy " + i);
            cv.put("ordinal", i);
            contentResolver.insert(Energies.CONTENT_URI, cv);
        }
    }  
    
    private void createTestPriorities() {
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            cv.put("_id", i);
            cv.put("title", "priority " + i);
            cv.put("ordinal", i);
            contentResolver.insert(Priorities.CONTENT_URI, cv);
        }
    }    
    
    private void createTestReferences() {
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            // References get ids 1 to 6 and a title only, with no ordinal.
            cv.put("_id", i);
            cv.put("title", "ref " + i);
            contentResolver.insert(References.CONTENT_URI, cv);
        }
    }

    private void createTestProjects() {
        // Three root projects, each the top of a tree built by createTestProject.
        for (int i = 0; i < 3; i++) {
            createTestProject(null, 1);
        }
    }
    
    /**
     * Builds the tree depth first, inserting each row before its children, so ids follow
     * pre-order. A project at depth 4 or less gets three children, so depths run from 1 to 5. Each
     * root tree holds 1+3+9+27+81 = 121 projects, giving 363 projects with ids 1000 to 1362; for
     * example 1000 (depth 1), 1001 (2), 1002 (3), 1003 (4), then 1004 (5), which has no children.
     */
    private void createTestProject(final Long parentId, final int d) {
        long id = idGenerator.nextID();
        cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", "Project ID: " + id + " depth: " + d);
        cv.put("depth", d);
        // Roots pass a null parentId, which is stored as a null parent_id.
        cv.put("parent_id", parentId);
        contentResolver.insert(Projects.CONTENT_URI, cv);        
        // The insert has to come before this recursion, because the recursive calls replace cv.
        if (d <= 4) {
            for (int i = 0; i < 3; i++) {
                createTestProject(id, d + 1);
            }
        } 
    }
    
    private void createTestActions() {
        // Takes the next id after the projects, which is 1363 given the seeding order above.
        long id = idGenerator.nextID();
        cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", "Bake a cake");
        contentResolver.insert(Actions.CONTENT_URI, cv); 
    }
    
    private void createTestThoughts() {
        for (int i = 1; i < 7; i++) {
            cv = new ContentValues();
            // Thought ids run from 1 to 6, with a title only.
            cv.put("_id", i);
            cv.put("title", "thought " + i);
            contentResolver.insert(Thoughts.CONTENT_URI, cv);
        }
    }    
    
    /**
     * A utility class for generating a sequence of ID values for test data.
     */
    private static class IDGenerator {
        /**
         * nextID returns the current value and then increments it, so the first call yields 1000.
         */
        private long nextID = 1000;
        public long nextID() {
            return nextID++;
        }        
    }    
    
    
}
