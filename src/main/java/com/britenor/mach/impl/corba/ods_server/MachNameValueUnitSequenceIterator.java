/*
 * Wraps a NameValueUnitSequenceIterator servant around another one and forwards each call
 * unchanged, measuring wall and thread CPU time around it and printing one line tagged
 * NameValueUnitSequenceIterator. Position, count and lifetime live in the delegate, which is the
 * only state. Its elements are NameValueSeqUnit columns, the same type that
 * MachNameValueUnitIterator takes as its array.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnitSequenceIterator;
import org.asam.ods.NameValueUnitSequenceIteratorPOA;

/**
 * Wrapper class for a NameValueUnitSequenceIterator.
 * 
 */
public class MachNameValueUnitSequenceIterator extends NameValueUnitSequenceIteratorPOA
{
	/**
	 * Delegate for every call. It is stored as given, so a null one fails with a
	 * NullPointerException on first use.
	 */
	private NameValueUnitSequenceIterator iter;
	
	public MachNameValueUnitSequenceIterator(NameValueUnitSequenceIterator iter) {
		this.iter = iter;
	}

	public void destroy() throws AoException {
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
        iter.destroy();
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		// If the delegate's destroy throws, this line is never printed, because the print runs
		// only after the call returns.
		System.out.println("NameValueUnitSequenceIterator,destroy," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
    }

	public int getCount()  throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
		
		// The count comes from the delegate alone. Nothing here tracks how many elements have been
		// handed out.
		int i = iter.getCount();
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitSequenceIterator,getCount," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return i;
	}

	public NameValueSeqUnit[] nextN(int how_many) throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// The array from the delegate is returned as is, neither copied nor trimmed to how_many.
		NameValueSeqUnit[] nvsu = iter.nextN(how_many);
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitSequenceIterator,nextN," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return nvsu;
	}

	public NameValueSeqUnit nextOne() throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// The element is whatever the delegate returns, including null if it signals the end that
		// way.
		NameValueSeqUnit nvsu = iter.nextOne();
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitSequenceIterator,nextOne," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return nvsu;
	}

	public void reset() throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		iter.reset();
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitSequenceIterator,reset," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
	}

}
