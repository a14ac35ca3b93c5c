/*
 * Serves a NameValueUnitIterator over an in-memory array of NameValueSeqUnit columns. Each column
 * becomes one NameValueUnit that holds only its first flag and first value. The cursor localCount
 * is the shared state: nextOne reads the column at the cursor and advances it, nextN calls nextOne
 * repeatedly, reset rewinds it to 0, and getCount reports the array length whatever the cursor is.
 * Every method prints a timing line, and nextN's wall and CPU figures include the nextOne calls it
 * makes, each of which prints its own line first.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.DataType;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnit;
import org.asam.ods.NameValueUnitIteratorPOA;
import org.asam.ods.TS_Union;
import org.asam.ods.TS_Value;

/**
 * Wrapper class for a NameValueUnitIterator.
 * 
 */
public class MachNameValueUnitIterator extends NameValueUnitIteratorPOA
{
	/**
	 * Source columns, held by reference, so changes the caller makes to the array later show up in
	 * later reads. An empty array makes the first nextOne return null.
	 */
	private NameValueSeqUnit[] nvsu;
	/**
	 * Index of the next column to hand out, from 0 up to nvsu.length. Only nextOne moves it
	 * forward, and only reset sets it back to 0.
	 */
	private int localCount;
	
	public MachNameValueUnitIterator(NameValueSeqUnit[] nvsu) {
		this.nvsu = nvsu;
		localCount = 0;
	}

	public void destroy() throws AoException {
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIterator,destroy," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
    }

	public int getCount()  throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
		
		// Total number of columns, not the number left: with 5 columns and 3 already read, this
		// still returns 5.
		int i = nvsu.length;
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIterator,getCount," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		return i;
	}

	public NameValueUnit[] nextN(int how_many) throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// The size is capped at the columns remaining, so nextOne never returns null inside the
		// loop. Example: 5 columns, localCount 3 and how_many 10 give min(10, 2) = 2 entries and
		// leave localCount at 5, and a later call gets an empty array. A negative how_many makes
		// the size negative, and the allocation throws NegativeArraySizeException.
		NameValueUnit[] nvu = new NameValueUnit[Math.min(how_many, nvsu.length-localCount)];
		for (int i=0; i<nvu.length; i++) 
			nvu[i] = nextOne();
				
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIterator,nextN," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		
		return nvu;
	}

	public NameValueUnit nextOne() throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
		// Past the end, the call logs its timing and returns null instead of throwing, and
		// localCount stays where it is.
		if (localCount >= nvsu.length) {
			long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
			long stopTime1 = System.nanoTime();
			System.out.println("NameValueUnitIterator,nextOne," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
			return null;
		}
		
		NameValueUnit nvu = new NameValueUnit();
		nvu.valName = nvsu[localCount].valName;
		nvu.unit = nvsu[localCount].unit;
		
		nvu.value = new TS_Value();
		// Only the first flag is taken. An empty flag array throws here before localCount moves,
		// so the same column fails again on the next call.
		nvu.value.flag = nvsu[localCount].value.flag[0];

        // The new union starts with no branch set. If the source's matching sequence is empty, the
        // [0] index throws inside that try as well and is swallowed, so the copy is left with no
        // branch.
        nvu.value.u = new TS_Union();

        // copy the first element of whichever union branch is set; accessors of other branches throw
        try {nvu.value.u.stringVal(nvsu[localCount].value.u.stringVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.shortVal(nvsu[localCount].value.u.shortVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.floatVal(nvsu[localCount].value.u.floatVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.byteVal(nvsu[localCount].value.u.byteVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.booleanVal(nvsu[localCount].value.u.booleanVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.longVal(nvsu[localCount].value.u.longVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.doubleVal(nvsu[localCount].value.u.doubleVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.longlongVal(nvsu[localCount].value.u.longlongVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.complexVal(nvsu[localCount].value.u.complexVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.dcomplexVal(nvsu[localCount].value.u.dcomplexVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.dateVal(nvsu[localCount].value.u.dateVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.bytestrVal(nvsu[localCount].value.u.bytestrVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.blobVal(nvsu[localCount].value.u.blobVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.stringSeq(nvsu[localCount].value.u.stringSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.shortSeq(nvsu[localCount].value.u.shortSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.floatSeq(nvsu[localCount].value.u.floatSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.byteSeq(nvsu[localCount].value.u.byteSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.booleanSeq(nvsu[localCount].value.u.booleanSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.longSeq(nvsu[localCount].value.u.longSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.doubleSeq(nvsu[localCount].value.u.doubleSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.longlongSeq(nvsu[localCount].value.u.longlongSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.complexSeq(nvsu[localCount].value.u.complexSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.dcomplexSeq(nvsu[localCount].value.u.dcomplexSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.dateSeq(nvsu[localCount].value.u.dateSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.bytestrSeq(nvsu[localCount].value.u.bytestrSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.extRefVal(nvsu[localCount].value.u.extRefVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.extRefSeq(nvsu[localCount].value.u.extRefSeq()[0]);} catch (Exception ex) {}
        try {nvu.value.u.enumVal(nvsu[localCount].value.u.enumVal()[0]);} catch (Exception ex) {}
        try {nvu.value.u.enumSeq(nvsu[localCount].value.u.enumSeq()[0]);} catch (Exception ex) {}
        
        // A source whose discriminator is DT_UNKNOWN gets its copy switched to the default branch
        // through _default().
        if(nvsu[localCount].value.u.discriminator() == DataType.DT_UNKNOWN) {nvu.value.u._default();}
        
		// Advanced only after the copy finishes, so a column that throws above is not skipped.
		localCount++;
		
		long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIterator,nextOne," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
		
		return nvu;
	}

	public void reset() throws AoException
	{
		long startTime1 = System.nanoTime();
		ThreadMXBean bean1 = ManagementFactory.getThreadMXBean();
		long startCpuTime1 = bean1.getCurrentThreadCpuTime();
        
        // Rewinds so the next nextOne returns the first column again. The array itself is not
        // re-read or copied.
        localCount = 0;
        
        long stopCpuTime1 = bean1.getCurrentThreadCpuTime();
		long stopTime1 = System.nanoTime();
		System.out.println("NameValueUnitIterator,reset," + (stopTime1-startTime1) + "," + (stopCpuTime1-startCpuTime1));		
	}
}
