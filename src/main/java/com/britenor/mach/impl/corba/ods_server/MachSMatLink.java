/*
 * Wraps a remote submatrix link: each call is delegated and timed, and the record
 * "SMatLink,<method>,<wall ns>,<cpu ns>" is printed on success. Getters wrap the returned
 * submatrices and columns in MachSubMatrix and MachColumn servants activated on the shared POA.
 * Setters go the other way: they look up the servant behind each incoming reference on that POA
 * and pass the wrapped object inside it to the delegate. Setters therefore accept only references
 * to wrappers activated on this POA.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.AoException;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.BuildUpFunction;
import org.asam.ods.Column;
import org.asam.ods.ColumnHelper;
import org.asam.ods.ErrorCode;
import org.asam.ods.SMatLink;
import org.asam.ods.SMatLinkPOA;
import org.asam.ods.SeverityFlag;
import org.asam.ods.SubMatrix;
import org.asam.ods.SubMatrixHelper;
import org.omg.PortableServer.POA;

public class MachSMatLink extends SMatLinkPOA
{
  /**
   * Wrapped link that all calls go to; getSMatLink returns it.
   */
  private SMatLink sMatLink;
  private POA rootpoa;
  /**
   * Not used directly here; passed on, with elementStorage, to every MachSubMatrix this link
   * creates.
   */
  private ApplicationStructure as;
  /**
   * Shared storage handed to each MachSubMatrix created by getSMat1 and getSMat2.
   */
  private MachElementStorage elementStorage;

  public MachSMatLink(SMatLink sMatLink, POA rootpoa, MachElementStorage elementStorage, ApplicationStructure as) {
    this.sMatLink = sMatLink;
    this.rootpoa = rootpoa;
    this.elementStorage = elementStorage;
    this.as = as;
  }

  /**
   * No try block: a delegate AoException reaches the caller unchanged, and no timing record is
   * printed.
   */
  public BuildUpFunction getLinkType() throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    BuildUpFunction buf=sMatLink.getLinkType();
    System.out.println("SMatLink,getLinkType," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
    return buf;
  }

  public int getOrdinalNumber() throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    int i=sMatLink.getOrdinalNumber();
    System.out.println("SMatLink,getOrdinalNumber," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
    return i;
  }

  /**
   * Creates a new MachSubMatrix servant on each call, so two calls yield two separately activated
   * servants for the same submatrix.
   */
  public SubMatrix getSMat1() throws AoException {
    try {
      long startTime = System.nanoTime();
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
      MachSubMatrix m = new MachSubMatrix(sMatLink.getSMat1(), rootpoa, elementStorage, as);
      org.omg.CORBA.Object r = rootpoa.servant_to_reference(m);
      SubMatrix subMatrix = SubMatrixHelper.narrow(r);
      System.out.println("SMatLink,getSMat1," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
      return subMatrix;
    } catch (Exception ex) {
      ex.printStackTrace();
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      // Any failure, including one raised by the delegate, becomes this generic
      // AO_NOT_IMPLEMENTED/ERROR exception, and the original is only printed.
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
  }

  /**
   * Builds a parallel array of references: each delegate column is wrapped in its own MachColumn,
   * and its position in the array is kept.
   */
  public Column[] getSMat1Columns() throws AoException {
    try {
      long startTime = System.nanoTime();
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
      Column[] c=sMatLink.getSMat1Columns();
      // Same length as the delegate's array. For example, three columns give three wrapped
      // references at indexes 0, 1 and 2; an empty array gives an empty result.
      Column[] cNew = new Column[c.length];
      for(int i=0; i<cNew.length; i++) {
        MachColumn m=new MachColumn(c[i]);
        org.omg.CORBA.Object r = rootpoa.servant_to_reference(m);
        cNew[i] = ColumnHelper.narrow(r);
      }
      System.out.println("SMatLink,getSMat1Columns," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
      return cNew;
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

  public SubMatrix getSMat2() throws AoException {
    try {
      long startTime = System.nanoTime();
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
      // Mirrors getSMat1 for the second submatrix of the link.
      MachSubMatrix m = new MachSubMatrix(sMatLink.getSMat2(), rootpoa, elementStorage, as);
      org.omg.CORBA.Object r = rootpoa.servant_to_reference(m);
      SubMatrix subMatrix = SubMatrixHelper.narrow(r);
      System.out.println("SMatLink,getSMat2," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
      return subMatrix;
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

  public Column[] getSMat2Columns() throws AoException {
    try {
      long startTime = System.nanoTime();
      ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
      // Mirrors getSMat1Columns for the second submatrix's columns.
      Column[] c=sMatLink.getSMat2Columns();
      Column[] cNew = new Column[c.length];
      for(int i=0; i<cNew.length; i++) {
        MachColumn m=new MachColumn(c[i]);
        org.omg.CORBA.Object r = rootpoa.servant_to_reference(m);
        cNew[i] = ColumnHelper.narrow(r);
      }
      System.out.println("SMatLink,getSMat2Columns," + (System.nanoTime() - startTime) + ","
              + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
      return cNew;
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
   * Plain pass-through, like the other scalar setters: delegate exceptions propagate unchanged.
   */
  public void setLinkType(BuildUpFunction linkType) throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    sMatLink.setLinkType(linkType);
    System.out.println("SMatLink,setLinkType," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  public void setOrdinalNumber(int ordinalNumber) throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    sMatLink.setOrdinalNumber(ordinalNumber);
    System.out.println("SMatLink,setOrdinalNumber," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  /**
   * The incoming reference must belong to a MachSubMatrix activated on this POA.
   * reference_to_servant finds the servant, and getSubMatrix takes the wrapped submatrix out of it
   * before the delegate is called.
   */
  public void setSMat1(SubMatrix subMat1) throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    try {
      // A reference from another POA, or one whose servant is not a MachSubMatrix, fails here. The
      // failure is turned into the generic AoException below, and the delegate is never called.
      sMatLink.setSMat1(((MachSubMatrix)rootpoa.reference_to_servant(subMat1)).getSubMatrix());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
    // Reached only when the delegate call succeeded, because the catch block always throws.
    System.out.println("SMatLink,setSMat1," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  /**
   * Converts every column reference before the delegate is called. If any one of them cannot be
   * resolved to a MachColumn, the delegate's columns are left untouched.
   */
  public void setSMat1Columns(Column[] columns) throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    try {
      // Keeps the caller's order, so the delegate receives the wrapped columns at the same indexes
      // as the references it was given.
      Column c[] = new Column[columns.length];
      for(int i=0; i<c.length; i++) {
        c[i]=((MachColumn)rootpoa.reference_to_servant(columns[i])).getColumn();
      }
      // Called once with the complete unwrapped array, and only after every element has been
      // converted.
      sMatLink.setSMat1Columns(c);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
    System.out.println("SMatLink,setSMat1Columns," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  /**
   * Same unwrapping as setSMat1, applied to the second submatrix.
   */
  public void setSMat2(SubMatrix subMat2) throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    try {
      sMatLink.setSMat2(((MachSubMatrix)rootpoa.reference_to_servant(subMat2)).getSubMatrix());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
    System.out.println("SMatLink,setSMat2," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  /**
   * Same all-or-nothing conversion as setSMat1Columns, applied to the second submatrix's columns.
   */
  public void setSMat2Columns(Column[] columns) throws AoException {
    long startTime = System.nanoTime();
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    long startCpuTime = threadMXBean.getCurrentThreadCpuTime();
    try {
      Column c[] = new Column[columns.length];
      for(int i=0; i<c.length; i++) {
        c[i]=((MachColumn)rootpoa.reference_to_servant(columns[i])).getColumn();
      }
      sMatLink.setSMat2Columns(c);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      AoException exception = new AoException();
      exception.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      exception.sevFlag = SeverityFlag.ERROR;
      exception.minorCode = 0;
      exception.reason = "Exception occurred while querying attached resources";
      throw exception;
    }
    System.out.println("SMatLink,setSMat2Columns," + (System.nanoTime() - startTime) + ","
            + (threadMXBean.getCurrentThreadCpuTime() - startCpuTime));
  }

  /**
   * Gives code that holds this servant direct access to the wrapped link, the same way setSMat1
   * reaches inside a MachSubMatrix through getSubMatrix. No timing record is printed for this
   * call.
   */
  public SMatLink getSMatLink() {
    return sMatLink;
  }

}
