/*
 * Serves an ASAM ODS ValueMatrix over CORBA by wrapping another ValueMatrix and, when a
 * measurement id is given, adding columns computed by a MachRetrieval service. Each Column handed
 * to a client is a MachColumn servant activated on the root POA, and incoming Column references
 * are resolved back to those servants to reach the wrapped column. In measurement mode, listing
 * and getting columns merge the wrapped matrix's names with the calculated keyword names of the
 * measurement's UUTs that match the pattern, and getValue reads every column through
 * getCalculatedValueSeq, which turns retrieval results into TS_ValueSeq. Each overridden method
 * prints its elapsed wall-clock and thread CPU nanoseconds to standard output, and many turn any
 * failure into an AoException with AO_NOT_IMPLEMENTED.
 */
package com.britenor.mach.impl.corba.ods_server;

import com.britenor.mach.corba.BAD_UUT;
import com.britenor.mach.corba.KEYWORD;
import com.britenor.mach.corba.MachRetrieval;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;
import com.britenor.mach.corba.util.MachCORBAUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.asam.ods.AoException;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.Column;
import org.asam.ods.ColumnHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.NameUnit;
import org.asam.ods.NameValue;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnitIterator;
import org.asam.ods.NameValueUnitIteratorHelper;
import org.asam.ods.SetType;
import org.asam.ods.SeverityFlag;
import org.asam.ods.TS_UnionSeq;
import org.asam.ods.TS_ValueSeq;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.asam.ods.ValueMatrixMode;
import org.asam.ods.ValueMatrixPOA;
import org.omg.PortableServer.POA;

/**
 * Which mode an instance works in is fixed at construction by whether measurementId is null:
 * pass-through to the wrapped matrix, or pass-through plus calculated keywords from the retrieval
 * service.
 */
public class MachValueMatrix extends ValueMatrixPOA{
	/**
	 * Wrapped matrix that supplies the row count, the real columns and every write and remove
	 * operation.
	 */
	private ValueMatrix valueMatrix;
	/**
	 * Activates each MachColumn servant returned to clients and later maps incoming Column
	 * references back to them; a reference it did not activate from a MachColumn cannot be
	 * resolved or cast, and the failure surfaces as an exception.
	 */
	private POA rootpoa;
	/**
	 * When null the matrix passes through; otherwise its high and low parts form the data set name
	 * "[Measurement-Id]high-low" sent to the retrieval service.
	 */
	private T_LONGLONG measurementId;
	/**
	 * Set only in the constructor and only when measurementId is non-null, so code in measurement
	 * mode may use it and destroy must test it for null.
	 */
	private MachRetrieval retrievals;
	/**
	 * Port and host are static, shared by all instances and read only when a constructor connects,
	 * so they must be set before a matrix with a measurement id is built.
	 */
	public static int portNum = 0;
	public static String  hostname="";
	protected ApplicationStructure as;

	public MachValueMatrix(ValueMatrix valueMatrix, POA rootpoa,
			T_LONGLONG measurementId,ApplicationStructure as)  throws Exception {
		this.valueMatrix = valueMatrix;
		this.rootpoa = rootpoa;
		this.measurementId = measurementId;
		this.as = as;
		// The connection is made once per instance; if it fails, the exception escapes the
		// constructor and no servant exists.
		if (measurementId != null) {
			System.out.println("ValueMatrix, connecting to mach");
			retrievals = MachCORBAUtils.getMachRetrieval(portNum, hostname, "", "",
					"MachRetrieval");
		}
	}

	/**
	 * Returns the wrapped matrix's columns first, each as a new MachColumn servant, then one
	 * servant per calculated keyword that matches colPattern and is not already a real column.
	 * Calculated names are gathered across UUTs into a name-to-unit map, so a name seen for
	 * several UUTs appears once with the unit of the last UUT read, and their order follows
	 * HashMap iteration.
	 */
	@Override
	public Column[] getColumns(String colPattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			
			Column[] array = valueMatrix.getColumns(colPattern);
			Map<String, String> calculatedKeywords = new HashMap<String, String>();
			if (measurementId != null) {
				System.out.println("Getting columns from MACH [Measurement-Id]"+measurementId.high
				+"-"+measurementId.low+" 0-"+valueMatrix.getRowCount());
				
				// UUTs are requested over "0-" plus the row count, e.g. "0-10" for a 10-row
				// matrix.
				String[] uuts = retrievals.getUUTs("[Measurement-Id]"+measurementId.high
						+"-"+measurementId.low, "0-"+valueMatrix.getRowCount());
				// Turns the ODS wildcard pattern into an anchored regex: the whole pattern is
				// quoted, and each * or ? closes the quote, inserts .* or . and reopens it. For
				// "Temp*" the quoted form \QTemp*\E becomes \QTemp\E.*\Q\E, which matches Temp
				// followed by anything.
				Pattern p = Pattern.compile("^"+Pattern.quote(colPattern).
						replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")+"$");
				for (String uut : uuts) {
					try {
						for (KEYWORD k : retrievals.getCalculatedKeywords(uut)) {
							Matcher m = p.matcher(k.name);
							// Keyword names containing # are never offered as columns, even when
							// they match.
							if (m.matches() && (!k.name.contains("#"))) {
								calculatedKeywords.put(k.name,k.unit);
							}
						}
					} catch (BAD_UUT ex) {
						ex.printStackTrace();
						System.err.println(uut);
					}
				}
				// Drops names the wrapped matrix already lists under the same pattern, so a real
				// column is never duplicated by a calculated one.
				calculatedKeywords.keySet().removeAll(
						Arrays.asList(valueMatrix.listColumns(colPattern)));
			}
			// Real columns fill indexes 0 to array.length-1 and calculated ones follow from
			// array.length, which is why j starts there.
			Column[] results = new Column[array.length
					+ calculatedKeywords.size()];
			for (int i = 0; i < array.length; i++) {
				MachColumn impl = new MachColumn(array[i]);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ColumnHelper.narrow(ref);
			}
			int j = array.length;
			for (String s : calculatedKeywords.keySet()) {
				// Built from the keyword name and unit only; getValueVector sends a servant whose
				// getColumn() is null to the retrieval service instead of the wrapped matrix.
				MachColumn impl = new MachColumn(s);
				impl.setUnit(calculatedKeywords.get(s));
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[j] = ColumnHelper.narrow(ref);
				j++;
			}
			System.out.println("ValueMatrix,getColumns,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime)+" "+colPattern);
			return results;

		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Counts through this class's listColumns, not the wrapped matrix, so in measurement mode the
	 * count includes calculated keyword names, counts duplicate names once and costs a query of
	 * every UUT.
	 */
	@Override
	public int getColumnCount() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		
		int result = listColumns("*").length;
		System.out.println("ValueMatrix,getColumnCount,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime)+" "+this.measurementId+" "+result);
		return result;
	}

	/**
	 * Only the wrapped matrix's independent columns are returned; calculated keywords are never
	 * added here.
	 */
	@Override
	public Column[] getIndependentColumns(String colPattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			Column[] array = valueMatrix.getIndependentColumns(colPattern);
			Column[] results = new Column[array.length];
			for (int i = 0; i < results.length; i++) {
				MachColumn impl = new MachColumn(array[i]);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ColumnHelper.narrow(ref);
			}
			System.out.println("ValueMatrix,getIndependentColumns,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The row count always comes from the wrapped matrix, even in measurement mode, and bounds the
	 * coordinate ranges built by getValue and getValueVector.
	 */
	@Override
	public int getRowCount() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		
		int result = valueMatrix.getRowCount();
		System.out.println("ValueMatrix,getRowCount,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
		return result;
	}

	/**
	 * Reads one row (count 1) across every column getColumns("*") returns and serves it through a
	 * new iterator servant. In measurement mode getValue fetches all of them, real or calculated,
	 * from the retrieval service.
	 */
	@Override
	public NameValueUnitIterator getValueMeaPoint(int meaPoint)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			
			MachNameValueUnitIterator impl = new MachNameValueUnitIterator(
					getValue(getColumns("*"), meaPoint, 1));
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			NameValueUnitIterator href = NameValueUnitIteratorHelper.narrow(ref);
			System.out.println("ValueMatrix,getValueMeaPoint,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}
	
	/**
	 * Fetches the given columns over the coordinate range and returns one TS_ValueSeq per column,
	 * in column order. Each column becomes a retrieval string of its name followed by its unit in
	 * parentheses when the unit is non-null, e.g. "Speed(km/h)". In the results the first index
	 * selects the row and the second is taken as the column position.
	 */
	private TS_ValueSeq[] getCalculatedValueSeq(Column[] columns,String datasetname,String coordinates) throws Exception{
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		
		String[] retrievalStrings = new String[columns.length];
		for (int i=0;i<columns.length;i++) {
			retrievalStrings[i] = columns[i].getName();
			if (columns[i].getUnit()!=null)
				retrievalStrings[i] += "("+columns[i].getUnit()+")";
		}
		
		// The strings are resolved to retrieval items first; only those items go to the results
		// call, with the standard $DATA option and no uncertainty.
		RETRIEVAL_DATA rd = retrievals.getRetrievalItems(retrievalStrings);
		REQUEST_OPTION[] options = new REQUEST_OPTION[1];
		options[0] = new REQUEST_OPTION();
		options[0].name = "$DATA";
		options[0].description = "Standard retrieval";

		// IIOP carries no null strings: no overrides and no SPC data set go as empty strings.
		RETRIEVAL_RESULT[][] retrievalResults = retrievals.getRetrievalResults(
				datasetname, coordinates,
				rd.retrievalItems, "", UNCERTAINTY_TYPE.NONE, "", "", 1,
				options);

		// With no result rows the caller gets an empty array, not one sequence per column.
		if (retrievalResults.length<1) {
			System.out.println("ValueMatrix,getCalculatedValueSeq,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime)+" no results");
			return new TS_ValueSeq[0];
		}
		
		TS_ValueSeq[] result = new TS_ValueSeq[columns.length];
		for (int j=0;j<result.length;j++) {
			result[j] = new TS_ValueSeq();
			result[j].u = new TS_UnionSeq();
			// String slots start as "" so rows without a string value still carry a string if the
			// column turns out to be a string column.
			String[] stringResults = new String[retrievalResults.length];
			for (int i=0;i<stringResults.length;i++)
				stringResults[i] = "";
			result[j].flag = new short[retrievalResults.length];
			boolean setString = false;
			boolean setDouble = false;
			// Marks that at least one row came back with no entries at all.
			boolean noValues = false;			
			double [] doubleResults = new double[retrievalResults.length];
			
			
			for (int i=0;i<retrievalResults.length;i++) {
				if (retrievalResults[i].length<1) {
					noValues=true;
				}
				else {
					// Each row takes the first usable value in this order: non-empty keyword
					// string, keyword number, non-empty expression string, expression number. A
					// found value sets flag 15, none sets 0, and rows with no entries keep the
					// array's default 0.
					if (!retrievalResults[i][j].keywordValue.nullValue && !retrievalResults[i][j].keywordValue.stringValue.isEmpty()) {
						stringResults[i] = retrievalResults[i][j].keywordValue.stringValue;
						setString = true;
						result[j].flag[i] = 15;
					} else if (!retrievalResults[i][j].keywordValue.nullValue && retrievalResults[i][j].keywordValue.numericValue!=null) {
						doubleResults[i] = retrievalResults[i][j].keywordValue.numericValue.value;
						setDouble = true;
						result[j].flag[i] = 15;
					}  else if (!retrievalResults[i][j].expressionValue.nullValue && !retrievalResults[i][j].expressionValue.stringValue.isEmpty()) {
						stringResults[i] = retrievalResults[i][j].expressionValue.stringValue;
						setString = true;
						result[j].flag[i] = 15;
					} else if (!retrievalResults[i][j].expressionValue.nullValue && retrievalResults[i][j].expressionValue.numericValue!=null) {
						doubleResults[i] = retrievalResults[i][j].expressionValue.numericValue.value;
						setDouble = true;
						result[j].flag[i] = 15;
					} else
						result[j].flag[i] = 0;
					System.out.println("mach results "+stringResults[i]+" "+doubleResults[i]+" "+result[j].flag[i]);
				}
			}
			
			// A column must be all strings or all numbers; a mix throws, and the calling method
			// reports it as AoException.
			if (setString && setDouble)
				throw new Exception();
			// Strings win when present; a numeric column keeps 0.0 with flag 0 where a row had no
			// value. With rows 1.5, nothing, 2.0 the column becomes doubleVal {1.5, 0.0, 2.0} with
			// flags {15, 0, 15}.
			if (setString) 
				result[j].u.stringVal(stringResults);
			else if (setDouble) 
				result[j].u.doubleVal(doubleResults);
			else if (noValues) {
				// No value was found and some row was empty, so the column is sent as all 0.0 with
				// every flag 0; when rows had entries but all were null or empty, the final branch
				// leaves the union in its default case with no values.
				result[j].u.doubleVal(doubleResults);
				for (int i=0;i<retrievalResults.length;i++)
					result[j].flag[i] = 0;
			}
			else
				result[j].u._default();
		}
		// Reading retrievalResults[0] here is only reached once at least one row exists.
		System.out.println("ValueMatrix,getCalculatedValueSeq,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime)+" "+retrievalResults.length+
				" "+retrievalResults[0].length);
		
		return result;		
	}

	/**
	 * A real column is read straight from the wrapped matrix, even in measurement mode; only a
	 * servant without a wrapped column goes to the retrieval service, which needs a measurement id
	 * and a start row below the row count.
	 */
	@Override
	public TS_ValueSeq getValueVector(Column col, int startPoint, int count)
			throws AoException {
		
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			// The cast requires col to have been activated here from a MachColumn; any other
			// reference fails and is reported as AoException.
			MachColumn column = (MachColumn)rootpoa.reference_to_servant(col);
			if (column.getColumn()!=null) {
				// Printed before the delegated read, so the logged time leaves that read out.
				System.out.println("ValueMatrix,getValueVector,"+(System.nanoTime()-startTime)+","+
						(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
				return valueMatrix.getValueVector(column.getColumn(), startPoint, count);
			}
			else {
				if (measurementId==null)
					throw new Exception();
				int numRows = valueMatrix.getRowCount();
				if (startPoint >= numRows)
					throw new Exception();
				// Clamps the range so its last row index stays below the row count: with 10 rows,
				// start 8 and count 5, count becomes 2 and the coordinates become "8-9". The last
				// row reached is always numRows - 1, never numRows. A count of 0 reads to the last
				// row, as in getValue.
				if (count == 0 || startPoint+count>numRows)
					count = numRows - startPoint;

				Column[] columns = new Column[1];
				columns[0] = col;
				System.out.println("ValueMatrix,getValueVector,"+(System.nanoTime()-startTime)+","+
						(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
				// The one-column request yields one sequence, taken at index 0.
				return getCalculatedValueSeq(columns,
						"[Measurement-Id]"+measurementId.high
						+"-"+measurementId.low,startPoint+"-"+(startPoint+count-1))[0];
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Unites the calculated keyword names of the measurement's UUTs with the wrapped matrix's
	 * names in a HashSet, so duplicates collapse and the order is unspecified. Pattern building,
	 * the # filter and BAD_UUT handling work as in getColumns.
	 */
	@Override
	public String[] listColumns(String colPattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			Set<String> columns = new HashSet<String>();
			System.out.println("MeasurementId "+measurementId);
			if (measurementId != null) {
				System.out.println("retrievals start");
				String[] uuts = retrievals.getUUTs("[Measurement-Id]"+measurementId.high
						+"-"+measurementId.low, "0-"+valueMatrix.getRowCount());
				System.out.println("retrievals end");
				Pattern p = Pattern.compile("^"+Pattern.quote(colPattern).
						replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")+"$");
				System.out.println("# UUTS "+uuts.length);
				for (String uut : uuts) {
					System.out.println("\t"+uut);
					try {
						for (KEYWORD k : retrievals.getCalculatedKeywords(uut)) {
							Matcher m = p.matcher(k.name);
							if (m.matches() && (!k.name.contains("#"))) {
							columns.add(k.name);
							}
						}
					} catch (BAD_UUT ex) {
						ex.printStackTrace();
						System.err.println(uut);
					}
				}
			}
			// Real names are added in both modes; without a measurement id the result is the
			// wrapped list with duplicates removed.
			columns.addAll(Arrays.asList(valueMatrix.listColumns(colPattern)));
			System.out.println("ValueMatrix,listColumns,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return columns.toArray(new String[columns.size()]);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * No try block here: an AoException from the wrapped matrix reaches the client unchanged,
	 * unlike the methods that rewrap failures as AO_NOT_IMPLEMENTED.
	 */
	@Override
	public String[] listIndependentColumns(String colPattern)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		String[] s = valueMatrix.listIndependentColumns(colPattern);
		System.out.println("ValueMatrix,listIndependentColumns,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
		return s;
	}

	/**
	 * Column names go to the wrapped matrix as given, with no check against calculated names.
	 */
	@Override
	public void removeValueMeaPoint(String[] columnNames, int meaPoint,
			int count) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		valueMatrix.removeValueMeaPoint(columnNames, meaPoint, count);
		System.out.println("ValueMatrix,removeValueMeaPoint,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	/**
	 * The servant is unwrapped to its held column before the wrapped matrix removes values from
	 * it.
	 */
	@Override
	public void removeValueVector(Column col, int startPoint, int count)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			valueMatrix.removeValueVector(((MachColumn)
					rootpoa.reference_to_servant(col)).getColumn(), startPoint,
					count);
			System.out.println("ValueMatrix,removeValueVector,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Writes a measurement point only in the wrapped matrix; calculated columns are not involved.
	 */
	@Override
	public void setValueMeaPoint(SetType set, int meaPoint, NameValue[] value)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		valueMatrix.setValueMeaPoint(set, meaPoint, value);
		System.out.println("ValueMatrix,setValueMeaPoint,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	/**
	 * Writes go only to the wrapped matrix, through the column held by the MachColumn servant.
	 */
	@Override
	public void setValueVector(Column col, SetType set, int startPoint,
			TS_ValueSeq value) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			valueMatrix.setValueVector(((MachColumn)
					rootpoa.reference_to_servant(col)).getColumn(), set,
					startPoint, value);
			System.out.println("ValueMatrix,setValueVector,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Values go to the wrapped matrix by name and unit as given.
	 */
	@Override
	public void setValue(SetType set, int startPoint, NameValueSeqUnit[] value)
			throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		valueMatrix.setValue(set, startPoint, value);
		System.out.println("ValueMatrix,setValue,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	/**
	 * The column is created in the wrapped matrix and returned as a fresh MachColumn servant, like
	 * the real columns of getColumns.
	 */
	@Override
	public Column addColumn(NameUnit newColumn) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			MachColumn impl = new MachColumn(valueMatrix
					.addColumn(newColumn));
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			Column href = ColumnHelper.narrow(ref);
			System.out.println("ValueMatrix,addColumn,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Pass-through of the scaling column names; no calculated names are added.
	 */
	@Deprecated
	@Override
	public String[] listScalingColumns(String colPattern) throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		String[] s = valueMatrix.listScalingColumns(colPattern);
		System.out.println("ValueMatrix,listScalingColumns,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
		return s;
	}

	/**
	 * Wraps each scaling column of the wrapped matrix in a new servant, as getIndependentColumns
	 * does.
	 */
	@Deprecated
	@Override
	public Column[] getScalingColumns(String colPattern) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			Column[] array = valueMatrix.getScalingColumns(colPattern);
			Column[] results = new Column[array.length];
			for (int i = 0; i < results.length; i++) {
				MachColumn impl = new MachColumn(array[i]);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ColumnHelper.narrow(ref);
			}
			System.out.println("ValueMatrix,getScalingColumns,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The scaling column reference is unwrapped to the wrapped matrix's column before the lookup.
	 */
	@Deprecated
	@Override
	public String[] listColumnsScaledBy(Column scalingColumn)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			String[] s = valueMatrix
					.listColumnsScaledBy(((MachColumn) rootpoa
							.reference_to_servant(scalingColumn)).getColumn());
			System.out.println("ValueMatrix,listColumnsScaledBy,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return s;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Unwraps the scaling column, then wraps each returned column in a new MachColumn servant.
	 */
	@Deprecated
	@Override
	public Column[] getColumnsScaledBy(Column scalingColumn)
			throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			Column[] array = valueMatrix
					.getColumnsScaledBy(((MachColumn) rootpoa
							.reference_to_servant(scalingColumn)).getColumn());
			Column[] results = new Column[array.length];
			for (int i = 0; i < results.length; i++) {
				MachColumn impl = new MachColumn(array[i]);
				org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
				results[i] = ColumnHelper.narrow(ref);
			}
			System.out.println("ValueMatrix,getColumnsScaledBy,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The scaling column is unwrapped, the new column is created in the wrapped matrix, and the
	 * result is returned as a new servant.
	 */
	@Deprecated
	@Override
	public Column addColumnScaledBy(NameUnit newColumn,
			Column scalingColumn) throws AoException {
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			MachColumn impl = new MachColumn(valueMatrix.addColumnScaledBy(
					newColumn, ((MachColumn) rootpoa
							.reference_to_servant(scalingColumn)).getColumn()));
			org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
			Column href = ColumnHelper.narrow(ref);
			System.out.println("ValueMatrix,addColumnScaledBy,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			return href;
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * Destroys the wrapped matrix first; if that throws, its AoException propagates and the
	 * retrieval connection is left open.
	 */
	@Override
	public void destroy() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		valueMatrix.destroy();
		try {
			// retrievals only exists when a measurement id was given
			if (retrievals != null)
				retrievals.close();
		} catch (Exception ex) {
			// Only a failure while closing the retrieval connection is rewrapped as AoException.
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
		System.out.println("ValueMatrix,destroy,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	/**
	 * In measurement mode every requested column, real or calculated, is read from the retrieval
	 * service by name and unit; otherwise each servant is unwrapped and the wrapped matrix is
	 * read. Results keep the order of columns.
	 */
	@Override
	public NameValueSeqUnit[] getValue(Column[] columns, int startPoint,
			int count) throws AoException {
		
		try {
			long startTime = System.nanoTime();
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
			long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
			if (measurementId != null) {
				int numRows = valueMatrix.getRowCount();
				// A count of 0 means all rows. The end coordinate is capped at the last row: with
				// 10 rows, start 3 and count 0, the range becomes "3-9".
				if (count == 0)
					count = numRows;
				NameValueSeqUnit[] nvsu = new NameValueSeqUnit[columns.length];
				// With 10 rows, start 8 and count 5, the end is min(13, 10) - 1 = 9 and the range
				// becomes "8-9".
				TS_ValueSeq[] nvu = getCalculatedValueSeq(columns,
						"[Measurement-Id]"+measurementId.high
						+"-"+measurementId.low,startPoint+"-"+(Math.min(startPoint+count, numRows)-1));

			
				for (int i=0;i<nvsu.length;i++) {
					nvsu[i] = new NameValueSeqUnit();
					// Name and unit are read again from each column reference, the same values
					// getCalculatedValueSeq put into its retrieval strings.
					nvsu[i].valName = columns[i].getName();
					nvsu[i].unit = columns[i].getUnit();
					nvsu[i].value = nvu[i];
				}
				System.out.println("ValueMatrix,getValue,"+(System.nanoTime()-startTime)+","+
						(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
				return nvsu;
			}
			
			// Each reference must resolve to a MachColumn servant of this POA; the count passes
			// through unchanged, so a count of 0 keeps whatever meaning the wrapped matrix gives
			// it.
			Column[] remoteColumns = new Column[columns.length];
			for (int i=0;i<columns.length;i++)
				remoteColumns[i] = ((MachColumn)
						rootpoa.reference_to_servant(columns[i])).getColumn();
			
			// Printed before the wrapped read, so the logged time covers only the unwrapping.
			System.out.println("ValueMatrix,getValue,"+(System.nanoTime()-startTime)+","+
					(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
			
			return valueMatrix.getValue(remoteColumns, startPoint, count);
		} catch (Exception ex) {
			ex.printStackTrace();
			AoException exception = new AoException();
			exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
			exception.sevFlag = SeverityFlag.ERROR;
			exception.minorCode = 0;
			exception.reason = "Exception occurred while querying attached resources";
			throw exception;
		}
	}

	/**
	 * The mode always comes from the wrapped matrix, whatever the measurement mode of this
	 * servant.
	 */
	@Override
	public ValueMatrixMode getMode() throws AoException {
		long startTime = System.nanoTime();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean(); 
		long startCpuTime = threadMXBean.getCurrentThreadCpuTime ();
		ValueMatrixMode mode = valueMatrix.getMode();
		System.out.println("ValueMatrix,getMode,"+(System.nanoTime()-startTime)+","+
				(threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
		return mode;
	}

}
