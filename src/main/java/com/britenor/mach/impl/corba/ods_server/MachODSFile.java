/*
 * Wraps a delegate ASAM ODS file object as a CORBA servant, forwarding every operation of the
 * ODSFile interface to it and printing one timing line for each call that completes. Plain values
 * such as names, sizes and attribute values pass through unchanged. Object results are wrapped in
 * the matching Mach servant, activated on the shared root POA, and handed back as narrowed
 * references, so clients keep talking to wrappers rather than to the delegate. Incoming references
 * go the other way, through the same POA back to their servants, to reach the delegate objects
 * those servants hold. Delegate iterators are read out completely, destroyed, and their contents
 * served from a local iterator servant.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import org.asam.ods.ACL;
import org.asam.ods.AoException;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationElementHelper;
import org.asam.ods.ApplicationRelation;
import org.asam.ods.ApplicationRelationInstanceElementSeq;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.AttrType;
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementHelper;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.InstanceElementIteratorHelper;
import org.asam.ods.Measurement;
import org.asam.ods.MeasurementHelper;
import org.asam.ods.NameIterator;
import org.asam.ods.NameIteratorHelper;
import org.asam.ods.NameUnit;
import org.asam.ods.NameValueSeqUnit;
import org.asam.ods.NameValueUnit;
import org.asam.ods.ODSFile;
import org.asam.ods.ODSFileHelper;
import org.asam.ods.ODSFilePOA;
import org.asam.ods.ODSReadTransfer;
import org.asam.ods.ODSReadTransferHelper;
import org.asam.ods.ODSWriteTransfer;
import org.asam.ods.ODSWriteTransferHelper;
import org.asam.ods.Relationship;
import org.asam.ods.RightsSet;
import org.asam.ods.SeverityFlag;
import org.asam.ods.SubMatrix;
import org.asam.ods.SubMatrixHelper;
import org.asam.ods.T_LONGLONG;
import org.omg.PortableServer.POA;

/**
 * Servant for the ODSFile interface. Callers build it with a delegate and the shared POA, storage
 * and structure, and upcastODSFile also builds one. Every method follows the same shape: start
 * timers, forward to the delegate, convert references in either direction where needed, then print
 * the timing line.
 */
public class MachODSFile extends ODSFilePOA {

    /**
     * Delegate that does the actual work; every operation of this class ends in a call on it.
     */
    private ODSFile odsFile;
    /**
     * POA used in both directions. servant_to_reference activates the wrappers created here, and
     * reference_to_servant recovers the wrapper behind a reference a client passes in. The lookup
     * only succeeds for references this POA itself produced.
     */
    private POA rootpoa;
    /**
     * Not read by this class itself; it is handed to each element, measurement, submatrix and file
     * wrapper created here, so all of them share the same storage object.
     */
    private MachElementStorage elementStorage;
    /**
     * Handed on, like elementStorage, to every wrapper built here, so all wrappers see the same
     * application structure.
     */
    private ApplicationStructure as;

    /**
     * Stores the four references as given. Nothing is checked or copied, so the wrapper shares
     * these objects with whoever created it.
     */
    public MachODSFile(ODSFile odsFile, POA rootpoa, MachElementStorage elementStorage, ApplicationStructure as) {
        this.odsFile = odsFile;
        this.rootpoa = rootpoa;
        this.elementStorage = elementStorage;

        this.as = as;
    }

    /**
     * Asks the delegate for an append transfer and returns a reference to a new write-transfer
     * wrapper around it. Each call activates a fresh servant on the root POA, so two calls give
     * two distinct references.
     */
    @Override
    public ODSWriteTransfer append() throws AoException {
        try {

            // Wall-clock start in nanoseconds; nanoTime only has meaning as a difference, taken
            // after the work below.
            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            // CPU time used so far by the current thread, in nanoseconds. If thread CPU time
            // measurement is disabled, getCurrentThreadCpuTime returns -1 at both ends and the
            // logged CPU figure becomes 0.
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            // The delegate call runs first, so if it throws, no wrapper is created and nothing is
            // activated.
            MachODSWriteTransfer transfer = new MachODSWriteTransfer(odsFile.append());
            // Activates the wrapper on the root POA; the result is a generic CORBA object until it
            // is narrowed on the next line.
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(transfer);
            ODSWriteTransfer tref = ODSWriteTransferHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            // Wall-clock duration of the whole call, including activation on the POA. For example,
            // start 1,000,000 and end 1,250,000 give 250000.
            long elapsedNs = end - start;
            // Prints one comma-separated line: interface name, operation, wall-clock nanoseconds,
            // thread CPU nanoseconds. The CPU figure can be far lower than the wall-clock one when
            // the thread waits, for instance on the delegate call.
            System.out.println("ODSFile,append," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));
            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            // AO_NOT_IMPLEMENTED with severity ERROR and minor code 0 is set for any failure
            // caught here, whatever its cause. Every catch block in this class builds the same
            // fields and reason text.
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * A plain pass-through with no try block, so an AoException from the delegate propagates
     * unchanged and no timing line is printed for that call.
     */
    @Override
    public boolean canRead() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        boolean r = odsFile.canRead();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,canRead," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return r;
    }

    /**
     * Same pass-through shape as canRead; the delegate's answer is returned as is.
     */
    @Override
    public boolean canWrite() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        boolean r = odsFile.canWrite();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,canWrite," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return r;
    }

    /**
     * Works like append, but asks the delegate for a transfer that creates the file. The result is
     * wrapped, activated and narrowed the same way.
     */
    @Override
    public ODSWriteTransfer create() throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachODSWriteTransfer transfer = new MachODSWriteTransfer(odsFile.create());
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(transfer);
            ODSWriteTransfer tref = ODSWriteTransferHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,create," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));
            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Pass-through; a delegate exception skips the timing print and reaches the caller unchanged.
     */
    @Override
    public boolean exists() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        boolean r = odsFile.exists();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,exists," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return r;
    }

    /**
     * The date string is returned exactly as the delegate formats it; nothing is parsed here.
     */
    @Override
    public String getDate() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        String s = odsFile.getDate();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getDate," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return s;
    }

    /**
     * Returns the delegate's size value as received; the two halves of the T_LONGLONG are not
     * combined or checked here.
     */
    @Override
    public T_LONGLONG getSize() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        T_LONGLONG tl = odsFile.getSize();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getSize," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return tl;
    }

    /**
     * Forwards removal to the delegate; like the other void pass-throughs, the timing line appears
     * only if the delegate returns normally.
     */
    @Override
    public void remove() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.remove();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,remove," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Same wrap-and-activate steps as append, with a MachODSReadTransfer around the delegate's
     * read transfer.
     */
    @Override
    public ODSReadTransfer read() throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachODSReadTransfer transfer = new MachODSReadTransfer(odsFile.read());
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(transfer);
            ODSReadTransfer tref = ODSReadTransferHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,read," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * No check is made on the URL here; the delegate receives it untouched and its exceptions
     * propagate unchanged.
     */
    @Override
    public void takeUnderControl(String sourceUrl) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.takeUnderControl(sourceUrl);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,takeUnderControl," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Same shape as takeUnderControl, with the target URL passed on untouched.
     */
    @Override
    public void removeFromControl(String targetUrl) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.removeFromControl(targetUrl);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,removeFromControl," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * The attribute struct is forwarded as received, without any unit or type conversion.
     */
    @Override
    public void addInstanceAttribute(NameValueUnit instAttr) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.addInstanceAttribute(instAttr);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,addInstanceAttribute," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * The relation must be a MachApplicationRelation served by the root POA. A reference from
     * elsewhere makes reference_to_servant throw, and another servant type makes the cast throw;
     * both end in the catch below. The instance element goes through delegateElement, which is
     * more lenient.
     */
    @Override
    public void createRelation(ApplicationRelation relation, InstanceElement instElem) throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            // The relation and instance element references are converted back to their servants
            // to obtain the delegate's own objects. An element of the delegate, as getInstances
            // hands out, is passed as received.
            MachApplicationRelation tar = (MachApplicationRelation) rootpoa.reference_to_servant(relation);
            // Both arguments are converted before the delegate is called, so a bad argument raises
            // an exception before the delegate is touched.
            odsFile.createRelation(tar.getAr(), delegateElement(instElem));

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,createRelation," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }

    }

    /**
     * Each call builds a new MachApplicationElement around the delegate's element, so repeated
     * calls return different references for the same underlying element. The shared POA, storage
     * and structure are passed on to it.
     */
    @Override
    public ApplicationElement getApplicationElement() throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachApplicationElement appElem = new MachApplicationElement(odsFile.getApplicationElement(), rootpoa,
                    elementStorage, as);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(appElem);
            ApplicationElement aref = ApplicationElementHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,getApplicationElement," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return aref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Pass-through; the path string is returned as the delegate builds it.
     */
    @Override
    public String getAsamPath() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        String s = odsFile.getAsamPath();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getAsamPath," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return s;
    }

    /**
     * Pass-through; the id comes straight from the delegate.
     */
    @Override
    public T_LONGLONG getId() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        T_LONGLONG tl = odsFile.getId();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getId," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return tl;
    }

    /**
     * Pass-through; because no name is cached here, the result reflects any earlier setName at
     * once.
     */
    @Override
    public String getName() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        String s = odsFile.getName();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getName," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return s;
    }

    /**
     * Resolves the relation servant, asks the delegate for related instances, and reads the whole
     * delegate iterator into an array before returning. The client then only holds the local
     * MachInstanceElementIterator, never the delegate's iterator.
     */
    @Override
    public InstanceElementIterator getRelatedInstances(ApplicationRelation applRel, String iePattern)
            throws AoException {

        try {
            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachApplicationRelation mar = (MachApplicationRelation) rootpoa.reference_to_servant(applRel);
            InstanceElementIterator iter = odsFile.getRelatedInstances(mar.getAr(), iePattern);
            // getCount gives how many elements are available, and asking nextN for exactly that
            // many drains the iterator in one call. With 3 matches, aval is 3 and nextN(3) returns
            // all three; with none, nextN(0) is asked. All matches are held in memory at once,
            // however many there are.
            int aval = iter.getCount();

            // These elements stay the delegate's own references and are not wrapped in
            // MachInstanceElement. When a client passes one back to createRelation or
            // removeRelation, delegateElement hands it through unchanged.
            InstanceElement[] instElems = iter.nextN(aval);
            // Called only after nextN has taken everything out, since the array above is the only
            // copy kept of the iterator's contents.
            iter.destroy();
            MachInstanceElementIterator m = new MachInstanceElementIterator(instElems);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(m);
            InstanceElementIterator tref = InstanceElementIteratorHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,getRelatedInstances," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Same drain-and-wrap steps as getRelatedInstances. The relationship enum goes to the delegate
     * as is, so no POA lookup or servant cast is involved.
     */
    @Override
    public InstanceElementIterator getRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern)
            throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();

            InstanceElementIterator iter = odsFile.getRelatedInstancesByRelationship(ieRelationship, iePattern);
            int aval = iter.getCount();

            InstanceElement[] iterA = iter.nextN(aval);
            iter.destroy();

            MachInstanceElementIterator m = new MachInstanceElementIterator(iterA);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(m);
            InstanceElementIterator tref = InstanceElementIteratorHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,getRelatedInstancesByRelationship," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Returns the attribute value with its unit exactly as the delegate builds it.
     */
    @Override
    public NameValueUnit getValue(String attrName) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        NameValueUnit nvu = odsFile.getValue(attrName);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getValue," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return nvu;
    }

    /**
     * Pass-through; looking up the base name is left to the delegate.
     */
    @Override
    public NameValueUnit getValueByBaseName(String baseAttrName) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        NameValueUnit nvu = odsFile.getValueByBaseName(baseAttrName);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getValueByBaseName," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return nvu;
    }

    /**
     * Both the pattern and the type filter are applied by the delegate; the name array comes back
     * unchanged.
     */
    @Override
    public String[] listAttributes(String iaPattern, AttrType aType) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        String[] s = odsFile.listAttributes(iaPattern, aType);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,listAttributes," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return s;
    }

    /**
     * Names need no wrapping, so after the relation servant is resolved and the delegate iterator
     * is drained and destroyed, the plain string array goes straight into a local
     * MachNameIterator.
     */
    @Override
    public NameIterator listRelatedInstances(ApplicationRelation ieRelation, String iePattern) throws AoException {
        try {
            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachApplicationRelation mar = (MachApplicationRelation) rootpoa.reference_to_servant(ieRelation);

            NameIterator iter = odsFile.listRelatedInstances(mar.getAr(), iePattern);
            int aval = iter.getCount();

            String[] names = iter.nextN(aval);
            iter.destroy();

            MachNameIterator m = new MachNameIterator(names);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(m);
            NameIterator tref = NameIteratorHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,listRelatedInstances," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Same drain-and-wrap steps as listRelatedInstances, with the relationship enum passed to the
     * delegate without a POA lookup.
     */
    @Override
    public NameIterator listRelatedInstancesByRelationship(Relationship ieRelationship, String iePattern)
            throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            NameIterator iter = odsFile.listRelatedInstancesByRelationship(ieRelationship, iePattern);
            int aval = iter.getCount();
            String[] s = iter.nextN(aval);
            iter.destroy();

            MachNameIterator m = new MachNameIterator(s);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(m);
            NameIterator tref = NameIteratorHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,listRelatedInstancesByRelationship," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Pass-through; a delegate failure propagates unchanged.
     */
    @Override
    public void removeInstanceAttribute(String attrName) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.removeInstanceAttribute(attrName);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,removeInstanceAttribute," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Here the timers start before the try block, unlike most wrapping methods. The timing line is
     * printed only after the delegate call succeeds, because a failure throws from inside the
     * catch and skips the print.
     */
    @Override
    public void removeRelation(ApplicationRelation applRel, InstanceElement instElem_nm) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        try {
            MachApplicationRelation mar = (MachApplicationRelation) rootpoa.reference_to_servant(applRel);
            odsFile.removeRelation(mar.getAr(), delegateElement(instElem_nm));
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,removeRelation," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Maps an instance element reference to the delegate's element. A MachInstanceElement of the
     * root POA yields its wrapped element through getIe. A reference the root POA did not create
     * makes reference_to_servant throw WrongAdapter, and the reference is then returned unchanged
     * as already belonging to the delegate. Other failures, such as WrongPolicy, ObjectNotActive
     * or a ClassCastException for another servant type, reach the caller's catch.
     */
    private InstanceElement delegateElement(InstanceElement instElem) throws Exception {
        try {
            return ((MachInstanceElement) rootpoa.reference_to_servant(instElem)).getIe();
        } catch (org.omg.PortableServer.POAPackage.WrongAdapter e) {
            return instElem;
        }
    }

    /**
     * Pass-through; both names go to the delegate unchanged.
     */
    @Override
    public void renameInstanceAttribute(String oldName, String newName) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.renameInstanceAttribute(oldName, newName);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,renameInstanceAttribute," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Sets the name on the delegate only; getName forwards too, so it sees the new name directly.
     */
    @Override
    public void setName(String iaName) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.setName(iaName);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,setName," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Pass-through; the value struct is forwarded as received.
     */
    @Override
    public void setValue(NameValueUnit value) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.setValue(value);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,setValue," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Wraps the delegate's measurement view in a new MachMeasurement sharing this wrapper's POA,
     * storage and structure. An AoException from the delegate's upcast is caught and replaced like
     * any other failure.
     */
    @Override
    public Measurement upcastMeasurement() throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachMeasurement measurement = new MachMeasurement(odsFile.upcastMeasurement(), rootpoa,
                    elementStorage, as);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(measurement);
            Measurement tref = MeasurementHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,upcastMeasurement," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Same pattern as upcastMeasurement, producing a MachSubMatrix wrapper around the delegate's
     * submatrix view.
     */
    @Override
    public SubMatrix upcastSubMatrix() throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();

            MachSubMatrix subMatrix = new MachSubMatrix(odsFile.upcastSubMatrix(), rootpoa, elementStorage,
                    as);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(subMatrix);
            SubMatrix tref = SubMatrixHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,upcastSubMatrix," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Unit conversion, if requested, happens in the delegate; the result is returned as received.
     */
    @Override
    public NameValueUnit getValueInUnit(NameUnit attr) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        NameValueUnit nvu = odsFile.getValueInUnit(attr);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getValueInUnit," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return nvu;
    }

    /**
     * The whole array goes to the delegate in one call; nothing is split, filtered or checked
     * here.
     */
    @Override
    public void setValueSeq(NameValueUnit[] values) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.setValueSeq(values);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,setValueSeq," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * The user group must be a MachInstanceElement of this POA. Unlike createRelation, a delegate
     * element is not accepted here, because the WrongAdapter from reference_to_servant ends in the
     * catch. The rights mask and set mode pass through unchanged.
     */
    @Override
    public void setRights(InstanceElement usergroup, int rights, RightsSet set) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        try {
            MachInstanceElement mie = (MachInstanceElement) rootpoa.reference_to_servant(usergroup);
            odsFile.setRights(mie.getIe(), rights, set);
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,setRights," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Pass-through; the ACL array is returned as the delegate builds it.
     */
    @Override
    public ACL[] getRights() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        ACL[] a = odsFile.getRights();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getRights," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return a;
    }

    /**
     * Pass-through; the initial rights come back exactly as the delegate returns them.
     */
    @Override
    public InitialRight[] getInitialRights() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        InitialRight[] ir = odsFile.getInitialRights();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getInitialRights," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return ir;
    }

    /**
     * Uses the same strict user-group lookup as setRights; refAid and the set mode go to the
     * delegate untouched.
     */
    @Override
    public void setInitialRights(InstanceElement usergroup, int rights, T_LONGLONG refAid, RightsSet set)
            throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        try {
            MachInstanceElement mie = (MachInstanceElement) rootpoa.reference_to_servant(usergroup);

            odsFile.setInitialRights(mie.getIe(), rights, refAid, set);
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,setInitialRights," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Wraps the delegate's copy in a new MachInstanceElement, so the returned reference belongs to
     * this POA. setRights, compare and delegateElement can later resolve it back to the copy.
     */
    @Override
    public InstanceElement shallowCopy(String newName, String newVersion) throws AoException {

        try {
            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachInstanceElement ie = new MachInstanceElement(odsFile.shallowCopy(newName, newVersion), rootpoa,
                    elementStorage, as);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(ie);
            InstanceElement rie = InstanceElementHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,shallowCopy," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));
            return rie;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Same wrapping as shallowCopy, applied to the delegate's deep copy.
     */
    @Override
    public InstanceElement deepCopy(String newName, String newVersion) throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            
            MachInstanceElement ie = new MachInstanceElement(odsFile.deepCopy(newName, newVersion), rootpoa,
                    elementStorage, as);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(ie);
            InstanceElement rie = InstanceElementHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,deepCopy," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return rie;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Pass-through; the attribute names are forwarded and the values returned in whatever order
     * the delegate gives them.
     */
    @Override
    public NameValueUnit[] getValueSeq(String[] attrNames) throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        NameValueUnit[] nvu = odsFile.getValueSeq(attrNames);

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,getValueSeq," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

        return nvu;
    }

    /**
     * Forwards destroy to the delegate and logs its timing; a delegate failure propagates
     * unchanged.
     */
    @Override
    public void destroy() throws AoException {
        long start = System.nanoTime();
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        long startThreadCpuTime = bean.getCurrentThreadCpuTime();
        odsFile.destroy();

        long endThreadCpuTime = bean.getCurrentThreadCpuTime();
        long end = System.nanoTime();
        long elapsedNs = end - start;
        System.out.println("ODSFile,destroy," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

    }

    /**
     * Needs a MachInstanceElement reference of this POA, which is resolved to the delegate's
     * element before the comparison. A delegate element fails the lookup and ends in the catch.
     * The T_LONGLONG result is returned unchanged.
     */
    @Override
    public T_LONGLONG compare(InstanceElement compIeObj) throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachInstanceElement mie = (MachInstanceElement) rootpoa.reference_to_servant(compIeObj);

            T_LONGLONG tl = odsFile.compare(mie.getIe());

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,compare," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return tl;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Creates instances through the delegate, then wraps and activates each returned element, so
     * the result keeps the delegate's length and order. The attribute and related-instance
     * sequences go to the delegate as received, with no servant lookup on the references they
     * hold.
     */
    @Override
    public InstanceElement[] createRelatedInstances(ApplicationRelation applRel, NameValueSeqUnit[] attributes, ApplicationRelationInstanceElementSeq[] relatedInstances)
            throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachApplicationRelation mar = (MachApplicationRelation) rootpoa.reference_to_servant(applRel);
            InstanceElement[] instElems = odsFile.createRelatedInstances(mar.getAr(), attributes,
                    relatedInstances);

            // With 2 created elements, res has length 2, and res[0] and res[1] are references to
            // two new wrappers. A failure while activating either one aborts the whole call
            // through the catch.
            InstanceElement[] res = new InstanceElement[instElems.length];
            for (int i = 0; i < res.length; i++) {
                MachInstanceElement ie = new MachInstanceElement(instElems[i], rootpoa, this.elementStorage, as);
                org.omg.CORBA.Object ref = rootpoa.servant_to_reference(ie);
                res[i] = InstanceElementHelper.narrow(ref);
            }

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,createRelatedInstances," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

    /**
     * Builds another MachODSFile around the delegate's upcast result, sharing this instance's POA,
     * storage and structure, so calls on the returned reference are timed and wrapped the same
     * way.
     */
    @Override
    public ODSFile upcastODSFile() throws AoException {
        try {

            long start = System.nanoTime();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long startThreadCpuTime = bean.getCurrentThreadCpuTime();
            MachODSFile file = new MachODSFile(odsFile.upcastODSFile(), rootpoa, elementStorage,
                    as);
            org.omg.CORBA.Object ref = rootpoa.servant_to_reference(file);
            ODSFile fref = ODSFileHelper.narrow(ref);

            long endThreadCpuTime = bean.getCurrentThreadCpuTime();
            long end = System.nanoTime();
            long elapsedNs = end - start;
            System.out.println("ODSFile,upcastODSFile," + elapsedNs + "," + (endThreadCpuTime - startThreadCpuTime));

            return fref;
        } catch (Exception e) {
            e.printStackTrace();
            AoException aoe = new AoException();
            aoe.errCode = ErrorCode.AO_NOT_IMPLEMENTED;
            aoe.sevFlag = SeverityFlag.ERROR;
            aoe.minorCode = 0;
            aoe.reason = "Exception occurred while querying attached resources";
            throw aoe;
        }
    }

}
