/*
 * Serves an ASAM ODS ApplicationElement over CORBA in one of two forms. In the wrapping form, each
 * call goes to an underlying element. Each attribute, relation, instance or element it returns is
 * wrapped in a matching Mach servant, turned into a reference on the POA and narrowed back to its
 * ODS interface. For some base types, extra relations to the synthetic elements MachSubMatrix,
 * MachMeasurementQuantity and MachLocalColumn are appended. In the synthetic form there is no
 * underlying element: the name selects a fixed set of attributes and relations built here, and
 * instances come from the shared element storage. Every ODS operation times itself, prints one
 * comma-separated line, and most turn failures into an AoException.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

import org.asam.ods.ACL;
import org.asam.ods.AoException;
import org.asam.ods.ApplicationAttribute;
import org.asam.ods.ApplicationAttributeHelper;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationElementPOA;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationHelper;
import org.asam.ods.ApplicationRelationInstanceElementSeq;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.BaseAttribute;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseElementHelper;
import org.asam.ods.BaseRelation;
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.NameIterator;
import org.asam.ods.NameIteratorHelper;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.RelationRange;
import org.asam.ods.RelationType;
import org.asam.ods.Relationship;
import org.asam.ods.RightsSet;
import org.asam.ods.SeverityFlag;
import org.asam.ods.T_LONGLONG;
import org.omg.PortableServer.POA;

/**
 * Holds either a wrapped element (ae non-null) or a synthetic identity (baseElement, name, id).
 * Most methods branch on ae == null to pick the form. Methods that read ae without that test work
 * in the wrapping form alone.
 */
public class MachApplicationElement extends ApplicationElementPOA {
	/**
	 * Underlying element in the wrapping form and null in the synthetic form; its nullness is the
	 * switch most methods branch on.
	 */
	private ApplicationElement ae;
	/**
	 * POA used for every servant created here through servant_to_reference. It also maps incoming
	 * references back to their local servants through reference_to_servant.
	 */
	private POA rootpoa;
	/**
	 * Shared store passed to each servant created here. In the synthetic form it supplies
	 * instances keyed by element ID, and getRelatedElementsByRelationship scans all the
	 * application elements it lists.
	 */
	private MachElementStorage elementStorage;
	/**
	 * Base element of the synthetic form, returned as is by getBaseElement. It is null in the
	 * wrapping form, which makes getBaseElement consult the wrapped element instead.
	 */
	private BaseElement baseElement;
	/**
	 * Name of the synthetic form. getAllRelations and getAttributes compare it with MachSubMatrix,
	 * MachLocalColumn and MachMeasurementQuantity to decide what to build. It is unused when ae is
	 * set.
	 */
	private String name;
	/**
	 * ID of the synthetic form, returned by getId and used by getInstances as the key into
	 * elementStorage.
	 */
	private T_LONGLONG id;
	/**
	 * Application structure passed to every created servant and used to find other elements by
	 * name or base type when relations are built.
	 */
	private ApplicationStructure as;
	/**
	 * Base element last obtained from the wrapped element. Each getBaseElement call compares the
	 * current one with it to decide whether baseElementRef can be reused.
	 */
	private BaseElement baseElementSource;
	/**
	 * Reference to the MachBaseElement servant that wraps baseElementSource; the two fields are
	 * always assigned together.
	 */
	private BaseElement baseElementRef;

	/**
	 * Wrapping form: name, id and baseElement stay null, so every accessor reads from ae.
	 */
	public MachApplicationElement(ApplicationElement ae, POA rootpoa,
			MachElementStorage elementStorage, ApplicationStructure as) {
		this.ae = ae;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
	}

	/**
	 * Synthetic form: ae stays null, so the methods that branch on it build attributes, relations
	 * and instances from name, id and elementStorage instead.
	 */
	public MachApplicationElement(BaseElement baseElement, String name,
			T_LONGLONG id, ApplicationStructure as, POA rootpoa,
			MachElementStorage elementStorage) {
		this.baseElement = baseElement;
		this.name = name;
		this.id = id;
		this.as = as;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
	}

	/**
	 * Creates the attribute on the wrapped element and returns it wrapped in a
	 * MachApplicationAttribute that shares this element's POA, storage and structure. Needs the
	 * wrapping form.
	 */
	@Override
	public ApplicationAttribute createAttribute() throws AoException {
		try {
			// Wall-clock start. The logged elapsed time runs from here to just before the return,
			// so the cost of creating and narrowing the servant reference is included.
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			// Reads the CPU time of the current thread only, in nanoseconds. If CPU time
			// measurement is disabled in the JVM, both readings are -1 and the logged difference
			// is 0.
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			MachApplicationAttribute impl = new MachApplicationAttribute(
					this.ae.createAttribute(), this.rootpoa,
					this.elementStorage, this.as);
			// servant_to_reference yields a generic CORBA object for the new servant; narrow
			// converts it to the typed ODS interface the client expects.
			org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
			ApplicationAttribute href = ApplicationAttributeHelper.narrow(ref);

			// Logs a line such as ApplicationElement,createAttribute,52000,30000: the method, then
			// the wall-clock and CPU nanoseconds. The other methods use the same layout under
			// their own name, and some append extra fields after these.
			System.out
					.println("ApplicationElement,createAttribute,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure is replaced by this exception: code AO_NOT_IMPLEMENTED, severity ERROR,
			// minor code 0 and a fixed reason. This includes an AoException from the wrapped
			// element, since catch Exception also catches it. The real cause then survives only in
			// the printed stack trace. The methods below repeat this block.
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Creates a named instance on the wrapped element and returns it wrapped in a new
	 * MachInstanceElement servant. Needs the wrapping form.
	 */
	@Override
	public InstanceElement createInstance(String ieName) throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			MachInstanceElement impl = new MachInstanceElement(
					this.ae.createInstance(ieName), this.rootpoa,
					this.elementStorage, this.as);
			org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);

			System.out
					.println("ApplicationElement,createInstance,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Wrapping form only. Each related element is wrapped in a new wrapping-form
	 * MachApplicationElement, so every call creates a fresh servant per element.
	 */
	@Override
	public ApplicationElement[] getAllRelatedElements() throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationElement[] array = this.ae.getAllRelatedElements();
			// Same length and order as the wrapped result; an empty array from ae gives an empty
			// result.
			ApplicationElement[] results = new ApplicationElement[array.length];

			for (int i = 0; i < results.length; i++) {
				MachApplicationElement impl = new MachApplicationElement(
						array[i], this.rootpoa, this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa
						.servant_to_reference(impl);
				results[i] = ApplicationElementHelper.narrow(ref);
			}

			System.out
					.println("ApplicationElement,getAllRelatedElements,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Builds the relation list for both forms. Wrapping form: the wrapped element's relations,
	 * then extra relations chosen by its base type. Synthetic form: relations chosen by name. Any
	 * other name leaves the empty array.
	 */
	@Override
	public ApplicationRelation[] getAllRelations() throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			// Returned unchanged when ae is null and the name matches none of the synthetic cases.
			ApplicationRelation[] results = new ApplicationRelation[] {};

			if (this.ae != null) {
				ArrayList<ApplicationRelation> applicationRelations = new ArrayList<ApplicationRelation>();

				// The wrapped relations are added first, so the synthetic ones appended below
				// always follow them in the result.
				for (ApplicationRelation relation : this.ae.getAllRelations()) {
					MachApplicationRelation impl = new MachApplicationRelation(
							relation, this.rootpoa, this.elementStorage,
							this.as);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				// The base type comes from the wrapped element's own base element on each test,
				// while the loops below go through the cached getBaseElement reference. Base types
				// other than the four handled add nothing extra.
				if (this.ae.getBaseElement().getType().equals("AoMeasurement")) {
					// A relation needs ApplicationElement references at both ends, so this servant
					// itself is turned into a reference for the near end.
					org.omg.CORBA.Object thisRef = this.rootpoa
							.servant_to_reference(this);
					ApplicationElement thisElement = ApplicationElementHelper
							.narrow(thisRef);

					BaseRelation submatricesBaseRelation = null;
					BaseRelation measurementQuantitiesBaseRelation = null;

					// Finds the ODS base relations by name on this element's base element. A name
					// that is absent leaves its variable null, and the relation is then built with
					// a null base relation. If a name occurs twice, the later one wins because the
					// loop does not stop.
					for (BaseRelation br : this.getBaseElement().getAllRelations()) {
						if (br.getRelationName().equals("submatrices")) {
							submatricesBaseRelation = br;
						} else if (br.getRelationName().equals(
								"measurement_quantities")) {
							measurementQuantitiesBaseRelation = br;
						}
					}
					
					// The far end is the synthetic element found by name in the shared application
					// structure; a missing element ends in the mapped AoException.
					ApplicationElement machSubMatrix = this
							.getApplicationStructure().getElementByName(
									"MachSubMatrix");

					// The constructor takes the range (min 1, max -1), then the relationship and
					// the relation type, then the inverse range (1, 1).
					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement,
							machSubMatrix,
							this.rootpoa,
							this.elementStorage,
							this.ae.getName() + " to "
									+ machSubMatrix.getName(),
							new RelationRange((short) 1, (short) -1),
							Relationship.CHILD,
							RelationType.FATHER_CHILD,
							new RelationRange((short) 1, (short) 1),
							submatricesBaseRelation,
							machSubMatrix.getName() + " to "
									+ this.ae.getName());

					// Each synthetic relation is turned into a reference and narrowed like the
					// wrapped ones before it is appended.
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));

					ApplicationElement machMeasurementQuantity = this
							.getApplicationStructure().getElementByName(
									"MachMeasurementQuantity");

					// Names are built from both ends' getName. For an element named Meas, and a
					// structure element reporting MachMeasurementQuantity, the forward name is
					// Meas to MachMeasurementQuantity and the inverse name is
					// MachMeasurementQuantity to Meas.
					mar = new MachApplicationRelation(
							thisElement,
							machMeasurementQuantity,
							this.rootpoa,
							this.elementStorage,
							this.ae.getName() + " to "
									+ machMeasurementQuantity.getName(),
							new RelationRange((short) 1, (short) -1),
							Relationship.CHILD,
							RelationType.FATHER_CHILD,
							new RelationRange((short) 1, (short) 1),
							measurementQuantitiesBaseRelation,
							machMeasurementQuantity.getName() + " to "
									+ this.ae.getName());

					ref = this.rootpoa.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				} else if (this.ae.getBaseElement().getType()
						.equals("AoLocalColumn")) {
					// A local column is the child side. Toward MachSubMatrix its range is 1..1
					// with inverse 1..-1 (a maximum of -1 being the ODS marker for many). This
					// mirrors the CHILD relation built for AoMeasurement, which has range 1..-1
					// and inverse 1..1.
					org.omg.CORBA.Object thisRef = this.rootpoa
							.servant_to_reference(this);
					ApplicationElement thisElement = ApplicationElementHelper
							.narrow(thisRef);

					BaseRelation submatrixBaseRelation = null;
					BaseRelation measurementQuantityBaseRelation = null;

					// Here the base relation names are the singular submatrix and
					// measurement_quantity, where the AoMeasurement branch uses the plural forms.
					for (BaseRelation br : this.getBaseElement().getAllRelations()) {
						if (br.getRelationName().equals("submatrix")) {
							submatrixBaseRelation = br;
						} else if (br.getRelationName().equals("measurement_quantity")) {
							measurementQuantityBaseRelation = br;
						}
					}

					ApplicationElement machSubMatrix = this
							.getApplicationStructure().getElementByName(
									"MachSubMatrix");

					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement,
							machSubMatrix,
							this.rootpoa,
							this.elementStorage,
							this.ae.getName() + " to "
									+ machSubMatrix.getName(),
							new RelationRange((short) 1, (short) 1),
							Relationship.FATHER,
							RelationType.FATHER_CHILD,
							new RelationRange((short) 1, (short) -1),
							submatrixBaseRelation,
							machSubMatrix.getName() + " to "
									+ this.ae.getName());

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));

					ApplicationElement machMeasurementQuantity = this
							.getApplicationStructure().getElementByName(
									"MachMeasurementQuantity");

					// Differs from the submatrix relation above in its relationship and
					// relation type (INFO_TO and INFO instead of FATHER and FATHER_CHILD).
					mar = new MachApplicationRelation(
							thisElement,
							machMeasurementQuantity,
							this.rootpoa,
							this.elementStorage,
							this.ae.getName() + " to "
									+ machMeasurementQuantity.getName(),
							new RelationRange((short) 1, (short) 1),
							Relationship.INFO_TO,
							RelationType.INFO,
							new RelationRange((short) 1, (short) -1),
							measurementQuantityBaseRelation,
							machMeasurementQuantity.getName() + " to "
									+ this.ae.getName());

					ref = this.rootpoa.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				} else if (this.ae.getBaseElement().getType()
						.equals("AoQuantity")) {
					// Quantities get one extra relation: INFO_FROM toward MachMeasurementQuantity,
					// with range 1..-1 and inverse 1..1. It mirrors the INFO_TO relations, range
					// 1..1, that the synthetic MachMeasurementQuantity branch below builds toward
					// every AoQuantity element.
					org.omg.CORBA.Object thisRef = this.rootpoa
							.servant_to_reference(this);
					ApplicationElement thisElement = ApplicationElementHelper
							.narrow(thisRef);

					BaseRelation measurementQuantitiesBaseRelation = null;

					// Only measurement_quantities is needed here, and the loop runs to the end, so
					// a later duplicate would replace an earlier match.
					for (BaseRelation br : this.getBaseElement().getAllRelations()) {
						if (br.getRelationName().equals("measurement_quantities")) {
							measurementQuantitiesBaseRelation = br;
						}
					}

					ApplicationElement machMeasurementQuantity = this
							.getApplicationStructure().getElementByName(
									"MachMeasurementQuantity");

					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, machMeasurementQuantity, this.rootpoa,
							this.elementStorage, this.ae.getName() + " to "
									+ machMeasurementQuantity.getName(),
							new RelationRange((short) 1, (short) -1),
							Relationship.INFO_FROM, RelationType.INFO,
							new RelationRange((short) 1, (short) 1),
							measurementQuantitiesBaseRelation,
							machMeasurementQuantity.getName() + " to "
									+ this.ae.getName());

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				} else if (this.ae.getBaseElement().getType().equals("AoUnit")) {
					// Same construction as the AoQuantity branch, with the same ranges and base
					// relation name; only the base type that triggers it differs.
					org.omg.CORBA.Object thisRef = this.rootpoa
							.servant_to_reference(this);
					ApplicationElement thisElement = ApplicationElementHelper
							.narrow(thisRef);

					BaseRelation measurementQuantitiesBaseRelation = null;

					for (BaseRelation br : this.getBaseElement().getAllRelations()) {
						if (br.getRelationName().equals("measurement_quantities")) {
							measurementQuantitiesBaseRelation = br;
						}
					}

					ApplicationElement machMeasurementQuantity = this
							.getApplicationStructure().getElementByName(
									"MachMeasurementQuantity");

					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, machMeasurementQuantity, this.rootpoa,
							this.elementStorage, this.ae.getName() + " to "
									+ machMeasurementQuantity.getName(),
							new RelationRange((short) 1, (short) -1),
							Relationship.INFO_FROM, RelationType.INFO,
							new RelationRange((short) 1, (short) 1),
							measurementQuantitiesBaseRelation,
							machMeasurementQuantity.getName() + " to "
									+ this.ae.getName());

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				// Converting to a size-matched array keeps the order: wrapped relations first,
				// then the synthetic ones.
				results = applicationRelations
						.toArray(new ApplicationRelation[applicationRelations
								.size()]);
			} else if (this.name.equals("MachSubMatrix")) {
				// Synthetic submatrix: one FATHER relation per AoMeasurement element and one CHILD
				// relation per AoLocalColumn element in the structure. Example: two measurement
				// elements and three local-column elements give five relations, measurements
				// first.
				ArrayList<ApplicationRelation> applicationRelations = new ArrayList<ApplicationRelation>();

				org.omg.CORBA.Object thisRef = this.rootpoa
						.servant_to_reference(this);
				ApplicationElement thisElement = ApplicationElementHelper
						.narrow(thisRef);

				BaseRelation measurementBaseRelation = null;
				BaseRelation localColumnsBaseRelation = null;

				// Looks up the base relations measurement and local_columns; an absent one stays
				// null and is passed on as null.
				for (BaseRelation br : this.getBaseElement().getAllRelations()) {
					if (br.getRelationName().equals("measurement")) {
						measurementBaseRelation = br;
					} else if (br.getRelationName().equals("local_columns")) {
						localColumnsBaseRelation = br;
					}
				}

				// These relations point at existing structure elements rather than synthetic ones,
				// with range 1..1 toward the measurement and 1..-1 back.
				for (ApplicationElement elem : this.as
						.getElementsByBaseType("AoMeasurement")) {
					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, elem, this.rootpoa,
							this.elementStorage, this.name + " to "
									+ elem.getName(), new RelationRange(
									(short) 1, (short) 1),
							Relationship.FATHER,
							RelationType.FATHER_CHILD, new RelationRange(
									(short) 1, (short) -1),
							measurementBaseRelation, elem.getName() + " to "
									+ this.name);

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				// The ranges are the reverse of the loop above: 1..-1 toward each local-column
				// element and 1..1 back.
				for (ApplicationElement elem : this.as
						.getElementsByBaseType("AoLocalColumn")) {
					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, elem, this.rootpoa,
							this.elementStorage, this.name + " to "
									+ elem.getName(), new RelationRange(
									(short) 1, (short) -1),
							Relationship.CHILD,
							RelationType.FATHER_CHILD, new RelationRange(
									(short) 1, (short) 1),
							localColumnsBaseRelation, elem.getName() + " to "
									+ this.name);

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				results = applicationRelations
						.toArray(new ApplicationRelation[applicationRelations
								.size()]);
			} else if (this.name.equals("MachLocalColumn")) {
				// Exactly two relations in fixed slots: index 0 toward MachSubMatrix and index 1
				// toward MachMeasurementQuantity. If either element is missing, the method ends in
				// the mapped AoException instead of returning a half-filled array.
				results = new ApplicationRelation[2];

				org.omg.CORBA.Object thisRef = this.rootpoa
						.servant_to_reference(this);
				ApplicationElement thisElement = ApplicationElementHelper
						.narrow(thisRef);

				BaseRelation submatrixBaseRelation = null;
				BaseRelation measurementQuantityBaseRelation = null;

				for (BaseRelation br : this.getBaseElement().getAllRelations()) {
					if (br.getRelationName().equals("submatrix")) {
						submatrixBaseRelation = br;
					} else if (br.getRelationName().equals("measurement_quantity")) {
						measurementQuantityBaseRelation = br;
					}
				}

				// Reads the structure field directly, where the wrapping branches call
				// getApplicationStructure. Both give the same object.
				ApplicationElement machSubMatrix = this.as
						.getElementByName("MachSubMatrix");

				MachApplicationRelation mar = new MachApplicationRelation(
						thisElement, machSubMatrix, this.rootpoa,
						this.elementStorage,
						this.name + " to " + machSubMatrix.getName(),
						new RelationRange((short) 1, (short) 1),
						Relationship.FATHER, RelationType.FATHER_CHILD,
						new RelationRange((short) 1, (short) -1),
						submatrixBaseRelation, machSubMatrix.getName() + " to "
								+ this.name);

				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(mar);
				// Slot 0 is the FATHER relation toward the submatrix; slot 1 below is the INFO_TO
				// relation toward the measurement quantity.
				results[0] = ApplicationRelationHelper.narrow(ref);

				ApplicationElement machMeasurementQuantity = this.as
						.getElementByName("MachMeasurementQuantity");

				mar = new MachApplicationRelation(
						thisElement,
						machMeasurementQuantity,
						this.rootpoa,
						this.elementStorage,
						this.name + " to "
								+ machMeasurementQuantity.getName(),
						new RelationRange((short) 1, (short) 1),
						Relationship.INFO_TO,
						RelationType.INFO,
						new RelationRange((short) 1, (short) -1),
						measurementQuantityBaseRelation,
						machMeasurementQuantity.getName() + " to " + this.name);

				ref = this.rootpoa.servant_to_reference(mar);
				results[1] = ApplicationRelationHelper.narrow(ref);
			} else if (this.name.equals("MachMeasurementQuantity")) {
				// Synthetic measurement quantity: FATHER toward every AoMeasurement element,
				// INFO_TO toward every AoQuantity and every AoUnit element, then one INFO_FROM
				// relation toward MachLocalColumn, appended last.
				ArrayList<ApplicationRelation> applicationRelations = new ArrayList<ApplicationRelation>();

				org.omg.CORBA.Object thisRef = this.rootpoa
						.servant_to_reference(this);
				ApplicationElement thisElement = ApplicationElementHelper
						.narrow(thisRef);

				BaseRelation measurementBaseRelation = null;
				BaseRelation quantityBaseRelation = null;
				BaseRelation unitBaseRelation = null;
				BaseRelation localColumnsBaseRelation = null;

				// Collects four base relation names in one pass; any that is absent stays null.
				for (BaseRelation br : this.getBaseElement().getAllRelations()) {
					if (br.getRelationName().equals("measurement")) {
						measurementBaseRelation = br;
					} else if (br.getRelationName().equals("quantity")) {
						quantityBaseRelation = br;
					} else if (br.getRelationName().equals("unit")) {
						unitBaseRelation = br;
					} else if (br.getRelationName().equals("local_columns")) {
						localColumnsBaseRelation = br;
					}
				}

				for (ApplicationElement elem : this.as
						.getElementsByBaseType("AoMeasurement")) {
					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, elem, this.rootpoa,
							this.elementStorage, this.name + " to "
									+ elem.getName(), new RelationRange(
									(short) 1, (short) 1),
							Relationship.FATHER,
							RelationType.FATHER_CHILD, new RelationRange(
									(short) 1, (short) -1),
							measurementBaseRelation, elem.getName() + " to "
									+ this.name);

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				// Quantities, and units in the next loop, are linked with INFO_TO, range 1..1 and
				// inverse 1..-1. These are the inverses of the INFO_FROM relations the wrapping
				// form gives AoQuantity and AoUnit elements.
				for (ApplicationElement elem : this.as
						.getElementsByBaseType("AoQuantity")) {
					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, elem, this.rootpoa,
							this.elementStorage, this.name + " to "
									+ elem.getName(), new RelationRange(
									(short) 1, (short) 1),
							Relationship.INFO_TO,
							RelationType.INFO, new RelationRange(
									(short) 1, (short) -1),
							quantityBaseRelation, elem.getName() + " to "
									+ this.name);

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				for (ApplicationElement elem : this.as
						.getElementsByBaseType("AoUnit")) {
					MachApplicationRelation mar = new MachApplicationRelation(
							thisElement, elem, this.rootpoa,
							this.elementStorage, this.name + " to "
									+ elem.getName(), new RelationRange(
									(short) 1, (short) 1),
							Relationship.INFO_TO,
							RelationType.INFO, new RelationRange(
									(short) 1, (short) -1),
							unitBaseRelation, elem.getName() + " to "
									+ this.name);

					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(mar);
					applicationRelations.add(ApplicationRelationHelper
							.narrow(ref));
				}

				// Only one local-column relation is built, toward the synthetic MachLocalColumn
				// element, however many AoLocalColumn elements exist. Its range of 1..-1 mirrors
				// the 1..1 INFO_TO relation that MachLocalColumn builds back.
				ApplicationElement machLocalColumn = this.as
						.getElementByName("MachLocalColumn");

				MachApplicationRelation machLocalColumnRelation = new MachApplicationRelation(
						thisElement, machLocalColumn, this.rootpoa,
						this.elementStorage,
						this.name + " to " + machLocalColumn.getName(),
						new RelationRange((short) 1, (short) -1),
						Relationship.INFO_FROM, RelationType.INFO,
						new RelationRange((short) 1, (short) 1),
						localColumnsBaseRelation, machLocalColumn.getName()
								+ " to " + this.name);

				org.omg.CORBA.Object localColumnRef = this.rootpoa
						.servant_to_reference(machLocalColumnRelation);
				applicationRelations.add(ApplicationRelationHelper
						.narrow(localColumnRef));

				// Order of the result: measurements, quantities, units, then the local-column
				// relation.
				results = applicationRelations
						.toArray(new ApplicationRelation[applicationRelations
								.size()]);
			}

			System.out
					.println("ApplicationElement,getAllRelations,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The wrapping form forwards the lookup and wraps the found attribute. The synthetic form
	 * scans its fixed attribute list for the first attribute whose base attribute has the given
	 * name, and returns null when none matches.
	 */
	@Override
	public ApplicationAttribute getAttributeByBaseName(String baName)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationAttribute href = null;

			// Builds the whole synthetic list and creates its servants on every call. Example: for
			// MachMeasurementQuantity, asking for average finds the attribute named Mean, because
			// Mean is built on the base attribute of that name.
			if (this.ae == null) {
				for (ApplicationAttribute aa : this.getAttributes("*")) {
					BaseAttribute ba = aa.getBaseAttribute();
					// Attributes built with a null base attribute, such as ChannelType or Notes,
					// are skipped and can never match.
					if (ba != null) {
						if (ba.getName().equals(baName)) {
							href = aa;
							break;
						}
					}
				}
			} else {
				// Diagnostic line on standard error with the element name and requested base name.
				// It is printed before the call, so it appears even when the lookup fails.
				System.err.println("ApplicationElement,getAttributeByBaseName, " + this.ae.getName() + " " + baName);
				MachApplicationAttribute impl = new MachApplicationAttribute(
						this.ae.getAttributeByBaseName(baName), this.rootpoa,
						this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				href = ApplicationAttributeHelper.narrow(ref);
			}

			System.out
					.println("ApplicationElement,getAttributeByBaseName,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime)
							+ " " + baName);

			return href;
		} catch (AoException ex) {
			// Unlike most methods here, an AoException keeps its own code and reason, whether it
			// comes from the wrapped element or from getAttributes. Only other exceptions become
			// AO_NOT_IMPLEMENTED.
			System.err.println("Rethrowing exception " + " " + baName);
			ex.printStackTrace();
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Same two paths as getAttributeByBaseName, but it matches the application attribute name
	 * exactly, case included. The synthetic form returns null for an unknown name. Here an
	 * AoException from the wrapped element is caught by the general handler and replaced.
	 */
	@Override
	public ApplicationAttribute getAttributeByName(String aaName)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationAttribute href = null;

			if (this.ae == null) {
				for (ApplicationAttribute aa : this.getAttributes("*")) {
					// Names must match as built in getAttributes; for MachSubMatrix the row count
					// attribute is NumberofRows, so NumberOfRows finds nothing.
					if (aa.getName().equals(aaName)) {
						href = aa;
						break;
					}
				}
			} else {
				MachApplicationAttribute impl = new MachApplicationAttribute(
						this.ae.getAttributeByName(aaName), this.rootpoa,
						this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				href = ApplicationAttributeHelper.narrow(ref);
			}

			System.out
					.println("ApplicationElement,getAttributeByName,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime)
							+ " " + aaName);

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The wrapping form applies aaPattern on the wrapped element. The synthetic forms ignore
	 * aaPattern and always return their full fixed list in construction order. Any other synthetic
	 * name gives an empty array.
	 */
	@Override
	public ApplicationAttribute[] getAttributes(String aaPattern)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ArrayList<ApplicationAttribute> results = new ArrayList<ApplicationAttribute>();

			if (this.ae != null) {
				for (ApplicationAttribute aa : this.ae.getAttributes(aaPattern)) {
					MachApplicationAttribute impl = new MachApplicationAttribute(
							aa, this.rootpoa, this.elementStorage, this.as);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					results.add(ApplicationAttributeHelper.narrow(ref));
				}
			} else if (this.name.equals("MachSubMatrix")) {
				// MachSubMatrix: four attributes, Id, Name, NumberofRows and MimeType, each tied
				// to the base attribute found under its ODS name.
				BaseAttribute idBaseAttribute = null;
				BaseAttribute nameBaseAttribute = null;
				BaseAttribute numberofRowsBaseAttribute = null;
				BaseAttribute mimeTypeBaseAttribute = null;

				// Base attributes are matched by exact name. One that is not present leaves its
				// variable null, and the attribute is built without a base attribute.
				for (BaseAttribute ba : this.getBaseElement().getAttributes("*")) {
					if (ba.getName().equals("id")) {
						idBaseAttribute = ba;
					} else if (ba.getName().equals("name")) {
						nameBaseAttribute = ba;
					} else if (ba.getName().equals("number_of_rows")) {
						numberofRowsBaseAttribute = ba;
					} else if (ba.getName().equals("mime_type")) {
						mimeTypeBaseAttribute = ba;
					}
				}

				// Arguments: application name, base attribute, a numeric value, three flags, the
				// ODS data type and the structure. Unlike wrapped attributes, these are built
				// without the POA or the storage.
				MachApplicationAttribute id = new MachApplicationAttribute(
						"Id", idBaseAttribute, 1, true, true, true,
						org.asam.ods.DataType.DT_LONGLONG, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(id);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute name = new MachApplicationAttribute(
						"Name", nameBaseAttribute, 120, false, true, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(name);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute numberofRows = new MachApplicationAttribute(
						"NumberofRows", numberofRowsBaseAttribute, 1, false,
						true, false, org.asam.ods.DataType.DT_LONG, this.as);
				ref = this.rootpoa.servant_to_reference(numberofRows);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute mimeType = new MachApplicationAttribute(
						"MimeType", mimeTypeBaseAttribute, 30, false, false,
						false, org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(mimeType);
				results.add(ApplicationAttributeHelper.narrow(ref));
			} else if (this.name.equals("MachLocalColumn")) {
				// MachLocalColumn: eleven attributes, Id through Maximum, each tied to the base
				// attribute of the matching ODS name such as values, flags, raw_datatype or
				// global_flag.
				BaseAttribute idBaseAttribute = null;
				BaseAttribute nameBaseAttribute = null;
				BaseAttribute independentBaseAttribute = null;
				BaseAttribute valuesBaseAttribute = null;
				BaseAttribute flagsBaseAttribute = null;
				BaseAttribute sequenceRepresentationBaseAttribute = null;
				BaseAttribute generationParametersBaseAttribute = null;
				BaseAttribute rawDataTypeBaseAttribute = null;
				BaseAttribute globalFlagBaseAttribute = null;
				BaseAttribute minimumBaseAttribute = null;
				BaseAttribute maximumBaseAttribute = null;

				for (BaseAttribute ba : this.getBaseElement().getAttributes("*")) {
					if (ba.getName().equals("id")) {
						idBaseAttribute = ba;
					} else if (ba.getName().equals("name")) {
						nameBaseAttribute = ba;
					} else if (ba.getName().equals("independent")) {
						independentBaseAttribute = ba;
					} else if (ba.getName().equals("values")) {
						valuesBaseAttribute = ba;
					} else if (ba.getName().equals("flags")) {
						flagsBaseAttribute = ba;
					} else if (ba.getName().equals("sequence_representation")) {
						sequenceRepresentationBaseAttribute = ba;
					} else if (ba.getName().equals("generation_parameters")) {
						generationParametersBaseAttribute = ba;
					} else if (ba.getName().equals("raw_datatype")) {
						rawDataTypeBaseAttribute = ba;
					} else if (ba.getName().equals("global_flag")) {
						globalFlagBaseAttribute = ba;
					} else if (ba.getName().equals("minimum")) {
						minimumBaseAttribute = ba;
					} else if (ba.getName().equals("maximum")) {
						maximumBaseAttribute = ba;
					}
				}

				MachApplicationAttribute id = new MachApplicationAttribute(
						"Id", idBaseAttribute, 1, true, true, true,
						org.asam.ods.DataType.DT_LONGLONG, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(id);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute name = new MachApplicationAttribute(
						"Name", nameBaseAttribute, 120, false, true, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(name);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute independent = new MachApplicationAttribute(
						"Independent", independentBaseAttribute, 1, false, true,
						false, org.asam.ods.DataType.DT_SHORT, this.as);
				ref = this.rootpoa.servant_to_reference(independent);
				results.add(ApplicationAttributeHelper.narrow(ref));

				// Values is declared with DT_UNKNOWN rather than a concrete ODS type.
				MachApplicationAttribute values = new MachApplicationAttribute(
						"Values", valuesBaseAttribute, 1, false, false, false,
						org.asam.ods.DataType.DT_UNKNOWN, this.as);
				ref = this.rootpoa.servant_to_reference(values);
				results.add(ApplicationAttributeHelper.narrow(ref));

				// Flags and GenerationParameters use the sequence types DS_SHORT and DS_DOUBLE;
				// the other attributes here use single-value DT_ types.
				MachApplicationAttribute flags = new MachApplicationAttribute(
						"Flags", flagsBaseAttribute, 1, false, false, false,
						org.asam.ods.DataType.DS_SHORT, this.as);
				ref = this.rootpoa.servant_to_reference(flags);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute sequenceRepresentation = new MachApplicationAttribute(
						"SequenceRepresentation",
						sequenceRepresentationBaseAttribute, 1, false, true,
						false, org.asam.ods.DataType.DT_ENUM, this.as);
				ref = this.rootpoa.servant_to_reference(sequenceRepresentation);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute generationParameters = new MachApplicationAttribute(
						"GenerationParameters",
						generationParametersBaseAttribute, 1, false, false,
						false, org.asam.ods.DataType.DS_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(generationParameters);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute rawDataType = new MachApplicationAttribute(
						"RawDataType", rawDataTypeBaseAttribute, 1, false,
						false, false, org.asam.ods.DataType.DT_ENUM, this.as);
				ref = this.rootpoa.servant_to_reference(rawDataType);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute globalFlag = new MachApplicationAttribute(
						"GlobalFlag", globalFlagBaseAttribute, 1, false, false,
						false, org.asam.ods.DataType.DT_SHORT, this.as);
				ref = this.rootpoa.servant_to_reference(globalFlag);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute minimum = new MachApplicationAttribute(
						"Minimum", minimumBaseAttribute, 1, false, false,
						false, org.asam.ods.DataType.DT_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(minimum);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute maximum = new MachApplicationAttribute(
						"Maximum", maximumBaseAttribute, 1, false, false,
						false, org.asam.ods.DataType.DT_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(maximum);
				results.add(ApplicationAttributeHelper.narrow(ref));
			} else if (this.name.equals("MachMeasurementQuantity")) {
				// MachMeasurementQuantity: nineteen attributes. Fourteen are tied to base
				// attributes found by name. ChannelType, QuantityName, UnitName, LocalName and
				// Notes are built with no base attribute.
				BaseAttribute idBaseAttribute = null;
				BaseAttribute nameBaseAttribute = null;
				BaseAttribute versionBaseAttribute = null;
				BaseAttribute descriptionBaseAttribute = null;
				BaseAttribute dataTypeBaseAttribute = null;
				BaseAttribute meanBaseAttribute = null;
				BaseAttribute stdDevBaseAttribute = null;
				BaseAttribute maxBaseAttribute = null;
				BaseAttribute minBaseAttribute = null;
				BaseAttribute mimeTypeBaseAttribute = null;
				BaseAttribute createdBaseAttribute = null;
				BaseAttribute createdByBaseAttribute = null;
				BaseAttribute modifiedBaseAttribute = null;
				BaseAttribute modifiedByBaseAttribute = null;
				for (BaseAttribute ba : this.getBaseElement().getAttributes("*")) {
					if (ba.getName().equals("id")) {
						idBaseAttribute = ba;
					} else if (ba.getName().equals("name")) {
						nameBaseAttribute = ba;
					} else if (ba.getName().equals("version")) {
						versionBaseAttribute = ba;
					} else if (ba.getName().equals("description")) {
						descriptionBaseAttribute = ba;
					} else if (ba.getName().equals("datatype")) {
						dataTypeBaseAttribute = ba;
					} else if (ba.getName().equals("average")) {
						meanBaseAttribute = ba;
					} else if (ba.getName().equals("standard_deviation")) {
						stdDevBaseAttribute = ba;
					} else if (ba.getName().equals("maximum")) {
						maxBaseAttribute = ba;
					} else if (ba.getName().equals("minimum")) {
						minBaseAttribute = ba;
					} else if (ba.getName().equals("mime_type")) {
						mimeTypeBaseAttribute = ba;
					} else if (ba.getName().equals("ao_created")) {
						createdBaseAttribute = ba;
					} else if (ba.getName().equals("ao_created_by")) {
						createdByBaseAttribute = ba;
					} else if (ba.getName().equals("ao_last_modified")) {
						modifiedBaseAttribute = ba;
					} else if (ba.getName().equals("ao_last_modified_by")) {
						modifiedByBaseAttribute = ba;
					}
				}

				MachApplicationAttribute id = new MachApplicationAttribute(
						"Id", idBaseAttribute, 1, true, true, true,
						org.asam.ods.DataType.DT_LONGLONG, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(id);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute name = new MachApplicationAttribute(
						"Name", nameBaseAttribute, 120, false, true, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(name);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute version = new MachApplicationAttribute(
						"Version", versionBaseAttribute, 30, false, false,
						false, org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(version);
				results.add(ApplicationAttributeHelper.narrow(ref));

				// With a null base attribute, ChannelType is returned by getAttributes and
				// listAttributes but never by getAttributeByBaseName.
				MachApplicationAttribute channelType = new MachApplicationAttribute(
						"ChannelType", null, 2, false, false, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(channelType);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute description = new MachApplicationAttribute(
						"Description", descriptionBaseAttribute, 254, false,
						false, false, org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(description);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute dataType = new MachApplicationAttribute(
						"DataType", dataTypeBaseAttribute, 1, false, true,
						false, org.asam.ods.DataType.DT_ENUM, this.as);
				ref = this.rootpoa.servant_to_reference(dataType);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute quantityName = new MachApplicationAttribute(
						"QuantityName", null, 120, false, false, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(quantityName);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute unitName = new MachApplicationAttribute(
						"UnitName", null, 30, false, false, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(unitName);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute localName = new MachApplicationAttribute(
						"LocalName", null, 254, false, false, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(localName);
				results.add(ApplicationAttributeHelper.narrow(ref));

				// Mean, StdDev, Max and Min use the base attributes average, standard_deviation,
				// maximum and minimum, so their application names differ from their base names.
				MachApplicationAttribute mean = new MachApplicationAttribute(
						"Mean", meanBaseAttribute, 1, false, false, false,
						org.asam.ods.DataType.DT_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(mean);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute stdDev = new MachApplicationAttribute(
						"StdDev", stdDevBaseAttribute, 1, false, false, false,
						org.asam.ods.DataType.DT_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(stdDev);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute max = new MachApplicationAttribute(
						"Max", maxBaseAttribute, 1, false, false, false,
						org.asam.ods.DataType.DT_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(max);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute min = new MachApplicationAttribute(
						"Min", minBaseAttribute, 1, false, false, false,
						org.asam.ods.DataType.DT_DOUBLE, this.as);
				ref = this.rootpoa.servant_to_reference(min);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute mimeType = new MachApplicationAttribute(
						"MimeType", mimeTypeBaseAttribute, 30, false, false,
						false, org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(mimeType);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute notes = new MachApplicationAttribute(
						"Notes", null, 4000, false, false, false,
						org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(notes);
				results.add(ApplicationAttributeHelper.narrow(ref));

				// Created, CreatedBy, Modified and ModifiedBy use ao_created, ao_created_by,
				// ao_last_modified and ao_last_modified_by.
				MachApplicationAttribute created = new MachApplicationAttribute(
						"Created", createdBaseAttribute, 30, true, false, false,
						org.asam.ods.DataType.DT_DATE, this.as);
				ref = this.rootpoa.servant_to_reference(created);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute createdBy = new MachApplicationAttribute(
						"CreatedBy", createdByBaseAttribute, 30, true, false,
						false, org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(createdBy);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute modified = new MachApplicationAttribute(
						"Modified", modifiedBaseAttribute, 30, true, false,
						false, org.asam.ods.DataType.DT_DATE, this.as);
				ref = this.rootpoa.servant_to_reference(modified);
				results.add(ApplicationAttributeHelper.narrow(ref));

				MachApplicationAttribute modifiedBy = new MachApplicationAttribute(
						"ModifiedBy", modifiedByBaseAttribute, 30, true, false,
						false, org.asam.ods.DataType.DT_STRING, this.as);
				ref = this.rootpoa.servant_to_reference(modifiedBy);
				results.add(ApplicationAttributeHelper.narrow(ref));
			}

			System.out
					.println("ApplicationElement,getAttributes,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			// List order is kept. listAttributes reports names in this order, and both by-name
			// lookups return the first match in it.
			return results
					.toArray(new ApplicationAttribute[results.size()]);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The synthetic form returns the base element given at construction. The wrapping form
	 * activates a new MachBaseElement only when the wrapped element's base element changes;
	 * otherwise the earlier reference is returned again.
	 */
	@Override
	public BaseElement getBaseElement() throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			// The synthetic form returns its fixed base element directly, with no new servant.
			BaseElement href = this.baseElement;

			if (href == null) {
				BaseElement be = this.ae.getBaseElement();
				// Reuses the cached reference unless nothing is cached yet or
				// MachApplicationRelation.sameObject rejects the fresh and cached base elements as
				// a pair. A change made through setBaseElement is picked up here on the next call.
				if (baseElementRef == null || !MachApplicationRelation.sameObject(be, baseElementSource)) {
					MachBaseElement impl = new MachBaseElement(
							be, this.rootpoa);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					// Source and reference are stored together, so the next comparison checks
					// against the base element that baseElementRef actually wraps.
					baseElementSource = be;
					baseElementRef = BaseElementHelper.narrow(ref);
				}
				href = baseElementRef;
			}

			System.out
					.println("ApplicationElement,getBaseElement,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The synthetic form returns the ID given at construction; the wrapping form asks ae on every
	 * call. There is no exception mapping, so an AoException from ae passes through unchanged.
	 */
	@Override
	public T_LONGLONG getId() throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		T_LONGLONG t = this.ae == null ? this.id : this.ae.getId();

		System.out.println("ApplicationElement,getId,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return t;
	}

	/**
	 * Finds one instance by ID, first through the wrapped element if there is one, then among the
	 * instances elementStorage holds for this element's ID. If neither finds it, the result is
	 * AO_BAD_PARAMETER.
	 */
	@Override
	public InstanceElement getInstanceById(T_LONGLONG ieId) throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			// An ID of 0 (high and low both 0) is treated as ID 1. The fields of ieId are
			// overwritten, so the wrapped lookup, the storage match and the log lines all use 1.
			if ((ieId.high == 0 && ieId.low == 0)) {
				ieId.high = 0;
				ieId.low = 1;
			}
			
			// Try to obtain the instance from the wrapped element
			InstanceElement ie = this.ae == null ? null : this.ae
					.getInstanceById(ieId);
			// A null reply from the wrapped element falls through to the storage search. An
			// exception from it skips that search and leaves through the catch clauses.
			MachInstanceElement impl = ie == null ? null
					: new MachInstanceElement(ie, this.rootpoa,
							this.elementStorage, this.as);

			// Otherwise look it up among the instances held by the element storage
			if (impl == null) {
				// Storage is keyed by getId, which is ae's ID in the wrapping form and the
				// construction ID otherwise. Example: a request for high 0, low 5 takes the first
				// stored instance whose getId returns high 0 and low 5.
				for (MachInstanceElement mie : this.elementStorage
						.getInstanceElements(this.getId())) {
					if (mie.getId().high == ieId.high
							&& mie.getId().low == ieId.low) {
						impl = mie;
						break;
					}
				}
			}
			
			// The miss is logged with the ID, the element name and null instance before the
			// exception is thrown, so it appears in the timing log.
			if (impl == null) {
				System.out.println("ApplicationElement,getInstanceById,"
						+ (System.nanoTime() - startTime) + ","
						+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime)
						+ " " + ieId.high + " " + ieId.low + " " + this.getName() + " null instance");
				AoException exception = new AoException();
				exception.errCode = ErrorCode.AO_BAD_PARAMETER;
				exception.sevFlag = SeverityFlag.ERROR;
				exception.minorCode = 0;
				exception.reason = "Provided ID does not exist on the server";
				throw exception;
			}
			
			// A new wrapper and a stored servant are both turned into a reference and narrowed the
			// same way.
			org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);

			System.out
					.println("ApplicationElement,getInstanceById,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime)
							+ " " + ieId.high + " " + ieId.low + " " + this.getName() + " valid instance");

			return href;
		} catch (AoException ex) {
			// Keeps AO_BAD_PARAMETER, and any AoException from the wrapped element, intact.
			// Without this clause the general handler below would replace them with
			// AO_NOT_IMPLEMENTED.
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Wrapping form only: forwards the name lookup and wraps the found instance in a new
	 * MachInstanceElement.
	 */
	@Override
	public InstanceElement getInstanceByName(String ieName) throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			MachInstanceElement impl = new MachInstanceElement(
					this.ae.getInstanceByName(ieName), this.rootpoa,
					this.elementStorage, this.as);
			org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);

			System.out
					.println("ApplicationElement,getInstanceByName,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Collects all matching instances into one array and serves it through a new
	 * MachInstanceElementIterator on this POA.
	 */
	@Override
	public InstanceElementIterator getInstances(String iePattern)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			InstanceElement[] elementArray = null;

			if (this.ae != null) {
				// The wrapped iterator is drained with one nextN of its full count and then
				// destroyed, which releases it on its server. The collected instances are passed
				// on exactly as the wrapped element returned them, not wrapped in
				// MachInstanceElement.
				InstanceElementIterator iei = this.ae.getInstances(iePattern);
				elementArray = iei.nextN(iei.getCount());
				iei.destroy();
			} else {
				// Without stored instances for this ID the array stays null
				if (this.elementStorage.hasInstancesFor(id)) {
					// The synthetic form ignores iePattern and returns every stored instance for
					// its ID. The collection is fetched twice, once for the size and once to fill
					// the array, so its size must not change between the two calls.
					elementArray = new InstanceElement[this.elementStorage.getInstanceElements(id).size()];

					int i = 0;
					for (MachInstanceElement mie : this.elementStorage
							.getInstanceElements(id)) {
						org.omg.CORBA.Object mieRef = this.rootpoa
								.servant_to_reference(mie);
						elementArray[i] = InstanceElementHelper.narrow(mieRef);
						i++;
					}
				}
			}
			
			// The iterator is built from whatever elementArray holds at this point, in both forms.
			MachInstanceElementIterator impl = new MachInstanceElementIterator(elementArray);
			org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
			InstanceElementIterator href = InstanceElementIteratorHelper
					.narrow(ref);

			System.out.println("ApplicationElement,getInstances,"
					+ (System.nanoTime() - startTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The synthetic form returns the construction name; the wrapping form asks ae on every call.
	 * Errors are not mapped.
	 */
	@Override
	public String getName() throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		String s = this.ae == null ? this.name : this.ae.getName();

		System.out.println("ApplicationElement,getName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return s;
	}

	/**
	 * Wrapping form: the wrapped element's related elements, each in a new wrapping servant,
	 * followed by stored elements added for a CHILD query on an AoMeasurement. Synthetic form:
	 * elements picked from the structure by relationship and name. Unmatched combinations give an
	 * empty array.
	 */
	@Override
	public ApplicationElement[] getRelatedElementsByRelationship(
			Relationship aeRelationship) throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationElement[] results = new ApplicationElement[] {};

			if (this.ae != null) {
				ApplicationElement[] array = this.ae
						.getRelatedElementsByRelationship(aeRelationship);

				List<MachApplicationElement> list = new ArrayList<MachApplicationElement>();
				// Scans every stored application element. One is added only for a CHILD query when
				// this element's base type is AoMeasurement and the stored element's base type is
				// AoMeasurementQuantity or AoSubmatrix. The test on this element is repeated for
				// each stored element.
				for (MachApplicationElement mae : this.elementStorage
						.getAllApplicationElements()) {
					if ((aeRelationship.value() == Relationship._CHILD)
							&& this.ae.getBaseElement().getType().equals("AoMeasurement")
							&& (mae.getBaseElement().getType()
									.equals("AoMeasurementQuantity") || mae
									.getBaseElement().getType()
									.equals("AoSubmatrix"))) {
						list.add(mae);
					}
				}

				// Example: three wrapped children and two qualifying stored elements give length
				// five, with slots 0 to 2 wrapped from ae and slots 3 and 4 taken from the list.
				results = new ApplicationElement[array.length + list.size()];

				for (int i = 0; i < array.length; i++) {
					MachApplicationElement impl = new MachApplicationElement(
							array[i], this.rootpoa, this.elementStorage, this.as);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					results[i] = ApplicationElementHelper.narrow(ref);
				}

				int i = array.length;
				int j = 0;

				// i walks the result from the first free slot and j walks the list, so both end
				// together. Stored servants are reused, not copied.
				while (i < results.length) {
					MachApplicationElement impl = list.get(j);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					results[i] = ApplicationElementHelper.narrow(ref);
					i++;
					j++;
				}
			} else {
				// This first case tests the base type; the others test the name. The structure's
				// arrays are returned directly, not wrapped.
				if ((aeRelationship.value() == Relationship._CHILD)
						&& this.getBaseElement().getType().equals("AoSubmatrix")) {
					// A synthetic submatrix has every AoLocalColumn element of the structure as a
					// child.
					results = this.getApplicationStructure()
							.getElementsByBaseType("AoLocalColumn");
				} else if ((aeRelationship.value() == Relationship._FATHER)
						&& this.name != null
						&& this.name
								.equals("MachLocalColumn")) {
					// A synthetic local column has the single MachSubMatrix element as its father,
					// as its relation in slot 0 of getAllRelations does.
					results = new ApplicationElement[1];
					results[0] = this.getApplicationStructure().getElementByName(
							"MachSubMatrix");
				} else if ((aeRelationship.value() == Relationship._FATHER)
						&& this.name != null
						&& this.name
								.equals("MachSubMatrix")) {
					// Synthetic submatrices, and measurement quantities below, both have every
					// AoMeasurement element as father, matching the FATHER relations
					// getAllRelations builds for them.
					results = this.getApplicationStructure().getElementsByBaseType(
							"AoMeasurement");
				} else if ((aeRelationship.value() == Relationship._FATHER)
						&& this.name != null
						&& this.name
								.equals("MachMeasurementQuantity")) {
					results = this.getApplicationStructure().getElementsByBaseType(
							"AoMeasurement");
				}
			}

			System.out
					.println("ApplicationElement,getRelatedElementsByRelationship,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime)
							+ this.getName() + " " + aeRelationship.value());

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Wrapping form only: forwards the type filter and wraps each relation in a new
	 * MachApplicationRelation. The synthetic relations added by getAllRelations are not included.
	 */
	@Override
	public ApplicationRelation[] getRelationsByType(RelationType aeRelationType)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationRelation[] array = this.ae
					.getRelationsByType(aeRelationType);
			ApplicationRelation[] results = new ApplicationRelation[array.length];

			for (int i = 0; i < results.length; i++) {
				MachApplicationRelation impl = new MachApplicationRelation(
						array[i], this.rootpoa, this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				results[i] = ApplicationRelationHelper.narrow(ref);
			}

			System.out
					.println("ApplicationElement,getRelationsByType,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Wrapping form only; returns the wrapped element's names unchanged, with no exception
	 * mapping.
	 */
	@Override
	public String[] listAllRelatedElements() throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		String[] s = this.ae.listAllRelatedElements();

		System.out.println("ApplicationElement,listAllRelatedElements,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return s;
	}

	/**
	 * The wrapping form filters by aaPattern. The synthetic form ignores it and lists every name
	 * from getAttributes in order, for example Id, Name, NumberofRows, MimeType for MachSubMatrix.
	 * Errors pass through unmapped.
	 */
	@Override
	public String[] listAttributes(String aaPattern) throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		String[] s = null;

		if (this.ae != null) {
			s = this.ae.listAttributes(aaPattern);
		} else {
			// Each call builds the full synthetic attribute list and its servants just to read
			// their names.
			ApplicationAttribute[] aa = this.getAttributes("*");
			s = new String[aa.length];
			for (int i = 0; i < aa.length; i++) {
				s[i] = aa[i].getName();
			}
		}

		System.out.println("ApplicationElement,listAttributes,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return s;
	}

	/**
	 * Wrapping form only: copies every name out of the wrapped iterator, destroys that iterator,
	 * and serves the copy through a new MachNameIterator.
	 */
	@Override
	public NameIterator listInstances(String aaPattern) throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			NameIterator ni = this.ae.listInstances(aaPattern);
			// nextN with the full count takes all remaining names in one call, so the copy is
			// complete before destroy.
			MachNameIterator impl = new MachNameIterator(ni.nextN(ni.getCount()));
			ni.destroy();

			org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
			NameIterator href = NameIteratorHelper.narrow(ref);

			System.out.println("ApplicationElement,listInstances,"
					+ (System.nanoTime() - startTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Wrapping form only; the names come back unchanged and errors are not mapped.
	 */
	@Override
	public String[] listRelatedElementsByRelationship(
			Relationship aeRelationship) throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		String[] s = this.ae.listRelatedElementsByRelationship(aeRelationship);

		System.out.println("ApplicationElement,listRelatedElementsByRelationship,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return s;
	}

	/**
	 * The argument must be a reference to a MachApplicationAttribute served by this POA.
	 * reference_to_servant gets the local servant, and getAa gives the attribute it wraps, which
	 * is what the wrapped element can remove. Any other reference ends in the mapped AoException.
	 */
	@Override
	public void removeAttribute(ApplicationAttribute applAttr)
			throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		try {
			this.ae.removeAttribute(((MachApplicationAttribute) rootpoa
					.reference_to_servant(applAttr)).getAa());
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}

		// Reached only on success, so failed calls are not logged with timings.
		System.out.println("ApplicationElement,removeAttribute,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Wrapping form only; forwards the ID and the recursive flag unchanged, and an AoException
	 * passes through unmapped.
	 */
	@Override
	public void removeInstance(T_LONGLONG ieId, boolean recursive)
			throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		this.ae.removeInstance(ieId, recursive);

		System.out.println("ApplicationElement,removeInstance,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Same unwrapping as removeAttribute, but the reference must belong to a MachBaseElement, and
	 * getBe gives the base element handed to the wrapped element.
	 */
	@Override
	public void setBaseElement(BaseElement baseElem) throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		try {
			// baseElementRef is not cleared here. On its next call, getBaseElement compares the
			// wrapped element's current base element with baseElementSource and makes a new
			// servant if they differ.
			this.ae.setBaseElement(((MachBaseElement) rootpoa
					.reference_to_servant(baseElem)).getBe());
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		
		System.out.println("ApplicationElement,setBaseElement,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Renames the wrapped element only; the name field of the synthetic form is not touched.
	 */
	@Override
	public void setName(String aeName) throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		this.ae.setName(aeName);

		System.out.println("ApplicationElement,setName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	// **************************************************************************
	// ************************Security related**********************************
	// **************************************************************************

	public void setRights(InstanceElement usergroup, int rights, RightsSet set)
			throws AoException {
		// All security operations forward to the wrapped element. setRights first unwraps the user
		// group, which must be a MachInstanceElement reference served by this POA, to the instance
		// that getIe returns.
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		try {
			ae.setRights(((MachInstanceElement) this.rootpoa
					.reference_to_servant(usergroup)).getIe(), rights, set);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}

		System.out.println("ApplicationElement,setRights,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Returns the wrapped element's access list as is, without mapping errors.
	 */
	public ACL[] getRights() throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ACL[] acl = ae.getRights();

		long endTime = System.nanoTime();
		System.out.println("ApplicationElement,getRights," + (endTime - startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return acl;
	}

	/**
	 * Returns the wrapped element's initial rights as is, without mapping errors.
	 */
	public InitialRight[] getInitialRights() throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		InitialRight[] ir = ae.getInitialRights();
		
		long endTime = System.nanoTime();
		System.out.println("ApplicationElement,getInitialRights," + (endTime - startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		
		return ir;
	}

	/**
	 * Unwraps the user group as setRights does; refAid, rights and set are forwarded unchanged.
	 */
	public void setInitialRights(InstanceElement usergroup, int rights,
			T_LONGLONG refAid, RightsSet set) throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		try {
			ae.setInitialRights(((MachInstanceElement) this.rootpoa
					.reference_to_servant(usergroup)).getIe(), rights, refAid,
					set);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		
		System.out.println("ApplicationElement,setInitialRights,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * The relation must be a MachApplicationRelation reference served by this POA; getAr gives the
	 * relation it wraps.
	 */
	public void setInitialRightRelation(ApplicationRelation applRel, boolean set)
			throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		try {
			ae.setInitialRightRelation(((MachApplicationRelation) this.rootpoa
					.reference_to_servant(applRel)).getAr(), set);
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		
		System.out.println("ApplicationElement,setInitialRightRelation,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Wraps each initial-right relation of the wrapped element in a new MachApplicationRelation,
	 * in the order returned.
	 */
	public ApplicationRelation[] getInitialRightRelations() throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationRelation[] array = this.ae
					.getInitialRightRelations();
			ApplicationRelation[] results = new ApplicationRelation[array.length];

			for (int i = 0; i < results.length; i++) {
				MachApplicationRelation impl = new MachApplicationRelation(
						array[i], this.rootpoa, this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				results[i] = ApplicationRelationHelper.narrow(ref);
			}
			
			System.out
					.println("ApplicationElement,getInitialRightRelations,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Forwards to the wrapped element; errors are not mapped.
	 */
	public int getSecurityLevel() throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		int i = ae.getSecurityLevel();
		
		System.out.println("ApplicationElement,getSecurityLevel,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		
		return i;
	}

	/**
	 * Forwards the level and rights set to the wrapped element unchanged.
	 */
	public void setSecurityLevel(int secLevel, RightsSet set)
			throws AoException {
		long startTime = System.nanoTime();

		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ae.setSecurityLevel(secLevel, set);
		
		System.out.println("ApplicationElement,setSecurityLevel,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Returns the structure given at construction, the same one passed to every servant created
	 * here.
	 */
	public ApplicationStructure getApplicationStructure() throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationStructure href = this.as;

			System.out
					.println("ApplicationElement,getApplicationStructure,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Creates several instances at once on the wrapped element. The input sequences are forwarded
	 * unchanged, and each new instance is wrapped in a MachInstanceElement in the order returned.
	 */
	@Override
	public InstanceElement[] createInstances(NameValueSeqUnit[] attributes,
			ApplicationRelationInstanceElementSeq[] relatedInstances)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			InstanceElement[] array = ae.createInstances(attributes, relatedInstances);
			InstanceElement[] results = new InstanceElement[array.length];

			for (int i = 0; i < results.length; i++) {
				MachInstanceElement impl = new MachInstanceElement(array[i],
						this.rootpoa, this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				results[i] = InstanceElementHelper.narrow(ref);
			}
			
			System.out
					.println("ApplicationElement,createInstances,"
							+ (System.nanoTime() - startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Wrapping form only: the wrapped element's relations with the given base relation name, each
	 * wrapped. The synthetic relations built by getAllRelations are not searched.
	 */
	@Override
	public ApplicationRelation[] getRelationsByBaseName(String baseRelName)
			throws AoException {
		try {
			long startTime = System.nanoTime();

			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationRelation[] array = this.ae
					.getRelationsByBaseName(baseRelName);
			ApplicationRelation[] results = new ApplicationRelation[array.length];

			for (int i = 0; i < results.length; i++) {
				MachApplicationRelation impl = new MachApplicationRelation(
						array[i], this.rootpoa, this.elementStorage, this.as);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				results[i] = ApplicationRelationHelper.narrow(ref);
			}
			
			System.out.println("ApplicationElement,getRelationsByBaseName,"
					+ (System.nanoTime() - startTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Exposes the wrapped element; null in the synthetic form.
	 */
	public ApplicationElement getAe() {
		return ae;
	}
}
