/*
 * Wraps a remote ODS BaseRelation so that the two elements it links are served from this server.
 * On the first successful call, getElem1 and getElem2 each build a MachBaseElement servant on
 * rootpoa. Later calls return the stored reference without asking the wrapped relation again. The
 * remaining methods forward to the wrapped relation on every call with no cache. Each overridden
 * method prints a CSV line after success: method name, elapsed wall time and thread CPU time, in
 * nanoseconds.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseElementHelper;
import org.asam.ods.BaseRelation;
import org.asam.ods.BaseRelationPOA;
import org.asam.ods.ErrorCode;
import org.asam.ods.RelationRange;
import org.asam.ods.RelationType;
import org.asam.ods.Relationship;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

/**
 * Proxy servant for one BaseRelation. The related elements are wrapped as MachBaseElement servants
 * on the same POA, each once, as they do not change. Range, type and name values are returned as
 * they come.
 */
public class MachBaseRelation extends BaseRelationPOA {

	/**
	 * The wrapped relation. getElem1 and getElem2 ask it only until their fields are set; the
	 * other methods ask it on every call.
	 */
	private BaseRelation br;

	/**
	 * POA that activates the element servants and is passed on to them, so their own results stay
	 * on it.
	 */
	private POA rootpoa;

	/**
	 * Reference to the wrapped first element, null until getElem1 first succeeds. Volatile so a
	 * later call on any thread sees the stored reference.
	 */
	private volatile BaseElement elem1;

	/**
	 * Same as elem1, for the second element, with its own lazy fill in getElem2.
	 */
	private volatile BaseElement elem2;

	public MachBaseRelation(BaseRelation br, POA rootpoa) {
		this.br = br;
		this.rootpoa = rootpoa;
	}

	@Override
	public BaseElement getElem1() throws AoException {
		try {
			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			// One volatile read, so the null test and the return use the same value.
			BaseElement baseElement = elem1;
			if (baseElement == null) {
				// br.getElem1() runs only on this path, so after the first success the wrapped
				// relation is not asked for its first element again.
				MachBaseElement mbe = new MachBaseElement(br.getElem1(), rootpoa);
				org.omg.CORBA.Object ref_mbe = rootpoa.servant_to_reference(mbe);
				// Assigns the field and the local together. The field is set only once the
				// reference exists, so a failure leaves it null and the next call retries.
				baseElement = elem1 = BaseElementHelper.narrow(ref_mbe);
			}

			// Example line: BaseRelation,getElem1,3500,2000 for 3500 ns elapsed and 2000 ns of
			// CPU. A cached call logs only the read time.
			System.out.println("BaseRelation,getElem1,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseElement;
		} catch (AoException aoe) {
			throw aoe;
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
	public BaseElement getElem2() throws AoException {
		try {
			long beginTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCPUTime = threadMXBean.getCurrentThreadCpuTime();

			BaseElement baseElement = elem2;
			if (baseElement == null) {
				// Mirrors getElem1 for the second element, filling elem2 only on first success.
				MachBaseElement mbe = new MachBaseElement(br.getElem2(), rootpoa);
				org.omg.CORBA.Object ref_mbe = rootpoa.servant_to_reference(mbe);
				baseElement = elem2 = BaseElementHelper.narrow(ref_mbe);
			}

			System.out.println("BaseRelation,getElem2,"
					+ (System.nanoTime() - beginTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));

			return baseElement;
		} catch (AoException aoe) {
			throw aoe;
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
	public RelationRange getInverseRelationRange() throws AoException {
		// Forwarded on every call without a try, so an AoException from the wrapped relation
		// reaches the client as is.
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		RelationRange relationRange = br.getInverseRelationRange();
		System.out.println("BaseRelation,getInverseRelationRange,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return relationRange;
	}

	@Override
	public Relationship getInverseRelationship() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Returned as received; the enum needs no wrapping.
		Relationship relationship = br.getInverseRelationship();
		System.out.println("BaseRelation,getInverseRelationship,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return relationship;
	}

	@Override
	public String getRelationName() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Asked of the wrapped relation each time, never cached.
		String str = br.getRelationName();
		System.out.println("BaseRelation,getRelationName,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return str;
	}

	@Override
	public RelationRange getRelationRange() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		RelationRange relationRange = br.getRelationRange();
		System.out.println("BaseRelation,getRelationRange,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return relationRange;
	}

	@Override
	public Relationship getRelationship() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		Relationship relationship = br.getRelationship();
		System.out.println("BaseRelation,getRelationship,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return relationship;
	}

	@Override
	public RelationType getRelationType() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		// Pass-through like the other plain getters, with the same timing line.
		RelationType relationType = br.getRelationType();
		System.out.println("BaseRelation,getRelationType,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return relationType;
	}

	@Override
	public String getInverseRelationName() throws AoException {
		long beginTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCPUTime = threadMXBean.getCurrentThreadCpuTime();
		String str = br.getInverseRelationName();
		System.out.println("BaseRelation,getInverseRelationName,"
				+ (System.nanoTime() - beginTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCPUTime));
		return str;
	}

	/**
	 * Returns the wrapped relation, not this servant's own reference.
	 */
	public BaseRelation getBr() {
		return br;
	}

}
