/*
 * Forwards each call of an ODS read transfer to another ODSReadTransfer, timing it and printing a
 * line tagged ODSReadTransfer with the method name. Byte chunks, skip results and positions come
 * back from the delegate unchanged. The stream and its read position live only in the delegate,
 * and this class keeps no state beyond the reference.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.ODSReadTransfer;
import org.asam.ods.ODSReadTransferPOA;
import org.asam.ods.T_LONGLONG;

/**
 * Wrapper class for an ODS read transfer.
 * 
 */
public class MachODSReadTransfer extends ODSReadTransferPOA
{
	/**
	 * Delegate that holds the stream and its position. Each call goes straight to it, and the
	 * constructor stores it without a check.
	 */
	private ODSReadTransfer odsReadTransfer;

	public MachODSReadTransfer(ODSReadTransfer odsReadTransfer) {
		this.odsReadTransfer = odsReadTransfer; 
	}

	public void close() throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		odsReadTransfer.close();
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		// As in every method here, an exception from the delegate means this timing line is never
		// printed.
		System.out.println("ODSReadTransfer,close," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
	}

	public byte[] getOctetSeq(int maxOctets) throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// maxOctets is passed on untouched. The length of the returned array is whatever the
		// delegate chooses, up to the limit it applies.
		byte[] b = odsReadTransfer.getOctetSeq(maxOctets);
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("ODSReadTransfer,getOctetSeq," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return b;
	}

	public T_LONGLONG skipOctets(T_LONGLONG numOctets) throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// Both the requested skip and the returned value pass through as T_LONGLONG objects, with
		// no conversion or checking here.
		T_LONGLONG t = odsReadTransfer.skipOctets(numOctets);
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("ODSReadTransfer,skipOctets," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return t;
	}

	public T_LONGLONG getPosition() throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		T_LONGLONG t = odsReadTransfer.getPosition();
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("ODSReadTransfer,getPosition," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return t;
	}
}
