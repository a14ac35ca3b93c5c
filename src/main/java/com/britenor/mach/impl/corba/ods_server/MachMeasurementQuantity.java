/*
 * Serves one measured data column as a read-only ODS MeasurementQuantity instance over CORBA,
 * building on MachInstanceElement for its id, measurement, local columns and application
 * structure. The constructor stores the column and caches its name; getName and getValue answer
 * from that name, the column's unit and fixed constants. The four relation queries map a relation
 * or relationship kind to the local columns, the owning measurement, a quantity or a unit, and
 * return iterators registered with the root POA. Quantity names come from the column name by
 * keeping the text before the first "@" and then before the first ".". Most methods print a
 * comma-separated timing line to standard output, and the methods that would change or copy data,
 * along with several lookups, only throw AO_NOT_IMPLEMENTED.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

import org.asam.ods.ACL;
import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationInstanceElementSeq;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.AttrType;
import org.asam.ods.Column;
import org.asam.ods.DataType;
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.Measurement;
import org.asam.ods.NameIterator;
import org.asam.ods.NameIteratorHelper;
import org.asam.ods.NameUnit;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnit;
import org.asam.ods.ODSFile;
import org.asam.ods.Relationship;
import org.asam.ods.RightsSet;
import org.asam.ods.SeverityFlag;
import org.asam.ods.SubMatrix;
import org.asam.ods.TS_Union;
import org.asam.ods.TS_Value;
import org.asam.ods.T_LONGLONG;
import org.omg.PortableServer.POA;

/**
 * Implementation for the interface "AoMeasurementQuantity". It is based on the
 * MachInstanceElement class and implements nearly all wanted behavior through
 * inheritance, but the non-read-only methods are not implemented.
 */
public class MachMeasurementQuantity extends MachInstanceElement {

  /**
   * The column this MeasurementQuantity represents
   */
  private Column c;

  /**
   * The root POA given to the constructor; every iterator the relation methods return is
   * registered through it with servant_to_reference, as are the inherited local column servants.
   */
  private POA rootpoa;

  /**
   * Name of column this class represents
   */
  private String columnName;

  /**
   * The application element passed to the constructor; getApplicationElement returns it, and
   * listAttributes takes its attribute names from it.
   */
  private ApplicationElement ae;

  /**
   * Constructor.
   * 
   * @param c
   *          The Column this MeasQuantity is constructed with.
   * @param rootpoa
   *          The root POA of the CORBA communication.
   * @param elementStorage
   *          The ElementStorage of the ODS root
   * @param as
   *          The ApplicationStructure of the ODS root
   * @param id
   *          The ID to identify the ODS MachMeasQuantity instance.
   * @param ae
   *          The ApplicationElement that this ODS MeasQuantity belongs to.
   * @param m
   *          The Measurement that this ODS MeasQuantity belongs to.
   */
  public MachMeasurementQuantity(Column c, POA rootpoa,
      MachElementStorage elementStorage, ApplicationStructure as, T_LONGLONG id,
      ApplicationElement ae, Measurement m) {
    // Java requires the superclass call to come first. It receives the measurement, POA,
    // application element, storage, structure and id, and getId, getMeasurement and getAs are
    // inherited from it.
    super(m, rootpoa, ae, elementStorage, as, id);

    // The POA and the application element are also kept in this class's own fields, which the
    // methods below read directly.
    this.rootpoa = rootpoa;
    this.ae = ae;
    // If reading the column name throws, the exception is printed and rethrown, so no quantity is
    // left with a null name and column.
    try {
      // The name is read once and cached, so getName never calls back to the column, and a later
      // change of the column's name is not seen here.
      this.columnName = c.getName();
      this.c = c;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Not implemented, because it is still read -only.
   */
  @Override
  public void addInstanceAttribute(NameValueUnit inst_attr) throws AoException {
      // This is the timing pattern every method here uses. At entry it reads wall-clock
      // nanoseconds from System.nanoTime and the current thread's CPU nanoseconds from the
      // ThreadMXBean, and it subtracts both when the line is printed.
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      // The printed line has the form class,method,wallNanos,cpuNanos. If CPU time measurement is
      // disabled, getCurrentThreadCpuTime returns -1 both times and the CPU field prints 0.
      System.out.println("MachMeasurementQuantity,addInstanceAttribute,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // Adding instance attributes is refused with an exception carrying AO_NOT_IMPLEMENTED, ERROR
    // severity and minor code 0, and the same reason text every refusal in this class uses.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Not implemented, because it is still read -only.
   */
  @Override
  public void createRelation(ApplicationRelation rel, InstanceElement elem)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,createRelation,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // Relations cannot be created; the same AO_NOT_IMPLEMENTED exception as in
    // addInstanceAttribute is thrown after the timing line, so no relation is touched.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Returns the corresponding ApplicationElement.
   */
  @Override
  public ApplicationElement getApplicationElement() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getApplicationElement,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // Returns the element stored by the constructor rather than looking it up again through the
    // application structure.
    return ae;
  }

  /**
   * Returns not implemented.
   */
  @Override
  public String getAsamPath() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getAsamPath,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // No ASAM path is built for a quantity; callers get AO_NOT_IMPLEMENTED instead of a path
    // string.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;

  }

  /**
   * Returns the id.
   */
  @Override
  public T_LONGLONG getId() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getId,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // The id comes from the superclass, which received it in the constructor; this override only
    // adds the timing line.
    return super.getId();
  }

  /**
   * Returns the name of this MeasurementQuantity, which is the name of its
   * column.
   */
  @Override
  public String getName() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getName,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // The MeasurementQuantity name is the column name as read in the constructor.
    return this.columnName;
  }

  /**
   * Returns the list of instances related to this instance. For example,
   * according to the apl-Rel this MeasQuantity hast to a LocalColumn, this
   * method returns all available LocalColumns of the associated Measurement.
   */
  @Override
  public InstanceElementIterator getRelatedInstances(ApplicationRelation applRel, String ieNamePattern) throws AoException {
      // Timing starts before the dispatch, so the printed figures cover the whole lookup,
      // including the remote calls on applRel. The line is printed only when the lookup succeeds.
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
    try {
      MachInstanceElementIterator ieIterImpl;
      // The branch is chosen by the base type of the relation's second element.
      // getElem2().getBaseElement().getType() is queried again for each test until one matches, so
      // a relation to a unit element makes four such queries.
      if (applRel.getElem2().getBaseElement().getType().equals("AoLocalColumn")) {
        // all LocalColumns are required
        InstanceElement[] ieArray = new InstanceElement[this.localColumns.size()];
        for (int i = 0; i < ieArray.length; i++) {
          // Each local column servant is turned into a CORBA reference through the root POA and
          // narrowed to InstanceElement, keeping the order of localColumns. An empty list gives
          // the iterator a zero-length array.
          org.omg.CORBA.Object localColumnRef = rootpoa.servant_to_reference(this.localColumns.get(i));
          ieArray[i] = InstanceElementHelper.narrow(localColumnRef);
        }
        ieIterImpl = new MachInstanceElementIterator(ieArray);
      } else if (applRel.getElem2().getBaseElement().getType().equals("AoMeasurement")) {
        // The own measurement is required.
        InstanceElement[] ieArray = new InstanceElement[1];
        // getMeasurement is inherited, and its result is placed in the array as an InstanceElement
        // reference without further conversion.
        ieArray[0] = this.getMeasurement();
        ieIterImpl = new MachInstanceElementIterator(ieArray);
      } else if (applRel.getElem2().getBaseElement().getType().equals("AoQuantity")) {
        InstanceElement[] ieArray = new InstanceElement[1];
        //retrieve quantity name from column name
        String quantityName = getName();
        // Example: a column named "Speed.x@2" splits at "@" into "Speed.x" and "2", keeping
        // "Speed.x", and the split at "." then keeps "Speed". The length check matters for a name
        // such as "@", whose split yields no elements, so the name is kept unchanged.
        String[] arrStrings = quantityName.split("@");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        arrStrings = quantityName.split("\\.");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        // The quantity instance is looked up by the derived name in the relation's second element.
        // A failing lookup ends in the AoException thrown by the catch block below.
        ieArray[0] = applRel.getElem2().getInstanceByName(quantityName);
        ieIterImpl = new MachInstanceElementIterator(ieArray);
      } else if (applRel.getElem2().getBaseElement().getType().equals("AoUnit")) {
        InstanceElement[] ieArray = new InstanceElement[1];
        // The unit instance is found by the column's unit string, which is read from the column on
        // each call rather than cached like the name.
        ieArray[0] = applRel.getElem2().getInstanceByName(this.c.getUnit());
        ieIterImpl = new MachInstanceElementIterator(ieArray);
      } else {
        // Any other target type yields an iterator built from null rather than an exception.
        ieIterImpl = new MachInstanceElementIterator(null);
      }
      // The local iterator servant has to be turned into a CORBA reference through the POA and
      // narrowed before it can be handed to a client.
      org.omg.CORBA.Object allInstancesRef = this.rootpoa.servant_to_reference(ieIterImpl);
      InstanceElementIterator ieIterRef = InstanceElementIteratorHelper.narrow(allInstancesRef);

        System.out.println("MachMeasurementQuantity,getRelatedInstances,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
      return ieIterRef;
    } catch (Exception ex) {
      // Every failure, including AoExceptions raised by the lookups, is printed and replaced by a
      // new AoException with AO_NOT_IMPLEMENTED, so the original error code does not reach the
      // caller.
      ex.printStackTrace();
      AoException e = new AoException();
      e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      e.sevFlag = SeverityFlag.ERROR;
      e.minorCode = 0;
      e.reason = "Exception occurred while querying attached resources";
      throw e;
    }
  }

  /**
   * Returns the list of instances related to this instance. For example,
   * according to the apl-Rel this MeasQuantity hast to a LocalColumn, this
   * method returns all available LocalColumns of the associated Measurement.
   */
  @Override
  public InstanceElementIterator getRelatedInstancesByRelationship(Relationship rel, String ieNamePattern) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
    try {
      MachInstanceElementIterator ieIterImpl;
      // This dispatches on the relationship kind instead of the target's base type. FATHER gives
      // the measurement, INFO_TO the quantities and units, INFO_FROM the local columns, and any
      // other kind gives an iterator built from null. Kinds are compared by their integer value().
      if (rel.value() == Relationship.FATHER.value()) {
        // The own measurement is required.
        InstanceElement[] ieArray = new InstanceElement[1];
        ieArray[0] = this.getMeasurement();
        ieIterImpl = new MachInstanceElementIterator(ieArray);
      } else if (rel.value() == Relationship.INFO_TO.value()) {
        // retrieve quantityname from columnname 
        String quantityName = getName();
        // This is the same two-step cut as in getRelatedInstances. For "Temp@ch1" only the "@"
        // split changes the name, giving "Temp".
        String[] arrStrings = quantityName.split("@");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        arrStrings = quantityName.split("\\.");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        // Related quantity and unit are required
        List<InstanceElement> ieList = new ArrayList<InstanceElement>();
        // One lookup is made in each application element of base type AoQuantity, in the order
        // getElementsByBaseType returns them, so two such elements put two quantity entries in the
        // list. If any lookup throws, the whole call fails in the catch block.
        for (ApplicationElement ae : this.getAs().getElementsByBaseType("AoQuantity")) {
          ieList.add(ae.getInstanceByName(quantityName));
        }
        // Units follow the quantities, one per AoUnit element, all looked up by the column's unit
        // string. With two quantity elements and one unit element, the result has three entries
        // with the quantities first.
        for (ApplicationElement ae : this.getAs().getElementsByBaseType("AoUnit")) {
          ieList.add(ae.getInstanceByName(this.c.getUnit()));
        }
        // toArray with a presized array copies the list into an InstanceElement array of exactly
        // the collected size.
        ieIterImpl = new MachInstanceElementIterator(ieList.toArray(new InstanceElement[ieList.size()]));
      } else if (rel.value() == Relationship.INFO_FROM.value()) {
        // all LocalColumns are required
        InstanceElement[] ieArray = new InstanceElement[this.localColumns.size()];
        for (int i = 0; i < ieArray.length; i++) {
          // This uses the same conversion as getRelatedInstances: each local column servant
          // becomes a narrowed InstanceElement reference, in list order.
          org.omg.CORBA.Object localColumnRef = rootpoa.servant_to_reference(this.localColumns.get(i));
          ieArray[i] = InstanceElementHelper.narrow(localColumnRef);
        }
        ieIterImpl = new MachInstanceElementIterator(ieArray);
      } else {
        ieIterImpl = new MachInstanceElementIterator(null);
      }
      org.omg.CORBA.Object allInstancesRef = this.rootpoa.servant_to_reference(ieIterImpl);
      InstanceElementIterator ieIterRef = InstanceElementIteratorHelper.narrow(allInstancesRef);

        System.out.println("MachMeasurementQuantity,getRelatedInstancesByRelationship,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));

      return ieIterRef;
    } catch (Exception ex) {
      // Unlike the other relation methods, this one does not print the caught exception before
      // replacing it with AO_NOT_IMPLEMENTED.
      AoException e = new AoException();
      e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      e.sevFlag = SeverityFlag.ERROR;
      e.minorCode = 0;
      e.reason = "Exception occurred while querying attached resources";
      throw e;
    }
  }

  /**
   * Returns some of the standard-attributes (id, name, quantity name, unit
   * name, statistics as 0) or an empty String.
   */
  @Override
  public NameValueUnit getValue(String attrName) throws AoException {
    // Wall time is read before the ThreadMXBean is fetched, so the printed wall figure also covers
    // the bean lookup and the whole switch, while the CPU figure starts after the lookup.
    final long timeStart = System.nanoTime();

      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

    TS_Value txv = new TS_Value();
    // The flag starts at 15 and stays so for Id and Name; the four statistics and the default case
    // set it to 0.
    txv.flag = 15;
    txv.u = new TS_Union();
    // The String switch matches attribute names exactly and case-sensitively, and a null attrName
    // throws NullPointerException before any case is tried.
    switch (attrName) {
    case "Id":
      // getId here is this class's override, so a request for Id prints an extra timing line for
      // getId before this method's own line.
      txv.u.longlongVal(this.getId());
      break;

    case "Name":
      // Name goes through getName, which returns the cached column name and prints its own timing
      // line.
      txv.u.stringVal(this.getName());
      break;

    case "QuantityName":
      txv.flag = 15;
      // QuantityName asks the column directly and returns the full name without the "@" and "."
      // cuts the relation methods apply. For "Speed.x@2" this gives "Speed.x@2", not "Speed".
      txv.u.stringVal(this.c.getName());
      break;

    case "UnitName":
      txv.flag = 15;
      // UnitName is the column's unit string, read from the column each time it is asked for.
      txv.u.stringVal(this.c.getUnit());
      break;
    case "Mean":
      // Mean, StdDev, Max and Min are not computed from the data; each returns the double 0 with
      // flag 0.
      txv.flag = 0;
      txv.u.doubleVal(0);
      break;
    case "StdDev":
      txv.flag = 0;
      txv.u.doubleVal(0);
      break;
    case "Max":
      txv.flag = 0;
      txv.u.doubleVal(0);
      break;
    case "Min":
      txv.flag = 0;
      txv.u.doubleVal(0);
      break;
    default:
      txv.flag = 0;
      // Any other attribute name gives an empty string with flag 0 rather than an exception, so an
      // unknown name is not reported as an error.
      txv.u.stringVal("");
      break;
    }
    // The result carries the requested name and an empty unit string in every case.
    NameValueUnit nvu = new NameValueUnit(attrName, txv, "");

      System.out.println("MachMeasurementQuantity,getValue,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));

    return nvu;
  }

  /**
   * Returns the datatype base attribute; other base attributes are not
   * implemented.
   */
  @Override
  public NameValueUnit getValueByBaseName(String attrName) throws AoException {
      // Only the base name "datatype", matched exactly and case-sensitively, is answered; any
      // other base name is logged and refused.
      final long timeStart = System.nanoTime();

      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

    if (attrName.equals("datatype")){

        final TS_Value txv = new TS_Value();
        // The answer uses flag 15 and reports DT_DOUBLE without consulting the column.
        txv.flag = 15;
        txv.u = new TS_Union();
        // The data type is placed in the union's default member.
        txv.u._default(DataType.DT_DOUBLE);

        // Both paths of this method add a space and the attribute name after the timing figures,
        // unlike the other timing lines.
        System.out.println("MachMeasurementQuantity,getValueByBaseName,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart)+ " "+ attrName);

        // The returned NameValueUnit has an empty name rather than the requested base name, and an
        // empty unit.
        return new NameValueUnit("", txv, "");
    }
      System.out.println("MachMeasurementQuantity,getValueByBaseName,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart)+ " "+ attrName);

    // Base names other than datatype end here with AO_NOT_IMPLEMENTED.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Returns all the attributes corresponding to the application element.
   */
  @Override
  public String[] listAttributes(String pattern, AttrType attrType) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
      // The timing line is printed before any work is done, so its figures do not include the
      // attribute queries below.
      System.out.println("MachMeasurementQuantity,listAttributes,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // The application element is asked for the names twice: once to print each one tab-indented on
    // standard output, and again for the returned array. The printed list and the result therefore
    // come from separate calls.
    for (String s : this.ae.listAttributes(pattern)) {
      System.out.println("\t" + s);
    }
    return this.ae.listAttributes(pattern);
  }

  /**
   * Returns the list of instances related to this instance. For example,
   * according to the apl-Rel this MeasQuantity hast to a LocalColumn, this
   * method returns all available LocalColumns of the associated Measurement.
   */
  @Override
  public NameIterator listRelatedInstances(ApplicationRelation applRel, String ieNamePattern) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
    try {
      MachNameIterator ieIterImpl;
      // This is the name-only counterpart of getRelatedInstances. It tests the same four target
      // base types in the same order, but fills a MachNameIterator with plain strings and looks up
      // no instances.
      if (applRel.getElem2().getBaseElement().getType().equals("AoLocalColumn")) {
        // all LocalColumns are required
        String[] namesArray = new String[this.localColumns.size()];
        for (int i = 0; i < namesArray.length; i++) {
          // Names come from each local column servant's getName, in list order.
          namesArray[i] = this.localColumns.get(i).getName();
        }
        ieIterImpl = new MachNameIterator(namesArray);
      } else if (applRel.getElem2().getBaseElement().getType().equals("AoMeasurement")) {
        // The own measurement is required.
        String[] namesArray = new String[1];
        // The measurement's name is fetched through getMeasurement on each call.
        namesArray[0] = this.getMeasurement().getName();
        ieIterImpl = new MachNameIterator(namesArray);
      } else if (applRel.getElem2().getBaseElement().getType().equals("AoQuantity")) {
        String[] namesArray = new String[1];
        //retrieve quantity name from column name
        String quantityName = getName();
        // The quantity name is derived as in getRelatedInstances and returned as it stands,
        // without checking that a quantity instance of that name exists.
        String[] arrStrings = quantityName.split("@");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        arrStrings = quantityName.split("\\.");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        namesArray[0] = quantityName;
        ieIterImpl = new MachNameIterator(namesArray);
      } else if (applRel.getElem2().getBaseElement().getType().equals("AoUnit")) {
        String[] namesArray = new String[1];
        // The unit name is the column's unit string, again without looking up a unit instance.
        namesArray[0] = this.c.getUnit();
        ieIterImpl = new MachNameIterator(namesArray);
      } else {
        // Other target types give an iterator built from null.
        ieIterImpl = new MachNameIterator(null);
      }
      // As with the instance iterators, the name iterator servant is turned into a reference
      // through the root POA and narrowed to NameIterator before it is returned.
      org.omg.CORBA.Object allInstancesRef = this.rootpoa.servant_to_reference(ieIterImpl);
      NameIterator ieIterRef = NameIteratorHelper.narrow(allInstancesRef);

        System.out.println("MachMeasurementQuantity,listRelatedInstances,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
      return ieIterRef;
    } catch (Exception ex) {
      // Failures are printed and replaced by AO_NOT_IMPLEMENTED, as in the instance-returning
      // variant.
      ex.printStackTrace();
      AoException e = new AoException();
      e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      e.sevFlag = SeverityFlag.ERROR;
      e.minorCode = 0;
      e.reason = "Exception occurred while querying attached resources";
      throw e;
    }
  }

  /**
   * Returns the list of instances related to this instance. For example,
   * according to the apl-Rel this MeasQuantity hast to a LocalColumn, this
   * method returns all available LocalColumns of the associated Measurement.
   */
  @Override
  public NameIterator listRelatedInstancesByRelationship(Relationship rel, String ieNamePattern) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();
    try {
      MachNameIterator ieIterImpl;
      // This is the name-only counterpart of getRelatedInstancesByRelationship and dispatches on
      // the same three relationship kinds.
      if (rel.value() == Relationship.FATHER.value()) {
        // The own measurement is required.
        String[] namesArray = new String[1];
        namesArray[0] = this.getMeasurement().getName();
        ieIterImpl = new MachNameIterator(namesArray);
      } else if (rel.value() == Relationship.INFO_TO.value()) {
        // Related quantity and unit are required
        String quantityName = getName();
        String[] arrStrings = quantityName.split("@");
        // retrieve quantityname from columnname 
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        arrStrings = quantityName.split("\\.");
        if (arrStrings.length >= 1)
          quantityName = arrStrings[0];
        List<String> namesList = new ArrayList<String>();
        // The loop counts down from the number of AoQuantity elements to 1 and adds the same name
        // each time. This gives one entry per quantity element, matching the instance list of
        // getRelatedInstancesByRelationship, and no quantity name at all when there is no such
        // element.
        for (int i = this.getAs().getElementsByBaseType("AoQuantity").length; i > 0; i--) {
          namesList.add(quantityName);
        }
        for (int i = this.getAs().getElementsByBaseType("AoUnit").length; i > 0; i--) {
          // Next comes one copy of the unit string per AoUnit element, so two quantity elements
          // and one unit element give the names q, q, unit.
          namesList.add(this.c.getUnit());
        }
        ieIterImpl = new MachNameIterator(namesList.toArray(new String[namesList.size()]));
      } else if (rel.value() == Relationship.INFO_FROM.value()) {
        // all LocalColumns are required
        String[] namesArray = new String[this.localColumns.size()];
        for (int i = 0; i < namesArray.length; i++) {
          // Local column names are added in list order, as in listRelatedInstances.
          namesArray[i] = this.localColumns.get(i).getName();
        }
        ieIterImpl = new MachNameIterator(namesArray);
      } else {
        ieIterImpl = new MachNameIterator(null);
      }
      org.omg.CORBA.Object allInstancesRef = this.rootpoa.servant_to_reference(ieIterImpl);
      NameIterator ieIterRef = NameIteratorHelper.narrow(allInstancesRef);

        System.out.println("MachMeasurementQuantity,listRelatedInstancesByRelationship,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));

      return ieIterRef;
    } catch (Exception ex) {
      // Any failure is printed and reported as AO_NOT_IMPLEMENTED.
      ex.printStackTrace();
      AoException e = new AoException();
      e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
      e.sevFlag = SeverityFlag.ERROR;
      e.minorCode = 0;
      e.reason = "Exception occurred while querying attached resources";
      throw e;
    }
  }

  /**
   * The method is still read only ==> not implemented
   */
  @Override
  public void removeInstanceAttribute(String iaName) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,removeInstanceAttribute,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // Removing an instance attribute is refused with AO_NOT_IMPLEMENTED after the timing line, and
    // nothing is changed.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Not implemented, because it is still read -only.
   */
  @Override
  public void removeRelation(ApplicationRelation rel, InstanceElement elem)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,removeRelation,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // No relation is removed; the call ends in the standard AO_NOT_IMPLEMENTED exception.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Not implemented, because it is still read -only.
   */
  @Override
  public void renameInstanceAttribute(String oldName, String newName)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,renameInstanceAttribute,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // Renaming attributes is refused with the standard AO_NOT_IMPLEMENTED exception.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Not implemented, because it is still read -only.
   */
  @Override
  public void setName(String name) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,setName,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // The name cannot be changed, which keeps getName tied to the column name cached by the
    // constructor.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Not implemented, because it is still read -only.
   */
  @Override
  public void setValue(NameValueUnit attrValue) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,setValue,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    // Attribute values cannot be written; getValue answers only from the column and its fixed
    // constants.
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * A quantity cannot be viewed as a Measurement; the upcast throws AO_NOT_IMPLEMENTED instead of
   * returning a reference.
   */
  @Override
  public Measurement upcastMeasurement() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,upcastMeasurement,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * There is no SubMatrix view of a quantity either, and the upcast is refused with the same
   * exception.
   */
  @Override
  public SubMatrix upcastSubMatrix() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,upcastSubMatrix,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Conversion of attribute values into another unit is not offered; getValue returns values with
   * an empty unit instead.
   */
  @Override
  public NameValueUnit getValueInUnit(NameUnit attr) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getValueInUnit,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Writing several values at once is refused, like setValue.
   */
  @Override
  public void setValueSeq(NameValueUnit[] attrValueSeq) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,setValueSeq,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Access rights cannot be set on a quantity.
   */
  @Override
  public void setRights(InstanceElement usergroup, int rights, RightsSet set)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,setRights,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Reading the access control list is refused with AO_NOT_IMPLEMENTED rather than returning an
   * empty array.
   */
  @Override
  public ACL[] getRights() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getRights,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Initial rights are not provided; the call throws instead of returning an array.
   */
  @Override
  public InitialRight[] getInitialRights() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getInitialRights,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Setting initial rights is refused as well.
   */
  @Override
  public void setInitialRights(InstanceElement usergroup, int rights,
      T_LONGLONG refAid, RightsSet set) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,setInitialRights,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Shallow copies of a quantity cannot be made.
   */
  @Override
  public InstanceElement shallowCopy(String newName, String newVersion)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,shallowCopy,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Deep copies are refused with the same exception.
   */
  @Override
  public InstanceElement deepCopy(String newName, String newVersion)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,deepCopy,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Reading several values at once is not offered even though getValue answers single names, so
   * each attribute has to be queried on its own.
   */
  @Override
  public NameValueUnit[] getValueSeq(String[] attrNameSeq) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,getValueSeq,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * destroy does not remove the quantity; it throws AO_NOT_IMPLEMENTED after the timing line.
   */
  @Override
  public void destroy() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,destroy,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Comparison with another instance element is refused, and no comparison value is returned.
   */
  @Override
  public T_LONGLONG compare(InstanceElement refInstanceElement)
      throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,compare,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * Related instances cannot be created through a quantity.
   */
  @Override
  public InstanceElement[] createRelatedInstances(ApplicationRelation applRel,
      NameValueSeqUnit[] nvseqseq,
      ApplicationRelationInstanceElementSeq[] relatedFrom) throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,createRelatedInstances,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }

  /**
   * A quantity has no ODSFile view; the upcast throws.
   */
  @Override
  public ODSFile upcastODSFile() throws AoException {
      final long timeStart = System.nanoTime();
      final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
      final long cpuTimeStart = threadMXBean.getCurrentThreadCpuTime();

      System.out.println("MachMeasurementQuantity,upcastODSFile,"+(System.nanoTime()-timeStart)+","+(threadMXBean.getCurrentThreadCpuTime()-cpuTimeStart));
    AoException e = new AoException();
    e.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
    e.sevFlag = SeverityFlag.ERROR;
    e.minorCode = 0;
    e.reason = "Exception occurred while querying attached resources";
    throw e;
  }
}
