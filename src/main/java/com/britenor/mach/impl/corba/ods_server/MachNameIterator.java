/*
 * A servant that iterates over a fixed array of names with one cursor, treating a null array as
 * empty. Each call prints a timing line with the interface name, the method name, the wall-clock
 * nanoseconds and the thread CPU nanoseconds. nextN fills its result through nextOne, so both
 * methods advance the same cursor.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.NameIteratorPOA;

public class MachNameIterator extends NameIteratorPOA {
	private String[] names;
	private int index;

	public MachNameIterator(String[] names) {
		this.names = names == null ? new String[0] : names;
		index = 0;
	}

	@Override
	public void destroy() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Do nothing

		System.out.println("NameIterator," + "destroy," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public int getCount() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		int i = names.length;

		System.out.println("NameIterator," + "getCount," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return i;
	}

	@Override
	public String[] nextN(int how_many) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		String[] results = new String[Math.min(how_many, names.length - index)];

		for (int i = 0; i < results.length; i++) {
			results[i] = nextOne();
		}

		System.out.println("NameIterator," + "nextN," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return results;
	}

	@Override
	public String nextOne() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Timing is printed before the element is read.
		System.out.println("NameIterator," + "nextOne," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		// At or past the end, it returns null without moving the cursor.
		if (index >= names.length) {
			return null;
		}

		return names[index++];
	}

	@Override
	public void reset() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Sets the cursor back so iteration restarts from the first name.
		index = 0;

		System.out.println("NameIterator," + "reset," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}
}
