package com.britenor.mach.corba;


// A struct containing performance statistics for a given

// MACH system for many MACH Corba interface method calls.


public final class STATUS_DATA implements org.omg.CORBA.portable.IDLEntity {

  // The number of incoming requests that are still waiting in

  // queue.

  public int requestsInQueue = (int)0;

  // The number of servlets currently running corresponding to this

  // MACH system.

  public int numRunningServlets = (int)0;

  // The ideal number of servlets to be running corresponding to this

  // MACH system.

  public int idealNumServlets = (int)0;

  // The overall performance of the system.

  public METHOD_PERFORMANCE overall = null;

  // Summary statistics for individual methods.

  public METHOD_PERFORMANCE getDiagnosticResults = null;

  /**
   * The fields from here on follow the same pattern, one statistic record per named interface
   * method.
   */
  public METHOD_PERFORMANCE getModelDiagnosticResults = null;

  public METHOD_PERFORMANCE getResults = null;

  public METHOD_PERFORMANCE getModelUncertaintyResults = null;

  public METHOD_PERFORMANCE getRetrievalItems = null;

  public METHOD_PERFORMANCE getUUTNames = null;

  public METHOD_PERFORMANCE getCalculatedKeywords = null;

  public METHOD_PERFORMANCE getUUT = null;

  public METHOD_PERFORMANCE getUUTs = null;

  /**
   * Leaves every METHOD_PERFORMANCE field null, so the struct must be fully filled before it is
   * written.
   */
  public STATUS_DATA() {
  } // ctor

  /**
   * The arguments follow the wire order used by STATUS_DATAHelper, with the three counts first and
   * then overall, followed by the per-method records.
   */
  public STATUS_DATA(int _requestsInQueue, int _numRunningServlets, int _idealNumServlets, METHOD_PERFORMANCE _overall, METHOD_PERFORMANCE _getDiagnosticResults, METHOD_PERFORMANCE _getModelDiagnosticResults, METHOD_PERFORMANCE _getResults, METHOD_PERFORMANCE _getModelUncertaintyResults, METHOD_PERFORMANCE _getRetrievalItems, METHOD_PERFORMANCE _getUUTNames, METHOD_PERFORMANCE _getCalculatedKeywords, METHOD_PERFORMANCE _getUUT, METHOD_PERFORMANCE _getUUTs) {
    requestsInQueue = _requestsInQueue;
    numRunningServlets = _numRunningServlets;
    idealNumServlets = _idealNumServlets;
    overall = _overall;
    getDiagnosticResults = _getDiagnosticResults;
    getModelDiagnosticResults = _getModelDiagnosticResults;
    getResults = _getResults;
    getModelUncertaintyResults = _getModelUncertaintyResults;
    getRetrievalItems = _getRetrievalItems;
    getUUTNames = _getUUTNames;
    getCalculatedKeywords = _getCalculatedKeywords;
    getUUT = _getUUT;
    getUUTs = _getUUTs;
  }

} // class STATUS_DATA
