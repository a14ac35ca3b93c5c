/*
 * A servant that iterates over a fixed array of instance elements with a single cursor, treating a
 * null array as empty. Each call prints a timing line with the interface name, the method name,
 * the wall-clock nanoseconds and the thread CPU nanoseconds. nextN builds its result by calling
 * nextOne repeatedly, so the cursor moves the same way whichever method is used.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementIteratorPOA;

public class MachInstanceElementIterator extends InstanceElementIteratorPOA {
	private InstanceElement[] instanceElements;
	/**
	 * Position of the next element to return; only nextOne advances it and only reset rewinds it.
	 */
	private int index;

	public MachInstanceElementIterator(InstanceElement[] instanceElements) {
		this.instanceElements = instanceElements == null ? new InstanceElement[0] : instanceElements;
		index = 0;
	}

	@Override
	public void destroy() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Do nothing

		System.out.println("InstanceElementIterator," + "destroy," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public int getCount() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		int i = instanceElements.length;

		System.out.println("InstanceElementIterator," + "getCount," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		System.out.println("\t" + i);

		return i;
	}

	@Override
	public InstanceElement[] nextN(int how_many) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		InstanceElement[] results = new InstanceElement[Math.min(how_many, instanceElements.length - index)];

		for (int i = 0; i < results.length; i++) {
			results[i] = nextOne();
		}

		System.out.println("InstanceElementIterator," + "nextN," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		return results;
	}

	@Override
	public InstanceElement nextOne() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// The timing line is printed before the work, so it measures only the setup.
		System.out.println("InstanceElementIterator," + "nextOne," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

		// Past the end, the method returns null and leaves the cursor unchanged.
		if (index >= instanceElements.length) {
			return null;
		}

		// getName is called on each returned element only for this log line.
		System.out.println("\t" + instanceElements[index] + " " + instanceElements[index].getName());

		return instanceElements[index++];
	}

	@Override
	public void reset() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Rewinds so that the same array can be read again from the start.
		index = 0;

		System.out.println("InstanceElementIterator," + "reset," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));

	}
}
