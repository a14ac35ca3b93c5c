/*
 * Exposes an ODS submatrix as a CORBA servant that forwards each call to a backing object and
 * wraps any ODS object it hands back in a matching Mach servant activated on the root POA. The
 * backing is either a wrapped SubMatrix or, with no submatrix, a Measurement. In that measurement
 * mode only value matrix access and getName have their own branch, and most methods that would
 * change the instance throw AO_NOT_IMPLEMENTED at once. Incoming references are turned back into
 * servants through the same POA and unwrapped before delegation. Each method times itself and
 * prints a comma-separated line with wall-clock and thread CPU nanoseconds to standard output.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.ACL;
import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationInstanceElementSeq;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.AttrType;
import org.asam.ods.Column;
import org.asam.ods.ColumnHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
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
import org.asam.ods.SubMatrixPOA;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.asam.ods.ValueMatrixHelper;
import org.asam.ods.ValueMatrixMode;
import org.omg.PortableServer.POA;

/**
 * Implementation of {@link SubMatrix} interface.
 * 
 */
public class MachSubMatrix extends SubMatrixPOA {

	// Wrapped ODS submatrix.
	private SubMatrix subMatrix;
	// Root POA.
	private POA rootpoa;
	/**
	 * Handed unchanged to every element servant this class creates (application element,
	 * measurement, instance elements, file, upcast submatrix) and not read here.
	 */
	private MachElementStorage elementStorage;
	// Application structure.
	private ApplicationStructure as;
	/**
	 * Set only by the measurement constructor; it is the source of value matrices and their id
	 * when subMatrix is null.
	 */
	private Measurement measurement;

	/**
	 * Constructor.
	 * 
	 * @param subMatrix
	 *            ODS submatrix instance.
	 * @param rootpoa
	 *            CORBA root POA.
	 */
	public MachSubMatrix(SubMatrix subMatrix, POA rootpoa, MachElementStorage elementStorage, ApplicationStructure as) {
		// This constructor leaves measurement null, so every subMatrix == null check takes the
		// delegating branch and every method can reach the wrapped submatrix.
		this.subMatrix = subMatrix;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
	}

	public MachSubMatrix(Measurement measurement, POA rootpoa, MachElementStorage elementStorage, ApplicationStructure as) {
		// This constructor leaves subMatrix null, which selects the measurement branches in
		// getValueMatrix, getValueMatrixInMode, getName and destroy and makes the guarded mutators
		// throw AO_NOT_IMPLEMENTED.
		this.measurement = measurement;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
	}

	@Override
	public Column[] getColumns(String colPattern) throws AoException {
		// Timing pattern used throughout: nanoTime gives elapsed wall time and the thread MXBean
		// gives CPU time of the calling thread, both in nanoseconds, and their differences are
		// printed at the end. If thread CPU timing is disabled the bean returns -1 both times, so
		// the CPU column prints 0.
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return Column interface.
		try {

			// Matching and the order of columns come from the wrapped submatrix; the result array
			// has the same length and order, and an empty match gives an empty array with no
			// servants activated.
			org.asam.ods.Column[] array = subMatrix.getColumns(colPattern);
			org.asam.ods.Column[] results = new org.asam.ods.Column[array.length];

			for (int i = 0; i < results.length; i++) {
				// Each column gets its own servant and its own activation, so n matching columns
				// cost n servant_to_reference calls; MachColumn receives only the column, not the
				// POA or storage.
				MachColumn impl = new MachColumn(array[i]);
				// activate servant
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				// convert the allocated Servant to a CORBA Reference
				results[i] = ColumnHelper.narrow(ref);
			}
			// Example line: "SubMatrix,getColumns,1200000,800000" means 1.2 ms elapsed, of which
			// 0.8 ms was CPU time on this thread. The line is printed only when the loop finishes
			// without an exception.
			System.out.println("SubMatrix,getColumns," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return results;
		} catch (Exception e) {
			// Any failure in the try, including an AoException thrown by the wrapped submatrix, is
			// replaced by a new AoException with AO_NOT_IMPLEMENTED, severity ERROR, minor code 0
			// and a fixed reason; the original cause appears only in the printed stack trace.
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public ValueMatrix getValueMatrix() throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return ValueMatrix interface
			MachValueMatrix impl = null;
			// A null subMatrix means this servant was built from a measurement, so the value
			// matrix is taken from the measurement instead.
			if (subMatrix == null) {
				System.out.println("MachSubMatrix - getValueMatrix - get mach valuematrix from measurement");
				// The measurement id is passed along with the value matrix so the MachValueMatrix
				// knows which measurement it came from.
				impl = new MachValueMatrix(measurement.getValueMatrix(), rootpoa, measurement.getId(), as);
			} else {
				// A submatrix-backed value matrix gets null as its id argument, which is how
				// MachValueMatrix sees the two sources apart.
				impl = new MachValueMatrix(subMatrix.getValueMatrix(), rootpoa, null, as);
			}
			// activate servant
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);

			// convert the allocated Servant to a CORBA Reference
			ValueMatrix href = ValueMatrixHelper.narrow(ref);

			// String concatenation is evaluated left to right, so both elapsed times are computed
			// before getName runs; getName's own log line therefore prints before this one, and
			// its cost is not in these numbers.
			System.out.println("SubMatrix,getValueMatrix," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU) + " "
					+ getName());
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public String[] listColumns(String colPattern) throws AoException {
		// No try here: an AoException from the wrapped submatrix reaches the client unchanged, and
		// the log line is skipped. The call goes straight to subMatrix, so it needs the
		// submatrix-backed constructor.
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return list of column names
		String[] s = subMatrix.listColumns(colPattern);
		System.out.println("SubMatrix,listColumns," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return s;
	}

	@Override
	public ValueMatrix getValueMatrixInMode(ValueMatrixMode vmMode) throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return ValueMatrix interface.
			MachValueMatrix impl = null;
			// Same measurement/submatrix split as getValueMatrix, with the requested mode passed
			// through to whichever source is used.
			if (subMatrix == null) {
				impl = new MachValueMatrix(measurement.getValueMatrixInMode(vmMode), rootpoa, measurement.getId(), as);
			} else {
				impl = new MachValueMatrix(subMatrix.getValueMatrixInMode(vmMode), rootpoa, null, as);
			}
			// activate servant
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			// convert the allocated Servant to a CORBA Reference
			ValueMatrix href = ValueMatrixHelper.narrow(ref);
			// Unlike getValueMatrix, this line does not append the name, so it causes no extra
			// getName log line.
			System.out.println("SubMatrix,getValueMatrixInMode," + (System.nanoTime() - start) + ","
					+ (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public void addInstanceAttribute(NameValueUnit instAttr) throws AoException {
		// The guard runs before timing starts, so a rejected call in measurement mode prints no
		// timing line.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Adding attributes to Mach submatrix is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Adds the instance attribute to the instance.
		subMatrix.addInstanceAttribute(instAttr);
		System.out.println("SubMatrix,addInstanceAttribute," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public void createRelation(ApplicationRelation relation, InstanceElement instElem) throws AoException {
		// Same guard pattern as addInstanceAttribute, with a reason text specific to relations.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Creating relations to Mach submatrix is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Both arguments are CORBA references; reference_to_servant turns them back into local
		// servants, which must be MachApplicationRelation and MachInstanceElement so their
		// getAr/getIe give the raw ODS objects. A reference not served by this POA, or of another
		// servant class, fails here and becomes the generic AoException.
		try {
			// Create relation.
			subMatrix.createRelation(((MachApplicationRelation) rootpoa.reference_to_servant(relation)).getAr(),
					((MachInstanceElement) rootpoa.reference_to_servant(instElem)).getIe());
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
		// Printed only after a successful delegation; a failure leaves through the catch before
		// reaching it.
		System.out.println("SubMatrix,createRelation," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public ApplicationElement getApplicationElement() throws AoException {
		// No null guard: with a measurement backing, the call on subMatrix fails inside the try
		// and surfaces as the generic AoException.
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return ApplicationElement interface.
			MachApplicationElement impl = new MachApplicationElement(subMatrix.getApplicationElement(), rootpoa, elementStorage, as);
			// activate servant
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			// convert the allocated Servant to a CORBA Reference
			ApplicationElement href = ApplicationElementHelper.narrow(ref);
			System.out.println("SubMatrix,getApplicationElement," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public String getAsamPath() throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return asam path.
		String s = subMatrix.getAsamPath();
		System.out.println("SubMatrix,getAsamPath," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return s;
	}

	@Override
	public org.asam.ods.T_LONGLONG getId() throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return instance ID.
		T_LONGLONG tl = subMatrix.getId();
		System.out.println("SubMatrix,getId," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return tl;
	}

	@Override
	public String getName() throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return the set name of the instance.
		String s = "";
		if (subMatrix == null) {
			// Fixed name when backed by a measurement.
			s = "MACH-SUBMATRIX";
		} else {
			s = subMatrix.getName();
		}
		System.out.println("SubMatrix,getName," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return s;
	}

	@Override
	public InstanceElementIterator getRelatedInstances(ApplicationRelation applRel, String iePattern) throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// The relation argument is unwrapped to the raw ODS relation before the wrapped
			// submatrix is asked for related instances.
			InstanceElementIterator iei = subMatrix.getRelatedInstances(((MachApplicationRelation) rootpoa.reference_to_servant(applRel)).getAr(),
					iePattern);
			// Return instance element iterator.
			MachInstanceElementIterator impl = new MachInstanceElementIterator(iei.nextN(iei.getCount()));
			// The remote iterator is destroyed only after it has been drained; swapping these two
			// lines would read from a destroyed iterator.
			iei.destroy();

			// activate servant
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			// convert the allocated Servant to a CORBA Reference
			InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);
			System.out.println("SubMatrix,getRelatedInstances," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public InstanceElementIterator getRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern) throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return instance element iterator.
			InstanceElementIterator iei = subMatrix.getRelatedInstancesByRelationship(ieRelationship, iePattern);
			// create servant
			MachInstanceElementIterator impl = new MachInstanceElementIterator(iei.nextN(iei.getCount()));
			iei.destroy();
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);
			System.out.println("SubMatrix,getRelatedInstancesByRelationship," + (System.nanoTime() - start) + ","
					+ (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public NameValueUnit getValue(String attrName) throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return given attribute from instance.
		NameValueUnit nvu = subMatrix.getValue(attrName);
		System.out.println("SubMatrix,getValue," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return nvu;
	}

	@Override
	public NameValueUnit getValueByBaseName(String baseAttrName) throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return given attribute from instance.
		NameValueUnit nvu = subMatrix.getValueByBaseName(baseAttrName);
		System.out.println("SubMatrix,getValueByBaseName," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return nvu;
	}

	@Override
	public String[] listAttributes(String iaPattern, AttrType aType) throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return array containing names of instance attributes.
		String[] s = subMatrix.listAttributes(iaPattern, aType);
		System.out.println("SubMatrix,listAttributes," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return s;
	}

	@Override
	public NameIterator listRelatedInstances(ApplicationRelation ieRelation, String iePattern) throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return list of related instances names.
			NameIterator ni = subMatrix.listRelatedInstances(((MachApplicationRelation) rootpoa.reference_to_servant(ieRelation)).getAr(), iePattern);
			// create servant
			MachNameIterator impl = new MachNameIterator(ni.nextN(ni.getCount()));
			// Destroyed after nextN so the remote iterator is released as soon as its names are
			// copied.
			ni.destroy();
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			NameIterator href = NameIteratorHelper.narrow(ref);
			System.out.println("SubMatrix,listRelatedInstances," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public NameIterator listRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern) throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return list of related instances names.
			NameIterator ni = subMatrix.listRelatedInstancesByRelationship(ieRelationship, iePattern);
			// create servant
			MachNameIterator impl = new MachNameIterator(ni.nextN(ni.getCount()));
			// Same drain-then-destroy order as listRelatedInstances.
			ni.destroy();
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			NameIterator href = NameIteratorHelper.narrow(ref);
			System.out.println("SubMatrix,listRelatedInstancesByRelationship," + (System.nanoTime() - start) + ","
					+ (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public void removeInstanceAttribute(String attrName) throws AoException {
		// Attribute changes are refused in measurement mode before any timing starts.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Removing attributes from Mach submatrix is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Removes instance attribute from instance element object.
		subMatrix.removeInstanceAttribute(attrName);
		System.out.println("SubMatrix,removeInstanceAttribute," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public void removeRelation(ApplicationRelation applRel, InstanceElement instElem_nm) throws AoException {
		// Same measurement-mode refusal as createRelation, with its own reason text.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Removing relations from Mach submatrix is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		try {
			// Remove relation.
			subMatrix.removeRelation(((MachApplicationRelation) rootpoa.reference_to_servant(applRel)).getAr(),
					((MachInstanceElement) rootpoa.reference_to_servant(instElem_nm)).getIe());
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
		System.out.println("SubMatrix,removeRelation," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public void renameInstanceAttribute(String oldName, String newName) throws AoException {
		// Renaming attributes is refused in measurement mode.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Renaming Mach submatrix attributes is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Renames specified instance attribute.
		subMatrix.renameInstanceAttribute(oldName, newName);
		System.out.println("SubMatrix,renameInstanceAttribute," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public void setName(String iaName) throws AoException {
		// The fixed name returned by getName in measurement mode cannot be changed; setName
		// refuses there.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Renaming Mach submatrix is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Set instance name.
		subMatrix.setName(iaName);
		System.out.println("SubMatrix,setName," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public void setValue(NameValueUnit value) throws AoException {
		// Refused in measurement mode; setValueSeq uses the same reason text.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Setting Mach submatrix values is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Set given attribute of instance.
		subMatrix.setValue(value);
		System.out.println("SubMatrix,setValue," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public Measurement upcastMeasurement() throws AoException {
		// A measurement-backed instance refuses the upcast, even though it holds a measurement.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Mach submatrix cannot be upcast to a measurement";
			throw ao;
		}

		// Return measurement.
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();

			// create servant
			MachMeasurement impl = new MachMeasurement(subMatrix.upcastMeasurement(), rootpoa, elementStorage, as);
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			Measurement href = MeasurementHelper.narrow(ref);
			System.out.println("SubMatrix,upcastMeasurement," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public SubMatrix upcastSubMatrix() throws AoException {
		// Return submatrix.
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// create servant
			MachSubMatrix impl = new MachSubMatrix(subMatrix.upcastSubMatrix(), rootpoa, elementStorage, as);
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			SubMatrix href = SubMatrixHelper.narrow(ref);
			System.out.println("SubMatrix,upcastSubMatrix," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public NameValueUnit getValueInUnit(NameUnit attr) throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return given attribute from instance.
		NameValueUnit nvu = subMatrix.getValueInUnit(attr);
		System.out.println("SubMatrix,getValueInUnit," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return nvu;
	}

	@Override
	public void setValueSeq(NameValueUnit[] values) throws AoException {
		// Same guard and reason text as setValue.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Setting Mach submatrix values is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Set the values of the given instance
		subMatrix.setValueSeq(values);
		System.out.println("SubMatrix,setValueSeq," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public void setRights(InstanceElement usergroup, int rights, RightsSet set) throws AoException {
		// Rights cannot be set on a measurement-backed instance.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Setting Mach submatrix rights is currently unsupported";
			throw ao;
		}
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		try {
			// Set the rights of the given instance.
			subMatrix.setRights(((MachInstanceElement) rootpoa.reference_to_servant(usergroup)).getIe(), rights, set);
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
		System.out.println("SubMatrix,setRights," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public ACL[] getRights() throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return access structures of given rights.
		ACL[] acl = subMatrix.getRights();
		System.out.println("SubMatrix,getRights," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return acl;
	}

	@Override
	public InitialRight[] getInitialRights() throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return initial rights of the instance.
		InitialRight[] ir = subMatrix.getInitialRights();
		System.out.println("SubMatrix,getInitialRights," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return ir;
	}

	@Override
	public void setInitialRights(InstanceElement usergroup, int rights, T_LONGLONG refAid, RightsSet set) throws AoException {
		// No measurement-mode guard here, unlike setRights; without a submatrix the call fails
		// inside the try and becomes the generic AoException.
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Set the initial rights of the given instance.
		try {
			// The user group is unwrapped through the POA like in setRights; refAid and the rights
			// set pass through unchanged.
			subMatrix.setInitialRights(((MachInstanceElement) rootpoa.reference_to_servant(usergroup)).getIe(), rights, refAid, set);
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
		System.out.println("SubMatrix,setInitialRights," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public InstanceElement shallowCopy(String newName, String newVersion) throws AoException {
		// Both copy methods refuse in measurement mode with the same reason text.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Copying the Mach submatrix is currently unsupported";
			throw ao;
		}
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// create servant
			MachInstanceElement impl = new MachInstanceElement(subMatrix.shallowCopy(newName, newVersion), rootpoa, elementStorage, as);
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			System.out.println("SubMatrix,shallowCopy," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public InstanceElement deepCopy(String newName, String newVersion) throws AoException {
		// Same refusal as shallowCopy.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Copying the Mach submatrix is currently unsupported";
			throw ao;
		}
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// create servant
			MachInstanceElement impl = new MachInstanceElement(subMatrix.deepCopy(newName, newVersion), rootpoa, elementStorage, as);
			// convert the allocated Servant to a CORBA Reference
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			System.out.println("SubMatrix,deepCopy," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public NameValueUnit[] getValueSeq(String[] attrNames) throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Return given attributes from instance.
		NameValueUnit[] nvu = subMatrix.getValueSeq(attrNames);
		System.out.println("SubMatrix,getValueSeq," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
		return nvu;
	}

	@Override
	public void destroy() throws AoException {
		long start = System.nanoTime();
		ThreadMXBean t = ManagementFactory.getThreadMXBean();
		long startCPU = t.getCurrentThreadCpuTime();
		// Free this instance element object.
		if (subMatrix != null) {
			subMatrix.destroy();
		}
		System.out.println("SubMatrix,destroy," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
	}

	@Override
	public T_LONGLONG compare(InstanceElement compIeObj) throws AoException {
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Compare instances.
			T_LONGLONG tl = subMatrix.compare(((MachInstanceElement) rootpoa.reference_to_servant(compIeObj)).getIe());
			System.out.println("SubMatrix,compare," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return tl;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public InstanceElement[] createRelatedInstances(ApplicationRelation applRel, NameValueSeqUnit[] attributes,
			ApplicationRelationInstanceElementSeq[] relatedInstances) throws AoException {
		// Refused in measurement mode before the relation is resolved.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Creating related instances for Mach submatrix is currently unsupported";
			throw ao;
		}
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Create related instances.
			org.asam.ods.InstanceElement[] array = subMatrix.createRelatedInstances(
					((MachApplicationRelation) rootpoa.reference_to_servant(applRel)).getAr(), attributes, relatedInstances);
			// The result keeps the wrapped submatrix's order, so results[i] wraps array[i] for
			// every i.
			org.asam.ods.InstanceElement[] results = new org.asam.ods.InstanceElement[array.length];

			for (int i = 0; i < results.length; i++) {
				// Each created instance gets its own servant activated on the shared POA.
				MachInstanceElement impl = new MachInstanceElement(array[i], rootpoa, elementStorage, as);
				// activate servant
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				// convert the allocated Servant to a CORBA Reference
				results[i] = InstanceElementHelper.narrow(ref);
			}
			System.out.println("SubMatrix,createRelatedInstances," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return results;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	@Override
	public ODSFile upcastODSFile() throws AoException {
		// File upcasting is refused in measurement mode.
		if (subMatrix == null) {
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Upcasting Mach submatrix to a file is currently unsupported";
			throw ao;
		}
		try {
			long start = System.nanoTime();
			ThreadMXBean t = ManagementFactory.getThreadMXBean();
			long startCPU = t.getCurrentThreadCpuTime();
			// Return file.
			MachODSFile impl = new MachODSFile(subMatrix.upcastODSFile(), rootpoa, elementStorage, as);
			// activate servant
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			// convert the allocated Servant to a CORBA Reference
			ODSFile href = ODSFileHelper.narrow(ref);
			System.out.println("SubMatrix,upcastODSFile," + (System.nanoTime() - start) + "," + (t.getCurrentThreadCpuTime() - startCPU));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			AoException ao = new AoException();
			ao.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ao.sevFlag = SeverityFlag.ERROR;
			ao.minorCode = 0;
			ao.reason = "Exception occurred while querying attached resources";
			throw ao;
		}
	}

	/**
	 * Gives the raw ODS submatrix behind this servant, the counterpart of getAr and getIe on the
	 * other servants; it is null for a measurement-backed instance.
	 */
	public SubMatrix getSubMatrix() {
		return subMatrix;
	}

}
