/*
 * Wraps a remote ODS BaseElement so that navigation through the base model stays on this server.
 * The four methods that return attributes, elements or relations ask the wrapped element once per
 * argument. Each returned item is wrapped in a MachBaseAttribute, MachBaseElement or
 * MachBaseRelation servant on rootpoa, and the wrapped array is cached. Type, top-level flag and
 * name listings are forwarded on every call. Each overridden method prints one CSV line to
 * standard output after success, giving the method name, elapsed wall time and the calling
 * thread's CPU time, both in nanoseconds. New servants receive the same rootpoa, so anything
 * reached through them is wrapped the same way.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.asam.ods.AoException;
import org.asam.ods.BaseAttribute;
import org.asam.ods.BaseAttributeHelper;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseElementHelper;
import org.asam.ods.BaseElementPOA;
import org.asam.ods.BaseRelation;
import org.asam.ods.BaseRelationHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.RelationType;
import org.asam.ods.Relationship;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

/**
 * Proxy servant for one BaseElement. Each call is forwarded to the wrapped element, and any
 * BaseElement, BaseAttribute or BaseRelation in the result is wrapped in a local servant, so
 * clients keep talking to this server rather than the wrapped one. The base model does not change,
 * so the wrapped results are kept and later calls with the same argument return them again.
 */
public class MachBaseElement extends BaseElementPOA {

	/**
	 * The wrapped element, asked on every cache miss and every pass-through call.
	 * MachBaseStructure reads it back through getBe to unwrap a client's reference.
	 */
	private BaseElement be;

	/**
	 * POA on which result servants are activated. It is also handed to each new servant, so
	 * results reached from them land on the same POA.
	 */
	private POA rootpoa;

	/**
	 * Cached wrapped result of getAllRelations, null until the first successful call. Volatile,
	 * and written only after the array is fully filled, so a thread that reads a non-null array
	 * also sees all its slots.
	 */
	private volatile BaseRelation[] allRelations;
	/**
	 * Keyed by the exact pattern string, so two patterns matching the same attributes still get
	 * separate entries and separate servants. A null pattern makes the map lookup throw, which
	 * surfaces as an AoException.
	 */
	private final Map<String, BaseAttribute[]> attributes = new ConcurrentHashMap<>();
	/**
	 * Keyed by Relationship.value(), the int of the IDL enum, so each relationship kind has one
	 * entry.
	 */
	private final Map<Integer, BaseElement[]> relatedElements = new ConcurrentHashMap<>();
	/**
	 * Same caching for getRelationsByType, keyed by RelationType.value().
	 */
	private final Map<Integer, BaseRelation[]> relationsByType = new ConcurrentHashMap<>();

	public MachBaseElement(BaseElement be, POA rootpoa) {
		this.be = be;
		this.rootpoa = rootpoa;
	}

	@Override
	public BaseRelation[] getAllRelations() throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			// CPU time of the current thread in nanoseconds. The JVM reports -1 when CPU time
			// measurement is disabled, in which case the logged CPU figure is 0.
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// The volatile field is read once, so the null test and the return use the same array.
			BaseRelation baseRelation[] = allRelations;
			if (baseRelation == null) {
				BaseRelation[] baseRelationFromServer = be.getAllRelations();
				// Same length and order as the wrapped result. An empty result still gives an
				// empty array that is cached, so the wrapped element is not asked again.
				baseRelation = new BaseRelation[baseRelationFromServer.length];

				// Each pass creates and activates a new servant; the result is kept, so each
				// servant is activated once.
				for (int i = 0; i < baseRelation.length; i++) {
					MachBaseRelation mbr = new MachBaseRelation(
							baseRelationFromServer[i], rootpoa);
					// servant_to_reference yields the CORBA reference for the new servant on
					// rootpoa. narrow types it as a BaseRelation for the reply.
					org.omg.CORBA.Object ref_mbr = rootpoa.servant_to_reference(mbr);
					baseRelation[i] = BaseRelationHelper.narrow(ref_mbr);
				}
				// Stored only after every slot is filled. If any wrap throws, nothing is cached
				// and the next call starts over.
				allRelations = baseRelation;
			}

			// Example: a call started at 1000 ns and finished at 4500 ns, using 2000 ns of CPU,
			// prints BaseElement,getAllRelations,3500,2000. A cache hit logs only the lookup time.
			System.out.println("BaseElement,getAllRelations,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseRelation;
		} catch (Exception ex) {
			ex.printStackTrace();
			// An AoException from the wrapped element reaches the client unchanged. Anything else,
			// such as a CORBA system exception, is replaced by the generic error below.
			if (ex instanceof AoException) {
				throw (AoException) ex;
			}
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public BaseAttribute[] getAttributes(String baPattern) throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			BaseAttribute baseAttribute[] = attributes.get(baPattern);
			// A miss happens on first use of this exact pattern. The wrapped element is then
			// asked, and each attribute becomes a MachBaseAttribute servant.
			if (baseAttribute == null) {
				BaseAttribute[] baseAttributeFromServer = be
						.getAttributes(baPattern);
				baseAttribute = new BaseAttribute[baseAttributeFromServer.length];

				for (int i = 0; i < baseAttribute.length; i++) {
					MachBaseAttribute mba = new MachBaseAttribute(
							baseAttributeFromServer[i], rootpoa);
					org.omg.CORBA.Object ref_mba = rootpoa.servant_to_reference(mba);
					baseAttribute[i] = BaseAttributeHelper.narrow(ref_mba);
				}
				attributes.put(baPattern, baseAttribute);
			}

			System.out.println("BaseElement,getAttributes,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseAttribute;
		} catch (Exception ex) {
			ex.printStackTrace();
			// This catch also replaces an AoException from the wrapped element, so any failure
			// reaches the client as AO_NOT_IMPLEMENTED with this fixed reason.
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public BaseElement[] getRelatedElementsByRelationship(
			Relationship brRelationship) throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// A null relationship throws here and surfaces as the generic AoException.
			BaseElement baseElement[] = relatedElements.get(brRelationship.value());
			if (baseElement == null) {
				BaseElement[] baseElementFromServer = be
						.getRelatedElementsByRelationship(brRelationship);
				baseElement = new BaseElement[baseElementFromServer.length];

				for (int i = 0; i < baseElement.length; i++) {
					// Each related element becomes a new MachBaseElement servant, which keeps its
					// own caches in turn.
					MachBaseElement mbe = new MachBaseElement(
							baseElementFromServer[i], rootpoa);
					org.omg.CORBA.Object ref_mbe = rootpoa.servant_to_reference(mbe);
					baseElement[i] = BaseElementHelper.narrow(ref_mbe);
				}
				// An empty array is cached too, so a relationship with no elements is not asked
				// for again.
				relatedElements.put(brRelationship.value(), baseElement);
			}

			System.out.println("BaseElement,getRelatedElementsByRelationship,"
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
	public BaseRelation[] getRelationsByType(RelationType brRelationType)
			throws AoException {
		try {

			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// Same pattern as getAllRelations, but with one cache entry per relation type.
			BaseRelation baseRelation[] = relationsByType.get(brRelationType.value());
			if (baseRelation == null) {
				BaseRelation[] baseRelationFromServer = be
						.getRelationsByType(brRelationType);
				baseRelation = new BaseRelation[baseRelationFromServer.length];

				for (int i = 0; i < baseRelation.length; i++) {
					MachBaseRelation mbr = new MachBaseRelation(
							baseRelationFromServer[i], rootpoa);
					org.omg.CORBA.Object ref_mbr = rootpoa.servant_to_reference(mbr);
					baseRelation[i] = BaseRelationHelper.narrow(ref_mbr);
				}
				relationsByType.put(brRelationType.value(), baseRelation);
			}

			System.out.println("BaseElement,getRelationsByType,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseRelation;
		} catch (Exception ex) {
			ex.printStackTrace();
			// As in getAttributes, an AoException from the wrapped element is also replaced by
			// this generic error.
			AoException ae = new AoException();
			ae.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			ae.sevFlag = SeverityFlag.ERROR;
			ae.minorCode = 0;
			ae.reason = "Exception occurred while querying attached resources";
			throw ae;
		}
	}

	@Override
	public String getType() throws AoException {
		// Pass-through with no cache and no try. Each call reaches the wrapped element, and its
		// AoException propagates unchanged.
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		String str = be.getType();
		System.out.println("BaseElement,getType,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return str;
	}

	@Override
	public boolean isTopLevel() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Asked on every call, never cached.
		boolean bool = be.isTopLevel();
		System.out.println("BaseElement,isTopLevel,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return bool;
	}

	@Override
	public String[] listAttributes(String baPattern) throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Names only, so nothing needs wrapping and the array is returned as received.
		String[] strArray = be.listAttributes(baPattern);
		System.out.println("BaseElement,listAttributes,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return strArray;
	}

	@Override
	public String[] listRelatedElementsByRelationship(
			Relationship brRelationship) throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Names of the related elements, forwarded without creating servants.
		String[] strArray = be.listRelatedElementsByRelationship(brRelationship);
		System.out
				.println("BaseElement,listRelatedElementsByRelationship,"
						+ (System.nanoTime() - beginTime)
						+ ","
						+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return strArray;
	}

	/**
	 * Used by MachBaseStructure to turn a client's reference back into the wrapped element before
	 * calling the wrapped structure.
	 */
	public BaseElement getBe() {
		return be;
	}

}
