package com.teldaren.forms.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks dependencies between form fields. This is a normal directed graph with
 * one special feature. For late binding purposes, a region may be added that
 * references another region by name that is not yet present in the graph. In
 * that case, the graph holds the association between the field that holds the
 * reference and the name of the field that will exist later. If a region is
 * added with that later name, the edges are added then.
 */
public final class FieldDependencyGraph {
	/**
	 * Result of the last sort: true when a cycle was met.
	 */
	private boolean hasCycle;

	// Forward direction, dependencies of a region. This is the set of regions
	// that must be evaluated before the key region.
	private HashMap dependencies;

	// Reverse direction, dependents of a region. This is the set of regions
	// that depend on the value of the key region.
	private HashMap dependents;

	// Tracks unresolved names for fields that have not been loaded yet.
	private HashMap unresolvedNames;

	// Maps unresolved field names to the set of the regions that refer to
	// them. The values must be fully resolved field references and not null.
	private HashMap pendingFields;

	/**
	 * Null means stale. addField and removeField clear it, and getSortedFields sorts again on
	 * demand.
	 */
	private List sortedFields;

	public FieldDependencyGraph(Form form) {
		dependencies = new HashMap();
		dependents = new HashMap();
		unresolvedNames = new HashMap();
		pendingFields = new HashMap();
		sortedFields = null;
		for (Iterator it = form.getAllFields().iterator(); it.hasNext();) {
			addField((Region2) it.next());
		}
		sort();
	}

	/**
	 * Depth-first walk along dependencies. A region is added only after all its dependencies, so
	 * sorted order is evaluation order. Reaching an ACTIVE region again means a cycle, which is
	 * reported as true up the call chain.
	 */
	private boolean visit(HashMap dependencies, 
						  Region2 region,
						  HashMap visited, 
						  List sorted) {
		if (visited.containsKey(region)) {
			VisitState state = (VisitState) visited.get(region);
			return (state != VisitState.VISITED);
		}
		
		visited.put(region, VisitState.ACTIVE);
		boolean cycle = false;
		
		if (dependencies.containsKey(region)) {
			List regionDependents = (List) dependencies.get(region);
			for (Iterator it = regionDependents.iterator(); it.hasNext();) {
				Region2 dependent = (Region2) it.next();
				// visit runs before cycle is checked, so every dependency is still visited after a
				// cycle is found.
				if (visit(dependencies, dependent, visited, sorted) || cycle) {
					cycle = true;
				}
			}
		}
		
		sorted.add(region);
		visited.put(region, VisitState.VISITED);
		
		return cycle;
	}

	/**
	 * The first pass starts from regions nothing depends on. The second pass picks up regions left
	 * unvisited, which are those reached only through cycles. For example, if B depends on A, the
	 * walk starts at B, emits A then B, and their page indexes become 0 and 1.
	 */
	private boolean topologicalSort(HashMap dependencies, HashMap dependents, List sorted) {
		HashMap visited = new HashMap();
		boolean cycle = false;

		// Start with leaf nodes, then remaining nodes in arbitrary order.
		Iterator iter = dependents.keySet().iterator();
		while (iter.hasNext()) {
			Region2 region = (Region2) iter.next();
			List regionDependents = (List) dependents.get(region);
			if (regionDependents.size() <= 0) {
				if (visit(dependencies, region, visited, sorted) || cycle) {
					cycle = true;
				}
			}
		}
		
		Iterator dependentsIter = dependents.keySet().iterator();
		while (dependentsIter.hasNext()) {
			Region2 region = (Region2) dependentsIter.next();
			if (!visited.containsKey(region)) {
				if (visit(dependencies, region, visited, sorted) || cycle) {
					cycle = true;
				}
			}
		}
		
		for (int i = 0; i < sorted.size(); i++) {
			Region2 region = (Region2) sorted.get(i);
			region.setPageIndex(i);
		}
		
		return cycle;
	}
	
	private void sort() {
		sortedFields = new ArrayList();
		hasCycle = topologicalSort(dependencies, dependents, sortedFields);
	}

	/** Gets a read only view of all the regions in the dependency graph */
	public final List getSortedFields() {
		if (sortedFields == null) {
			sort();
		}
		
		return Collections.unmodifiableList(sortedFields);
	}
	
	/**
	 * Names are matched lower-cased. Regions that referred to this name before it was added get
	 * their edges here.
	 */
	public final void addField(Region2 field) {
		String displayId = field.getDisplayId().toLowerCase();
		List fieldDependents;
		
		if (pendingFields.containsKey(displayId)) {
			// Resolve pending fields before adding our entry to dependents.
			fieldDependents = (List) pendingFields.get(displayId);
			for (Iterator it = fieldDependents.iterator(); it.hasNext();) {
				Region2 dependent = (Region2) it.next();
				((List) dependencies.get(dependent)).add(field);
				((List) unresolvedNames.get(dependent)).remove(displayId);
			}
			pendingFields.remove(displayId);
		} else {
			fieldDependents = new ArrayList();
		}
		
		// Entries exist before references are read, so a field naming itself gets a self edge, and
		// the sort reports it as a cycle.
		dependents.put(field, fieldDependents);
		
		List fieldDependencies = new ArrayList();
		dependencies.put(field, fieldDependencies);
		
		List fieldUnresolved = new ArrayList();
		unresolvedNames.put(field, fieldUnresolved);
		
		List deps = field.getAllDependencies();
		for (Iterator it = deps.iterator(); it.hasNext();) {
			String refName = (String) it.next();
			Region2 refTarget = field.getForm().getFieldByName(refName);
			
			// The target must already be in the graph. A field the form knows about but the graph
			// does not is treated as pending.
			if (refTarget != null && dependents.containsKey(refTarget)) {
				// Already in the graph
				((List) dependents.get(refTarget)).add(field);
				fieldDependencies.add(refTarget);
			} else {
				// A field to be added later.
				String lowerRefName = refName.toLowerCase();
				List refDependencies;
				if (pendingFields.containsKey(lowerRefName)) {
					refDependencies = (List) pendingFields.get(lowerRefName);
				} else {
					refDependencies = new ArrayList();
					pendingFields.put(lowerRefName, refDependencies);
				}
				refDependencies.add(field);
				fieldUnresolved.add(lowerRefName);
			}
		}
		
		sortedFields = null;
	}
	
	/**
	 * Dependents keep the removed name as unresolved and are parked in pendingFields. Adding a
	 * field with that name again restores their edges.
	 */
	public final void removeField(Region2 field) {
		// Clean up region's dependents
		List fieldDependencies = (List) dependents.get(field);
		for (Iterator it = fieldDependencies.iterator(); it.hasNext();) {
			Region2 dep = (Region2) it.next();
			if (dep != field) { 
				((List) dependencies.get(dep)).remove(field);
				((List) unresolvedNames.get(dep)).add(field.getDisplayId().toLowerCase());
			}
		}
		
		// Clean up region's dependencies
		List fieldDependents = (List) dependencies.get(field);
		for (Iterator it = fieldDependents.iterator(); it.hasNext();) {
			Region2 dep = (Region2) it.next();
			((List) dependents.get(dep)).remove(field);
		}
		
		// Clean up regions name resolution map
		List unresolved = (List) unresolvedNames.get(field);
		for (Iterator it = unresolved.iterator(); it.hasNext();) {
			String name = (String) it.next();
			((List) pendingFields.get(name)).remove(field);
		}

		pendingFields.put(field.getDisplayId().toLowerCase(), dependents.get(field));
		dependents.remove(field);
		dependencies.remove(field);
		unresolvedNames.remove(field);
		sortedFields = null;
	}
	
	public final List getDependencies(Region2 field) {
		return Collections.unmodifiableList((List) dependencies.get(field));
	}
	
	public final List getDependents(Region2 field) {
		return Collections.unmodifiableList((List) dependents.get(field));
	}
}
