/*
 * Serves the retrieval interface by running every call on a pooled MachBrokerServlet and recording
 * how each call went. Each public method builds a MethodData record, takes a servlet from the
 * manager's ready queue, passes its arguments through unchanged and, on success, adds the elapsed
 * time to that method's static TimeLogger. In the finally block the record is printed and the
 * servlet goes to the manager's finished queue through doFinally. Declared CORBA exceptions are
 * rethrown as they are. Other exceptions restart the servlet and become a MACH_EXCEPTION, or a
 * default value in getUUT, getUUTs and getRevisionNumber. The loggers are static, so every servant
 * instance adds to the same totals, and populateStatusData copies them into a STATUS_DATA reply.
 */
package com.britenor.mach.impl.corba.broker;

import com.britenor.mach.corba.BAD_DATA_SET;
import com.britenor.mach.corba.BAD_DATA_SET_COORDINATE;
import com.britenor.mach.corba.BAD_DATA_SET_COORDINATES;
import com.britenor.mach.corba.BAD_KEYWORD;
import com.britenor.mach.corba.BAD_OVERRIDES;
import com.britenor.mach.corba.BAD_SPC_DATA_SET_COORDINATES;
import com.britenor.mach.corba.BAD_UUT;
import com.britenor.mach.corba.CHECK_SET;
import com.britenor.mach.corba.KEYWORDS_RESULT;
import com.britenor.mach.corba.KEYWORD;
import com.britenor.mach.corba.MACH_EXCEPTION;
import com.britenor.mach.corba.METHOD_PERFORMANCE;
import com.britenor.mach.corba.MachRetrievalPOA;
import com.britenor.mach.corba.REQUEST_OPTION;
import com.britenor.mach.corba.RETRIEVAL_DATA;
import com.britenor.mach.corba.RETRIEVAL_ITEM;
import com.britenor.mach.corba.RETRIEVAL_RESULT;
import com.britenor.mach.corba.STANDARDIZED_CHECK_SET;
import com.britenor.mach.corba.STATUS_DATA;
import com.britenor.mach.corba.UNCERTAINTY_TYPE;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CORBA servant for the retrieval interface. Each call borrows one MachBrokerServlet from the
 * manager's ready queue, forwards the call to it, and hands it back through doFinally, unless an
 * unexpected exception had the manager restart it.
 */
public class MachBrokerImplementation extends MachRetrievalPOA {
    /**
     * Returned by getRevisionNumber in place of a real revision when taking a servlet or
     * forwarding the call throws.
     */
    private static final String defaultRevisionNumber = "0.0.0.0";
    /**
     * Fed by MethodData.finish for every call, successful or not. Its runs are added without
     * coordinate or keyword counts, so its per-keyword and per-coordinate figures stay NaN.
     */
    private static TimeLogger overall = new TimeLogger();

    /**
     * A count to allow the log entries to be marker with an "instance" number
     * for debugging.
     */
    private static AtomicInteger counter = new AtomicInteger();
    
    /**
     * Accumulates total nanoseconds and call counts for one method, or for all methods in the case
     * of overall. Each method that reads or changes the totals is synchronized on the logger, so
     * concurrent calls from different servants add up correctly.
     */
    private static class TimeLogger {
      /**
       * Sum of the durations passed to addRun, in nanoseconds. The getters divide by 10^9 to
       * report seconds.
       */
      private long runningTime = 0;
      /**
       * Set when the logger is built. The loggers are static fields, so this is class-load time,
       * and the request rate is measured from then rather than from the first call.
       */
      private final long loggerStart = System.nanoTime();
      /**
       * Number of addRun calls, which is the number of recorded requests.
       */
      private long currentCount = 0;
      /**
       * Sum of the first counts passed to addRun. The callers pass the number of result rows here,
       * not a count parsed from a coordinate string.
       */
      private long numCoordinates = 0;
      /**
       * Sum of the second counts passed to addRun. The callers pass the length of the retrieval
       * item array.
       */
      private long numKeywords = 0;
      
      public TimeLogger() { }
      
      /**
       * Records only a duration. Loggers fed only through this overload keep zero coordinate and
       * keyword totals, so their per-keyword and per-coordinate getters return NaN.
       */
      public synchronized void addRun(long duration) {
        runningTime += duration;
        currentCount++;
      }
      
      /**
       * The parameters shadow the fields, so the totals must be updated through this. Without it
       * the parameters would change and the fields would stay at zero.
       */
      public synchronized void addRun(long duration, int numCoordinates, int numKeywords) {
        runningTime += duration;
        currentCount++;
        this.numCoordinates += numCoordinates;
        this.numKeywords += numKeywords;
      }
      
      public synchronized long getCurrentCount() {
        return currentCount;
      }
      
      public synchronized long getRunningTime() {
        return runningTime;
      }
      
      /**
       * Mean seconds per call. For example, 3,000,000,000 ns over 4 runs gives 3.0 / 4 = 0.75.
       * With no runs it returns NaN instead of dividing zero by zero.
       */
      public synchronized double getAverageTimeSpent() {
        if (getCurrentCount() == 0) return Double.NaN;
        
        return ((double)runningTime / Math.pow(10, 9))/getCurrentCount();
      }
      
      /**
       * Calls per second since loggerStart, idle time included. For example, 50 calls over 10 s
       * gives 5.0. There is no zero guard: with no calls the result is 0.0, because some time has
       * always passed.
       */
      public synchronized double getAverageRequestsPerSecond() {
        return getCurrentCount()/((System.nanoTime()-loggerStart)/Math.pow(10, 9));
      }
      
      /**
       * Total seconds divided by the keyword total, with NaN when no keywords were ever recorded.
       * For example, 2 s over 8 keywords gives 0.25.
       */
      public synchronized double getTimePerKeyword() {
        if (numKeywords == 0) return Double.NaN;
        
        return ((double)runningTime / Math.pow(10, 9)) / numKeywords;
      }
      
      /**
       * Total seconds divided by the coordinate total, with NaN when no coordinates were recorded.
       * For example, 2 s over 5 coordinates gives 0.4.
       */
      public synchronized double getTimePerCoordinate() {
        if (numCoordinates == 0) return Double.NaN;
        
        return ((double)runningTime / Math.pow(10, 9)) / numCoordinates;
      }  // end of getTimePerCoordinate()
      
      /**
       * Divides by both totals in turn. For example, 2 s with 4 keywords and 5 coordinates gives 2
       * / 4 / 5 = 0.1. It returns NaN if either total is zero.
       */
      public synchronized double getTimePerKeywordCoordinatePair() { 
        if ((numKeywords == 0)||(numCoordinates == 0)) return Double.NaN;
        
        return ((((double)runningTime / Math.pow(10, 9)) / numKeywords) / numCoordinates);
      }
      
      /**
       * Each getter locks separately and this method takes no lock of its own. A run added between
       * two reads can therefore appear in some fields of the snapshot and not in others.
       */
      public METHOD_PERFORMANCE getMethodPerformance() {
          METHOD_PERFORMANCE mp = new METHOD_PERFORMANCE();
        mp.currentCount = getCurrentCount();
        mp.runningTime = getRunningTime();
        mp.averageTimeSpent = getAverageTimeSpent();
        mp.averageRequestsPerSecond = getAverageRequestsPerSecond();
        mp.timePerKeyword = getTimePerKeyword();
        mp.timePerCoordinate = getTimePerCoordinate();
        mp.timePerKeywordCoordinatePair = getTimePerKeywordCoordinatePair();
        
        return mp;
      }
    }
    
  /**
   * Fills the caller's STATUS_DATA in place from ten of the static loggers, overall and nine
   * per-method loggers. It is static, so it reports totals across all servant instances and needs
   * no servant object.
   */
  public static void populateStatusData(STATUS_DATA sd) {
      sd.overall = overall.getMethodPerformance();
      sd.getDiagnosticResults = getDiagnosticResults.getMethodPerformance();
      sd.getModelDiagnosticResults = getModelDiagnosticResults.getMethodPerformance();
      sd.getResults = getResults.getMethodPerformance();
      sd.getModelUncertaintyResults = getModelUncertaintyResults.getMethodPerformance();
      sd.getRetrievalItems = getRetrievalItems.getMethodPerformance();
      sd.getUUTNames = getUUTNames.getMethodPerformance();
      sd.getCalculatedKeywords = getCalculatedKeywords.getMethodPerformance();
      sd.getUUT = getUUT.getMethodPerformance();
      sd.getUUTs = getUUTs.getMethodPerformance();
  }  
  /**
   * Keep some timing data for each method to determine usage and performance.
   */
  private static TimeLogger getDiagnosticResults = new TimeLogger();
  private static TimeLogger getModelDiagnosticResults = new TimeLogger();
  /**
   * Fed by getStringResults with the number of result rows and of retrieval items.
   */
  private static TimeLogger getResults = new TimeLogger(); 
  private static TimeLogger getModelUncertaintyResults = new TimeLogger(); 
  private static TimeLogger getRetrievalItems = new TimeLogger(); 
  private static TimeLogger getUUTNames = new TimeLogger();
  private static TimeLogger getCalculatedKeywords = new TimeLogger();
  private static TimeLogger getUUT = new TimeLogger();
  private static TimeLogger getUUTs = new TimeLogger();
  /**
   * Fed by getCombinedStringResults, getCombinedStringResultsChecks and getFileResults, so its
   * totals combine all three methods.
   */
  private static TimeLogger getCombinedStringResults = new TimeLogger();
  private static TimeLogger getRetrievalResults = new TimeLogger();
  private static TimeLogger getCombinedDiagnosticResults = new TimeLogger();
  private static TimeLogger getFileDiagnosticResults = new TimeLogger();  
  /**
   * Fed by getStandardizedChecks and also by find_calculated_keywords, find_measured_keywords and
   * match_calculated_measured.
   */
  private static TimeLogger getStandardizedChecks = new TimeLogger();  
  private static TimeLogger getStandardizedChecksByUUT = new TimeLogger();
  
  /** DecimalFormat for pretty printing */
  private static DecimalFormat decimalFormat;
  
  /**
   * Gives access to the manager whose ready and finished queues hold the servlets. MethodData also
   * uses it to request a servlet restart.
   */
  private MachBrokerFactory factory;
  private String username;
  
  /**
   * Each construction replaces the shared static formatter with a new one of the same pattern.
   * longTimeFormat therefore depends on at least one servant having been constructed.
   */
  public MachBrokerImplementation(String username, MachBrokerFactory factory) {
    this.factory = factory;
    this.username = username;
    decimalFormat = new DecimalFormat("######.##");
  }

  /**
   * Per-call record holding the borrowed servlet, the start times and the log text. It is an inner
   * class so that unexpectedException can reach the servant's factory.
   */
  private class MethodData {
      private int count;
      private long elapsed;
      private long start;
      private MachBrokerServlet servlet;
      private String endTime;
      private String startTime;
      private ThreadMXBean threadMXBean;
      private long startCpuTime;
      private long cpuTime;
      StringBuilder sb;

      /**
       * The invoker string becomes the heading of the log block. Callers pass the method name, or
       * in one case a differently spelled label.
       */
      MethodData(String invoker) {
          // The collection is requested before start is read, so its pause is not counted in the
          // call's elapsed time.
          System.gc();
          start = System.nanoTime();
          startTime = dateFormat();
          servlet = null;

          /* instance for cpu time */
          threadMXBean = ManagementFactory.getThreadMXBean();
          // ThreadMXBean reports CPU time in nanoseconds for the given thread only. Here that is
          // the thread serving the call, so work done on other threads is not counted.
          startCpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId());

          // This local shadows the count field. The instance number goes only into the log text.
          int count = counter.addAndGet(1);

          // The header is built now but printed only by finish(). A call's whole block therefore
          // appears as one printed unit, even when calls run concurrently.
          sb = new StringBuilder();
          sb.append("\nInstance ").append(count).append(" ********************************\n")
          .append(invoker).append("\n")
          .append("start: ").append(dateFormat()).append("\n");
      }
      
      /**
       * The time since the call began, for the per-method loggers, which are fed before finish().
       */
      long elapsed() {
          // Read by each method right after a successful forward, before finish() runs. The
          // per-method figure therefore excludes the time spent logging and returning the servlet.
          return System.nanoTime() - start;
      }

      /**
       * Runs from every finally block, so it covers successes, declared errors and unexpected
       * errors alike. It runs before doFinally, so the timing does not include the wait to requeue
       * the servlet.
       */
      void finish() {
          endTime = dateFormat();
          elapsed = System.nanoTime() - start;
          // Every call reaches the overall logger, failed ones included. Per-method loggers only
          // see successful calls, so overall's count can exceed the sum of the others.
          overall.addRun(elapsed);
          // CPU time is measured as the difference between two readings taken on the same thread,
          // the one in the constructor and this one.
          cpuTime = threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime;

          // The clocks are read again here, so the printed elapsed and CPU times can be slightly
          // larger than the values stored just above.
          sb.append("  end: ").append(dateFormat())
          .append("  Elapsed: ").append(longTimeFormat(System.nanoTime() - start))
          .append("  CPU time: ").append(longTimeFormat(threadMXBean.getThreadCpuTime(Thread.currentThread().getId()) - startCpuTime));
          
          // The only place the log is written. exception() and unexpectedException() only append
          // text, so a call is always printed once, and only after its outcome is known.
          System.out.println(sb.toString());
          System.out.flush();
      }
      
      /**
       * Used for the exceptions a method declares. It leaves servlet set, so doFinally returns the
       * servlet to the finished queue as usual.
       */
      void exception(Exception ex) {
          sb.append("  end: ").append(dateFormat())
            .append("\n").append("EXCEPTION: ").append(ex.getClass().getName())
            .append("\n").append(ex.getMessage())
            .append("\n");
      }

      /**
       * For anything undeclared. The manager is asked to restart retrieval for this servlet, which
       * may still be null if take() itself failed. The stopped servlet is dropped, so doFinally
       * does not put it back in the queue; its replacement joins the queue once it is connected.
       */
      void unexpectedException(Exception ex) {
          ex.printStackTrace();
          factory.getManager().restartRetrieval(servlet);
          servlet = null;
          sb.append("  end: ").append(dateFormat())
          .append("  EXCEPTION: " + ex.getClass().getName())
          .append("  ").append(ex.getMessage());
      }
  }
  
  /**
   * Converts nanoseconds to milliseconds with at most two decimals. For example, 1,234,567 ns
   * gives 1.234567 ms, which prints as 1.23.
   */
  private String longTimeFormat(long time) {
      return decimalFormat.format(time/1000000.0);
  }

  /**
   * Forwards one coordinate and keyword string. This method and each one below follow the same
   * order: take, forward, time, return, and then finish and doFinally in finally.
   */
  public String[] getDiagnosticResults(String dataSetName,
                                       String coordinate,
                                       String keywordString)
      throws MACH_EXCEPTION,
                BAD_DATA_SET,
                BAD_DATA_SET_COORDINATE,
                BAD_KEYWORD {
      System.gc();
      MethodData md = new MethodData("getDiagnosticResults");
      try {
          // If take() throws, servlet stays null. The generic catch then passes null to
          // restartRetrieval, and doFinally has nothing to return.
          md.servlet = factory.getManager().getReadyQueue().take();
          String[] s = md.servlet.getRetrieval().getDiagnosticResults(dataSetName, coordinate, keywordString);
          // Runs only when the forward returns normally, so a thrown exception leaves this
          // method's logger untouched.
          getDiagnosticResults.addRun(md.elapsed());
          return s;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATE | BAD_KEYWORD e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          // The message and toString() of the unexpected exception are carried in the new
          // MACH_EXCEPTION, so the client still sees the cause.
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Same flow as getDiagnosticResults, with the coverage value passed through and its own logger.
   */
  public String[] getModelDiagnosticResults(String dataSetName,
                                            String coordinate,
                                            String keywordString,
                                            double coverage)
      throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATE, BAD_KEYWORD {
      System.gc();
      MethodData md = new MethodData("getModelDiagnosticResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[] s = md.servlet.getRetrieval().getModelDiagnosticResults(dataSetName, coordinate, keywordString, coverage);
          getModelDiagnosticResults.addRun(md.elapsed());
          return s;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATE | BAD_KEYWORD e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Forwards a coordinate list with retrieval items, and records rows returned and items requested
   * for the per-coordinate and per-keyword rates.
   */
  public String[] getStringResults(String dataSetName,
                                   String coordinates,
                                   RETRIEVAL_ITEM[] retrievalItems) 
      throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES {
      System.gc();
      MethodData md = new MethodData("getStringResults");
      try {
        md.servlet = factory.getManager().getReadyQueue().take();
        String[] rr = md.servlet.getRetrieval().getStringResults(dataSetName, coordinates, retrievalItems);
        // rr.length counts as coordinates and retrievalItems.length as keywords. For example, 10
        // rows and 3 items add 10 and 3 to the totals. A null array here throws and lands in the
        // generic catch.
        getResults.addRun(md.elapsed(), rr.length, retrievalItems.length);
        return rr;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Like getStringResults, but also passes coverage and returns one string array per row. The
   * number of rows feeds the coordinate total.
   */
  public String[][] getStringModelUncertaintyResults(String dataSetName,
                                                     String coordinates,
                                                     RETRIEVAL_ITEM[] retrievalItems,
                                                     double coverage) 
      throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES {
      System.gc();
      MethodData md = new MethodData("getStringModelUncertaintyResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[][] rr = md.servlet.getRetrieval().getStringModelUncertaintyResults(dataSetName, coordinates, retrievalItems, coverage);
          getModelUncertaintyResults.addRun(md.elapsed(), rr.length, retrievalItems.length);
          return rr;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Returns a borrowed servlet to the finished queue and does not give up. Any exception from put
   * is swallowed and put is tried again. The loop ends only once the servlet is queued, or at once
   * when the servlet is null because take failed or unexpectedException dropped it.
   */
  private void doFinally(MachBrokerServlet servlet) {
      while ( servlet != null ) {
          try {
            factory.getManager().getFinishedQueue().put(servlet);
            servlet = null;
        } catch (Exception e) {
            // keep trying so a broker servlet is never lost!
        }
      }
  }
  
  /**
   * Passes the raw strings to the servlet and returns its parsed retrieval data. Only
   * MACH_EXCEPTION is declared, so everything else restarts the servlet.
   */
  public RETRIEVAL_DATA getRetrievalItems(String[] retrievalStrings)
      throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getRetrievalItems");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          RETRIEVAL_DATA rd = md.servlet.getRetrieval().getRetrievalItems(retrievalStrings);
          getRetrievalItems.addRun(md.elapsed());
          return rd;
      } catch ( MACH_EXCEPTION ex ) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Takes no arguments. The servlet supplies the list of UUT names, and the timing goes to the
   * getUUTNames logger.
   */
  public String[] getUUTNames()
      throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getUUTNames");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[] s = md.servlet.getRetrieval().getUUTNames();
          getUUTNames.addRun(md.elapsed());
          return s;
      } catch ( MACH_EXCEPTION ex ) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * BAD_UUT from the servlet is rethrown as it is. Other failures restart the servlet and are
   * reported as MACH_EXCEPTION.
   */
  public KEYWORD[] getCalculatedKeywords(String uutName)
      throws MACH_EXCEPTION, BAD_UUT {
      System.gc();
      MethodData md = new MethodData("getCalculatedKeywords");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          KEYWORD[] k = md.servlet.getRetrieval().getCalculatedKeywords(uutName);
          getCalculatedKeywords.addRun(md.elapsed());
          return k;
      } catch ( MACH_EXCEPTION | BAD_UUT e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * MACH_EXCEPTION is not declared here, so an unexpected failure cannot be reported to the client
   * as an error.
   */
  public String getUUT(String dataSetName, String dataSetCoordinate)
      throws BAD_DATA_SET, BAD_DATA_SET_COORDINATE {
      System.gc();
      MethodData md = new MethodData("getUUT");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String s = md.servlet.getRetrieval().getUUT(dataSetName, dataSetCoordinate);
          getUUT.addRun(md.elapsed());
          return s;
      } catch ( BAD_DATA_SET | BAD_DATA_SET_COORDINATE e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          // After the restart request, an empty string goes back as the UUT. Callers cannot tell
          // this apart from a real empty answer.
          return "";
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Like getUUT, but for a coordinate list. On unexpected failure it returns an empty array rather
   * than throwing.
   */
  public String[] getUUTs(String dataSetName, String dataSetCoordinates)
      throws BAD_DATA_SET, BAD_DATA_SET_COORDINATES {
      System.gc();
      MethodData md = new MethodData("getUUTs");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[] s = md.servlet.getRetrieval().getUUTs(dataSetName, dataSetCoordinates);
          getUUTs.addRun(md.elapsed());
          return s;
      } catch ( BAD_DATA_SET | BAD_DATA_SET_COORDINATES e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          return new String[0];
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Does nothing. Servlets are borrowed and returned within each call, so a servant holds none
   * between calls.
   */
  public void close() {
  }
  
  /**
   * Catches every exception, because this method declares none. The servlet is restarted and the
   * default revision is returned.
   */
  public String getRevisionNumber() {
    System.gc();
    MethodData md = new MethodData("getRevisionNumber");
    try {
        md.servlet = factory.getManager().getReadyQueue().take();
        // The value is computed before finally runs, so the servlet is requeued after the revision
        // is read. No per-method logger is fed, only overall.
        return md.servlet.getRetrieval().getRevisionNumber();
    } catch ( Exception e ) {
        md.unexpectedException(e);
        return defaultRevisionNumber;
    } finally {
        md.finish();
        doFinally(md.servlet);
    }
  }  
  
  /**
   * Returns the servlet's request options directly. There is no per-method logger, so only overall
   * records these calls.
   */
  public REQUEST_OPTION[] getResultOptions() throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getResultOptions");
      try {
          md.servlet = factory.getManager().getReadyQueue().take(); 
          return md.servlet.getRetrieval().getResultOptions();
      } catch (MACH_EXCEPTION ex) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Forwards every argument in the same order. The servlet may raise any of the five declared
   * exceptions, and they pass through unchanged.
   */
  public RETRIEVAL_RESULT[][] getRetrievalResults(String dataSetName,
                                                  String coordinates,
                                                  RETRIEVAL_ITEM[] retrievalItems, 
                                                  String overrides, 
                                                  UNCERTAINTY_TYPE uncertaintyType, 
                                                  String spcCoordinates,
                                                  String spcDataSet, 
                                                  double coverage, 
                                                  REQUEST_OPTION[] requestOptions) 
                                                  throws BAD_DATA_SET, 
                                                         BAD_DATA_SET_COORDINATES, 
                                                         BAD_OVERRIDES, 
                                                         BAD_SPC_DATA_SET_COORDINATES, 
                                                         MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getRetrievalResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          RETRIEVAL_RESULT[][] rr = md.servlet.getRetrieval()
              .getRetrievalResults(dataSetName,
                                   coordinates,
                                   retrievalItems,
                                   overrides,
                                   uncertaintyType,
                                   spcCoordinates,
                                   spcDataSet,
                                   coverage,
                                   requestOptions);
          // Rows returned and items requested feed this method's logger. The logger is not among
          // those copied by populateStatusData.
          getRetrievalResults.addRun(md.elapsed(), rr.length, retrievalItems.length);
          return rr;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES | 
                  BAD_SPC_DATA_SET_COORDINATES | BAD_OVERRIDES e) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Same arguments as getRetrievalResults plus includeUnitsInKeywordRow, and returns the results
   * as string rows.
   */
  public String[][] getCombinedStringResults(String dataSetName,
                                             String coordinates,
                                             RETRIEVAL_ITEM[] retrievalItems, 
                                             String overrides, 
                                             UNCERTAINTY_TYPE uncertaintyType, 
                                             String spcCoordinates, 
                                             String spcDataSet, 
                                             double coverage, 
                                             boolean includeUnitsInKeywordRow, 
                                             REQUEST_OPTION[] requestOptions)
                                             throws BAD_DATA_SET, 
                                                    BAD_DATA_SET_COORDINATES, 
                                                    BAD_OVERRIDES, 
                                                    BAD_SPC_DATA_SET_COORDINATES, 
                                                    MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getCombinedStringResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[][] rr = md.servlet.getRetrieval()
              .getCombinedStringResults(dataSetName,
                                        coordinates,
                                        retrievalItems,
                                        overrides,
                                        uncertaintyType,
                                        spcCoordinates,
                                        spcDataSet,
                                        coverage,
                                        includeUnitsInKeywordRow,
                                        requestOptions);
          getCombinedStringResults.addRun(md.elapsed(), rr.length, retrievalItems.length);
          return rr;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES | 
                  BAD_SPC_DATA_SET_COORDINATES | BAD_OVERRIDES e ) {
        
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Adds user and standardized check sets to the combined string request. Its timing goes to the
   * getCombinedStringResults logger.
   */
  public String[][] getCombinedStringResultsChecks(String dataSetName,
                                                   String coordinates,
                                                   RETRIEVAL_ITEM[] retrievalItems, 
                                                   String overrides, 
                                                   UNCERTAINTY_TYPE uncertaintyType, 
                                                   String spcCoordinates, 
                                                   String spcDataSet, 
                                                   double coverage, 
                                                   boolean includeUnitsInKeywordRow, 
                                                   REQUEST_OPTION[] requestOptions, 
                                                   CHECK_SET[] checks,
                                                   STANDARDIZED_CHECK_SET[] standardChecks) 
                                                   throws BAD_DATA_SET, 
                                                          BAD_DATA_SET_COORDINATES, 
                                                          BAD_OVERRIDES, 
                                                          BAD_SPC_DATA_SET_COORDINATES, 
                                                          MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getCombinedStringResultsChecks");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[][] rr = md.servlet.getRetrieval()
              .getCombinedStringResultsChecks(dataSetName,
                                        coordinates,
                                        retrievalItems,
                                        overrides,
                                        uncertaintyType,
                                        spcCoordinates,
                                        spcDataSet,
                                        coverage,
                                        includeUnitsInKeywordRow,
                                        requestOptions,
                                        checks,
                                        standardChecks);
          // Shares the getCombinedStringResults logger, so its rows and items add to that method's
          // totals.
          getCombinedStringResults.addRun(md.elapsed(), rr.length, retrievalItems.length);
          return rr;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES | 
                  BAD_SPC_DATA_SET_COORDINATES | BAD_OVERRIDES e ) {
        
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Lists the file types the servlet accepts. No per-method logger is fed.
   */
  public String[] getFileTypes() throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getFileTypes");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          return md.servlet.getRetrieval().getFileTypes();
      } catch (MACH_EXCEPTION ex) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          // Called after unexpectedException, so the log block for this method records the
          // exception twice, each time with its own end time.
          md.exception(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }
  
  /**
   * Like getCombinedStringResultsChecks, with a file type and file lines passed through. It also
   * feeds the getCombinedStringResults logger.
   */
  public String[][] getFileResults(String dataSetName,
                                   String coordinates,
                                   RETRIEVAL_ITEM[] retrievalItems, 
                                   String overrides, 
                                   UNCERTAINTY_TYPE uncertaintyType, 
                                   String spcCoordinates, 
                                   String spcDataSet, 
                                   double coverage, 
                                   boolean includeUnitsInKeywordRow, 
                                   REQUEST_OPTION[] requestOptions,
                                   CHECK_SET[] userChecks,
                                   STANDARDIZED_CHECK_SET[] standardChecks,
                                   String fileType,
                                   String[] file)
                                   throws BAD_DATA_SET, 
                                          BAD_DATA_SET_COORDINATES, 
                                          BAD_OVERRIDES, 
                                          BAD_SPC_DATA_SET_COORDINATES, 
                                          MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getFileResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[][] rr = md.servlet.getRetrieval().getFileResults(dataSetName,
                                                                   coordinates,
                                                                   retrievalItems,
                                                                   overrides,
                                                                   uncertaintyType,
                                                                   spcCoordinates,
                                                                   spcDataSet,
                                                                   coverage,
                                                                   includeUnitsInKeywordRow,
                                                                   requestOptions,
                                                                   userChecks,
                                                                   standardChecks,
                                                                   fileType,
                                                                   file);
          getCombinedStringResults.addRun(md.elapsed(), rr.length, retrievalItems.length);
          return rr;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES | 
                  BAD_SPC_DATA_SET_COORDINATES | BAD_OVERRIDES e ) {
        
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          // The stack trace is printed here and again inside unexpectedException, so the trace
          // appears twice on the console.
          ex.printStackTrace();
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Forwards a single coordinate and keyword string with override, uncertainty and SPC arguments.
   * It records only the duration, with no counts.
   */
  public String[] getCombinedDiagnosticResults(String dataSetName, 
                                               String coordinate, 
                                               String keywordString, 
                                               String overrides, 
                                               UNCERTAINTY_TYPE uncertaintyType, 
                                               String spcCoordinates, 
                                               String spcDataSet, 
                                               double coverage) 
                                                   throws BAD_DATA_SET, 
                                                          BAD_DATA_SET_COORDINATE, 
                                                          BAD_OVERRIDES, 
                                                          BAD_SPC_DATA_SET_COORDINATES, 
                                                          MACH_EXCEPTION, 
                                                          BAD_KEYWORD {
      System.gc();
      MethodData md = new MethodData("getCombinedDiagnosticResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[] s = md.servlet.getRetrieval().getCombinedDiagnosticResults(dataSetName,
                                                                              coordinate,
                                                                              keywordString,
                                                                              overrides,
                                                                              uncertaintyType,
                                                                              spcCoordinates,
                                                                              spcDataSet,
                                                                              coverage);
          getCombinedDiagnosticResults.addRun(md.elapsed());
          return s;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATE | BAD_KEYWORD |
                  BAD_SPC_DATA_SET_COORDINATES | BAD_OVERRIDES e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
    
  }

  /**
   * Looks up the standardized checks for a UUT name. Only MACH_EXCEPTION is passed through
   * unchanged.
   */
  public STANDARDIZED_CHECK_SET[] getStandardizedChecksByUUT(String uutName) throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("getStandardizedChecksByUUT");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          STANDARDIZED_CHECK_SET scs[] = md.servlet.getRetrieval().getStandardizedChecksByUUT(uutName);
          getStandardizedChecksByUUT.addRun(md.elapsed());
          return scs;
      } catch ( MACH_EXCEPTION ex ) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Looks up standardized checks for a data set and coordinates, with its own logger.
   */
  public STANDARDIZED_CHECK_SET[] getStandardizedChecks(String dataSetName, String coordinates) throws MACH_EXCEPTION, BAD_DATA_SET, BAD_DATA_SET_COORDINATES {
      System.gc();
      // Log blocks for this method carry this label as spelled here, so searches of the output
      // must use this spelling.
      MethodData md = new MethodData("getStandarizedChecks");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          STANDARDIZED_CHECK_SET scs[] = md.servlet.getRetrieval().getStandardizedChecks(dataSetName, coordinates);
          getStandardizedChecks.addRun(md.elapsed());
          return scs;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATES e  ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Its timing is added to the getStandardizedChecks logger, so that logger's count includes these
   * calls.
   */
  public KEYWORDS_RESULT find_calculated_keywords(String uutName, String[] parameters, String[] channels) throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("find_calculated_keywords");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          KEYWORDS_RESULT kr =  md.servlet.getRetrieval().find_calculated_keywords(uutName, parameters, channels);
          // The duration only, so getStandardizedChecks keeps zero coordinate and keyword totals
          // from this path too.
          getStandardizedChecks.addRun(md.elapsed());
          return kr;
      } catch ( MACH_EXCEPTION ex ) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }      
  }

  /**
   * Passes the UUT name and retrieval items through and returns the servlet's keyword result.
   */
  public KEYWORDS_RESULT find_measured_keywords(String uutName, RETRIEVAL_ITEM[] items) throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("find_measured_keywords");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          KEYWORDS_RESULT kr =  md.servlet.getRetrieval().find_measured_keywords(uutName, items);
          getStandardizedChecks.addRun(md.elapsed());
          return kr;
      } catch ( MACH_EXCEPTION ex ) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }      
  }

  /**
   * Passes calculated parameters, channels and measured items together to the servlet for
   * matching, and times the call under getStandardizedChecks.
   */
  public KEYWORDS_RESULT match_calculated_measured(String uutName, String[] parameters, String[] channels, RETRIEVAL_ITEM[] items) throws MACH_EXCEPTION {
      System.gc();
      MethodData md = new MethodData("match_calculated_measured");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          KEYWORDS_RESULT kr =  md.servlet.getRetrieval().match_calculated_measured(uutName, parameters, channels, items);
          getStandardizedChecks.addRun(md.elapsed());
          return kr;
      } catch ( MACH_EXCEPTION ex ) {
          md.exception(ex);
          throw ex;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
  }

  /**
   * Like getCombinedDiagnosticResults, with a file type and file lines passed through, and its own
   * logger.
   */
  public String[] getFileDiagnosticResults(String dataSetName, 
                                               String coordinate, 
                                               String keywordString, 
                                               String overrides, 
                                               UNCERTAINTY_TYPE uncertaintyType, 
                                               String spcCoordinates, 
                                               String spcDataSet, 
                                               double coverage,
                                               String fileType,
                                               String[] file) 
                                                   throws BAD_DATA_SET, 
                                                          BAD_DATA_SET_COORDINATE, 
                                                          BAD_OVERRIDES, 
                                                          BAD_SPC_DATA_SET_COORDINATES, 
                                                          MACH_EXCEPTION, 
                                                          BAD_KEYWORD {
      System.gc();
      MethodData md = new MethodData("getFileDiagnosticResults");
      try {
          md.servlet = factory.getManager().getReadyQueue().take();
          String[] s = md.servlet.getRetrieval().getFileDiagnosticResults(dataSetName,
                                                                          coordinate,
                                                                          keywordString,
                                                                          overrides,
                                                                          uncertaintyType,
                                                                          spcCoordinates,
                                                                          spcDataSet,
                                                                          coverage,
                                                                          fileType,
                                                                          file);
          getFileDiagnosticResults.addRun(md.elapsed());
          return s;
      } catch ( MACH_EXCEPTION | BAD_DATA_SET | BAD_DATA_SET_COORDINATE | BAD_KEYWORD |
                  BAD_SPC_DATA_SET_COORDINATES | BAD_OVERRIDES e ) {
          md.exception(e);
          throw e;
      } catch (Exception ex) {
          md.unexpectedException(ex);
          throw new MACH_EXCEPTION(ex.getMessage(), ex.toString());
      } finally {
          md.finish();
          doFinally(md.servlet);
      }
    
  }

  
  /**
   * A new formatter is built on each call, so no formatter instance is shared between the threads
   * serving concurrent calls. The output shows year-month-day, an underscore, then hours, minutes,
   * seconds and milliseconds in local time.
   */
  private String dateFormat() {
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");
      return df.format(new Date());
  }

}
