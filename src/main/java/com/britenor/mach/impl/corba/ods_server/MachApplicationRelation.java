/*
 * Serves an ASAM ODS ApplicationRelation over CORBA in one of two modes chosen by the constructor:
 * it either forwards each call to a delegate ApplicationRelation, or it answers the getters from
 * values fixed at construction. The getters that return objects (base relation, elem1 and elem2)
 * wrap the delegate's result in a local servant on the POA. Each caches that servant's reference
 * together with the delegate object it came from, and builds a new servant only when sameObject
 * says that object changed. The setters go the other way: they map a caller's reference back to
 * its local servant and pass that servant's wrapped object to the delegate. Every method prints a
 * timing line to standard output. Each method handling object references turns unexpected
 * exceptions into AoException.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationPOA;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.BaseRelation;
import org.asam.ods.BaseRelationHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.RelationRange;
import org.asam.ods.RelationType;
import org.asam.ods.Relationship;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

/**
 * Extends the generated skeleton, so an instance serves remote calls only once a POA activates it,
 * which is what the getters here do for the servants they create.
 */
public class MachApplicationRelation extends ApplicationRelationPOA {

	/**
	 * Delegate for every call in delegating mode; its being null marks value mode, and every
	 * getter tests it to pick its source.
	 */
	private ApplicationRelation ar;
	/**
	 * POA on which new servants are activated and through which the setters map incoming
	 * references back to their servants.
	 */
	private POA rootpoa;
	/**
	 * Handed on unchanged to each MachApplicationElement servant built by getElem1 and getElem2,
	 * and not read here otherwise.
	 */
	private MachElementStorage elementStorage;
	/**
	 * Like elementStorage, only passed on to MachApplicationElement servants; null in value mode,
	 * where no such servant is built.
	 */
	private ApplicationStructure as;
	/**
	 * The fields down to inverseName hold the answers of value mode and stay null in delegating
	 * mode.
	 */
	private ApplicationElement elem1;
	private ApplicationElement elem2;
	private String name;
	private RelationRange relationRange;
	private Relationship relationship;
	private RelationType relationType;
	private RelationRange inverseRelationRange;
	private BaseRelation baseRelation;
	private String inverseName;
	/**
	 * Cache pair: the delegate's base relation last wrapped, and the reference of the servant made
	 * for it; only getBaseRelation writes them and no method clears them.
	 */
	private BaseRelation baseRelationSource;
	private BaseRelation baseRelationRef;
	/**
	 * The same cache pairs for elem1 and elem2, kept by getElem1 and getElem2 respectively.
	 */
	private ApplicationElement elem1Source;
	private ApplicationElement elem1Ref;
	private ApplicationElement elem2Source;
	private ApplicationElement elem2Ref;

	/**
	 * The inverse of each relationship, indexed by its value.
	 */
	private static final Relationship[] INVERSE = { Relationship.CHILD, Relationship.FATHER,
			Relationship.INFO_FROM, Relationship.INFO_TO, Relationship.INFO_REL,
			Relationship.SUBTYPE, Relationship.SUPERTYPE, Relationship.ALL_REL };

	/**
	 * Delegating mode: getters and setters forward to ar, and object-valued results are wrapped in
	 * servants on rootpoa.
	 */
	public MachApplicationRelation(ApplicationRelation ar, POA rootpoa,
			MachElementStorage elementStorage, ApplicationStructure as) {
		this.ar = ar;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.as = as;
	}

	/**
	 * Value mode. ar and as stay null. The getters listed below work from these fields, but every
	 * setter dereferences ar directly, so they throw NullPointerException on an instance built this
	 * way.
	 */
	public MachApplicationRelation(ApplicationElement elem1,
			ApplicationElement elem2, POA rootpoa,
			MachElementStorage elementStorage, String name,
			RelationRange relationRange, Relationship relationship,
			RelationType relationType, RelationRange inverseRelationRange,
			BaseRelation baseRelation, String inverseName) {
		this.elem1 = elem1;
		this.elem2 = elem2;
		this.rootpoa = rootpoa;
		this.elementStorage = elementStorage;
		this.name = name;
		this.relationRange = relationRange;
		this.relationship = relationship;
		this.relationType = relationType;
		this.inverseRelationRange = inverseRelationRange;
		this.baseRelation = baseRelation;
		this.inverseName = inverseName;
	}

	/**
	 * Returns the value-mode baseRelation when ar is null or reports no base relation, otherwise a
	 * cached reference to a MachBaseRelation servant. Timing is printed only on success; an
	 * AoException from ar passes through, and any other exception, POA errors included, becomes an
	 * AoException with AO_NOT_IMPLEMENTED, ERROR and minor code 0.
	 */
	@Override
	public BaseRelation getBaseRelation() throws AoException {

		try {
			long startTime = System.nanoTime();
			// getCurrentThreadCpuTime returns -1 when thread CPU time measurement is disabled;
			// both readings are then -1 and the printed CPU figure is 0.
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			BaseRelation href = baseRelation;
			// In delegating mode, if ar answers null, href keeps baseRelation, which that
			// constructor never sets, so null is returned.
			if (ar != null && ar.getBaseRelation() != null) {

				// A new servant is activated on the root POA only when the delegate's base
				// relation changes; otherwise the earlier object reference is reused.
				BaseRelation br = ar.getBaseRelation();
				// Trace: on the first call baseRelationRef is null, so a servant is built; on a
				// later call with an equivalent reference from ar, sameObject is true and the
				// cached reference returns with no new activation.
				if (baseRelationRef == null || !sameObject(br, baseRelationSource)) {
					MachBaseRelation impl = new MachBaseRelation(
							br, this.rootpoa);
					// servant_to_reference activates the new servant if the POA permits implicit
					// activation and yields its reference; if it throws, neither cache field has
					// changed yet.
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);

					baseRelationSource = br;
					baseRelationRef = BaseRelationHelper.narrow(ref);
				}
				href = baseRelationRef;
			}

			// Log format is interface,method,wall-clock nanoseconds,thread CPU nanoseconds, e.g.
			// ApplicationRelation,getBaseRelation,250000,180000.
			System.out.println("ApplicationRelation,getBaseRelation,"
					+ (System.nanoTime() - startTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (AoException ex) {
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
	 * Unlike getBaseRelation, a null element from ar is still wrapped: on the first call elem1Ref
	 * is null, so a servant is made for null; afterwards sameObject(null, null) is true and that
	 * reference is reused. In value mode elem1 is returned as stored, with no servant.
	 */
	@Override
	public ApplicationElement getElem1() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationElement href;
			if (ar != null) {

				ApplicationElement ae = ar.getElem1();
				if (elem1Ref == null || !sameObject(ae, elem1Source)) {
					// The new servant receives the same rootpoa, elementStorage and as as this
					// relation.
					MachApplicationElement impl = new MachApplicationElement(
							ae, this.rootpoa, this.elementStorage,
							this.as);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					elem1Source = ae;
					elem1Ref = ApplicationElementHelper.narrow(ref);
				}
				href = elem1Ref;
			} else {
				href = this.elem1;
			}

			System.out.println("ApplicationRelation,getElem1,"
					+ (System.nanoTime() - startTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (AoException ex) {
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
	 * Mirrors getElem1, using ar.getElem2 and the elem2 cache pair; changes to one usually belong
	 * in both.
	 */
	@Override
	public ApplicationElement getElem2() throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			ApplicationElement href;
			if (ar != null) {

				ApplicationElement ae = ar.getElem2();
				if (elem2Ref == null || !sameObject(ae, elem2Source)) {
					MachApplicationElement impl = new MachApplicationElement(
							ae, this.rootpoa, this.elementStorage,
							this.as);
					org.omg.CORBA.Object ref = this.rootpoa
							.servant_to_reference(impl);
					elem2Source = ae;
					elem2Ref = ApplicationElementHelper.narrow(ref);
				}
				href = elem2Ref;
			} else {
				href = this.elem2;
			}

			System.out.println("ApplicationRelation,getElem2,"
					+ (System.nanoTime() - startTime) + ","
					+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
			return href;
		} catch (AoException ex) {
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
	 * Forwards to ar or returns the stored value; with no try here, a delegate AoException or
	 * runtime exception reaches the caller unchanged, as in the other simple getters.
	 */
	@Override
	public RelationRange getInverseRelationRange() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		RelationRange rr = ar != null ? ar.getInverseRelationRange()
				: this.inverseRelationRange;
		System.out.println("ApplicationRelation,getInverseRelationRange,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return rr;
	}

	/**
	 * In value mode the inverse of the stored relationship is returned: FATHER and CHILD, INFO_TO
	 * and INFO_FROM, SUPERTYPE and SUBTYPE swap, INFO_REL and ALL_REL stay.
	 */
	@Override
	public Relationship getInverseRelationship() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Value-mode lookup relies on INVERSE being ordered by Relationship.value(); e.g. a stored
		// relationship whose value is 2 yields INVERSE[2], INFO_FROM. A null stored relationship
		// throws NullPointerException here.
		Relationship r = ar != null ? ar.getInverseRelationship()
				: INVERSE[this.relationship.value()];
		System.out.println("ApplicationRelation,getInverseRelationship,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return r;
	}

	@Override
	public String getRelationName() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		String s = ar != null ? ar.getRelationName() : this.name;
		// Unlike the other log lines, this one appends a space and the name, e.g.
		// ApplicationRelation,getRelationName,90000,0 followed by the name.
		System.out.println("ApplicationRelation,getRelationName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime)
				+ " " + s);
		return s;
	}

	@Override
	public RelationRange getRelationRange() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		RelationRange rr = ar != null ? ar.getRelationRange()
				: this.relationRange;
		System.out.println("ApplicationRelation,getRelationRange,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return rr;
	}

	@Override
	public Relationship getRelationship() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		Relationship r = ar != null ? ar.getRelationship()
				: this.relationship;
		System.out.println("ApplicationRelation,getRelationship,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return r;
	}

	@Override
	public RelationType getRelationType() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		RelationType rt = ar != null ? ar.getRelationType() : this.relationType;
		System.out.println("ApplicationRelation,getRelationType,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return rt;
	}

	/**
	 * Maps the caller's reference back to its MachBaseRelation servant and gives ar the relation
	 * that servant wraps. A reference that rootpoa does not serve, or one served by another class,
	 * raises a POA exception or ClassCastException, and either becomes an AoException. The
	 * getBaseRelation cache is left alone; its next call builds a new servant once ar's base
	 * relation no longer matches baseRelationSource.
	 */
	@Override
	public void setBaseRelation(BaseRelation baseRel) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		try {
			ar
					.setBaseRelation(((MachBaseRelation) rootpoa
							.reference_to_servant(baseRel)).getBr());
		} catch (AoException ex) {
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
		// Printed only after a successful set; the clock started before the try, so the figure
		// includes the POA lookup.
		System.out.println("ApplicationRelation,setBaseRelation,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Same reverse mapping as setBaseRelation, through MachApplicationElement and getAe; getElem1
	 * builds a new servant on its next call once ar's elem1 no longer matches elem1Source.
	 */
	@Override
	public void setElem1(ApplicationElement applElem) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		try {
			ar
					.setElem1(((MachApplicationElement) rootpoa
							.reference_to_servant(applElem)).getAe());
		} catch (AoException ex) {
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
		System.out.println("ApplicationRelation,setElem1,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Mirrors setElem1 for the second element and the elem2 cache pair.
	 */
	@Override
	public void setElem2(ApplicationElement applElem) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		try {
			ar
					.setElem2(((MachApplicationElement) rootpoa
							.reference_to_servant(applElem)).getAe());
		} catch (AoException ex) {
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
		System.out.println("ApplicationRelation,setElem2,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Forwards the value to ar as is, without a try, so delegate exceptions reach the caller
	 * unchanged.
	 */
	@Override
	public void setInverseRelationRange(RelationRange arRelationRange)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ar.setInverseRelationRange(arRelationRange);
		System.out.println("ApplicationRelation,setInverseRelationRange,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Needs no local update, because getRelationName reads ar directly in delegating mode.
	 */
	@Override
	public void setRelationName(String arName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ar.setRelationName(arName);
		System.out.println("ApplicationRelation,setRelationName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public void setRelationRange(RelationRange arRelationRange)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ar.setRelationRange(arRelationRange);
		System.out.println("ApplicationRelation,setRelationRange,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public void setRelationType(RelationType arRelationType)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ar.setRelationType(arRelationType);
		System.out.println("ApplicationRelation,setRelationType,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Returns the inverse name from ar, or the stored inverseName in value mode.
	 */
	@Override
	public String getInverseRelationName() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		String s = ar != null ? ar.getInverseRelationName() : this.inverseName;
		System.out.println("ApplicationRelation,getInverseRelationName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public void setInverseRelationName(String arInvName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ar.setInverseRelationName(arInvName);
		System.out.println("ApplicationRelation,setInverseRelationName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	/**
	 * Null-aware equivalence: both null gives true, exactly one null gives false, otherwise
	 * _is_equivalent decides. _is_equivalent may answer false for two references to one object
	 * when the ORB cannot tell; the callers then just build another servant.
	 */
	static boolean sameObject(org.omg.CORBA.Object a, org.omg.CORBA.Object b) {
		return a == null ? b == null : b != null && a._is_equivalent(b);
	}

	/**
	 * Returns the delegate, or null in value mode; this is the accessor for this class that
	 * matches getBr and getAe, which the setters above use on their peers.
	 */
	public ApplicationRelation getAr() {
		return ar;
	}

}
