package com.teldaren.forms.model;

/**
 * Used to track the region visitation state for
 * topological sort of the region dependencies.
 */
enum VisitState {
	/**
	 * ACTIVE means the region is on the current walk path; meeting it again is a cycle. VISITED
	 * means it is already in the sorted list.
	 */
	ACTIVE,
	VISITED;
}
