/*
 * Wraps a Project for the project list, with the ALL_PROJECTS sentinel standing for every project.
 * Only that sentinel has a null project, since the public constructor rejects null. Two items
 * match when they are the same object or wrap projects with equal projectKey values.
 */
package com.teldaren.app.common;

import android.content.Context;

import com.teldaren.android.R;

import java.util.UUID;

public final class ProjectItem {
	public static final ProjectItem ALL_PROJECTS = new ProjectItem();
	
	private Project project;
	
	private ProjectItem() { }
	
	public ProjectItem(Project project) {
		if (project == null) throw new IllegalArgumentException("Project argument cannot be null.");
		this.project = project;
	}
	
	public String getName() {
		if (project == null) return null;
		return project.name;
	}
	
	public String getDisplayName(Context context) {
		// The sentinel shows a localized label instead of a project name.
		if (project == null) return context.getString(R.string.resourcefilter_showall);
		return project.name;
	}
	
	public boolean isSameProject(ProjectItem other) {
		if (other == this) return true;
		// Identity was checked above, so ALL_PROJECTS matches only itself and never a real
		// project.
		if ((this == ALL_PROJECTS)
				|| (other == null)
				|| (other == ALL_PROJECTS)) {
			return false;
		}
		
		return (project.projectKey.equals(other.project.projectKey));
	}
	
	public UUID getId() {
		if (project == null) return null;
		return project.projectKey;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProjectItem) return isSameProject((ProjectItem)o);
		return false;
	}
}
