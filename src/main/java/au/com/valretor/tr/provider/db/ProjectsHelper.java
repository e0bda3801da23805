/*
 * Reads and writes project rows through the content resolver. update marks a row with sync = 1,
 * fetchToSync returns such rows, fetch loads one row, and loadModel hands every project row to the
 * ProjectsModel singleton. Unlike the action helper, update here sends no list-change notification
 * itself.
 */
package au.com.valretor.tr.provider.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.model.ProjectsModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectsHelper {

    /**
     * Overwrites all six fields together, and a null argument writes SQL NULL to that column.
     * Returns Validator's verdict on the updated row count.
     */
    public static boolean update(long id, String notes, String purpose, String vision, String brainstorm, String organise, Date dueDate) {
        // get a reference to the Content Resolver
        final ContentResolver cr = App.contentResolver();
        // the values to update
        final ContentValues updatedValues = new ContentValues();
        updatedValues.put(Projects.COL_NOTES, notes);
        updatedValues.put(Projects.COL_PURPOSE, purpose);
        updatedValues.put(Projects.COL_VISION, vision);
        updatedValues.put(Projects.COL_BRAINSTORM, brainstorm);
        updatedValues.put(Projects.COL_ORGANISE, organise);
        // Stores due as epoch milliseconds, or NULL when there is no date.
        updatedValues.put(Projects.COL_DUE, dueDate == null ? null : dueDate.getTime());
        updatedValues.put(Projects.COL_SYNC, Integer.valueOf(1));
        // row URI as Uri
        Uri rowURI = ContentUris.withAppendedId(Projects.CONTENT_URI, id);
        // update data
        final int rowCount = cr.update(rowURI, updatedValues, null, null);
        // return validated result
        return Validator.validateUpdate(rowCount);
    }

    /**
     * Returns every project with sync = 1, or an empty list. The projection omits title, so
     * Project(Cursor) sees only these seven columns in this order.
     */
    public static List<Project> fetchToSync() {
        final List<Project> projects = new ArrayList<Project>();
        final Uri uri = Projects.CONTENT_URI;
        final String[] projection = new String[] {
            Projects.COL_ID,
            Projects.COL_NOTES,            
            Projects.COL_PURPOSE,
            Projects.COL_VISION,
            Projects.COL_BRAINSTORM,
            Projects.COL_ORGANISE,
            Projects.COL_DUE,            
        };
        final String selection = Projects.COL_SYNC + " = 1";
        final String[] selectionArgs = null;
        final String sortOrder = null;
        final ContentResolver cr = App.context().getContentResolver();
        final Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        while (cursor.moveToNext()) {
            projects.add(new Project(cursor));
        }
        cursor.close();
        return projects;
    }

    /**
     * Returns null when no row has the given id.
     */
    public static Project fetch(long id) {
        Project project = null;
        final Uri uri = Projects.getContentUri(id);
        final ContentResolver cr = App.contentResolver();
        final Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor.moveToNext()) {
            project = new Project(cursor);
        }
        cursor.close();
        return project;
    }

    /**
     * Queries every column of every project and passes the cursor to ProjectsModel.load. The
     * cursor is closed right afterwards, so load must read what it needs before returning.
     */
    public static void loadModel() {
        // Get all projects
        final Uri uri = Projects.CONTENT_URI;
		final ContentResolver cr = App.context().getContentResolver();
        final Cursor cursor = cr.query(uri, null, null, null, null);
        // load model
        ProjectsModel.instance().load(cursor);
        // close cursor
        cursor.close();
	}

}
