/*
 * Wraps an ElemResultSetExtSeqIterator as a CORBA servant that forwards each call to the wrapped
 * iterator. For each completed call it prints one line with wall-clock and thread CPU nanoseconds,
 * prefixed with ElemResultSetExtSeqIterator and the method name. Position, count and reset state
 * live only in the wrapped iterator, so nextOne, nextN, reset and getCount all see whatever that
 * iterator holds.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.ElemResultSetExt;
import org.asam.ods.ElemResultSetExtSeqIterator;
import org.asam.ods.ElemResultSetExtSeqIteratorPOA;

/**
 * Overrides the default Servant implementation of ODS ElemResultSetExtSeqIterator.
 */
public class MachElemResultSetExtSeqIterator extends ElemResultSetExtSeqIteratorPOA
{
	/**
	 * Delegate that holds all iteration state; this servant adds only timing output.
	 */
	private ElemResultSetExtSeqIterator iter;

	public MachElemResultSetExtSeqIterator(ElemResultSetExtSeqIterator iter)
	{
		this.iter = iter;
	}

	@Override
	public void destroy() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		iter.destroy();
    	System.out.println("ElemResultSetExtSeqIterator,destroy,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	@Override
	public int getCount() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// The count is taken from the delegate at call time; the timing line is printed only if
		// that call returns.
		int result = iter.getCount();
    	System.out.println("ElemResultSetExtSeqIterator,getCount,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return result;
	}

	@Override
	public ElemResultSetExt[] nextN(int how_many) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// how_many is passed on unchanged, and one duration covers the whole batch, so nextN(100)
		// prints a single line for all the elements returned.
		ElemResultSetExt[] erse = iter.nextN(how_many);
    	System.out.println("ElemResultSetExtSeqIterator,nextN,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return erse;
	}

	@Override
	public ElemResultSetExt nextOne() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		ElemResultSetExt erse = iter.nextOne();
    	System.out.println("ElemResultSetExtSeqIterator,nextOne,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return erse;
	}

	@Override
	public void reset() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// Rewinding happens in the delegate; this servant holds no position of its own to reset.
		iter.reset();
    	System.out.println("ElemResultSetExtSeqIterator,reset,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

}
