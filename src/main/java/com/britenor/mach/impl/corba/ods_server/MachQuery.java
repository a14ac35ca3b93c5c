/*
 * Wraps a remote ODS query so that each call reaches the wrapped object and leaves a timing record
 * on standard output. Each record has the form "Query,<method>,<wall ns>,<cpu ns>". Results that
 * are object references (evaluator, instance iterator, row iterator) are wrapped in matching Mach
 * servants and activated on the shared POA. The client therefore keeps talking to wrappers rather
 * than to the wrapped server. Plain data results (status, table) are returned as received.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.ErrorCode;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.NameValue;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnitSequenceIterator;
import org.asam.ods.NameValueUnitSequenceIteratorHelper;
import org.asam.ods.Query;
import org.asam.ods.QueryEvaluator;
import org.asam.ods.QueryEvaluatorHelper;
import org.asam.ods.QueryPOA;
import org.asam.ods.QueryStatus;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

public class MachQuery extends QueryPOA
{
  /**
   * Wrapped query that every method delegates to; set once in the constructor and never replaced.
   */
  private Query query;
  /**
   * POA on which every wrapper servant created here is activated; it is passed on to new wrappers
   * so they do the same.
   */
  private POA rootpoa;

  public MachQuery(Query query, POA rootpoa) {
    this.query = query;
    this.rootpoa = rootpoa;
  }

  /**
   * Wraps the delegate's evaluator in a MachQueryEvaluator, so queries created from it are wrapped
   * too and the loop of wrappers closes.
   */
  public QueryEvaluator getQueryEvaluator() throws AoException {
    try {
    	long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();    	
      MachQueryEvaluator impl = new MachQueryEvaluator(query.getQueryEvaluator(), rootpoa);
        org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      QueryEvaluator href = QueryEvaluatorHelper.narrow(ref);
      // Wall time comes from nanoTime and CPU time covers only this thread. A record such as
      // "Query,getQueryEvaluator,5000000,200000" means most of the 5 ms was spent outside this
      // thread's CPU, for example waiting on the remote call. This record is printed only on
      // success.
      System.out.println("Query,getQueryEvaluator," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
      return href;
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure, including an AoException thrown by the delegate, is replaced by this generic
      // AO_NOT_IMPLEMENTED/ERROR exception with minor code 0. The delegate's own error code and
      // reason do not reach the caller; the stack trace is printed instead.
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
  }

  /**
   * Has no try block, so an AoException from the delegate reaches the caller unchanged, and no
   * timing record is printed in that case.
   */
  public void prepareQuery(NameValue[] params) throws AoException {
	  long startTime = System.nanoTime();
	  ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
	  long startCpuTime = threadMXBean.getCurrentThreadCpuTime();	  
    query.prepareQuery(params);
	System.out.println("Query,prepareQuery," + (System.nanoTime() - startTime) + ","
	        + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  public void executeQuery(NameValue[] params) throws AoException {
	  long startTime = System.nanoTime();
	  ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
 
    query.executeQuery(params);
    System.out.println("Query,executeQuery," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

 
  public QueryStatus getStatus() throws AoException {
	  long startTime = System.nanoTime();
	  ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
	  long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
   QueryStatus qs=query.getStatus();
    System.out.println("Query,getStatus," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
    return qs;
  }
 
  public InstanceElementIterator getInstances() throws AoException {
    try {
    	long startTime = System.nanoTime();
    	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    	// All instances are fetched at once: getCount gives the total and nextN reads that many.
    	// The local iterator is then served entirely from that in-memory copy.
    	InstanceElementIterator iei= query.getInstances();
    	MachInstanceElementIterator impl;
    	try {
    		impl = new MachInstanceElementIterator(iei.nextN(iei.getCount()));
    	} finally {
    		// Runs even if nextN fails, so the remote iterator is destroyed on both paths once the
    		// copy has been attempted.
    		iei.destroy();
    	}
        // Activates the new servant on the POA and returns its reference; narrowing only retypes
        // it as the CORBA interface.
        org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);
      System.out.println("Query,getInstances," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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


  public NameValueUnitSequenceIterator getTableRows() throws AoException {
    try {
    	long startTime = System.nanoTime();
    	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    	// Unlike getInstances, the rows are not copied here; the remote row iterator is handed to
    	// the wrapper as is.
    	MachNameValueUnitSequenceIterator impl = new MachNameValueUnitSequenceIterator(query.getTableRows());
        org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      NameValueUnitSequenceIterator href = NameValueUnitSequenceIteratorHelper.narrow(ref);
      System.out.println("Query,getTableRows," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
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
   * The table is a value array, not an object reference, so it needs no servant and is returned
   * exactly as the delegate gave it.
   */
  public NameValueSeqUnit[] getTable() throws AoException {
	  long startTime = System.nanoTime();
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    NameValueSeqUnit[] nvsu=query.getTable();
    System.out.println("Query,getTable," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
    return nvsu;
  }
}
