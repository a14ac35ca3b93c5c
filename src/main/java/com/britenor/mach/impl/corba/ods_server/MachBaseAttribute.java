/*
 * Serves an ASAM ODS BaseAttribute over CORBA by forwarding each call to a wrapped BaseAttribute
 * and printing a timing line per call. The two object-valued getters wrap the delegate's base
 * element and enumeration definition in local servants. They activate each servant on the POA once
 * and keep its reference for later calls. Their failures reach the caller as AoException.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.BaseAttribute;
import org.asam.ods.BaseAttributePOA;
import org.asam.ods.BaseElement;
import org.asam.ods.BaseElementHelper;
import org.asam.ods.DataType;
import org.asam.ods.EnumerationDefinition;
import org.asam.ods.EnumerationDefinitionHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

public class MachBaseAttribute extends BaseAttributePOA {

	/**
	 * Delegate for every call; may be null, see the constructor.
	 */
	private BaseAttribute ba;
	private POA rootpoa;
	/**
	 * Cached servant references, set on the first successful call; volatile makes a value written
	 * by one thread visible to others that read it without a lock.
	 */
	private volatile BaseElement baseElement;
	private volatile EnumerationDefinition enumerationDefinition;

	/**
	 * A null ba only prints the stack trace of this call and construction goes on; later, the
	 * plain getters throw NullPointerException, while the two object getters turn it into
	 * AoException.
	 */
	public MachBaseAttribute(BaseAttribute ba, POA rootpoa) {
		if (ba == null) {
			new Exception().printStackTrace();
		}
		this.ba = ba;
		this.rootpoa = rootpoa;
	}

	/**
	 * The four plain getters forward to ba and print timing; exceptions from ba are not wrapped.
	 */
	@Override
	public DataType getDataType() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		DataType dt = ba.getDataType();
		System.out.println("BaseAttribute,getDataType,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return dt;
	}

	@Override
	public String getName() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		String s = ba.getName();
		System.out.println("BaseAttribute,getName,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public boolean isObligatory() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		boolean b = ba.isObligatory();
		System.out.println("BaseAttribute,isObligatory,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return b;
	}

	@Override
	public boolean isUnique() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
		boolean b = ba.isUnique();
		System.out.println("BaseAttribute,isUnique,"
				+ (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return b;
	}

	/**
	 * The first call activates a MachBaseElement servant on the root POA; later calls return it
	 * again, as the base element of a base attribute does not change.
	 */
	@Override
	public BaseElement getBaseElement() throws AoException {

		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			// The volatile field is read once into href, so the null check and the return use the
			// same value.
			BaseElement href = baseElement;
			if (href == null) {
				// If building or activating fails, the field stays null and the next call tries
				// again.
				MachBaseElement impl = new MachBaseElement(ba.getBaseElement(),
						this.rootpoa);
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				href = baseElement = BaseElementHelper.narrow(ref);
			}

			System.out.println("BaseAttribute,getBaseElement,"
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
			exception.reason = "Exception occurred while querying attached resources: " + ex;
			throw exception;
		}
	}

	/**
	 * Here the catch covers AoException as well, so a delegate AoException is replaced by a new
	 * one with AO_NOT_IMPLEMENTED, and the reason omits the exception text that getBaseElement
	 * adds.
	 */
	@Override
	public EnumerationDefinition getEnumerationDefinition() throws AoException {

		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

			// Unlike the other wrappers, this servant gets no POA. Only the enumeration definition
			// returned by the delegate is passed in. It is activated on the first call only.
			EnumerationDefinition href = enumerationDefinition;
			if (href == null) {
				MachEnumerationDefinition impl = new MachEnumerationDefinition(ba
						.getEnumerationDefinition());
				org.omg.CORBA.Object ref = this.rootpoa.servant_to_reference(impl);
				href = enumerationDefinition = EnumerationDefinitionHelper
						.narrow(ref);
			}

			System.out.println("BaseAttribute,getEnumerationDefinition,"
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
	 * Returns the delegate, which may be null.
	 */
	public BaseAttribute getBa() {
		return ba;
	}

}
