/*
 * Wraps a Project to report whether it has a non-default topic or a priority, and converts its due
 * time to a Date, or to null when no due time is set.
 */
package au.com.valretor.tr.model;

import java.util.Date;

public final class ProjectHelper {
	private final Project mProject;
	public ProjectHelper(Project project) {
		mProject = project;
	}
	public boolean hasTopic() {
		Long id = mProject.getTopicId();
		return id != null && id.longValue() != Topic.DEFAULT_ID;
	}
	public boolean hasPriority() {
		return mProject.getPriorityId() != null;
	}
	public Date getDate() {
		Long ms = mProject.getDueMs();
		return ms != null ? new Date(ms.longValue()) : null;
	}
}
