/*
 * Wraps a remote ODS query evaluator in the same way that MachQuery wraps a query: each call is
 * delegated and timed, and the record "QueryEvaluator,<method>,<wall ns>,<cpu ns>" is printed on
 * success. Iterator results and created queries are wrapped in Mach servants and activated on the
 * shared POA. createQuery hands out a MachQuery, whose getQueryEvaluator builds a new
 * MachQueryEvaluator, so both paths stay wrapped. Table results are returned as received.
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
import org.asam.ods.QueryEvaluatorPOA;
import org.asam.ods.QueryHelper;
import org.asam.ods.SeverityFlag;
import org.omg.PortableServer.POA;

public class MachQueryEvaluator extends QueryEvaluatorPOA
{
  /**
   * Wrapped evaluator; every call passes queryStr and params through to it unchanged.
   */
  private QueryEvaluator queryEval;
  private POA rootpoa;

  public MachQueryEvaluator(QueryEvaluator queryEval, POA rootpoa) {
    this.queryEval = queryEval;
    this.rootpoa = rootpoa;
  }
   
  /**
   * Same eager pattern as MachQuery.getInstances: the whole result is read with nextN(getCount())
   * and the remote iterator is destroyed in the finally block.
   */
  public InstanceElementIterator getInstances(String queryStr, NameValue[] params) throws AoException {
    try {
    	long startTime = System.nanoTime();
    	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    	InstanceElementIterator iei= queryEval.getInstances(queryStr,params);
    	MachInstanceElementIterator impl;
    	try {
    	  // With a count of zero, nextN(0) yields an empty copy and the wrapper iterates over
    	  // nothing.
    	  impl = new MachInstanceElementIterator(iei.nextN(iei.getCount()));
    	} finally {
    	  iei.destroy();
    	}
    	org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);
      System.out.println("QueryEvaluator,getInstances," + (System.nanoTime() - startTime) + ","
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


  public NameValueUnitSequenceIterator getTableRows(String queryStr, NameValue[] params) throws AoException {
    try {
    	long startTime = System.nanoTime();
    	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    	// The remote row iterator is wrapped without copying, so rows are still read from the
    	// wrapped server later.
    	MachNameValueUnitSequenceIterator impl = new MachNameValueUnitSequenceIterator(queryEval.getTableRows(queryStr,params));
    	org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      NameValueUnitSequenceIterator href = NameValueUnitSequenceIteratorHelper.narrow(ref);
      System.out.println("QueryEvaluator,getTableRows," + (System.nanoTime() - startTime) + ","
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
   * No try block: a delegate AoException propagates unchanged, and the timing record is skipped
   * when it does.
   */
  public NameValueSeqUnit[] getTable(String queryStr, NameValue[] params) throws AoException {
	  long startTime = System.nanoTime();
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    NameValueSeqUnit[] nvsu= queryEval.getTable(queryStr,params);
    System.out.println("QueryEvaluator,getTable," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
    return nvsu;
  }
  
  /**
   * Passes the same POA into the new MachQuery, so results later obtained through that query are
   * activated here as well.
   */
  public Query createQuery(String queryStr, NameValue[] params) throws AoException {
    try {
    	long startTime = System.nanoTime();
    	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    	MachQuery impl = new MachQuery(queryEval.createQuery(queryStr, params), rootpoa);
        org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
      Query href = QueryHelper.narrow(ref);
      System.out.println("QueryEvaluator,createQuery," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
      return href;
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure, including an AoException from the delegate or a POA activation error, is
      // mapped to the same generic AO_NOT_IMPLEMENTED/ERROR exception, and the original cause is
      // only printed.
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
  }
}
