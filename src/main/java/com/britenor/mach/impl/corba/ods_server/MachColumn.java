/*
 * Wraps an ODS Column as a CORBA servant, or stands in for a column that has no underlying Column,
 * and prints a timing line for most calls. With the Column constructor, every operation is
 * forwarded to the delegate. With the name-only constructor, the servant answers some queries from
 * its own fields: getName returns the stored name, getUnit and setUnit use a local unit that
 * starts as the empty string, getFormula gives the empty string, and isIndependent and isScaling
 * give false. Timing takes wall and thread CPU time around the delegate call and prints them as
 * Column,method,wall,cpu. getSourceMQ is supported in neither mode.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.Column;
import org.asam.ods.ColumnPOA;
import org.asam.ods.DataType;
import org.asam.ods.ErrorCode;
import org.asam.ods.InstanceElement;
import org.asam.ods.SeverityFlag;
import org.asam.ods.TS_Union;

/**
 * Overrides the default Servant implementation of ODS Column.
 */
public class MachColumn extends ColumnPOA 
{
	/**
	 * Underlying Column; null marks a standalone column, and the null checks in the getters and in
	 * setUnit branch on it.
	 */
	private Column column;
	/**
	 * Non-null only for a standalone column; getName checks it before column, so it decides which
	 * name is reported.
	 */
	private String columnName;
	/**
	 * Null when wrapping a Column, since the unit then lives in the delegate; for a standalone
	 * column it starts as the empty string and changes through setUnit.
	 */
	private String columnUnit;
	
	/**
	 * Leaves name and unit null, so every name and unit query goes to c.
	 */
	public MachColumn(Column c)
	{
		column = c;
		this.columnName = null;
		this.columnUnit = null;
	}

	/**
	 * Create a column that doesn't have a corresponding AO column. This may exist
	 * to contain the 'calculated' value of another column.
	 */
	public MachColumn(String columnName) 
	{
		column = null;
		this.columnName = columnName;
		this.columnUnit = "";
	}

	public String getFormula() throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		String formula = "";
		// A standalone column reports no formula and gives the empty string instead of null.
		if (column != null)
		{
			formula = column.getFormula();
		}
		System.out.println("Column,getFormula,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return formula;
	}

	public String getName() throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

		// Checking the stored name first keeps a standalone column from reaching column, which is
		// null there; the log line then ends with calculated and the name, for example
		// Column,getName,8000,5000 calculated Speed.
		if (columnName != null)
		{
			System.out.println("Column,getName,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart)+" calculated "+columnName);
			return columnName;
		}
		
		// Reached only for a wrapped column; the log line ends with measured and the delegate's
		// name.
		String name = column.getName();
		System.out.println("Column,getName,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart)+" measured "+name);
		return name;
	}

	public InstanceElement getSourceMQ() throws AoException 
	{
		// Thrown in both modes with code AO_NOT_IMPLEMENTED and severity ERROR, and without a
		// timing line.
		AoException aoex = new AoException();
		aoex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
		aoex.sevFlag = SeverityFlag.ERROR;
		aoex.minorCode = 0;
		aoex.reason = "Exception occurred while querying attached resources";
		throw aoex;
	}

	public String getUnit() throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// Each branch prints its own timing line before returning, so both paths are logged.
		if (column != null)
		{
			String result = column.getUnit();
			System.out.println("Column,getUnit,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
			return result;
		}
		System.out.println("Column,getUnit,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		// The empty string unless setUnit has replaced it.
		return this.columnUnit;
	}

	public void setFormula(String newVal) throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// Unlike getFormula, this does not check column, so it needs a column built from a Column.
		// The same holds for setIndependent, setScaling, getDataType, destroy, getRawDataType and
		// the sequence-representation and generation-parameter methods.
		column.setFormula(newVal);
    	System.out.println("Column,setFormula,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public void setUnit(String newVal) throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

		// On a wrapped column, the unit goes to the delegate and columnUnit stays null, so
		// getColumnUnit does not see it.
		if (column != null)
		{
			column.setUnit(newVal);
		}
		else
		{
			this.columnUnit = newVal;
		}
    	System.out.println("Column,setUnit,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public boolean isIndependent() throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

		// Standalone columns report false here and in isScaling, since there is no delegate to
		// ask.
		boolean result = false;
		if (column != null)
		{
			result = column.isIndependent();
		}
    	System.out.println("Column,isIndependent,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return result;
	}

	public boolean isScaling() throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		
		boolean result = false;
		if (column != null)
		{
			result = column.isScaling();
		}
    	System.out.println("Column,isScaling,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return result;
	}

	public void setIndependent(boolean newVal) throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		column.setIndependent(newVal);
    	System.out.println("Column,setIndependent,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public void setScaling(boolean newVal) throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		column.setScaling(newVal);
    	System.out.println("Column,setScaling,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	public DataType getDataType() throws AoException 
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		DataType dt = column.getDataType();
    	System.out.println("Column,getDataType,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return dt;
	}

	public void destroy() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		column.destroy();
    	System.out.println("Column,destroy,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}
	
	@Override
	public int getSequenceRepresentation() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// The representation code is passed through as an int, with no interpretation here.
		int res = column.getSequenceRepresentation();
    	System.out.println("Column,getSequenceRepresentation,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return res;
	}

	@Override
	public void setSequenceRepresentation(int newVal) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		column.setSequenceRepresentation(newVal);
    	System.out.println("Column,setSequenceRepresentation,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	@Override
	public TS_Union getGenerationParameters() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		TS_Union res = column.getGenerationParameters();
    	System.out.println("Column,getGenerationParameters,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return res;
	}

	@Override
	public void setGenerationParameters(TS_Union newVal) throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		// The TS_Union is handed to the delegate as given; this servant has no field for
		// generation parameters.
		column.setGenerationParameters(newVal);
    	System.out.println("Column,setGenerationParameters,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
	}

	@Override
	public DataType getRawDataType() throws AoException
	{
    	long start = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
		DataType res = column.getRawDataType();
    	System.out.println("Column,getRawDataType,"+(System.nanoTime()-start)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
		return res;
	}

	/**
	 * Returns null for a standalone column, which lets callers tell the two modes apart.
	 */
	public Column getColumn()
	{
		return column;
	}

	/**
	 * Null for a wrapped column, even though getName returns the delegate's name there.
	 */
	public String getColumnName()
	{
		return columnName;
	}

	/**
	 * Null for a wrapped column, and never reflects units set on the delegate.
	 */
	public String getColumnUnit()
	{
		return columnUnit;
	}

}
