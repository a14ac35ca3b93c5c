/*
 * Serves a remote ODS BaseStructure through local servants. Element lookups by type or pattern,
 * and relation lookups between two elements, are answered once from the wrapped structure. Each
 * result is wrapped in a MachBaseElement or MachBaseRelation servant on rootpoa and cached by its
 * arguments. Relation lookups take client references that must resolve to MachBaseElement servants
 * on rootpoa; these are unwrapped through getBe before the wrapped structure is called. Version
 * and name listings are forwarded on every call. Each overridden method prints a CSV timing line
 * after success, and failures in the cached lookups reach the client as a generic AoException.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.asam.ods.AoException;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseElementHelper;
import org.asam.ods.BaseRelation;
import org.asam.ods.BaseRelationHelper;
import org.asam.ods.BaseStructure;
import org.asam.ods.BaseStructurePOA;
import org.asam.ods.ErrorCode;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

/**
 * Proxy servant for a BaseStructure. Element and relation results are rewrapped as local servants
 * on rootpoa, and timings are logged in the same CSV form as the other Mach classes. The base model
 * does not change, so the wrapped results are kept and later calls with the same arguments return
 * them again.
 */
public class MachBaseStructure extends BaseStructurePOA {

	/**
	 * The wrapped structure, asked on cache misses and on every call to the pass-through methods.
	 */
	private BaseStructure bs;

	/**
	 * POA used both to activate result servants and, in getRelation and getRelations, to resolve
	 * client references back to their servants.
	 */
	private POA rootpoa;

	/**
	 * One wrapped element per type string, cached by the exact string.
	 */
	private final Map<String, BaseElement> elementByType = new ConcurrentHashMap<>();
	private final Map<String, BaseElement[]> elements = new ConcurrentHashMap<>();
	/**
	 * Keyed by the pair of servants behind elem1 and elem2, in that order. List.of compares
	 * element by element, so (A, B) and (B, A) are different keys with separate servants.
	 */
	private final Map<List<Object>, BaseRelation> relation = new ConcurrentHashMap<>();
	/**
	 * Kept apart from elements, so the same pattern string in both maps gives different servants
	 * for the same wrapped elements.
	 */
	private final Map<String, BaseElement[]> topLevelElements = new ConcurrentHashMap<>();
	/**
	 * Same pair key as relation, but holding the full array returned by getRelations.
	 */
	private final Map<List<Object>, BaseRelation[]> relations = new ConcurrentHashMap<>();

	public MachBaseStructure(BaseStructure bs, POA rootpoa) {
		this.bs = bs;
		this.rootpoa = rootpoa;
	}

	@Override
	public BaseElement getElementByType(String beType) throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// A null type makes this lookup throw, which surfaces as the generic AoException.
			BaseElement baseElement = elementByType.get(beType);
			if (baseElement == null) {
				MachBaseElement mbe = new MachBaseElement(
						bs.getElementByType(beType), rootpoa);
				org.omg.CORBA.Object ref_mbe = rootpoa.servant_to_reference(mbe);
				baseElement = BaseElementHelper.narrow(ref_mbe);
				// Stored only after the reference exists, so a failure leaves nothing cached and
				// the next call retries.
				elementByType.put(beType, baseElement);
			}

			System.out.println("BaseStructure,getElementByType,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseElement;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure, including an AoException from the wrapped structure, is replaced here
			// by AO_NOT_IMPLEMENTED with this fixed reason.
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public BaseElement[] getElements(String bePattern) throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			BaseElement baseElement[] = elements.get(bePattern);
			if (baseElement == null) {
				BaseElement[] baseElementFromServer = bs.getElements(bePattern);
				// Same length and order as the wrapped result. An empty array is cached too, so
				// the wrapped structure is not asked again for this pattern.
				baseElement = new BaseElement[baseElementFromServer.length];

				for (int i = 0; i < baseElement.length; i++) {
					MachBaseElement mbe = new MachBaseElement(
							baseElementFromServer[i], rootpoa);
					// servant_to_reference gives the reference for the new servant on rootpoa, and
					// narrow types it as a BaseElement for the reply.
					org.omg.CORBA.Object ref_mbe = rootpoa.servant_to_reference(mbe);
					baseElement[i] = BaseElementHelper.narrow(ref_mbe);
				}
				elements.put(bePattern, baseElement);
			}

			System.out.println("BaseStructure,getElements,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseElement;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public BaseRelation getRelation(BaseElement elem1, BaseElement elem2)
			throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// Resolving the references requires elem1 and elem2 to be active on rootpoa. Otherwise
			// the POA throws, and the catch turns that into an AoException.
			List<Object> key = List.of(rootpoa.reference_to_servant(elem1),
					rootpoa.reference_to_servant(elem2));
			BaseRelation baseRelation = relation.get(key);
			if (baseRelation == null) {
				// On a miss each reference is resolved again and cast to MachBaseElement, so a
				// servant of another type fails with ClassCastException. getBe then supplies the
				// wrapped elements that bs receives.
				MachBaseRelation mbr = new MachBaseRelation(
						bs.getRelation(
								((MachBaseElement) rootpoa
										.reference_to_servant(elem1)).getBe(),
								((MachBaseElement) rootpoa
										.reference_to_servant(elem2)).getBe()),
						rootpoa);
				org.omg.CORBA.Object ref_mbr = rootpoa.servant_to_reference(mbr);
				baseRelation = BaseRelationHelper.narrow(ref_mbr);
				// Cached under the servant pair, so a later call with references to the same two
				// servants, in the same order, returns the same relation reference.
				relation.put(key, baseRelation);
			}

			System.out.println("BaseStructure,getRelation,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseRelation;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public BaseElement[] getTopLevelElements(String bePattern)
			throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			BaseElement baseElement[] = topLevelElements.get(bePattern);
			// Same caching as getElements, in a separate map keyed by the pattern.
			if (baseElement == null) {
				BaseElement[] baseElementFromServer = bs
						.getTopLevelElements(bePattern);
				baseElement = new BaseElement[baseElementFromServer.length];

				for (int i = 0; i < baseElement.length; i++) {
					MachBaseElement mbe = new MachBaseElement(
							baseElementFromServer[i], rootpoa);
					org.omg.CORBA.Object ref_mbe = rootpoa.servant_to_reference(mbe);
					baseElement[i] = BaseElementHelper.narrow(ref_mbe);
				}
				topLevelElements.put(bePattern, baseElement);
			}

			System.out.println("BaseStructure,getTopLevelElements,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseElement;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public String getVersion() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Forwarded each time without a try, so an AoException from the wrapped structure reaches
		// the client unchanged.
		String str = bs.getVersion();
		System.out.println("BaseStructure,getVersion,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return str;
	}

	@Override
	public String[] listElements(String bePattern) throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Names only, returned as received with no servants created.
		String[] strArray = bs.listElements(bePattern);
		System.out.println("BaseStructure,listElements,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return strArray;
	}

	@Override
	public String[] listTopLevelElements(String bePattern) throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Also forwarded on every call, with no cache.
		String[] strArray = bs.listTopLevelElements(bePattern);
		System.out.println("BaseStructure,listTopLevelElements,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return strArray;
	}

	@Override
	public BaseRelation[] getRelations(BaseElement elem1, BaseElement elem2)
			throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// Same pair key as getRelation, but with its own map, because the result here is the
			// whole array.
			List<Object> key = List.of(rootpoa.reference_to_servant(elem1),
					rootpoa.reference_to_servant(elem2));
			BaseRelation baseRelation[] = relations.get(key);
			if (baseRelation == null) {
				// Both references are unwrapped as in getRelation before the wrapped structure is
				// asked.
				BaseRelation[] baseRelationFromServer = bs.getRelations(
						((MachBaseElement) rootpoa
								.reference_to_servant(elem1)).getBe(),
						((MachBaseElement) rootpoa
								.reference_to_servant(elem2)).getBe());
				baseRelation = new BaseRelation[baseRelationFromServer.length];

				for (int i = 0; i < baseRelation.length; i++) {
					MachBaseRelation mbr = new MachBaseRelation(
							baseRelationFromServer[i], rootpoa);
					org.omg.CORBA.Object ref_mbr = rootpoa.servant_to_reference(mbr);
					baseRelation[i] = BaseRelationHelper.narrow(ref_mbr);
				}
				// Stored only after every relation is wrapped, so a failure part way through
				// caches nothing.
				relations.put(key, baseRelation);
			}

			// Example line: BaseStructure,getRelations,3500,2000 for 3500 ns elapsed and 2000 ns
			// of CPU on the calling thread.
			System.out.println("BaseStructure,getRelations,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseRelation;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

}
