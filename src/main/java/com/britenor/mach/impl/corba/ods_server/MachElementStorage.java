/*
 * Keeps three extra application elements (a sub-matrix, a local column and a measurement quantity)
 * and their instance lists, keyed by 64-bit ids held as high and low ints.
 * generateApplicationElements must run first: it picks ids just above the highest id in the
 * server's structure, builds the three element servants and registers an empty instance list for
 * each. Instances for a measurement are built lazily by getElementsRelatedToMeasurement. Each
 * measurement gets one sub-matrix instance, plus one local column and one measurement quantity for
 * each column of its value matrix, all cross-linked. A set of populated measurement ids stops a
 * second build, and a failed build is rolled back by truncating the lists.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.BaseStructure;
import org.asam.ods.Column;
import org.asam.ods.Measurement;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.asam.ods.ValueMatrixHelper;
import org.omg.PortableServer.POA;

public class MachElementStorage {
	/**
	 * The three element servants, keyed by their id; filled only by generateApplicationElements.
	 */
	private Map<LocalLongLong, MachApplicationElement> applicationElements = new HashMap<LocalLongLong, MachApplicationElement>();
	/**
	 * Instance lists per element id; the lists are mutated in place by populateRelatedElements and
	 * truncate.
	 */
	private Map<LocalLongLong, List<MachInstanceElement>> applicationInstances = new HashMap<LocalLongLong, List<MachInstanceElement>>();

	private POA rootpoa;
	private ApplicationStructure as;

	/**
	 * Ids given to the three elements, used to find their servants and instance lists.
	 */
	private T_LONGLONG machSubMatrixId;
	private T_LONGLONG machLocalColumnId;
	private T_LONGLONG machMeasurementQuantityId;

	/**
	 * Instance ids start at (0,1) and are shared by all measurements, so each new instance of a
	 * kind gets the next id in sequence.
	 */
	private IdGenerator subMatrixIdGenerator = new IdGenerator();
	private IdGenerator localColumnIdGenerator = new IdGenerator();
	private IdGenerator measurementQuantityIdGenerator = new IdGenerator();

	/**
	 * Ids of measurements whose related instances have already been built.
	 */
	private Set<LocalLongLong> measurementClosedSet = new HashSet<LocalLongLong>();

	/**
	 * Finds the highest id in serverAs by comparing high first, then low, both as signed ints, and
	 * hands out the next three ids in order. Example: if the highest id is (0,5), the ids are
	 * (0,6), (0,7) and (0,8). Each element is registered in both maps so that hasInstancesFor and
	 * getInstanceElements see it.
	 */
	public void generateApplicationElements(ApplicationStructure as, POA rootpoa, ApplicationStructure serverAs) throws Exception {
		this.rootpoa = rootpoa;
		this.as = as;

		T_LONGLONG max = new T_LONGLONG(0, 0);
		for (ApplicationElement ae : serverAs.getElementsByBaseType("*")) {
			if (ae.getId().high > max.high) {
				max.high = ae.getId().high;
				max.low = ae.getId().low;
			} else if (ae.getId().high == max.high) {
				if (ae.getId().low > max.low) {
					max.low = ae.getId().low;
				}
			}
		}

		// The constructor skips the max id itself, so the first getNextId call returns the id
		// after it.
		IdGenerator applicationIdGenerator = new IdGenerator(max.high, max.low);

		BaseStructure bs = serverAs.getSession().getBaseStructure();

		machSubMatrixId = applicationIdGenerator.getNextId();
		MachApplicationElement machSubMatrixImpl = new MachApplicationElement(bs.getElementByType("AoSubmatrix"), "MachSubMatrix", machSubMatrixId,
				as, rootpoa, this);
		applicationElements.put(LocalLongLong.getInst(machSubMatrixId), machSubMatrixImpl);
		applicationInstances.put(LocalLongLong.getInst(machSubMatrixId), new ArrayList<MachInstanceElement>());

		machLocalColumnId = applicationIdGenerator.getNextId();
		MachApplicationElement machLocalColumnImpl = new MachApplicationElement(bs.getElementByType("AoLocalColumn"), "MachLocalColumn", machLocalColumnId,
				as, rootpoa, this);
		applicationElements.put(LocalLongLong.getInst(machLocalColumnId), machLocalColumnImpl);
		System.err.println("Adding " + machLocalColumnImpl);
		applicationInstances.put(LocalLongLong.getInst(machLocalColumnId), new ArrayList<MachInstanceElement>());

		machMeasurementQuantityId = applicationIdGenerator.getNextId();
		MachApplicationElement machMeasurementQuantityImpl = new MachApplicationElement(bs.getElementByType("AoMeasurementQuantity"),
				"MachMeasurementQuantity", machMeasurementQuantityId, as, rootpoa, this);
		applicationElements.put(LocalLongLong.getInst(machMeasurementQuantityId), machMeasurementQuantityImpl);
		applicationInstances.put(LocalLongLong.getInst(machMeasurementQuantityId), new ArrayList<MachInstanceElement>());
	}

	public MachApplicationElement getApplicationElement(T_LONGLONG t) {
		return applicationElements.get(LocalLongLong.getInst(t));
	}

	/**
	 * A registered id returns the live list, so additions to it are kept. An unknown id returns a
	 * new, unstored empty list, and anything added to that list is lost.
	 */
	public List<MachInstanceElement> getInstanceElements(T_LONGLONG t) {
		List<MachInstanceElement> list = applicationInstances.get(LocalLongLong.getInst(t));
		if (list != null) {
			return list;
		} else {
			return new ArrayList<MachInstanceElement>();
		}
	}

	/**
	 * The measurement is marked as built only after populateRelatedElements returns. A failure
	 * throws before the id is added, so a later call tries again. The result keeps only instances
	 * of applicationId whose measurement has the same high and low id as m.
	 */
	public List<MachInstanceElement> getElementsRelatedToMeasurement(Measurement m, T_LONGLONG applicationId) throws AoException {
		if (!measurementClosedSet.contains(LocalLongLong.getInst(m.getId()))) {
			populateRelatedElements(m);
			measurementClosedSet.add(LocalLongLong.getInst(m.getId()));
		}

		List<MachInstanceElement> result = new ArrayList<MachInstanceElement>();

		for (MachInstanceElement mie : getInstanceElements(applicationId)) {
			if (mie.getMeasurement() != null && mie.getMeasurement().getId().high == m.getId().high && mie.getMeasurement().getId().low == m.getId().low) {
				result.add(mie);
			}
		}

		return result;
	}

	/**
	 * Returns the map's live values view, not a copy.
	 */
	public Collection<MachApplicationElement> getAllApplicationElements() {
		return applicationElements.values();
	}

	/**
	 * True only for the three ids registered in generateApplicationElements, even while their
	 * lists are empty.
	 */
	public boolean hasInstancesFor(T_LONGLONG t) {
		return applicationInstances.containsKey(LocalLongLong.getInst(t));
	}

	/**
	 * The list sizes are recorded before anything is added, so the catch block can drop exactly
	 * the entries this call added. Example: for a value matrix with 3 columns, 1 sub-matrix, 3
	 * local-column and 3 measurement-quantity instances are appended.
	 */
	private void populateRelatedElements(Measurement m) {
		int subMatrixCount = getInstanceElements(machSubMatrixId).size();
		int localColumnCount = getInstanceElements(machLocalColumnId).size();
		int measurementQuantityCount = getInstanceElements(machMeasurementQuantityId).size();
		try {
			System.out.println("populateRelatedElements " + m.getId().high + " " + m.getId().low);
			// The instances take CORBA references to the element servants, obtained from the POA
			// and narrowed, rather than the servant objects.
			org.omg.CORBA.Object machSubMatrixRef = rootpoa.servant_to_reference(applicationElements.get(LocalLongLong.getInst(machSubMatrixId)));
			ApplicationElement machSubMatrix = ApplicationElementHelper.narrow(machSubMatrixRef);
			org.omg.CORBA.Object machLocalColumnRef = rootpoa.servant_to_reference(applicationElements.get(LocalLongLong.getInst(machLocalColumnId)));
			ApplicationElement machLocalColumn = ApplicationElementHelper.narrow(machLocalColumnRef);
			org.omg.CORBA.Object machMeasurementQuantityRef = rootpoa.servant_to_reference(applicationElements
					.get(LocalLongLong.getInst(machMeasurementQuantityId)));
			ApplicationElement machMeasurementQuantity = ApplicationElementHelper.narrow(machMeasurementQuantityRef);

			MachInstanceElement machSubMatrixInst = new MachInstanceElement(m, rootpoa, machSubMatrix, this, as, subMatrixIdGenerator.getNextId());
			applicationInstances.get(LocalLongLong.getInst(machSubMatrixId)).add(machSubMatrixInst);

			// The columns are read through a CORBA reference to a MachValueMatrix wrapper, not
			// directly from m's value matrix.
			MachValueMatrix machVm = new MachValueMatrix(m.getValueMatrix(), rootpoa, m.getId(), as);
			org.omg.CORBA.Object machVmRef = rootpoa.servant_to_reference(machVm);
			ValueMatrix vm = ValueMatrixHelper.narrow(machVmRef);

			for (Column c : vm.getColumns("*")) {
				MachInstanceElement machLocalColumnInst = new MachAoLocalColumn(vm, rootpoa, machLocalColumn, c, machSubMatrixInst.getAsamPath(), this, as,
						localColumnIdGenerator.getNextId());
				applicationInstances.get(LocalLongLong.getInst(machLocalColumnId)).add(machLocalColumnInst);

				System.out.println("Adding " + machLocalColumnInst.getId().high + " " + machLocalColumnInst.getId().low);

				MachInstanceElement machMeasurementQuantityInst = new MachMeasurementQuantity(c, rootpoa, this, as, measurementQuantityIdGenerator.getNextId(),
						machMeasurementQuantity, m);
				applicationInstances.get(LocalLongLong.getInst(machMeasurementQuantityId)).add(machMeasurementQuantityInst);

				// Links are set both ways: quantity to column, column to sub-matrix and quantity,
				// and sub-matrix to column.
				machMeasurementQuantityInst.addLocalColumn(machLocalColumnInst);

				machLocalColumnInst.addSubMatrix(machSubMatrixInst);
				machLocalColumnInst.addMeasurementQuantity(machMeasurementQuantityInst);

				machSubMatrixInst.addLocalColumn(machLocalColumnInst);
			}

		} catch (Exception ex) {
			// Removes the partly built instances and rethrows the exception unchecked, so the
			// measurement is not marked as built.
			ex.printStackTrace();
			truncate(getInstanceElements(machSubMatrixId), subMatrixCount);
			truncate(getInstanceElements(machLocalColumnId), localColumnCount);
			truncate(getInstanceElements(machMeasurementQuantityId), measurementQuantityCount);
			throw new RuntimeException(ex);
		}
	}

	private static void truncate(List<MachInstanceElement> list, int size) {
		// Clearing the subList view removes the tail from the backing list in place.
		list.subList(size, list.size()).clear();
	}

	/**
	 * Counter for 64-bit ids that never hands out a low part of 0.
	 */
	private static class IdGenerator {
		int high;
		int low;

		public IdGenerator() {
			high = 0;
			low = 1;
		}

		/**
		 * A low of 0 is moved to (high+1, 1) first. The call to getNextId then consumes the given
		 * id, so the first id returned is the one after it. Example: (0,0) becomes (1,1), which is
		 * skipped, so the first id returned is (1,2).
		 */
		public IdGenerator(int high, int low) {
			if (low == 0) {
				high++;
				low = 1;
			}

			this.high = high;
			this.low = low;

			getNextId();
		}

		public T_LONGLONG getNextId() {
			T_LONGLONG id = new T_LONGLONG();

			id.high = high;
			id.low = low;

			// When low wraps from -1 to 0, high is incremented and low restarts at 1.
			low++;

			if (low == 0) {
				high++;
				low = 1;
			}

			return id;
		}
	}

	/**
	 * Map key that compares a T_LONGLONG by its high and low values.
	 */
	private static class LocalLongLong {
		private final int high;
		private final int low;

		private LocalLongLong(int high, int low) {
			this.high = high;
			this.low = low;
		}

		public static LocalLongLong getInst(T_LONGLONG t) {
			return new LocalLongLong(t.high, t.low);
		}

		@Override
		public int hashCode() {
			// Example: (0,6) hashes to (1*37+0)*37+6 = 1375.
			int hash = 1;

			hash = hash * 37 + high;
			hash = hash * 37 + low;

			return hash;
		}

		@Override
		public boolean equals(Object o) {
			LocalLongLong l = (LocalLongLong) o;
			return high == l.high && low == l.low;
		}
	}
}
