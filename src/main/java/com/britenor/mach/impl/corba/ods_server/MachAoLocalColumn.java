/*
 * Serves one column of a value matrix as a read-only AoLocalColumn instance element for ASAM ODS
 * clients over CORBA. The constructor caches the column name and keeps the value matrix, the
 * column, the application element, the submatrix path and the root POA. The read methods answer
 * only from these and from the submatrix and measurement-quantity lists inherited from
 * MachInstanceElement. getValue returns fixed or cached attributes, and getValueByBaseName pulls
 * the whole column from the value matrix. The relation queries wrap related elements or their
 * names in iterator servants activated on the root POA. The remaining operations only log a timing
 * line and throw AO_NOT_IMPLEMENTED.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.ACL;
import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationInstanceElementSeq;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.AttrType;
import org.asam.ods.Column;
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
import org.asam.ods.TS_ValueSeq;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.omg.PortableServer.POA;

/**
 * A calculated column of a submatrix, exposed as an AoLocalColumn instance.
 * Its values are read from the underlying value matrix.
 */
public class MachAoLocalColumn extends MachInstanceElement {

    /**
     * Cached from the column at construction, so getName, getAsamPath and the log lines need no
     * further call to the column for its name.
     */
    private String columnName;
    /**
     * Source of the column's data; getValueByBaseName reads rows from 0 up to getRowCount() of
     * column c from it, for both values and flags.
     */
    private ValueMatrix vm;
    /**
     * Application element this instance belongs to; returned by getApplicationElement and asked
     * for its name in getAsamPath and for attribute names in listAttributes.
     */
    private ApplicationElement ae;
    /**
     * Column handle passed to the value matrix and asked for its independence flag and its unit;
     * it is assigned only after its name was read.
     */
    private Column c;
    /**
     * Path of the owning submatrix, used as the prefix of every path built by getAsamPath.
     */
    private String asamPathToSubmatrix;
    /**
     * Root POA kept here to turn the iterator servants and the related element servants into CORBA
     * references.
     */
    private POA rootpoa;

    /**
     * Stores the collaborators and reads the column name once. Any exception from the name lookup
     * is printed and rethrown as IllegalStateException, so no instance is built without a column
     * name.
     */
    public MachAoLocalColumn(ValueMatrix vm,
            POA rootpoa,
            ApplicationElement ae, Column c,
            String asamPathToSubmatrix,
            MachElementStorage elementStorage,
            ApplicationStructure as, T_LONGLONG id) {
        // The superclass receives the POA, storage, structure and id; getId delegates to it, and
        // the relation methods use the storage and the element lists it holds.
        super(rootpoa, elementStorage, as, id);

        this.vm = vm;
        this.ae = ae;
        this.asamPathToSubmatrix = asamPathToSubmatrix;
        this.rootpoa = rootpoa;
        try {

            // Column.getName may throw AoException; because the name is read first, c is assigned
            // only when the name is known.
            this.columnName = c.getName();
            this.c = c;
            System.out.println("Creating calculated column " + this.columnName + " " + ae.getName());
            if (!ae.getName().startsWith("M")) {
                System.err.println("ERROR!");
                new Exception().printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The cause is attached, so the original AoException or runtime error stays visible
            // inside the wrapping exception.
            throw new IllegalStateException("Could not read the column name", ex);
        }

    }

    /**
     * Instance attributes cannot be added; the call logs its timing and always throws
     * AO_NOT_IMPLEMENTED with severity ERROR and minor code 0.
     */
    @Override
    public void addInstanceAttribute(NameValueUnit instAttr) throws AoException {
        // startTime and startCpuTime mark the start of the method; the log line reports wall-clock
        // and thread CPU nanoseconds elapsed since then.
        final long startTime = System.nanoTime();

        // getCurrentThreadCpuTime returns the CPU nanoseconds used by the calling thread, or -1
        // when the JVM does not support or has disabled thread CPU timing; in that case the logged
        // CPU difference is 0.
        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        // The log format is class,method,wall ns,cpu ns, the same comma-separated shape the other
        // methods print, so the lines can be read as CSV rows.
        System.out.println("MachAoLocalColumn,addInstanceAttribute," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        // The CORBA-generated AoException has public fields, so code, severity, minor code and
        // reason are filled in one by one before the throw.
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * No relation can be added to this column; the call only logs and always throws
     * AO_NOT_IMPLEMENTED.
     */
    @Override
    public void createRelation(ApplicationRelation relation, InstanceElement instElem) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,createRelation," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Returns the element passed to the constructor without any lookup; only the log line asks it
     * for its name, so a failing name call surfaces as AoException before the return.
     */
    @Override
    public ApplicationElement getApplicationElement() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getApplicationElement," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime) + " " + ae.getName());
        return this.ae;

    }

    /**
     * Builds the path from the stored submatrix path, the element name in brackets and the column
     * name. For example, submatrix path X, element name Col and column speed give X/[Col]speed.
     * Each call asks the element for its name again.
     */
    @Override
    public String getAsamPath() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getAsamPath," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        return this.asamPathToSubmatrix + "/[" + ae.getName() + "]" + this.columnName;

    }

    /**
     * Delegates to the superclass id given at construction; getValue calls this for the Id
     * attribute, so reading Id through getValue also writes this method's log line.
     */
    @Override
    public T_LONGLONG getId() throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getId," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        return super.getId();
    }

    /**
     * Returns the name cached in the constructor; setName refuses every change, so the value never
     * differs from the one read at construction.
     */
    @Override
    public String getName() throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getName," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        return this.columnName;

    }

    /**
     * Resolves related elements by the shape of the relation, not by its name. A relation from an
     * AoLocalColumn-based element whose name starts with Mach to an AoSubmatrix-based element
     * yields the inherited submatrices. The same kind of relation to an
     * AoMeasurementQuantity-based element yields the measurement quantities. Either case applies
     * only when the element storage holds instances for the target element's id. Any other
     * relation gives an empty iterator.
     */
    @Override
    public InstanceElementIterator getRelatedInstances(ApplicationRelation applRel, String iePattern) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        try {

            // Starts empty, so a relation matching neither branch still returns a valid, empty
            // iterator.
            InstanceElement[] instanceElements = {};

            // The getElem1, getElem2, getBaseElement and getId calls may throw AoException, which
            // the catch below turns into AO_NOT_IMPLEMENTED.
            if (applRel.getElem1().getBaseElement().getType().equals("AoLocalColumn")
                    && applRel.getElem1().getName().startsWith("Mach") && applRel.getElem2().getBaseElement().getType().equals("AoSubmatrix")
                    && elementStorage.hasInstancesFor(applRel.getElem2().getId())) {

                // temp is always the empty start array, so the copy loop runs zero times and
                // filling starts at index 0; with two submatrices the result has length 2, in list
                // order.
                InstanceElement[] temp = instanceElements;
                instanceElements = new InstanceElement[temp.length + this.submatrices.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.submatrices) {

                    // servant_to_reference may throw ServantNotActive or WrongPolicy; either one
                    // lands in the catch below.
                    org.omg.CORBA.Object ieRef = rootpoa.servant_to_reference(mie);
                    // narrow turns the generic object reference into a typed InstanceElement stub
                    // for the result array.
                    instanceElements[index] = InstanceElementHelper.narrow(ieRef);
                    index++;

                }
            } else if (applRel.getElem1().getBaseElement().getType().equals("AoLocalColumn")
                    && applRel.getElem1().getName().startsWith("Mach") && applRel.getElem2().getBaseElement().getType().equals("AoMeasurementQuantity")
                    && elementStorage.hasInstancesFor(applRel.getElem2().getId())) {

                // Same fill as in the submatrix branch, with the array sized by the measurement
                // quantity list.
                InstanceElement[] temp = instanceElements;
                instanceElements = new InstanceElement[temp.length + this.measurementQuantities.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.measurementQuantities) {

                    org.omg.CORBA.Object ieRef = rootpoa.servant_to_reference(mie);
                    instanceElements[index] = InstanceElementHelper.narrow(ieRef);
                    index++;

                }
            }

            // The array goes into a new iterator servant so the client can page through the
            // results instead of receiving them in one array.
            MachInstanceElementIterator impl = new MachInstanceElementIterator(instanceElements);

            // Turning the iterator servant into a reference registers it with the root POA; the
            // client gets it back as an InstanceElementIterator stub.
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);

            InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);

            System.out.println("MachAoLocalColumn,getRelatedInstances," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
            return href;
        } catch (Exception ex) {
            // Failures from the relation lookups or from POA activation are printed here and fall
            // through to the exception below, so callers never see the original error code.
            ex.printStackTrace();
        }

        // Reached only after a caught exception; a successful lookup returns inside the try.
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Chooses by relationship kind alone. FATHER yields the inherited submatrices, INFO_TO yields
     * the measurement quantities, and any other kind yields an empty iterator.
     */
    @Override
    public InstanceElementIterator getRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern) throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        try {

            InstanceElement[] instanceElements = {};

            // Kinds are compared by their integer value(), so any Relationship object carrying the
            // FATHER code matches, not only the shared constant.
            if (ieRelationship.value() == Relationship.FATHER.value()) {

                // As in getRelatedInstances, temp is empty, so the array holds exactly the
                // submatrix list in its iteration order.
                InstanceElement[] temp = instanceElements;
                instanceElements = new InstanceElement[temp.length + this.submatrices.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.submatrices) {

                    org.omg.CORBA.Object ieRef = rootpoa.servant_to_reference(mie);
                    instanceElements[index] = InstanceElementHelper.narrow(ieRef);
                    index++;
                }

            } else if (ieRelationship.value() == Relationship.INFO_TO.value()) {

                InstanceElement[] temp = instanceElements;
                instanceElements = new InstanceElement[temp.length + this.measurementQuantities.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.measurementQuantities) {

                    org.omg.CORBA.Object ieRef = rootpoa.servant_to_reference(mie);
                    instanceElements[index] = InstanceElementHelper.narrow(ieRef);
                    index++;

                }
            }

            // Even an empty array produces a live iterator servant activated on the root POA.
            MachInstanceElementIterator impl = new MachInstanceElementIterator(instanceElements);

            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);

            InstanceElementIterator href = InstanceElementIteratorHelper.narrow(ref);

            System.out.println("MachAoLocalColumn,getRelatedInstancesByRelationship," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
            return href;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any exception above, including an AoException, is replaced by this AO_NOT_IMPLEMENTED
        // error.
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Answers the AoLocalColumn attributes from cached data or fixed values. Id, Name and
     * Independent come from this object and its column, SequenceRepresentation is always explicit
     * and GlobalFlag is always 15. GenerationParameters, RawDataType, Minimum and Maximum come
     * back flagged invalid. Any other name yields a valid empty string, and the unit is always
     * empty.
     */
    @Override
    public NameValueUnit getValue(String attrName) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        TS_Value tsvalue = new TS_Value();
        // Branches that mark their value invalid overwrite this flag with 0 before the union is
        // set, so each case decides validity itself.
        tsvalue.flag = 0x0F; //Valid.
        // Each branch sets exactly one union member, which also fixes the union's discriminator to
        // that member's type.
        tsvalue.u = new TS_Union();

        // A switch on a String calls hashCode on it, so a null attrName throws
        // NullPointerException here, outside any catch.
        switch (attrName) {
            case "Id":

                // Goes through this.getId(), which logs its own timing line before returning the
                // superclass id.
                tsvalue.u.longlongVal(this.getId());
                break;
            case "Name":

                tsvalue.u.stringVal(this.getName());
                break;
            case "Independent":

                // Read from the column on each call, so it reflects the column's current
                // independence flag and may pass an AoException to the caller.
                tsvalue.u.booleanVal(this.c.isIndependent());
                break;
            case "SequenceRepresentation":
                // Fixed to explicit because getValueByBaseName returns every row value as read,
                // with no generation parameters.
                tsvalue.u.stringVal("explicit");
                break;
            case "GenerationParameters":
                tsvalue.flag = 0; //invalid.
                // A string member is still set, so the union has a defined discriminator even
                // though the value is flagged invalid.
                tsvalue.u.stringVal("");
                break;
            case "RawDataType":
                tsvalue.flag = 0; //invalid.
                // DT_UNKNOWN is paired with an invalid flag, so clients cannot take it as the raw
                // data type.
                tsvalue.u.stringVal("DT_UNKNOWN");
                break;
            case "GlobalFlag":

                // GlobalFlag is returned as a short and carries the same 0x0F constant that marks
                // values valid above.
                tsvalue.u.shortVal((short) 0x0F);
                break;
            case "Minimum":

                tsvalue.flag = 0; //invalid.
                // No range is computed from the data, so Minimum and Maximum are both 0 and
                // flagged invalid.
                tsvalue.u.doubleVal(0);
                break;

            case "Maximum":

                tsvalue.flag = 0; //invalid.
                tsvalue.u.doubleVal(0);
                break;
            default:
                // Unknown names get a valid empty string instead of an error, so this method
                // rejects no attribute name.
                tsvalue.u.stringVal("");
                break;
        }

        // The unit is an empty string for every attribute here, unlike getValueByBaseName, which
        // uses the column's unit.
        NameValueUnit nvu = new NameValueUnit(attrName, tsvalue, "");
        System.out.println("MachAoLocalColumn,getValue," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime) + " " + attrName);
        return nvu;

    }

    /**
     * Serves the column data itself. values reads all rows from the value matrix and copies them
     * into the union member matching their type. flags reads the same rows and returns their
     * per-value flags. Any other base name gives an empty string, and the unit comes from the
     * column.
     */
    @Override
    public NameValueUnit getValueByBaseName(String baseAttrName) throws AoException {

        final long startTime = System.nanoTime();
        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        // This start line is printed before any work, so its timing fields are near zero; the line
        // at the end gives the real cost of the call.
        System.out.println("START - MachAoLocalColumn,getValueByBaseName," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime) + " " + baseAttrName);
        TS_Value tsvalue = new TS_Value();
        try {

            tsvalue.flag = 0x0F; //Valid.
            tsvalue.u = new TS_Union();
            TS_ValueSeq seq;

            switch (baseAttrName) {
                case "values":
                    // Reads rows from 0 up to getRowCount() of column c in one call; the type of
                    // the returned sequence decides which branch below fills the result.
                    seq = vm.getValueVector(this.c, 0, vm.getRowCount());

                    // Try each sequence type in turn until the union accessor matches.
                    try {
                        // A CORBA union accessor throws BAD_OPERATION when its member is not the
                        // active one, so the first accessor that does not throw decides the type.
                        // For a column of doubles, the string, short, float, byte, boolean and
                        // long accessors all throw, and doubleSeq is filled.
                        tsvalue.u.stringSeq(seq.u.stringVal());
                    } catch (Exception ex) {
                        try {
                            tsvalue.u.shortSeq(seq.u.shortVal());
                        } catch (Exception ex1) {

                            try {
                                tsvalue.u.floatSeq(seq.u.floatVal());
                            } catch (Exception ex2) {
                                try {
                                    tsvalue.u.byteSeq(seq.u.byteVal());
                                } catch (Exception ex3) {
                                    try {
                                        tsvalue.u.booleanSeq(seq.u.booleanVal());
                                    } catch (Exception ex4) {
                                        try {
                                            tsvalue.u.longSeq(seq.u.longVal());
                                        } catch (Exception ex5) {
                                            try {
                                                tsvalue.u.doubleSeq(seq.u.doubleVal());
                                            } catch (Exception ex6) {
                                                // When no listed type matches, a log line is
                                                // written and the call fails with the error of
                                                // the handler below.
                                                System.out.println("Missing values " + this.columnName + " " + seq.u.discriminator().value());
                                                throw new IllegalStateException("Missing values " + this.columnName, ex6);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
                case "flags":
                    // Reads the whole column a second time; only the flag array of the result is
                    // used.
                    seq = vm.getValueVector(this.c, 0, vm.getRowCount());
                    try {
                        // Flags are returned as a short sequence with one entry per row, in the
                        // same row order as the values.
                        tsvalue.u.shortSeq(seq.flag);
                    } catch (Exception ex) {
                        // A failure here is only logged; the method still returns, with the union
                        // left as it was.
                        System.out.println("Missing flags " + this.columnName);
                    }
                    break;

                default:
                    // Other base names give a valid empty string, as in getValue.
                    tsvalue.u.stringVal("");
                    break;
            }
        } catch (AoException ex) {
            // An AoException from the value matrix keeps its code, severity, minor code and
            // reason; they are logged and the same object is rethrown.
            System.err.println("Rethrowing exception  " + this.columnName + " " + baseAttrName);
            ex.printStackTrace();
            System.out.println("ERROR " + ex.errCode.value());
            System.out.println("ERROR " + ex.sevFlag.value());
            System.out.println("ERROR " + ex.minorCode);
            System.out.println("ERROR " + ex.reason);
            throw ex;

        } catch (Exception ex) {

            // Every other failure, including the IllegalStateException for an unmatched sequence
            // type, is printed and replaced by AO_NOT_IMPLEMENTED.
            ex.printStackTrace();

            AoException aoEx = new AoException();
            aoEx.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoEx.sevFlag = SeverityFlag.ERROR;
            aoEx.minorCode = 0;
            aoEx.reason = "Exception occurred while querying attached resources";
            throw aoEx;
        }

        // getUnit is called outside the try, so an AoException from it reaches the caller
        // unchanged and without the error log lines above.
        NameValueUnit nvu = new NameValueUnit(baseAttrName, tsvalue, this.c.getUnit());
        System.out.println("MachAoLocalColumn,getValueByBaseName," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime) + " " + baseAttrName);
        return nvu;

    }

    /**
     * Lists the attribute names of the application element that match iaPattern, so every instance
     * of that element reports the same names.
     */
    @Override
    public String[] listAttributes(String iaPattern, AttrType aType) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,listAttributes," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        // Prints each matching name on its own tab-indented line after the timing line.
        for (String s : ae.listAttributes(iaPattern)) {
            System.out.println("\t" + s);
        }

        // The element is queried a second time here, so the returned array is a fresh result
        // rather than the one just logged.
        return ae.listAttributes(iaPattern);

    }

    /**
     * Uses the same relation test as getRelatedInstances but returns the related elements' names
     * instead of references, so only the name iterator itself is activated on the root POA.
     */
    @Override
    public NameIterator listRelatedInstances(ApplicationRelation applRel, String iePattern) throws AoException {
        final long startTime = System.nanoTime();
        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();

        try {

            String[] instanceElements = {};

            if (applRel.getElem1().getBaseElement().getType().equals("AoLocalColumn")
                    && applRel.getElem1().getName().startsWith("Mach") && applRel.getElem2().getBaseElement().getType().equals("AoSubmatrix")
                    && elementStorage.hasInstancesFor(applRel.getElem2().getId())) {

                String[] temp = instanceElements;
                instanceElements = new String[temp.length + this.submatrices.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.submatrices) {

                    // getName is called directly on each related servant object and may throw
                    // AoException, which the catch below converts.
                    instanceElements[index] = mie.getName();
                    index++;

                }
            } else if (applRel.getElem1().getBaseElement().getType().equals("AoLocalColumn")
                    && applRel.getElem1().getName().startsWith("Mach") && applRel.getElem2().getBaseElement().getType().equals("AoMeasurementQuantity")
                    && elementStorage.hasInstancesFor(applRel.getElem2().getId())) {

                String[] temp = instanceElements;
                instanceElements = new String[temp.length + this.measurementQuantities.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.measurementQuantities) {

                    instanceElements[index] = mie.getName();
                    index++;

                }
            }

            // Even when no branch matched, the empty array still yields a working name iterator.
            MachNameIterator impl = new MachNameIterator(instanceElements);

            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);

            NameIterator href = NameIteratorHelper.narrow(ref);

            System.out.println("MachAoLocalColumn,listRelatedInstances," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
            return href;
        } catch (Exception ex) {
            // Failures are printed and end in the AO_NOT_IMPLEMENTED exception below.
            ex.printStackTrace();
        }

        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Uses the same kind test as getRelatedInstancesByRelationship, FATHER for submatrices and
     * INFO_TO for measurement quantities, and returns names in list order.
     */
    @Override
    public NameIterator listRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern) throws AoException {

        final long startTime = System.nanoTime();
        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();

        try {
            String[] instanceElements = {};

            if (ieRelationship.value() == Relationship.FATHER.value()) {

                String[] temp = instanceElements;
                instanceElements = new String[temp.length + this.submatrices.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.submatrices) {

                    instanceElements[index] = mie.getName();
                    index++;

                }
            } else if (ieRelationship.value() == Relationship.INFO_TO.value()) {

                String[] temp = instanceElements;
                instanceElements = new String[temp.length + this.measurementQuantities.size()];
                for (int i = 0; i < temp.length; i++) {
                    instanceElements[i] = temp[i];
                }
                int index = temp.length;
                for (MachInstanceElement mie : this.measurementQuantities) {

                    instanceElements[index] = mie.getName();
                    index++;

                }
            }

            MachNameIterator impl = new MachNameIterator(instanceElements);

            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);

            NameIterator href = NameIteratorHelper.narrow(ref);

            System.out.println("MachAoLocalColumn,listRelatedInstancesByRelationship," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
            return href;
        } catch (Exception ex) {
        }

        // Reached after any exception in the try, which this method drops without printing;
        // callers see only this AO_NOT_IMPLEMENTED error.
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Instance attributes cannot be removed; the call always throws AO_NOT_IMPLEMENTED after the
     * timing line.
     */
    @Override
    public void removeInstanceAttribute(String attrName) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,removeInstanceAttribute," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));

        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Relations come from the inherited lists and cannot be removed through this column; the call
     * always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public void removeRelation(ApplicationRelation applRel, InstanceElement instElem_nm) throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,removeRelation," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));

        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;
    }

    /**
     * Renaming instance attributes always throws AO_NOT_IMPLEMENTED, so the attribute names
     * answered by getValue stay fixed.
     */
    @Override
    public void renameInstanceAttribute(String oldName, String newName) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,renameInstanceAttribute," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));

        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * The name is cached at construction and this method never changes it; it only logs and throws
     * AO_NOT_IMPLEMENTED.
     */
    @Override
    public void setName(String iaName) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,setName," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Always throws AO_NOT_IMPLEMENTED after logging; no attribute or value is written.
     */
    @Override
    public void setValue(NameValueUnit value) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,setValue," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        // Local columns cant be set.
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;
    }

    /**
     * This column cannot be viewed as a measurement; the call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public Measurement upcastMeasurement() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,upcastMeasurement," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;
    }

    /**
     * This column is not a submatrix either; the owning submatrix is reached through the FATHER
     * relationship instead.
     */
    @Override
    public SubMatrix upcastSubMatrix() throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,upcastSubMatrix," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * No unit conversion is offered; getValue and getValueByBaseName are the read paths, and this
     * method throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public NameValueUnit getValueInUnit(NameUnit attr) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getValueInUnit," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Bulk writes are refused just like setValue, with AO_NOT_IMPLEMENTED.
     */
    @Override
    public void setValueSeq(NameValueUnit[] values) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,setValueSeq," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Access rights cannot be set on this instance; the call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public void setRights(InstanceElement usergroup, int rights, RightsSet set) throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,setRights," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * No ACL list is returned, not even an empty one; the call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public ACL[] getRights() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getRights," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Initial rights are not available either; the call throws AO_NOT_IMPLEMENTED instead of
     * returning an array.
     */
    @Override
    public InitialRight[] getInitialRights() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getInitialRights," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Setting initial rights always throws AO_NOT_IMPLEMENTED after the timing line.
     */
    @Override
    public void setInitialRights(InstanceElement usergroup, int rights, T_LONGLONG refAid, RightsSet set) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,setInitialRights," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * No copy is made; the call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public InstanceElement shallowCopy(String newName, String newVersion) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,shallowCopy," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Deep copies are refused the same way, with AO_NOT_IMPLEMENTED.
     */
    @Override
    public InstanceElement deepCopy(String newName, String newVersion) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,deepCopy," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Batch reads are not offered, so callers must read attributes one at a time through getValue;
     * this call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public NameValueUnit[] getValueSeq(String[] attrNames) throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,getValueSeq," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * Throws AO_NOT_IMPLEMENTED without touching the servant or its POA registration, so the
     * instance stays reachable after the call.
     */
    @Override
    public void destroy() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,destroy," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * No comparison is made; the call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public T_LONGLONG compare(InstanceElement compIeObj) throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,compare," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;
    }

    /**
     * Related instances cannot be created from this column; the call always throws
     * AO_NOT_IMPLEMENTED.
     */
    @Override
    public InstanceElement[] createRelatedInstances(ApplicationRelation applRel, NameValueSeqUnit[] attributes, ApplicationRelationInstanceElementSeq[] relatedInstances) throws AoException {

        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,createRelatedInstances," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;

    }

    /**
     * This column is not an ODS file either; the call always throws AO_NOT_IMPLEMENTED.
     */
    @Override
    public ODSFile upcastODSFile() throws AoException {
        final long startTime = System.nanoTime();

        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        long startCpuTime = tb.getCurrentThreadCpuTime();
        System.out.println("MachAoLocalColumn,upcastODSFile," + (System.nanoTime() - startTime) + "," + (tb.getCurrentThreadCpuTime() - startCpuTime));
        AoException ex = new AoException();
        ex.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
        ex.sevFlag = SeverityFlag.ERROR;
        ex.minorCode = 0;
        ex.reason = "Exception occurred while querying attached resources";
        throw ex;
    }
}
