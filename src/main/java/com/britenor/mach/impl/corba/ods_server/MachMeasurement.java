/*
 * Exposes a Measurement over CORBA by forwarding every operation to a wrapped Measurement and
 * timing each call. Objects that the wrapped instance returns (submatrix links, value matrices,
 * instance and application elements, iterators, upcasts) are wrapped in matching Mach servants,
 * activated on rootpoa and returned as narrowed references. Incoming references travel the other
 * way: rootpoa maps them back to their servants, whose wrapped objects are what m receives. Each
 * successful call prints one CSV timing line. Most try blocks turn any failure into a new
 * AoException with AO_NOT_IMPLEMENTED and ERROR severity.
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
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.Measurement;
import org.asam.ods.MeasurementHelper;
import org.asam.ods.MeasurementPOA;
import org.asam.ods.NameIterator;
import org.asam.ods.NameIteratorHelper;
import org.asam.ods.NameUnit;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnit;
import org.asam.ods.ODSFile;
import org.asam.ods.ODSFileHelper;
import org.asam.ods.Relationship;
import org.asam.ods.RightsSet;
import org.asam.ods.SMatLink;
import org.asam.ods.SMatLinkHelper;
import org.asam.ods.SeverityFlag;
import org.asam.ods.SubMatrix;
import org.asam.ods.SubMatrixHelper;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.asam.ods.ValueMatrixHelper;
import org.asam.ods.ValueMatrixMode;
import org.omg.PortableServer.POA;

/**
 * A new instance is created for every returned reference. upcastMeasurement builds a fresh one
 * around the upcast object, so one measurement can be served by several servants at once.
 */
public class MachMeasurement extends MeasurementPOA {
	
	/**
	 * The Measurement that every operation is forwarded to. Each method here adds only wrapping,
	 * unwrapping and timing around the matching call on it.
	 */
	private Measurement m;
	/**
	 * Used in both directions. servant_to_reference publishes new wrapper servants, and
	 * reference_to_servant turns incoming references back into Mach servants. That lookup only
	 * succeeds for references activated on this same POA.
	 */
	private POA rootpoa;
	/**
	 * Not read in this class. It is only handed on to child wrappers: links, instance and
	 * application elements, submatrices, ODS files and upcast measurements. Value matrices do not
	 * receive it.
	 */
	private MachElementStorage elementStorage;
	/**
	 * Handed to every child wrapper except the two iterator servants, which only hold plain
	 * arrays.
	 */
	private ApplicationStructure as;

	
	/**
	 * Stores the four collaborators as given and makes no calls. A null m therefore only fails,
	 * with a NullPointerException, at the first forwarded operation.
	 */
	public MachMeasurement(Measurement m, POA rootpoa, MachElementStorage elementStorage, ApplicationStructure as) {
		this.m = m;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
	}

	@Override
	public SMatLink createSMatLink() throws AoException {
		try {
			// t1 is the wall-clock start. t2 is the CPU time this thread has used so far, so the
			// second logged figure is CPU time spent by this thread during the call. If thread CPU
			// timing is disabled, both reads return -1 and the logged CPU figure is 0.
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// The link from m is wrapped before anything is published. If m.createSMatLink fails,
			// no servant is activated.
			MachSMatLink sn = new MachSMatLink(m.createSMatLink(), rootpoa, elementStorage, as);
			
			// The root POA activates sn implicitly and returns its reference. Narrowing only
			// retypes that reference as SMatLink for the client.
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(sn);
			SMatLink href = SMatLinkHelper.narrow(ref);
			
			// Printed only on success, in the form Measurement,<method>,<wall ns>,<cpu ns>. For
			// example, Measurement,createSMatLink,120000,80000 means 0.12 ms elapsed, of which
			// 0.08 ms was this thread's CPU time.
			System.out.println("Measurement,createSMatLink,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();
			// An AoException raised by m reaches the caller unchanged. Any other exception, such
			// as a POA activation error, is replaced below.
			if (e instanceof AoException) throw (AoException) e;

			// The replacement always carries AO_NOT_IMPLEMENTED, ERROR and minor code 0, whatever
			// the real cause. The original appears only in the printed stack trace.
			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public SMatLink[] getSMatLinks() throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// Links are wrapped in order, so toReturn[i] stands for links[i]. An empty array from
			// m gives an empty result.
			SMatLink[] links = m.getSMatLinks();
			
			SMatLink[] toReturn = new SMatLink[links.length];
			for(int i=0;i<toReturn.length;i++){
				// Each element gets its own servant, so a link that appears twice yields two
				// distinct references.
				MachSMatLink sn = new MachSMatLink(links[i], rootpoa, elementStorage, this.as);
				
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(sn);
				toReturn[i] = SMatLinkHelper.narrow(ref);
			}
			
			System.out.println("Measurement,getSMatLinks,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return toReturn;
		} catch (Exception e) {
			// Unlike createSMatLink, this method also replaces an AoException from m with the
			// generic one.
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public ValueMatrix getValueMatrix() throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// MachValueMatrix receives m's id instead of elementStorage. That id costs a second
			// call on m after getValueMatrix, and if it fails the result also becomes the generic
			// exception.
			MachValueMatrix vm = new MachValueMatrix(m.getValueMatrix(), rootpoa, m.getId(), as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(vm);
			ValueMatrix href = ValueMatrixHelper.narrow(ref);
			
			System.out.println("Measurement,getValueMatrix,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public void removeSMatLink(SMatLink smLink) throws AoException {
		// The clock starts before the try, but a failure throws before the log line, so only
		// successful removals are timed.
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		try {
			// smLink must be a reference to a MachSMatLink active on rootpoa; getSMatLink returns
			// the link that m itself knows. Any other reference fails the lookup or the cast and
			// is reported as the generic AoException.
			m.removeSMatLink(((MachSMatLink)rootpoa.reference_to_servant(smLink)).getSMatLink());
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
		// Reached only after m accepted the removal.
		System.out.println("Measurement,removeSMatLink,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public ValueMatrix getValueMatrixInMode(ValueMatrixMode vmMode) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// Works like getValueMatrix, except that vmMode goes to m unchanged. Each call
			// activates a new value matrix servant.
			MachValueMatrix vm = new MachValueMatrix(m.getValueMatrixInMode(vmMode), rootpoa, m.getId(), as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(vm);
			ValueMatrix href = ValueMatrixHelper.narrow(ref);
			
			System.out.println("Measurement,getValueMatrixInMode,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public void addInstanceAttribute(NameValueUnit instAttr) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// There is no try block, so an AoException from m propagates as is and no timing line is
		// printed. The same holds for every other plain pass-through below.
		m.addInstanceAttribute(instAttr);
		
		System.out.println("Measurement,addInstanceAttribute,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public void createRelation(ApplicationRelation relation, InstanceElement instElem) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		try {
			// Both arguments are resolved through rootpoa. The relation must be a
			// MachApplicationRelation and the element a MachInstanceElement, and m receives their
			// getAr and getIe values. A failed lookup or cast ends in the generic AoException,
			// with no log line.
			m.createRelation(((MachApplicationRelation)rootpoa.reference_to_servant(relation)).getAr(),
						((MachInstanceElement)rootpoa.reference_to_servant(instElem)).getIe());
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
		System.out.println("Measurement,createRelation,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public ApplicationElement getApplicationElement() throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// A new servant is created on every call, so repeated calls return distinct references
			// for the same application element.
			MachApplicationElement ae = new MachApplicationElement(m.getApplicationElement(), rootpoa, elementStorage, as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(ae);
			ApplicationElement href = ApplicationElementHelper.narrow(ref);
			
			System.out.println("Measurement,getApplicationElement,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public String getAsamPath() throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The path string is returned exactly as m gives it.
		String toReturn = m.getAsamPath();
		
		System.out.println("Measurement,getAsamPath,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return toReturn;
	}

	@Override
	public T_LONGLONG getId() throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The id struct comes straight from m. It is plain data and needs no servant wrapping.
		T_LONGLONG toReturn = m.getId();
		
		System.out.println("Measurement,getId,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return toReturn;
	}

	@Override
	public String getName() throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// getValueByBaseName also calls this, so a getName log line can appear among that method's
		// output.
		String toReturn = m.getName();
		
		System.out.println("Measurement,getName,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return toReturn;
	}

	@Override
	public InstanceElementIterator getRelatedInstances(ApplicationRelation applRel, String iePattern) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// Only applRel is unwrapped through its MachApplicationRelation servant. iePattern
			// goes to m as given.
			InstanceElementIterator ieis = m.getRelatedInstances(((MachApplicationRelation)rootpoa.reference_to_servant(applRel)).getAr(), iePattern);
			// Reading getCount() items in one nextN call drains m's iterator completely, after
			// which it is destroyed. Each element is wrapped as a MachInstanceElement servant.
			InstanceElement[] iesArray = ieis.nextN(ieis.getCount());
			// m's iterator is destroyed once its contents are in the local array, so the client
			// never holds a reference to it.
			ieis.destroy();
			// Each element is replaced in place by a reference to a new MachInstanceElement
			// servant. Afterwards the array holds only references served by this process.
			for(int i=0;i<iesArray.length;i++){
				iesArray[i] = InstanceElementHelper.narrow(rootpoa.servant_to_reference(new MachInstanceElement(iesArray[i], rootpoa, elementStorage, as)));
			}
			// The iterator servant owns the fully read array, so later reads by the client are
			// answered from memory without going back to m.
			MachInstanceElementIterator impl = new MachInstanceElementIterator(iesArray);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);
			
			System.out.println("Measurement,getRelatedInstances,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public InstanceElementIterator getRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern)
			throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// ieRelationship is a plain value, so it reaches m directly with no servant lookup;
			// only the results need wrapping.
			InstanceElementIterator ieis = m.getRelatedInstancesByRelationship(ieRelationship, iePattern);
			
			// All matches are drained into an array up front. Each element is wrapped as a
			// MachInstanceElement servant, as in getRelatedInstances.
			InstanceElement[] array = ieis.nextN(ieis.getCount());
			ieis.destroy();
			for(int i=0;i<array.length;i++){
				array[i] = InstanceElementHelper.narrow(rootpoa.servant_to_reference(new MachInstanceElement(array[i], rootpoa, elementStorage, as)));
			}
			// Same ownership as in getRelatedInstances: the local iterator serves the wrapped
			// array, and m's iterator is already destroyed.
			MachInstanceElementIterator impl = new MachInstanceElementIterator(array);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);
			
			System.out.println("Measurement,getRelatedInstancesByRelationship,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public NameValueUnit getValue(String attrName) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The attribute value is plain data and is returned without any wrapping.
		NameValueUnit nvu = m.getValue(attrName);
		
		System.out.println("Measurement,getValue,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return nvu;
	}

	@Override
	public NameValueUnit getValueByBaseName(String baseAttrName) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		NameValueUnit nvu = m.getValueByBaseName(baseAttrName);
		
		// Both timing figures are computed before getName() runs, so that extra call is not
		// counted, but its own getName line is printed first. For example, base name "name" on a
		// measurement called M1 prints the getName line, then
		// "Measurement,getValueByBaseName,<wall>,<cpu> M1 name". If getName throws, the already
		// fetched value is lost and the exception propagates.
		System.out.println("Measurement,getValueByBaseName,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2)+" "+getName()+" "+baseAttrName);
		return nvu;
	}

	@Override
	public String[] listAttributes(String iaPattern, AttrType aType) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The pattern and attribute type pass through unchanged, and the names array comes
		// straight from m.
		String[] names = m.listAttributes(iaPattern, aType);
		
		System.out.println("Measurement,listAttributes,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return names;
	}

	@Override
	public NameIterator listRelatedInstances(ApplicationRelation ieRelation, String iePattern) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// Only the relation needs unwrapping through rootpoa. The pattern goes to m as given.
			NameIterator ni = m.listRelatedInstances(((MachApplicationRelation)rootpoa.reference_to_servant(ieRelation)).getAr(), iePattern);
			
			// All names are read with nextN(getCount()) before m's iterator is destroyed, because
			// MachNameIterator is built from a finished array rather than from m's iterator.
			MachNameIterator mni = new MachNameIterator(ni.nextN(ni.getCount()));
			ni.destroy();
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(mni);
			NameIterator href = NameIteratorHelper.narrow(ref);
			
			System.out.println("Measurement,listRelatedInstances,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public NameIterator listRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern)
			throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			NameIterator ni = m.listRelatedInstancesByRelationship(ieRelationship, iePattern);
			
			// Same draining as listRelatedInstances. The relationship value needs no servant
			// lookup, so any failure here comes from m, the draining or activation.
			MachNameIterator mni = new MachNameIterator(ni.nextN(ni.getCount()));
			ni.destroy();
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(mni);
			NameIterator href = NameIteratorHelper.narrow(ref);
			
			System.out.println("Measurement,listRelatedInstancesByRelationship,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public void removeInstanceAttribute(String attrName) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The attribute name is forwarded unchanged, and exceptions from m propagate directly.
		m.removeInstanceAttribute(attrName);
		
		System.out.println("Measurement,removeInstanceAttribute,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public void removeRelation(ApplicationRelation applRel, InstanceElement instElem_nm) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		try {
			// The same rules as createRelation apply: applRel must map to a
			// MachApplicationRelation and instElem_nm to a MachInstanceElement on rootpoa.
			m.removeRelation(((MachApplicationRelation)rootpoa.reference_to_servant(applRel)).getAr(),
						((MachInstanceElement)rootpoa.reference_to_servant(instElem_nm)).getIe());
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
		// Logged only after m removed the relation without error.
		System.out.println("Measurement,removeRelation,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public void renameInstanceAttribute(String oldName, String newName)
			throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// Both names are forwarded unchanged; any check for clashes or missing attributes is left
		// to m.
		m.renameInstanceAttribute(oldName, newName);
		
		System.out.println("Measurement,renameInstanceAttribute,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public void setName(String iaName) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// Renames the wrapped instance itself. This servant keeps no cached name, so getName
		// reflects the change at once.
		m.setName(iaName);
		
		System.out.println("Measurement,setName,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public void setValue(NameValueUnit value) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The value, including its unit, is handed to m unchanged.
		m.setValue(value);
		
		System.out.println("Measurement,setValue,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public Measurement upcastMeasurement() throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// The upcast object gets its own MachMeasurement that shares rootpoa, elementStorage
			// and as, so it forwards and logs exactly like this one.
			MachMeasurement measurement = new MachMeasurement(m.upcastMeasurement(), rootpoa, elementStorage, as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(measurement);
			Measurement href = MeasurementHelper.narrow(ref);
			
			System.out.println("Measurement,upcastMeasurement,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public SubMatrix upcastSubMatrix() throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// The submatrix view from m is wrapped in a MachSubMatrix with the same shared
			// collaborators and published under a new reference.
			MachSubMatrix subMatrix = new MachSubMatrix(m.upcastSubMatrix(), rootpoa, elementStorage, as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(subMatrix);
			SubMatrix href = SubMatrixHelper.narrow(ref);
			
			System.out.println("Measurement,upcastSubMatrix,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public NameValueUnit getValueInUnit(NameUnit attr) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// Any unit conversion is done by m; the result is returned without wrapping.
		NameValueUnit nvu = m.getValueInUnit(attr);
		
		System.out.println("Measurement,getValueInUnit,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return nvu;		
	}

	@Override
	public void setValueSeq(NameValueUnit[] values) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The whole array goes to m in one call, with no per-element handling here.
		m.setValueSeq(values);
		
		System.out.println("Measurement,setValueSeq,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public void setRights(InstanceElement usergroup, int rights, RightsSet set) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		try {
			// usergroup must map to a MachInstanceElement on rootpoa. rights and set pass through
			// unchanged.
			m.setRights(((MachInstanceElement)rootpoa.reference_to_servant(usergroup)).getIe(), 
					rights, set);
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
		System.out.println("Measurement,setRights,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public ACL[] getRights() throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
        // The ACL entries are returned exactly as m reports them.
        ACL[] acl = m.getRights();
        
		System.out.println("Measurement,getRights,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return acl;
	}

	@Override
	public InitialRight[] getInitialRights() throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
        // The initial rights entries come straight from m with no wrapping.
        InitialRight[] ir = m.getInitialRights();
        
		System.out.println("Measurement,getInitialRights,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return ir;
	}

	@Override
	public void setInitialRights(InstanceElement usergroup, int rights, T_LONGLONG refAid, RightsSet set)
			throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
        try {
        	// refAid is passed unchanged alongside the unwrapped usergroup element.
        	m.setInitialRights(((MachInstanceElement)rootpoa.reference_to_servant(usergroup)).getIe(), 
					rights, refAid, set);
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
		System.out.println("Measurement,setInitialRights,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public InstanceElement shallowCopy(String newName, String newVersion) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// The copy is wrapped as a generic MachInstanceElement, not a MachMeasurement,
			// matching the InstanceElement return type.
			MachInstanceElement copy = new MachInstanceElement(m.shallowCopy(newName, newVersion), rootpoa, elementStorage, as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(copy);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			
			System.out.println("Measurement,shallowCopy,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public InstanceElement deepCopy(String newName, String newVersion) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// Same wrapping as shallowCopy. How far the copy reaches is decided by m.
			MachInstanceElement copy = new MachInstanceElement(m.deepCopy(newName, newVersion), rootpoa, elementStorage, as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(copy);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			
			System.out.println("Measurement,deepCopy,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public NameValueUnit[] getValueSeq(String[] attrNames) throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// The attribute values come back in m's order and are returned unchanged.
		NameValueUnit[] nvu = m.getValueSeq(attrNames);
		
		System.out.println("Measurement,getValueSeq,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
		return nvu;	
	}

	@Override
	public void destroy() throws AoException {
		long t1 = System.nanoTime();
        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
        long t2 = tmb.getCurrentThreadCpuTime();
        
		// m is destroyed first, then this servant is deactivated on rootpoa.
		m.destroy();
		// m.destroy() runs outside this try. If it throws, the exception propagates and this
		// servant stays active on rootpoa.
		try {
			// If deactivation fails, for example because this servant is not active on rootpoa,
			// the error is only printed. destroy still completes and logs.
			rootpoa.deactivate_object(rootpoa.servant_to_id(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Measurement,destroy,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
	}

	@Override
	public T_LONGLONG compare(InstanceElement compIeObj) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
	        // compIeObj must map to a MachInstanceElement, and the comparison runs between m and
	        // that element's wrapped object. A foreign reference ends in the generic AoException.
	        T_LONGLONG toReturn = m.compare(((MachInstanceElement)rootpoa.reference_to_servant(compIeObj)).getIe());
	        
			System.out.println("Measurement,compare,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return toReturn;
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public InstanceElement[] createRelatedInstances(ApplicationRelation applRel, 
			NameValueSeqUnit[] attributes, ApplicationRelationInstanceElementSeq[] relatedInstances) throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();

			// Only applRel is unwrapped. attributes and relatedInstances reach m as received, with
			// no servant lookup on their contents.
			InstanceElement[] ies = m.createRelatedInstances(((MachApplicationRelation)rootpoa.reference_to_servant(applRel)).getAr(),
					attributes, relatedInstances);
			
			// Results are wrapped index for index, so toReturn[i] matches ies[i]. If activation
			// fails partway, the servants already created stay active while the caller gets the
			// generic exception.
			InstanceElement[] toReturn = new InstanceElement[ies.length];
			for(int i=0;i<toReturn.length;i++){
				MachInstanceElement ie = new MachInstanceElement(ies[i], rootpoa, elementStorage, as);
				
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(ie);
				toReturn[i] = InstanceElementHelper.narrow(ref);
			}
			
			System.out.println("Measurement,createRelatedInstances,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return toReturn;
		} catch (Exception e) {
			e.printStackTrace();

			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

	@Override
	public ODSFile upcastODSFile() throws AoException {
		try {
			long t1 = System.nanoTime();
	        ThreadMXBean tmb=ManagementFactory.getThreadMXBean();
	        long t2 = tmb.getCurrentThreadCpuTime();
	        
			// The ODS file view from m is wrapped with the same shared collaborators and published
			// as a new reference.
			MachODSFile odsFile = new MachODSFile(m.upcastODSFile(), rootpoa, elementStorage, as);
			
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(odsFile);
			ODSFile href = ODSFileHelper.narrow(ref);
			
			System.out.println("Measurement,upcastODSFile,"+(System.nanoTime() - t1)+","+(tmb.getCurrentThreadCpuTime() - t2));
			return href;
		} catch (Exception e) {
			e.printStackTrace();

			AoException myEx = new AoException();
			myEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			myEx.sevFlag = SeverityFlag.ERROR;
			myEx.minorCode = 0;
			myEx.reason = "Exception occurred while querying attached resources";
			
			throw myEx;
		}
	}

}
