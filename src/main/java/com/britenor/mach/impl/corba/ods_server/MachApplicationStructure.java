/*
 * Wraps an ASAM ODS ApplicationStructure in a CORBA servant that passes each call on to the
 * wrapped structure and prints its wall-clock and thread-CPU nanoseconds to standard output.
 * Objects the wrapped structure returns are wrapped in Mach* servants, activated on the root POA
 * and returned as narrowed references. Incoming references are mapped back to their servants with
 * reference_to_servant and unwrapped before the call is passed on. Element lookups also consult
 * the shared MachElementStorage, either preferring its elements (by id and name) or appending them
 * (by pattern and base type). Most methods rethrow any failure as a generic AoException, while
 * check, the list calls and removeEnumerationDefinition let the wrapped structure's exceptions
 * pass through.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.asam.ods.AoException;
import org.asam.ods.AoSession;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationHelper;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.ApplicationStructureHelper;
import org.asam.ods.ApplicationStructurePOA;
import org.asam.ods.BaseElement;
import org.asam.ods.ElemId;
import org.asam.ods.EnumerationDefinition;
import org.asam.ods.EnumerationDefinitionHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.SeverityFlag;
import org.asam.ods.T_LONGLONG;
import org.omg.PortableServer.POA;

/**
 * The servant must be reachable through rootpoa, because several methods call
 * servant_to_reference(this) to give child wrappers a reference back to this proxy.
 */
public class MachApplicationStructure extends ApplicationStructurePOA {

	/**
	 * Wrapped structure that every ODS call is finally passed to; child objects it returns are
	 * unwrapped versions of what clients see.
	 */
	private ApplicationStructure as;
	/**
	 * Used both ways: servant_to_reference turns new wrappers into client references, and
	 * reference_to_servant turns client arguments back into wrappers so their wrapped objects can
	 * be extracted.
	 */
	private POA rootpoa;
	/**
	 * Application elements held locally; getElementById and getElementByName check it before the
	 * wrapped structure, and getElements and getElementsByBaseType append its matches. It is also
	 * handed to every element, relation and instance wrapper created here.
	 */
	private MachElementStorage elementStorage;
	/**
	 * Returned as is by getSession; it is not taken from the wrapped structure.
	 */
	private AoSession session;

	/**
	 * Only stores the four references; nothing is checked, so a null argument fails later at its
	 * first use.
	 */
	public MachApplicationStructure(ApplicationStructure as, POA rootpoa, MachElementStorage elementStorage,AoSession session) {
		this.as = as;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.session = session;
	}

	/**
	 * Exceptions from the wrapped check are not caught, so the timing line is printed only when
	 * the check passes.
	 */
	@Override
	public void check() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		as.check();
		
		// Each timing line has the form "ApplicationStructure,<method>,<wall ns>,<cpu ns>", with
		// the CPU figure taken from the calling thread only.
		System.out.println("ApplicationStructure,check,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * The new element comes from the wrapped structure and is returned as a MachApplicationElement
	 * wrapper, so later calls on it pass through this proxy layer.
	 */
	@Override
	public ApplicationElement createElement(BaseElement baseElem) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			// A reference to this proxy, not to as, is given to the wrapper, so navigation from
			// the new element back to its structure stays inside the proxy layer.
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			
			MachApplicationElement impl = new MachApplicationElement(as.createElement(baseElem),rootpoa,elementStorage,asParam);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			ApplicationElement href = ApplicationElementHelper.narrow(ref);
			
			System.out.println("ApplicationStructure,createElement,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Same flow as createElement: the wrapped structure creates the relation, which is wrapped as
	 * a MachApplicationRelation holding a reference to this proxy.
	 */
	@Override
	public ApplicationRelation createRelation() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			
			MachApplicationRelation impl = new MachApplicationRelation(as.createRelation(),rootpoa,elementStorage,asParam);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			ApplicationRelation href = ApplicationRelationHelper.narrow(ref);
			
			System.out.println("ApplicationStructure,createRelation,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Returns the stored wrapper when elementStorage knows the id; otherwise asks the wrapped
	 * structure and builds a new wrapper.
	 */
	@Override
	public ApplicationElement getElementById(T_LONGLONG aeId) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			// Stored wrappers take priority, so an element present both locally and in the wrapped
			// structure resolves to the local one.
			MachApplicationElement impl = elementStorage.getApplicationElement(aeId);
			if (impl == null) {
				// not held in the element storage: wrap the element of the underlying structure
				org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
				ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
				impl = new MachApplicationElement(as.getElementById(aeId),rootpoa,elementStorage,asParam);
			}
			// Both branches end here, so stored and new wrappers are activated on the same POA in
			// the same way.
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			ApplicationElement href = ApplicationElementHelper.narrow(ref);
			
			// String concatenation is evaluated left to right, so both elapsed times are computed
			// before href.getName() runs and its remote call is not counted; if getName throws,
			// the method fails even though the element was found.
			System.out.println("ApplicationStructure,getElementById,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime)+" aeId.high="+aeId.high+" aeId.low"+aeId.low+" "+href.getName());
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
	 * Scans the stored wrappers for an exact, case-sensitive name match and stops at the first
	 * one, so among duplicate names the storage's iteration order decides; only without a match is
	 * the wrapped structure asked.
	 */
	@Override
	public ApplicationElement getElementByName(String aeName) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			MachApplicationElement impl = null;
			for (MachApplicationElement mae: elementStorage.getAllApplicationElements()) {
				if (mae.getName().equals(aeName)) {
					impl = mae;
					break;
				}
			}
			// A new wrapper is created on every fallback lookup, so two lookups of the same name
			// yield two separate servants.
			if (impl == null) {
				org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
				ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
				impl = new MachApplicationElement(as.getElementByName(aeName),rootpoa,elementStorage,asParam);
			}
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			ApplicationElement href = ApplicationElementHelper.narrow(ref);
			
			System.out.println("ApplicationStructure,getElementByName,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Combines the wrapped structure's own pattern result with stored elements whose names match
	 * the same pattern under a local wildcard translation.
	 */
	@Override
	public ApplicationElement[] getElements(String aePattern)throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			ApplicationElement[] array = as.getElements(aePattern);
			List<MachApplicationElement> lmae = new ArrayList<MachApplicationElement>();
			// The quoted pattern is reopened around each wildcard, with "*" becoming ".*" and "?"
			// becoming "." and all other characters literal; for example "Meas*" becomes
			// ^\QMeas\E.*\Q\E$, which matches "Meas" and "Measurement" but not "MyMeas".
			Pattern p = Pattern.compile("^" + Pattern.quote(aePattern).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "$");
			for (MachApplicationElement mae: elementStorage.getAllApplicationElements()) {
				Matcher m = p.matcher(mae.getName());
				if (m.matches())
					lmae.add(mae);
			}
			// Wrapped-structure results fill the first array.length slots and stored matches
			// follow in storage order; an element found by both sources appears once for each.
			ApplicationElement[] results = new ApplicationElement[array.length+lmae.size()];
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			for (int i=0;i<array.length;i++) {
				MachApplicationElement impl = new MachApplicationElement(array[i],rootpoa,elementStorage,asParam);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ApplicationElementHelper.narrow(ref);
			}
			// i runs over the output slots after the wrapped results while j indexes lmae from
			// zero; the two advance together, so j always stays below lmae.size().
			for (int i=array.length, j=0; i<results.length; i++,j++) {
				MachApplicationElement impl = lmae.get(j);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ApplicationElementHelper.narrow(ref);
			}
			
			System.out.println("ApplicationStructure,getElements,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Works like getElements, but the wildcard pattern is matched against each stored element's
	 * base element type instead of its name.
	 */
	@Override
	public ApplicationElement[] getElementsByBaseType(String aeType) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			ApplicationElement[] array = as.getElementsByBaseType(aeType);
			List<MachApplicationElement> lmae = new ArrayList<MachApplicationElement>();
			// Same translation as in getElements, so "AoMeas*" matches stored elements whose base
			// type starts with "AoMeas"; the match is case-sensitive.
			Pattern p = Pattern.compile("^" + Pattern.quote(aeType).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q") + "$");
			for (MachApplicationElement mae: elementStorage.getAllApplicationElements()) {
				Matcher m = p.matcher(mae.getBaseElement().getType());
				if (m.matches())
					lmae.add(mae);
			}
			ApplicationElement[] results = new ApplicationElement[array.length+lmae.size()];
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			for (int i=0;i<array.length;i++) {
				MachApplicationElement impl = new MachApplicationElement(array[i],rootpoa,elementStorage,asParam);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ApplicationElementHelper.narrow(ref);
			}
			for (int i=array.length, j=0; i<results.length; i++,j++) {
				MachApplicationElement impl = lmae.get(j);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ApplicationElementHelper.narrow(ref);
			}
			
			System.out.println("ApplicationStructure,getElementsByBaseType,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime)+" "+aeType+" "+results.length);
			return results;
		} catch (Exception ex) {
			// The requested type is printed to stderr before the stack trace, the only failure
			// path here that records its input.
			System.err.println("aeType="+aeType);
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
	 * The path is resolved entirely by the wrapped structure; the result is always wrapped as a
	 * new MachInstanceElement and never looked up in elementStorage.
	 */
	@Override
	public InstanceElement getInstanceByAsamPath(String asamPath) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			MachInstanceElement impl = new MachInstanceElement(as.getInstanceByAsamPath(asamPath),rootpoa,elementStorage,asParam);
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			InstanceElement href = InstanceElementHelper.narrow(ref);
			
			System.out.println("ApplicationStructure,getInstanceByAsamPath,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Both arguments must be references to MachApplicationElement servants on rootpoa; any other
	 * reference fails the lookup or the cast and ends in the generic AoException.
	 */
	@Override
	public ApplicationRelation[] getRelations(ApplicationElement applElem1, ApplicationElement applElem2) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			// getAe unwraps each argument so the wrapped structure receives its own element
			// objects rather than the proxy references.
			ApplicationRelation[] array = as.getRelations(((MachApplicationElement)rootpoa.reference_to_servant(applElem1)).getAe(),((MachApplicationElement)rootpoa.reference_to_servant(applElem2)).getAe());
			ApplicationRelation[] results = new ApplicationRelation[array.length];
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			for (int i=0;i<results.length;i++) {
				MachApplicationRelation impl = new MachApplicationRelation(array[i],rootpoa,elementStorage,asParam);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ApplicationRelationHelper.narrow(ref);
			}
			
			// As in getElementById, the two getName calls run after the elapsed times are
			// computed, so they are not counted in the logged figures.
			System.out.println("ApplicationStructure,getRelations,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime)+" "+applElem1.getName()+" "+applElem2.getName());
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
	 * Only the wrapped structure is consulted; unlike getElements, stored elements are not added
	 * to the result.
	 */
	@Override
	public ApplicationElement[] getTopLevelElements(String aeType) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			ApplicationElement[] array = as.getTopLevelElements(aeType);
			ApplicationElement[] results = new ApplicationElement[array.length];
			org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
			ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
			for (int i=0;i<results.length;i++) {
				MachApplicationElement impl = new MachApplicationElement(array[i],rootpoa,elementStorage,asParam);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ApplicationElementHelper.narrow(ref);
			}
			
			System.out.println("ApplicationStructure,getTopLevelElements,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Plain pass-through: the names come only from the wrapped structure, so elements held only in
	 * elementStorage are not listed, unlike in getElements.
	 */
	@Override
	public String[] listElements(String aePattern) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		String[] s = as.listElements(aePattern);
		
		System.out.println("ApplicationStructure,listElements,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public String[] listElementsByBaseType(String aeType) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		String[] s = as.listElementsByBaseType(aeType);
		
		System.out.println("ApplicationStructure,listElementsByBaseType,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public String[] listTopLevelElements(String aeType) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		String[] s = as.listTopLevelElements(aeType);
		
		System.out.println("ApplicationStructure,listTopLevelElements,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	/**
	 * The argument must be a reference to a MachApplicationElement servant on rootpoa; its wrapped
	 * element is what the wrapped structure removes.
	 */
	@Override
	public void removeElement(ApplicationElement applElem) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		try {
			// Only the wrapped structure is changed here; no entry is removed from elementStorage.
			as.removeElement(((MachApplicationElement)rootpoa.reference_to_servant(applElem)).getAe());
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		// The throw leaves the method before this line, so failed removals are not timed.
		System.out.println("ApplicationStructure,removeElement,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Same pattern as removeElement: the relation reference must belong to a
	 * MachApplicationRelation servant, and getAr supplies the wrapped relation.
	 */
	@Override
	public void removeRelation(ApplicationRelation applRel) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		try {
			as.removeRelation(((MachApplicationRelation)rootpoa.reference_to_servant(applRel)).getAr());
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		System.out.println("ApplicationStructure,removeRelation,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}


	/**
	 * The ids go to the wrapped structure unchanged; the result has one wrapper per returned
	 * instance, in the same order.
	 */
	@Override
	public InstanceElement[] getInstancesById(ElemId[] ieIds) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			InstanceElement[] array = as.getInstancesById(ieIds);
			InstanceElement[] results = new InstanceElement[array.length];
			for (int i=0;i<results.length;i++) {
				// The reference to this proxy is looked up again on each pass; the POA returns the
				// same reference each time, so moving it before the loop would not change the
				// results.
				org.omg.CORBA.Object asRef = rootpoa.servant_to_reference(this);
				ApplicationStructure asParam = ApplicationStructureHelper.narrow(asRef);
				MachInstanceElement impl = new MachInstanceElement(array[i],rootpoa,elementStorage,asParam);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = InstanceElementHelper.narrow(ref);
			}
			
			System.out.println("ApplicationStructure,getInstancesById,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * No timing is measured beyond the field read; the catch block can only fire if the logging
	 * itself fails.
	 */
	@Override
	public AoSession getSession() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			AoSession href = session;
	
			System.out.println("ApplicationStructure,getSession,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * The wrapper receives only the new definition, without POA, storage or structure reference,
	 * so it cannot create further wrapped objects through this proxy.
	 */
	@Override
	public EnumerationDefinition createEnumerationDefinition(String enumName) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			// A failure to create the definition in the wrapped structure is also replaced by the
			// generic AoException.
			MachEnumerationDefinition impl = new MachEnumerationDefinition(as.createEnumerationDefinition(enumName));
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			EnumerationDefinition href = EnumerationDefinitionHelper.narrow(ref);
	
			System.out.println("ApplicationStructure,createEnumerationDefinition,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Passed straight through, so an AoException from the wrapped structure reaches the caller
	 * unchanged and the timing line is skipped.
	 */
	@Override
	public void removeEnumerationDefinition(String enumName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		as.removeEnumerationDefinition(enumName);
		
		System.out.println("ApplicationStructure,removeEnumerationDefinition,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Lists enumerations of the wrapped structure only; exceptions are not caught.
	 */
	@Override
	public String[] listEnumerations() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		String[] s = as.listEnumerations();
		
		System.out.println("ApplicationStructure,listEnumerations,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	/**
	 * Every call builds and activates a new MachEnumerationDefinition, even when the same name was
	 * requested before.
	 */
	@Override
	public EnumerationDefinition getEnumerationDefinition(String enumName) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
			
			MachEnumerationDefinition impl = new MachEnumerationDefinition(as.getEnumerationDefinition(enumName));
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			EnumerationDefinition href = EnumerationDefinitionHelper.narrow(ref);
	
			System.out.println("ApplicationStructure,getEnumerationDefinition,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
	 * Each argument is mapped back to its servant and unwrapped, so the wrapped structure links
	 * its own instance objects; both lists keep their original order and lengths.
	 */
	@Override
	public void createInstanceRelations(ApplicationRelation applRel,InstanceElement[] elemList1, InstanceElement[] elemList2)throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		
		try {
			// Any element that is not a MachInstanceElement servant on rootpoa fails the cast or
			// lookup and aborts the whole call before anything is linked.
			InstanceElement[] list1 = new InstanceElement[elemList1.length];
			for (int i=0;i<list1.length;i++)
				list1[i] = ((MachInstanceElement)rootpoa.reference_to_servant(elemList1[i])).getIe();
			InstanceElement[] list2 = new InstanceElement[elemList2.length];
			for (int i=0;i<list2.length;i++)
				list2[i] = ((MachInstanceElement)rootpoa.reference_to_servant(elemList2[i])).getIe();
			// The relation is unwrapped last, so an invalid relation reference is only detected
			// after both instance lists have been converted.
			as.createInstanceRelations(((MachApplicationRelation)rootpoa.reference_to_servant(applRel)).getAr(),list1,list2);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		System.out.println("ApplicationStructure,createInstanceRelations,"+(System.nanoTime() - startTime)+","+(threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

}
