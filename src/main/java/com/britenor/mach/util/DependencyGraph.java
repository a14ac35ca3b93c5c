/*
 * Builds a JGraphT directed graph from parallel arrays of pairs and uses CycleDetector to test it
 * for cycles and to group its cycle vertices. Call createGraph first. Until then, isGraphCycleFree
 * returns true and getCycles returns null.
 */
package com.britenor.mach.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jgrapht.alg.CycleDetector;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

public class DependencyGraph {
	
	DefaultDirectedGraph<String,DefaultEdge> graph = null;


	public void createGraph(List<String> froms, List<String> tos) {
		createGraph(froms.toArray(new String[] {}), tos.toArray(new String[] {}));
	}

	public void createGraph(String[] froms, String[] tos) {
		
		graph = new DefaultDirectedGraph<String, DefaultEdge>(DefaultEdge.class);
		
		//  Fails to add duplicate vertices.
		Set<String> vertices = new HashSet<String>();
		// froms and tos are paired by index, so tos must be at least as long as froms.
		for (int i=0; i < froms.length; i++) {
			if (!vertices.contains(froms[i])) {
				graph.addVertex(froms[i]);
				vertices.add(froms[i]);
			}
			if (!vertices.contains(tos[i])) {
				graph.addVertex(tos[i]);
				vertices.add(tos[i]);
			}
		}
				
		// Add edges
		for (int i=0; i < froms.length; i++) {
			// Each edge runs from tos[i] to froms[i]. Reversing every edge would not change
			// whether a cycle exists.
			graph.addEdge(tos[i], froms[i]);
		}
	}

	public boolean isGraphCycleFree() {
		if (graph == null) {
			return true;
		} else {
			CycleDetector<String, DefaultEdge> cycleDetector = new CycleDetector<String, DefaultEdge>(graph);
			return cycleDetector.detectCycles() ? false : true;
		}
	}

	public Vector<Vector<String>> getCycles() {
		
		if (graph == null) {
			return null;
		}

		CycleDetector<String, DefaultEdge> cycleDetector = new CycleDetector<String, DefaultEdge>(graph);
		
		// getCycles returns null, not an empty Vector, when there is no cycle.
		if (!cycleDetector.detectCycles()) {
			return null;
		}
		
		Vector<Vector<String>> allCycles = new Vector<Vector<String>>(1,1);
		
		Set<String> cycles = cycleDetector.findCycles();
		// Each pass takes a remaining cycle vertex, collects the vertices on cycles through it,
		// and removes them. The start vertex is always removed, so the loop ends.
		while(!cycles.isEmpty()) {
			Set<String> locatedCycle = cycleDetector.findCyclesContainingVertex(cycles.iterator().next());
			
			Vector<String> cycle = new Vector<String>(locatedCycle);
			allCycles.addElement(cycle);
			
			for(String aCycle:locatedCycle) {
				cycles.remove(aCycle);
			}
		}
		
		return allCycles;
	}

}
