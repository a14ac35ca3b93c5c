/*
 * Serves an ASAM ODS instance element over CORBA, either by forwarding each call to a wrapped
 * remote InstanceElement or, when none is wrapped, by answering name, id, values and relations
 * from a parent Measurement, an ApplicationElement and an id. Each forwarded call is timed, and
 * one line of the form "InstanceElement,<method>,<wall ns>,<thread CPU ns>" is printed. Relation
 * queries merge the wrapped element's own answer with elements held in MachElementStorage and in
 * this object's local column list. The merged result is returned through a newly made iterator
 * servant that is turned into a reference on rootpoa. Object references passed in as arguments are
 * mapped back to their servants on rootpoa and unwrapped before forwarding, so they must be
 * servants of this package on that same POA. Most failures are rethrown as AoException with
 * AO_NOT_IMPLEMENTED and one fixed reason text.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.asam.ods.ACL;
import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationInstanceElementSeq;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.AttrType;
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.InstanceElementPOA;
import org.asam.ods.Measurement;
import org.asam.ods.MeasurementHelper;
import org.asam.ods.NameIterator;
import org.asam.ods.NameIteratorHelper;
import org.asam.ods.NameUnit;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnit;
import org.asam.ods.ODSFile;
import org.asam.ods.ODSFileHelper;
import org.asam.ods.Relationship;
import org.asam.ods.RightsSet;
import org.asam.ods.SeverityFlag;
import org.asam.ods.SubMatrix;
import org.asam.ods.SubMatrixHelper;
import org.asam.ods.TS_Union;
import org.asam.ods.TS_Value;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.omg.PortableServer.POA;

/**
 * Servant for the InstanceElement interface. Whether ie is null picks which branch every read
 * method takes, so it fixes the role of an instance for its whole life: ie is only set by the
 * second constructor and is never reassigned.
 */
public class MachInstanceElement extends InstanceElementPOA {

	/**
	 * Wrapped remote element. It is null for objects built by the first and third constructors,
	 * and then the synthesized branches answer instead.
	 */
	private InstanceElement ie;
	/**
	 * POA used both to turn new servants into references and to map incoming references back to
	 * servants.
	 */
	private POA rootpoa;
	/**
	 * Id reported by getId when ie is null; a wrapped element reports its own id instead.
	 */
	private T_LONGLONG id;
	private ApplicationStructure as;
	/**
	 * Parent measurement of a synthesized element. It is the father for FATHER queries and the
	 * source of the NumberOfRows value and of the path prefix.
	 */
	private Measurement measurement;
	/**
	 * Application element returned unchanged by getApplicationElement when ie is null.
	 */
	private ApplicationElement ae;
	/**
	 * Shared registry that relation queries consult for extra elements related to a measurement.
	 */
	protected MachElementStorage elementStorage;
	/**
	 * Filled only through addLocalColumn, in call order. That order is the order in which columns
	 * appear in relation results for the submatrix and CHILD cases.
	 */
	List<MachInstanceElement> localColumns;
	/**
	 * This list and submatrices are only filled and returned by this class; no relation query here
	 * reads them.
	 */
	List<MachInstanceElement> measurementQuantities;
	List<MachInstanceElement> submatrices;

	/**
	 * Builds an element with neither ie nor measurement. Name, id and value reads therefore take
	 * the synthesized branches and report the given id.
	 */
	public MachInstanceElement(POA rootpoa, MachElementStorage elementStorage,
			ApplicationStructure as, T_LONGLONG id) {
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
		this.id = id;
		this.localColumns = new ArrayList<>();
		this.measurementQuantities = new ArrayList<>();
		this.submatrices = new ArrayList<>();
	}

	/**
	 * Constructor - takes original InstanceElement object as parameter
	 */
	public MachInstanceElement(InstanceElement ie, POA rootpoa,
			MachElementStorage elementStorage, ApplicationStructure as) {
		// The wrapped element must be non-null: the logging just below calls it right away, and
		// every forwarding method relies on it.
		this.ie = ie;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
		// The log line makes two remote calls. Any exception from them is only printed, so
		// construction still completes when the remote element cannot be reached.
		try {
			System.out.println("Creating new instance element " + ie.getName() + " " + ie.getId().high + " " + ie.getId().low);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.localColumns = new ArrayList<>();
		this.measurementQuantities = new ArrayList<>();
		this.submatrices = new ArrayList<>();

	}

	/**
	 * Builds a synthesized element tied to a measurement; ie stays null, so this instance takes
	 * the FATHER and CHILD shortcuts in the relationship queries.
	 */
	public MachInstanceElement(Measurement measurement, POA rootpoa,
			ApplicationElement ae, MachElementStorage elementStorage,
			ApplicationStructure as, T_LONGLONG id) {
		this.measurement = measurement;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.id = id;
		try {
			System.out.println("Creating new mach instance element " + measurement.getId().high + " " + measurement.getId().low);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.ae = ae;
		this.as = as;
		this.localColumns = new ArrayList<>();
		this.measurementQuantities = new ArrayList<>();
		this.submatrices = new ArrayList<>();
	}
	
	/**
	 * Wrapper method for addInstanceAttribute() method on original object
	 */
	public void addInstanceAttribute(NameValueUnit instAttr) throws AoException {
		// Timing pattern shared by every method: wall time from nanoTime and CPU time of the
		// calling thread from ThreadMXBean. If thread CPU timing is turned off, the JVM returns -1
		// at both reads and the logged CPU figure is 0.
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		this.ie.addInstanceAttribute(instAttr);
		// Printed only on normal return; an exception thrown by the forwarded call skips the log
		// line.
		System.out.println("InstanceElement,addInstanceAttribute," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for createRelation() method on original object
	 */
	public void createRelation(ApplicationRelation relation,
			InstanceElement instElem) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		try {
			// The caller's relation and element references are mapped back to local servants so
			// that the wrapped remote objects they hold can be passed on. A reference whose
			// servant is of a different class fails the cast and ends in the catch below.
			ApplicationRelation ar = ((MachApplicationRelation) rootpoa
					.reference_to_servant(relation)).getAr();
			InstanceElement ie2 = ((MachInstanceElement) rootpoa
					.reference_to_servant(instElem)).getIe();

			this.ie.createRelation(ar, ie2);
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace();
			// An AoException from the remote createRelation reaches the caller unchanged. Any
			// other exception, such as a cast or POA lookup failure, is replaced by a generic
			// AoException.
			if (ex instanceof AoException)
				throw (AoException) ex;
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
		System.out.println("InstanceElement,createRelation," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for getApplicationElement() method on original object
	 */
	public ApplicationElement getApplicationElement() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			ApplicationElement href = null;
			// For a wrapped element, a new MachApplicationElement servant is made on every call,
			// so two calls return references to two distinct servants.
			if (this.ie != null) {
				MachApplicationElement impl = new MachApplicationElement(
						this.ie.getApplicationElement(), rootpoa,
						elementStorage, as);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				href = ApplicationElementHelper.narrow(ref);
			} else {
				// Synthesized elements return the stored application element; for one built by the
				// first constructor this is null.
				href = this.ae;
			}
			System.out.println("InstanceElement,getApplicationElement," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	
	/**
	 * Wrapper method for getAsamPath() method on original object
	 */
	public String getAsamPath() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		String s = "";
		if (this.ie != null) {
			s = this.ie.getAsamPath();
		} else {
			// Builds the path from the measurement's path, the application element name in
			// brackets, then this element's name. With a measurement path "/[Test]T1/[Meas]M1" and
			// element name "SM", the result is "/[Test]T1/[Meas]M1/[SM]MACH-SUBMATRIX".
			s = this.measurement.getAsamPath() + "/[" + this.ae.getName() + "]" + getName();
		}
		System.out.println("InstanceElement,getAsamPath," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + s + " " + getName());
		return s;
	}
/**
 * Wrapper method for getId() method on original object
 */
	public T_LONGLONG getId() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		System.out.println("getting id " + this.ie);
		// The stored id is the default; a wrapped element replaces it with its remote id.
		T_LONGLONG t = this.id;
		if (this.ie != null)
			t = this.ie.getId();
		System.out.println("InstanceElement,getId," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		System.out.println("\t" + t.high + " " + t.low);
		return t;
	}
	
	/**
	 * Wrapper method for getName() method on original object
	 */
	@Override
	public String getName() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		String s = "";
		// Every synthesized element has this same fixed name, whatever its id.
		if (this.ie == null) {
			s = "MACH-SUBMATRIX";
		} else {
			s = this.ie.getName();
		}
		System.out.println("InstanceElement,getName," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		System.out.println("\t" + s);
		return s;
	}
	/**
	 * Wrapper method for getRelatedInstances() method on original object
	 */
	public InstanceElementIterator getRelatedInstances(
			ApplicationRelation applRel, String iePattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			InstanceElement[] instanceElements = null;
			// Only a wrapped element queries its remote side, and only then is applRel unwrapped
			// to its servant; a synthesized element starts from an empty array.
			InstanceElementIterator iei = this.ie == null ? null : this.ie
					.getRelatedInstances(
							((MachApplicationRelation) rootpoa
									.reference_to_servant(applRel)).getAr(),
							iePattern);
			if (iei != null) {
				// This drains the remote iterator in one call by asking for exactly its count. The
				// remote iterator is then destroyed.
				instanceElements = iei.nextN(iei.getCount());
				iei.destroy();
			} else {
				instanceElements = new InstanceElement[0];
			}
			// Three cases are tested in order, and only the first that matches adds elements. Each
			// tests the base types of the relation's two ends. This first case, measurement to
			// submatrix or measurement quantity, also needs the storage to hold instances for the
			// target element's id. The appended elements are not filtered by iePattern, which only
			// reaches the remote query.
			if (applRel.getElem1().getBaseElement().getType()
					.equals("AoMeasurement")
					&& (applRel.getElem2().getBaseElement().getType()
							.equals("AoSubmatrix") || applRel.getElem2()
							.getBaseElement().getType()
							.equals("AoMeasurementQuantity"))
					&& elementStorage.hasInstancesFor(applRel.getElem2()
							.getId())) { //one measurement to all its submatrices or measurement quantities
				// Remote results come first and storage elements follow. With 2 remote results and
				// 3 stored elements, the new array has length 5, indexes 0–1 hold the remote ones
				// and 2–4 the stored ones.
				InstanceElement[] temp = instanceElements;
				List<MachInstanceElement> machInstanceElements = elementStorage
						.getElementsRelatedToMeasurement(
								this.upcastMeasurement(), applRel.getElem2()
										.getId());
				instanceElements = new InstanceElement[temp.length
						+ machInstanceElements.size()];
				for (int i = 0; i < temp.length; i++) {
					instanceElements[i] = temp[i];
				}
				// Each stored servant is turned into a reference through rootpoa, so the caller
				// gets CORBA references rather than local objects.
				int index = temp.length;
				for (MachInstanceElement mie : machInstanceElements) {
					org.omg.CORBA.Object ieRef = rootpoa
							.servant_to_reference(mie);
					instanceElements[index] = InstanceElementHelper
							.narrow(ieRef);
					index++;
				}
			} else if (applRel.getElem1().getBaseElement().getType()
					.equals("AoSubmatrix")
					&& applRel.getElem1().getName().startsWith("Mach")
					&& applRel.getElem2().getBaseElement().getType()
							.equals("AoLocalColumn")
					&& elementStorage.hasInstancesFor(applRel.getElem2()
							.getId())) { //one submatrix to all local columns
				// Second case: a submatrix end whose name starts with "Mach", pointing to local
				// columns for which the storage holds instances. This element's localColumns list
				// is appended in insertion order after the remote results.
				InstanceElement[] temp = instanceElements;
				instanceElements = new InstanceElement[temp.length
						+ localColumns.size()];
				for (int i = 0; i < temp.length; i++) {
					instanceElements[i] = temp[i];
				}
				int index = temp.length;
				for (MachInstanceElement mie : localColumns) {
					org.omg.CORBA.Object ieRef = rootpoa
							.servant_to_reference(mie);
					instanceElements[index] = InstanceElementHelper
							.narrow(ieRef);
					index++;
				}
			} else if (applRel.getElem1().getBaseElement().getType()
					.equals("AoSubmatrix")
					&& applRel.getElem1().getName().startsWith("Mach")
					&& applRel.getElem2().getBaseElement().getType()
							.equals("AoMeasurement")) { //one submatrix to parent measurement
				// Third case: from a "Mach" submatrix to its measurement. The stored measurement
				// is appended as the single extra entry, which makes the array one longer than the
				// remote result.
				InstanceElement[] temp = instanceElements;
				instanceElements = new InstanceElement[temp.length + 1];
				for (int i = 0; i < temp.length; i++) {
					instanceElements[i] = temp[i];
				}
				instanceElements[temp.length] = measurement;

			}
			// The combined array, which may be empty, is handed to a new iterator servant; the
			// caller receives a reference to it.
			MachInstanceElementIterator impl = new MachInstanceElementIterator(
					instanceElements);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElementIterator href = InstanceElementIteratorHelper
					.narrow(ref);
			System.out
					.println("InstanceElement,getRelatedInstances,"
							+ (System.nanoTime()-startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			System.out.println("\t" + applRel.getRelationName() + " "
					+ applRel.getElem1().getName() + " "
					+ applRel.getElem2().getName());
			System.out.println("\t"+iePattern);
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}

	/**
	 * Wrapper method for getRelatedInstancesByRelationship() method on original object
	 */
	public InstanceElementIterator getRelatedInstancesByRelationship(
			Relationship ieRelationship, String iePattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			MachInstanceElementIterator impl;
			
			// A synthesized element with a measurement answers FATHER and CHILD by itself, and
			// iePattern is ignored. FATHER yields exactly the parent measurement.
			if (this.ie == null && ieRelationship.value() == Relationship._FATHER && this.measurement != null) {
				InstanceElement[] array = new InstanceElement[1];
				array[0] = measurement;
				impl = new MachInstanceElementIterator(array);
			} else if (this.ie == null && ieRelationship.value() == Relationship._CHILD && this.measurement != null) {
				// CHILD yields this element's local columns, as references, in the order they were
				// added.
				InstanceElement[] array = new InstanceElement[localColumns.size()];
				for (int i = 0; i < array.length; i++) {
					org.omg.CORBA.Object ref = rootpoa.servant_to_reference(localColumns.get(i));
					array[i] = InstanceElementHelper.narrow(ref);
				}
				impl = new MachInstanceElementIterator(array);
				System.out.println("column # " + array.length);
			} else {
				// Every other call reaches this branch, including any relationship on a wrapped
				// element and any call on a synthesized element that has no measurement.
				System.out.println("DEFAULT " + this.ie + " " + ieRelationship.value() + " " + this.measurement);
				List<InstanceElement> lie = new ArrayList<>();
				if (this.ie != null) {
					InstanceElementIterator iei = this.ie
							.getRelatedInstancesByRelationship(
									ieRelationship, iePattern);
					// The remote iterator is emptied in one nextN call sized by its count, then
					// destroyed so the remote side can release it.
					lie.addAll(Arrays.asList(iei.nextN(iei.getCount())));
					iei.destroy();
				}
				// For CHILD on an element whose base type is AoMeasurement, stored measurement
				// quantities and submatrices are added. Thanks to the && short-circuit,
				// getApplicationElement, which makes a new servant on each call, only runs for
				// CHILD.
				if (ieRelationship.value() == Relationship._CHILD && this.getApplicationElement().getBaseElement() != null && this.getApplicationElement().getBaseElement().getType()
						.equals("AoMeasurement")) {
					// Searches every registered application element. Those with base type
					// AoMeasurementQuantity or AoSubmatrix add their stored elements for this
					// measurement, in the storage's own iteration order.
					for (MachApplicationElement mae : elementStorage.getAllApplicationElements()) {
						if (mae.getBaseElement().getType()
								.equals("AoMeasurementQuantity") || mae.getBaseElement().getType()
								.equals("AoSubmatrix")) {
							for (MachInstanceElement mie : elementStorage.getElementsRelatedToMeasurement(this.upcastMeasurement(), mae.getId())) {
								org.omg.CORBA.Object ref = rootpoa.servant_to_reference(mie);
								lie.add(InstanceElementHelper.narrow(ref));
							}
						}
					}
				}
				impl = new MachInstanceElementIterator(lie.toArray(new InstanceElement[lie.size()]));
			}
			// Shared by all three branches: the chosen iterator servant is turned into a reference
			// just once here.
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElementIterator href = InstanceElementIteratorHelper
					.narrow(ref);
			System.out
					.println("InstanceElement,getRelatedInstancesByRelationship,"
							+ (System.nanoTime()-startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + ieRelationship.value() + " " + iePattern + " " + (this.ie != null ? (this.ie.getId().high + " " + this.ie.getId().low) : ""));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for getValue() method on original object
	 */
	public NameValueUnit getValue(String attrName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		NameValueUnit nvu = null;
		if (this.ie != null) {
			nvu = this.ie.getValue(attrName);
		} else {
			// The value record for a synthesized element is built here; its unit is always the
			// empty string.
			TS_Value tsvalue = new TS_Value();
			tsvalue.flag = 15;
			tsvalue.u = new TS_Union();
			// The supported names match the four that listAttributes reports. A null attrName
			// makes this string switch throw NullPointerException, which escapes the method.
			switch (attrName) {
			case "Id":
				tsvalue.u.longlongVal(getId());
				break;
			case "Name":
				tsvalue.u.stringVal(getName());
				break;
			case "NumberOfRows":
				// Reads the row count from the measurement's value matrix, then destroys that
				// matrix so the remote object does not stay alive after the count is taken.
				ValueMatrix vm = this.measurement.getValueMatrix();
				tsvalue.u.longVal(vm.getRowCount());
				vm.destroy();
				break;
			case "MimeType":
				// Takes its value from getName, so for a synthesized element it is the same fixed
				// name.
				tsvalue.u.stringVal(getName());
				break;
			// Any other name gets an empty string value, not an error.
			default:
				tsvalue.u.stringVal("");
				break;
			}
			nvu = new NameValueUnit(attrName, tsvalue, "");
		}
		System.out.println("InstanceElement,getValue," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + attrName);
		return nvu;
	}
	
	/**
	 * Wrapper method for getValueByBaseName() method on original object
	 */
	public NameValueUnit getValueByBaseName(String baseAttrName)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		NameValueUnit nvu = null;
		if (this.ie != null) {
			nvu = this.ie.getValueByBaseName(baseAttrName);
		} else {
			// A synthesized element ignores baseAttrName and returns an empty value: blank name
			// and unit, flag 0, and the union left at its default discriminator.
			nvu = new NameValueUnit();
			nvu.unit = "";
			nvu.valName = "";
			nvu.value = new TS_Value();
			nvu.value.flag = 0;
			nvu.value.u = new TS_Union();
			nvu.value.u._default();
		}
		System.out.println("InstanceElement,getValueByBaseName," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + getName() + " " + baseAttrName);
		return nvu;
	}
	/**
	 * Wrapper method for listAttributes() method on original object
	 */
	public String[] listAttributes(String iaPattern, AttrType aType)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		String[] s = null;
		if (this.ie != null) {
			s  = this.ie.listAttributes(iaPattern, aType);
		} else {
			// A synthesized element ignores both the pattern and the type and always lists these
			// four names in this order.
			s = new String[4];
			s[0] = "Id";
			s[1] = "Name";
			s[2] = "NumberOfRows";
			s[3] = "MimeType";
		}
		System.out.println("InstanceElement,listAttributes," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + iaPattern + " " + aType.value());
		for (String str : s)
			System.out.println("\t"+str);
		return s;
	}

	/**
	 * Wrapper method for listRelatedInstances() method on original object
	 */
	public NameIterator listRelatedInstances(ApplicationRelation applRel,
			String iePattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			String[] instanceNames = null;
			// Follows getRelatedInstances step by step but returns names. Only a wrapped element
			// asks its remote side, and the remote name iterator is drained and destroyed.
			NameIterator ni = this.ie == null ? null
					: this.ie.listRelatedInstances(
							((MachApplicationRelation) rootpoa
									.reference_to_servant(applRel)).getAr(),
							iePattern);
			if (ni != null) {
				instanceNames = ni.nextN(ni.getCount());
				ni.destroy();
			} else {
				instanceNames = new String[0];
			}
			// Same three ordered cases as in getRelatedInstances. Here each appended element is
			// given by name, and iePattern is again not applied to the appended names.
			if (applRel.getElem1().getBaseElement().getType()
					.equals("AoMeasurement")
					&& (applRel.getElem2().getBaseElement().getType()
							.equals("AoSubmatrix") || applRel.getElem2()
							.getBaseElement().getType()
							.equals("AoMeasurementQuantity"))
					&& elementStorage.hasInstancesFor(applRel.getElem2()
							.getId())) { //one measurement to all its submatrices or measurement quantities
				String[] temp = instanceNames;
				List<MachInstanceElement> machInstanceElements = elementStorage
						.getElementsRelatedToMeasurement(
								this.upcastMeasurement(), applRel.getElem2()
										.getId());
				instanceNames = new String[temp.length
						+ machInstanceElements.size()];
				for (int i = 0; i < temp.length; i++) {
					instanceNames[i] = temp[i];
				}
				int index = temp.length;
				for (MachInstanceElement mie : machInstanceElements) {
					// A local call on the servant; for synthesized entries this yields the fixed
					// synthesized name, so several entries may carry the same name.
					instanceNames[index] = mie.getName();
					index++;
				}
			} else if (applRel.getElem1().getBaseElement().getType()
					.equals("AoSubmatrix")
					&& applRel.getElem1().getName().startsWith("Mach")
					&& applRel.getElem2().getBaseElement().getType()
							.equals("AoLocalColumn")
					&& elementStorage.hasInstancesFor(applRel.getElem2()
							.getId())) { //one submatrix to all local columns
				String[] temp = instanceNames;
				instanceNames = new String[temp.length + localColumns.size()];
				for (int i = 0; i < temp.length; i++) {
					instanceNames[i] = temp[i];
				}
				int index = temp.length;
				for (MachInstanceElement mie : localColumns) {
					instanceNames[index] = mie.getName();
					index++;
				}
			} else if (applRel.getElem1().getBaseElement().getType()
					.equals("AoSubmatrix")
					&& applRel.getElem1().getName().startsWith("Mach")
					&& applRel.getElem2().getBaseElement().getType()
							.equals("AoMeasurement")) { //one submatrix to parent measurement
				String[] temp = instanceNames;
				instanceNames = new String[temp.length + 1];
				for (int i = 0; i < temp.length; i++) {
					instanceNames[i] = temp[i];
				}
				// This is a remote call on the parent measurement, and its failure lands in the
				// catch below.
				instanceNames[temp.length] = measurement.getName();

			}
			MachNameIterator impl = new MachNameIterator(instanceNames);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			NameIterator href = NameIteratorHelper.narrow(ref);
			System.out.println("InstanceElement,listRelatedInstances," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for listRelatedInstancesByRelationship() method on original object
	 */
	public NameIterator listRelatedInstancesByRelationship(
			Relationship ieRelationship, String iePattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			MachNameIterator impl;
			// Same shortcuts as getRelatedInstancesByRelationship: FATHER gives the measurement's
			// name and CHILD gives the local column names, both without using iePattern.
			if (this.ie == null && ieRelationship.value() == Relationship._FATHER && this.measurement != null) {
				String[] array = new String[1];
				array[0] = measurement.getName();
				impl = new MachNameIterator(array);
			} else if (this.ie == null && ieRelationship.value() == Relationship._CHILD && this.measurement != null) {
				String[] array = new String[localColumns.size()];
				for (int i = 0; i < array.length; i++) {
					array[i] = localColumns.get(i).getName();
				}
				impl = new MachNameIterator(array);
			} else {
				// Every other case merges remote names with the names of stored measurement
				// quantities and submatrices, just as the instance version does.
				List<String> names = new ArrayList<>();
				if (this.ie != null) {
					NameIterator ni = this.ie
							.listRelatedInstancesByRelationship(ieRelationship,
									iePattern);
					names.addAll(Arrays.asList(ni.nextN(ni.getCount())));
					ni.destroy();
				}
				if (ieRelationship.value() == Relationship._CHILD && this.getApplicationElement().getBaseElement() != null && this.getApplicationElement().getBaseElement().getType()
						.equals("AoMeasurement")) {
					for (MachApplicationElement mae : elementStorage.getAllApplicationElements()) {
						if (mae.getBaseElement().getType()
								.equals("AoMeasurementQuantity") || mae.getBaseElement().getType()
								.equals("AoSubmatrix")) {
							for (MachInstanceElement mie : elementStorage.getElementsRelatedToMeasurement(this.upcastMeasurement(), mae.getId())) {
								names.add(mie.getName());
							}
						}
					}
				}
				impl = new MachNameIterator(
						names.toArray(new String[names.size()]));
			}
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			NameIterator href = NameIteratorHelper.narrow(ref);
			System.out
					.println("InstanceElement,listRelatedInstancesByRelationship,"
							+ (System.nanoTime()-startTime)
							+ ","
							+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for removeInstanceAttribute() method on original object
	 */
	public void removeInstanceAttribute(String attrName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Forwards straight to the wrapped element with no branch for the synthesized form. A
		// remote AoException passes through unchanged, since there is no catch here.
		this.ie.removeInstanceAttribute(attrName);
		System.out.println("InstanceElement,removeInstanceAttribute," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for removeRelation() method on original object
	 */
	public void removeRelation(ApplicationRelation applRel,
			InstanceElement instElem_nm) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		try {
			// Both arguments are unwrapped through rootpoa before forwarding. A cast or lookup
			// failure, or a remote error, becomes the generic AoException.
			this.ie.removeRelation(
					((MachApplicationRelation) rootpoa
							.reference_to_servant(applRel)).getAr(),
					((MachInstanceElement) rootpoa
							.reference_to_servant(instElem_nm)).getIe());
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
		System.out.println("InstanceElement,removeRelation," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for renameInstanceAttribute() method on original object
	 */
	public void renameInstanceAttribute(String oldName, String newName)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Forwarded as is; neither name is checked here.
		this.ie.renameInstanceAttribute(oldName, newName);
		System.out.println("InstanceElement,renameInstanceAttribute," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for setName() method on original object
	 */
	public void setName(String iaName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Changes the remote element's name. The synthesized name from getName cannot be changed
		// this way.
		this.ie.setName(iaName);
		System.out.println("InstanceElement,setName," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for setValue() method on original object
	 */
	public void setValue(NameValueUnit value) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Forwarded straight to the wrapped element; setValueSeq below forwards a whole array the
		// same way.
		this.ie.setValue(value);
		System.out.println("InstanceElement,setValue," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Wrapper method for upcastMeasurement() method on original object
	 */
	public Measurement upcastMeasurement() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			// Wraps the remote measurement view in a new MachMeasurement servant that shares this
			// element's POA, storage and structure. The relation queries call this to key their
			// storage lookups.
			MachMeasurement impl = new MachMeasurement(this.ie
					.upcastMeasurement(), rootpoa, elementStorage, as);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			Measurement href = MeasurementHelper.narrow(ref);
			System.out.println("InstanceElement,upcastMeasurement," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for upcastSubMatrix() method on original object
	 */
	public SubMatrix upcastSubMatrix() throws AoException {

		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			MachSubMatrix impl = null;
			// A synthesized element builds its submatrix view from the parent measurement. Since
			// the argument's static type is Measurement, this is a different MachSubMatrix
			// constructor from the one used in the wrapped case.
			if (this.ie == null) {
				System.out.println("MachInstanceElement - upcastSubMatrix - Upcasting mach submatrix");
				impl = new MachSubMatrix(measurement, rootpoa, elementStorage, as);
			} else {
				// A wrapped element upcasts remotely and wraps the result in a new servant.
				impl = new MachSubMatrix(this.ie
						.upcastSubMatrix(), rootpoa, elementStorage, as);
			}
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			SubMatrix href = SubMatrixHelper.narrow(ref);
			System.out.println("InstanceElement,upcastSubMatrix," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	
	/**
	 * Wrapper method for getValueInUnit() method on original object
	 */
	public NameValueUnit getValueInUnit(NameUnit attr) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Forwarded straight to the wrapped element; unit conversion is left wholly to the remote
		// side.
		NameValueUnit nvu = this.ie.getValueInUnit(attr);
		System.out.println("InstanceElement,getValueInUnit," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return nvu;
	}
	/**
	 * Wrapper method for setValueSeq() method on original object
	 */
	public void setValueSeq(NameValueUnit[] values) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		this.ie.setValueSeq(values);
		System.out.println("InstanceElement,setValueSeq," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for setRights() method on original object
	 */
	public void setRights(InstanceElement usergroup, int rights, RightsSet set)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		try {
			// Only the user group reference is unwrapped; rights and set are passed through
			// unchanged.
			InstanceElement ugIe = ((MachInstanceElement) rootpoa
					.reference_to_servant(usergroup)).getIe();
			this.ie.setRights(ugIe, rights, set);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
		System.out.println("InstanceElement,setRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for getRights() method on original object
	 */
	public ACL[] getRights() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Forwarded straight; the returned array reaches the caller as the remote side produced
		// it.
		ACL[] acl = this.ie.getRights();
		System.out.println("InstanceElement,getRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return acl;
	}
	/**
	 * Wrapper method for getInitialRights() method on original object
	 */
	public InitialRight[] getInitialRights() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		InitialRight[] ir = this.ie.getInitialRights();
		System.out.println("InstanceElement,getInitialRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return ir;
	}

	/**
	 * Wrapper method for setInitialRights() method on original object
	 */
	public void setInitialRights(InstanceElement usergroup, int rights,
			T_LONGLONG refAid, RightsSet set) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		try {
			// As in setRights, only the user group is unwrapped; refAid and the rest are forwarded
			// unchanged.
			InstanceElement ugIe = ((MachInstanceElement)rootpoa.reference_to_servant(usergroup)).getIe();
			this.ie.setInitialRights(ugIe, rights, refAid, set);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
		System.out.println("InstanceElement,setInitialRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for shallowCopy() method on original object
	 */
	public InstanceElement shallowCopy(String newName, String newVersion)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			// The copy is made remotely and then wrapped in a new servant. The wrapping
			// constructor prints the copy's name and id as it does so.
			MachInstanceElement impl = new MachInstanceElement(this.ie
					.shallowCopy(newName, newVersion), rootpoa, elementStorage,
					as);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			System.out.println("InstanceElement,shallowCopy," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for deepCopy() method on original object
	 */
	public InstanceElement deepCopy(String newName, String newVersion)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			// Same as shallowCopy, but the remote side copies the children too.
			MachInstanceElement impl = new MachInstanceElement(this.ie
					.deepCopy(newName, newVersion), rootpoa, elementStorage, as);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			System.out.println("InstanceElement,deepCopy," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	
	/**
	 * Wrapper method for getValueSeq() method on original object
	 */
	public NameValueUnit[] getValueSeq(String[] attrNames) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// A wrapped element fetches the whole sequence in one remote call. A synthesized one
		// allocates one slot per name and fills them below.
		NameValueUnit[] nvu = this.ie != null ? this.ie.getValueSeq(attrNames) : new NameValueUnit[attrNames.length];
		// Each slot follows getValue's switch and prints its own log line. An empty name array
		// gives an empty result.
		if (this.ie == null)
			for (int i = 0; i < attrNames.length; i++)
				nvu[i] = getValue(attrNames[i]);
		System.out.println("InstanceElement,getValueSeq," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return nvu;
	}
	/**
	 * Wrapper method for destroy() method on original object
	 */
	public void destroy() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		// Destroys the remote element, but this servant stays registered with rootpoa.
		this.ie.destroy();
		System.out.println("InstanceElement,destroy," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
	/**
	 * Wrapper method for compare() method on original object
	 */
	public T_LONGLONG compare(InstanceElement compIeObj) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			// The argument is unwrapped to its remote element so that the remote compare sees two
			// remote objects.
			T_LONGLONG t = this.ie.compare(((MachInstanceElement) rootpoa
					.reference_to_servant(compIeObj)).getIe());
			System.out.println("InstanceElement,compare," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return t;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for createRelatedInstances() method on original object
	 */
	public InstanceElement[] createRelatedInstances(
			ApplicationRelation applRel, NameValueSeqUnit[] attributes,
			ApplicationRelationInstanceElementSeq[] relatedInstances)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			// The relation is unwrapped, while attributes and relatedInstances are passed through
			// unchanged. Any related instances they name reach the remote side as they are.
			InstanceElement[] array = this.ie.createRelatedInstances(
					((MachApplicationRelation) rootpoa
							.reference_to_servant(applRel)).getAr(),
					attributes, relatedInstances);
			// Each created element is wrapped in its own servant, and the result keeps the order
			// and length of the remote answer.
			InstanceElement[] results = new InstanceElement[array.length];
			for (int i = 0; i < results.length; i++) {
				MachInstanceElement impl = new MachInstanceElement(array[i],
						rootpoa, elementStorage, as);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = InstanceElementHelper.narrow(ref);
			}
			System.out.println("InstanceElement,createRelatedInstances," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	/**
	 * Wrapper method for upcastODSFile() method on original object
	 */
	public ODSFile upcastODSFile() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			// The remote file view is wrapped in a new MachODSFile servant that shares this
			// element's POA, storage and structure.
			MachODSFile impl = new MachODSFile(this.ie.upcastODSFile(), rootpoa, elementStorage, as);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			ODSFile href = ODSFileHelper.narrow(ref);
			System.out.println("InstanceElement,upcastODSFile," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ex2 = new AoException();
			ex2.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ex2.sevFlag = SeverityFlag.ERROR;
			ex2.minorCode = 0;
			ex2.reason = "Exception occurred while querying attached resources";
			throw ex2;
		}
	}
	
	/**
	 * Add local column
	 * 
	 * @param ie MachInstanceElement
	 */
	public void addLocalColumn(MachInstanceElement ie) {
		// Duplicates are kept, and a column added twice appears twice in CHILD and local column
		// results.
		this.localColumns.add(ie);
	}

	/**
	 * Add measurement quantity
	 * 
	 * @param ie MachInstanceElement
	 */
	public void addMeasurementQuantity(MachInstanceElement ie) {
		// Appended in call order and only exposed through getMeasurementQuantities.
		this.measurementQuantities.add(ie);
	}

	/**
	 * Add submatrix
	 * 
	 * @param ie MachInstanceElement
	 */
	public void addSubMatrix(MachInstanceElement ie) {
		// Appended in call order and only exposed through getSubmatrices.
		this.submatrices.add(ie);
	}
	
	/**
	 * Returns the wrapped remote element, or null for a synthesized one. Other servants call this
	 * to unwrap references they receive as arguments.
	 */
	public InstanceElement getIe() {
		return ie;
	}

	public ApplicationStructure getAs() {
		return as;
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in later relation
	 * answers.
	 */
	public List<MachInstanceElement> getLocalColumns() {
		return localColumns;
	}

	public List<MachInstanceElement> getMeasurementQuantities() {
		return measurementQuantities;
	}

	public List<MachInstanceElement> getSubmatrices() {
		return submatrices;
	}

}
