/*
 * A servant that forwards each NameValueIterator call to a wrapped iterator and prints a
 * comma-separated timing line: the interface name, the method name, the wall-clock nanoseconds and
 * the thread CPU nanoseconds. The iteration state lives entirely in the wrapped iterator, so
 * destroy and reset here act on it directly. getCount and nextOne add the count or the value name
 * to the end of their lines.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.NameValue;
import org.asam.ods.NameValueIterator;
import org.asam.ods.NameValueIteratorPOA;

public class MachNameValueIterator extends NameValueIteratorPOA {
	private NameValueIterator nvi;

	public MachNameValueIterator(NameValueIterator nvi) {
		this.nvi = nvi;
	}

	@Override
	public void destroy() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		nvi.destroy();

		System.out.println("NameValueIterator," + "destroy," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public int getCount() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// The count comes from the wrapped iterator and is appended to the log line after a space.
		int i = nvi.getCount();

		System.out.println("NameValueIterator," + "getCount," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + i);
		return i;
	}

	@Override
	public NameValue[] nextN(int how_many) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Returns the delegate's array as received, including any short batch at the end.
		NameValue[] nv = nvi.nextN(how_many);

		System.out.println("NameValueIterator," + "nextN," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return nv;
	}

	@Override
	public NameValue nextOne() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// The returned value's valName is read for the log line.
		NameValue nv = nvi.nextOne();

		System.out.println("NameValueIterator," + "nextOne," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime) + " " + nv.valName);

		return nv;
	}

	@Override
	public void reset() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Rewinds the wrapped iterator; no cursor is kept here.
		nvi.reset();

		System.out.println("NameValueIterator," + "reset," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
}
