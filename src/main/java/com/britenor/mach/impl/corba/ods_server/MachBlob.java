/*
 * Wraps a Blob object as a CORBA servant. Each call is forwarded to that Blob, and one timing line
 * is printed to standard output for each call that completes. Every method records a wall-clock
 * start from System.nanoTime and a CPU-time start for the calling thread, calls the same operation
 * on the delegate, then prints both elapsed values in nanoseconds. The root POA is kept so that
 * compare can turn another Blob reference back into its MachBlob servant and compare the two
 * delegates directly.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.Blob;
import org.asam.ods.BlobPOA;
import org.asam.ods.ErrorCode;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

/**
 * Overrides the default Servant implementation of ODS Blob.
 */
public class MachBlob extends BlobPOA
{
	/**
	 * POA used only by compare, to map an incoming Blob reference to the local servant behind it.
	 */
	private POA rootpoa;
	/**
	 * Delegate that receives every forwarded call; the blob content is read and written there, not
	 * in this servant.
	 */
	private Blob blob;

	public MachBlob(Blob b, POA r)
	{
		blob = b;
		rootpoa = r;
	}
	
	public void append(byte[] newValue) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		blob.append(newValue);
    	// Printed only after the delegate returns, so a call that throws produces no line; the
    	// format is interface,method,wall nanos,CPU nanos, for example Blob,append,52000,31000.
    	System.out.println("Blob,append,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public boolean compare(Blob aBlob) throws AoException
	{
		try
		{
	    	long start = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
			// The argument must be a reference active in rootpoa whose servant is a MachBlob;
			// otherwise the lookup or the cast throws and the catch below reports it.
			MachBlob mb = (MachBlob)rootpoa.reference_to_servant(aBlob);
			// Compares delegate with delegate, so the other side is the wrapped Blob and not the
			// wrapper reference.
			boolean result = blob.compare(mb.blob);
	    	System.out.println("Blob,compare,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure in the try block, including an AoException from the delegate, is printed
			// as a stack trace and then reported as this AoException with code AO_NOT_IMPLEMENTED
			// and severity ERROR.
			AoException aoex = new AoException();
			aoex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			aoex.sevFlag = SeverityFlag.ERROR;
			aoex.minorCode = 0;
			aoex.reason = "Exception occurred while querying attached resources";
			throw aoex;
		}
	}

	public byte[] get(int begin, int length) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// begin and length are passed on unchanged, so any range checks happen in the delegate.
		byte[] result = blob.get(begin, length);
    	System.out.println("Blob,get,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return result;
	}

	public String getHeader() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		String result = blob.getHeader();
    	System.out.println("Blob,getHeader,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return result;
	}

	public int getLength() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		int result = blob.getLength();
    	System.out.println("Blob,getLength,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return result;
	}

	public void set(byte[] newValue) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		blob.set(newValue);
    	System.out.println("Blob,set,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public void setHeader(String newVal) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		blob.setHeader(newVal);
    	System.out.println("Blob,setHeader,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public void destroy() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		blob.destroy();
    	System.out.println("Blob,destroy,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}
}
