package com.britenor.mach.corba;

/**
 * Timing statistics of one retrieval method (or of all of them): call count, total time in
 * nanoseconds, and averages in seconds.
 */
public final class METHOD_PERFORMANCE implements org.omg.CORBA.portable.IDLEntity
{
  public long currentCount = (long)0;
  public long runningTime = (long)0;
  public double averageTimeSpent = (double)0;
  public double averageRequestsPerSecond = (double)0;
  public double timePerKeyword = (double)0;
  public double timePerCoordinate = (double)0;
  public double timePerKeywordCoordinatePair = (double)0;

  public METHOD_PERFORMANCE ()
  {
  } // ctor

  public METHOD_PERFORMANCE (long _currentCount, long _runningTime, double _averageTimeSpent, double _averageRequestsPerSecond, double _timePerKeyword, double _timePerCoordinate, double _timePerKeywordCoordinatePair)
  {
    currentCount = _currentCount;
    runningTime = _runningTime;
    averageTimeSpent = _averageTimeSpent;
    averageRequestsPerSecond = _averageRequestsPerSecond;
    timePerKeyword = _timePerKeyword;
    timePerCoordinate = _timePerCoordinate;
    timePerKeywordCoordinatePair = _timePerKeywordCoordinatePair;
  } // ctor

} // class METHOD_PERFORMANCE
