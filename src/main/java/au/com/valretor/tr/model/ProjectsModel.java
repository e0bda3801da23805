/*
 * Process-wide cache of projects that load fills from a cursor, building an ID-to-project map and
 * a parent-to-children index that later lookups and tree walks read. Every method locks the same
 * instance, so no reader sees a half-finished load.
 */
package au.com.valretor.tr.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectsModel {
	private static ProjectsModel sInstance;
	/**
	 * Key for projects whose parent_id is null; a project with parent_id 0 lands here too.
	 */
	private final static Long sRootId = Long.valueOf(0);
	public static synchronized ProjectsModel instance() {
		if (sInstance == null) {
			sInstance = new ProjectsModel();
		}
		return sInstance;
	}
	private final Map<Long, Project> mProjectMap = new HashMap<Long, Project>();
	private final Map<Long, List<Long>> mChildrenMap = new HashMap<Long, List<Long>>();
	private ProjectsModel() {
	}
	public synchronized void load(Cursor cursor) {
		mProjectMap.clear();
		mChildrenMap.clear();
		// Reads from the cursor's current position onward, so a fresh cursor at -1 yields every
		// row, in cursor order.
		while (cursor.moveToNext()) {
			Project project = new Project(cursor);
			mProjectMap.put(project.getId(), project);
			Long parentId = project.getParentId();
			if (parentId == null) {
				parentId = sRootId;
			}
			List<Long> childIds = mChildrenMap.get(parentId);
			if (childIds == null) {
				childIds = new ArrayList<Long>();
				mChildrenMap.put(parentId, childIds);
			}
			childIds.add(project.getId());
		}
	}
	public synchronized Project getProject(Long id) {
		return mProjectMap.get(id);
	}
	public synchronized List<Long> getRootProjectIds() {
		return getChildIds(sRootId);
	}
	public synchronized List<Long> getChildIds(Long parentId) {
		List<Long> childIds = mChildrenMap.get(parentId);
		// Returns a read-only view; a later load builds new lists, so a view held from before
		// keeps the old children.
		return childIds == null ? Collections.<Long>emptyList() : Collections.unmodifiableList(childIds);
	}
}
