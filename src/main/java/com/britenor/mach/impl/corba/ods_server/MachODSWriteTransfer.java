/*
 * Forwards each call of an ODS write transfer to another ODSWriteTransfer, timing it and printing
 * a line tagged ODSWriteTransfer with the method name. The delegate keeps the written data and the
 * position, and this class holds only the reference to it.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.ODSWriteTransfer;
import org.asam.ods.ODSWriteTransferPOA;
import org.asam.ods.T_LONGLONG;

/**
 * Wrapper class for an ODS write transfer.
 * 
 */
public class MachODSWriteTransfer extends ODSWriteTransferPOA
{
	/**
	 * Receives every call; a null delegate fails on the first one.
	 */
	private ODSWriteTransfer odsWriteTransfer;

	public MachODSWriteTransfer(ODSWriteTransfer odsWriteTransfer) {
		this.odsWriteTransfer = odsWriteTransfer;
	}

	public void close() throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		odsWriteTransfer.close();
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		// Printed only after close returns, so a close that throws leaves no timing line.
		System.out.println("ODSWriteTransfer,close," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
	}

	public void putOctectSeq(byte[] buffer) throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// The caller's byte array is handed on here without copying, so the delegate receives
		// exactly this array.
		odsWriteTransfer.putOctectSeq(buffer);
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("ODSWriteTransfer,putOctectSeq," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
	}

	public T_LONGLONG getPosition() throws AoException 
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// The position is the delegate's own count and is returned unchanged.
		T_LONGLONG t = odsWriteTransfer.getPosition();
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("ODSWriteTransfer,getPosition," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return t;
		
	}
}
