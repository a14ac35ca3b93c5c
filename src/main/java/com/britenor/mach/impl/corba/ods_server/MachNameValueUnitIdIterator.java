/*
 * Wraps a NameValueUnitIdIterator servant around another NameValueUnitIdIterator and forwards each
 * call to it unchanged, timing the call. Each method reads wall-clock and thread CPU time before
 * and after the forwarded call and prints the two differences, so callers get the delegate's
 * results and exceptions as they are. The delegate is the only state, so iteration position, count
 * and lifetime all live in the wrapped iterator.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.NameValueSeqUnitId;
import org.asam.ods.NameValueUnitId;
import org.asam.ods.NameValueUnitIdIterator;
import org.asam.ods.NameValueUnitIdIteratorPOA;

/**
 * Wrapper class for a NameValueUnitIdIterator.
 * 
 */
public class MachNameValueUnitIdIterator extends NameValueUnitIdIteratorPOA
{
	/**
	 * Delegate that receives every call. The constructor stores it without a check, so a null here
	 * fails on the first call with a NullPointerException.
	 */
	private NameValueUnitIdIterator iter;
	
	public MachNameValueUnitIdIterator(NameValueUnitIdIterator iter) {
		this.iter = iter;
	}

	public void destroy() throws AoException {
		// Each method logs one CSV line "interface,method,wallNanos,cpuNanos". The second number
		// is thread CPU time.
		long startTime1 = System.nanoTime();
		// The CPU clock is read after the wall clock at the start and before it at the end, so the
		// CPU window sits inside the wall window. getCurrentThreadCpuTime returns -1 when thread
		// CPU timing is off, so both reads give -1 and the logged CPU column is 0.
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
        iter.destroy();
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		// Printed only after the delegate returns. An AoException from the delegate skips this
		// line, so failed calls leave no timing record.
		System.out.println("NameValueUnitIdIterator,destroy," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
    }

	public int getCount()  throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
		
		int i = iter.getCount();
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIdIterator,getCount," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return i;
	}

	public NameValueSeqUnitId nextN(int how_many) throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// The sequence from the delegate is returned as is. How many entries it holds for a given
		// how_many is decided there, not here.
		NameValueSeqUnitId nvsu = iter.nextN(how_many);
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIdIterator,nextN," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return nvsu;
	}

	public NameValueUnitId nextOne() throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		NameValueUnitId nvui = iter.nextOne();
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIdIterator,nextOne," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return nvui;
	}

	public void reset() throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		iter.reset();
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIdIterator,reset," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
	}

}
