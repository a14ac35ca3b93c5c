/*
 * A servant that forwards each EnumerationDefinition call to the wrapped definition and prints a
 * comma-separated timing line. Each line holds the interface name, the method name, the elapsed
 * wall-clock nanoseconds and the current thread's CPU nanoseconds for the forwarded call. Every
 * method follows the same steps: take both start readings, delegate, print, then return the
 * delegate's result. An AoException from the delegate propagates before the print, so failed calls
 * leave no timing line.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.EnumerationDefinition;
import org.asam.ods.EnumerationDefinitionPOA;

public class MachEnumerationDefinition extends EnumerationDefinitionPOA {
	private EnumerationDefinition ed;

	public MachEnumerationDefinition(EnumerationDefinition ed) {
		this.ed = ed;
	}

	@Override
	public String[] listItemNames() throws AoException {
		// getCurrentThreadCpuTime returns -1 when thread CPU timing is disabled, so the CPU column
		// then reads 0 rather than a duration.
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// The delegate's array is returned as received, and only this call falls inside the
		// measured interval.
		String[] s = ed.listItemNames();

		System.out.println("EnumerationDefinition," + "listItemNames," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public int getItem(String itemName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// The item value comes entirely from the wrapped definition; no lookup is done here.
		int i = ed.getItem(itemName);

		System.out.println("EnumerationDefinition," + "getItem," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return i;
	}

	@Override
	public String getItemName(int item) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		String s = ed.getItemName(item);

		System.out.println("EnumerationDefinition," + "getItemName," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public void addItem(String itemName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// Changes apply to the wrapped definition, so other holders of it see them.
		ed.addItem(itemName);

		System.out.println("EnumerationDefinition," + "addItem," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public void renameItem(String oldItemName, String newItemName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		// The rename is passed through unchecked; any error for an unknown or duplicate name comes
		// from the delegate.
		ed.renameItem(oldItemName, newItemName);

		System.out.println("EnumerationDefinition," + "renameItem," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public String getName() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		String s = ed.getName();

		System.out.println("EnumerationDefinition," + "getName," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return s;
	}

	@Override
	public void setName(String enumName) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		ed.setName(enumName);

		System.out.println("EnumerationDefinition," + "setName," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
	}

	@Override
	public int getIndex() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

		int i = ed.getIndex();

		System.out.println("EnumerationDefinition," + "getIndex," + (System.nanoTime() - startTime) + ","
				+ (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
		return i;
	}

	/**
	 * Gives access to the wrapped definition.
	 */
	public EnumerationDefinition getEd() {
		return ed;
	}
}
