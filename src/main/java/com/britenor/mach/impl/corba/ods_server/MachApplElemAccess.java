/*
 * Wraps another ApplElemAccess servant and forwards each call to it, printing a line with the
 * call's wall-clock and thread CPU nanoseconds after it returns. getInstances adds a fallback:
 * when the wrapped call throws, it answers Id lookups and relation queries that involve elements
 * named "Mach…" from the application structure and a MachElementStorage. If that fallback produces
 * nothing, the original exception is thrown again. getValueMatrix, getValueMatrixInMode and
 * getODSFile wrap the wrapped server's objects in Mach servants and register them with the POA
 * passed to the constructor.
 */
package com.britenor.mach.impl.corba.ods_server;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.List;

import org.asam.ods.ACL;
import org.asam.ods.AIDNameValueSeqUnitId;
import org.asam.ods.AoException;
import org.asam.ods.ApplElem;
import org.asam.ods.ApplElemAccess;
import org.asam.ods.ApplElemAccessPOA;
import org.asam.ods.ApplicationElement;
import org.asam.ods.ApplicationStructure;
import org.asam.ods.ApplicationStructureValue;
import org.asam.ods.AttrResultSet;
import org.asam.ods.ElemId;
import org.asam.ods.ElemResultSet;
import org.asam.ods.ErrorCode;
import org.asam.ods.InitialRight;
import org.asam.ods.InstanceElement;
import org.asam.ods.InstanceElementIterator;
import org.asam.ods.NameValueSeqUnitId;
import org.asam.ods.ODSFile;
import org.asam.ods.ODSFileHelper;
import org.asam.ods.QueryStructure;
import org.asam.ods.QueryStructureExt;
import org.asam.ods.ResultSetExt;
import org.asam.ods.RightsSet;
import org.asam.ods.SelOpcode;
import org.asam.ods.SelValue;
import org.asam.ods.SetType;
import org.asam.ods.SeverityFlag;
import org.asam.ods.TS_UnionSeq;
import org.asam.ods.TS_ValueSeq;
import org.asam.ods.T_LONGLONG;
import org.asam.ods.ValueMatrix;
import org.asam.ods.ValueMatrixHelper;
import org.asam.ods.ValueMatrixMode;
import org.omg.PortableServer.POA;

public class MachApplElemAccess extends ApplElemAccessPOA {
    /**
     * Wrapped servant. Every method delegates to it first; getInstances uses its own fallback only
     * after this call has thrown.
     */
    private ApplElemAccess aea;
    /**
     * POA that turns the Mach value-matrix and file wrappers into CORBA references. It is also
     * handed to those wrappers.
     */
    private org.omg.PortableServer.POA rootpoa;
	/**
	 * Aid of the first application element whose base name is AoMeasurement and whose own name is
	 * Measurement, both compared case-insensitively. It stays null when no element matches, and
	 * then getValueMatrix never passes a measurement iid.
	 */
	private T_LONGLONG measurementAid;
	/**
	 * Found the same way as measurementAid (base AoSubmatrix, name SubMatrices). It stays null
	 * when no element matches.
	 */
	protected T_LONGLONG subMatrixAid;
	/**
	 * Used by the getInstances fallback to resolve aids to ApplicationElements, and passed on to
	 * every Mach wrapper.
	 */
	private ApplicationStructure as;
    /**
     * Source of the Mach instances the relation fallback returns; also given to MachODSFile.
     */
    private MachElementStorage elementStorage;

    /**
     * Scans the structure value twice, once per aid, and stops each scan at its first match. For
     * example, an element with beName "aomeasurement" and aeName "MEASUREMENT" would become
     * measurementAid.
     */
    public MachApplElemAccess(ApplElemAccess aea, org.omg.PortableServer.POA rootpoa, ApplicationStructureValue asv, ApplicationStructure as, MachElementStorage elementStorage) {
        this.aea = aea;
        this.rootpoa = rootpoa;
        measurementAid = null;
        this.elementStorage = elementStorage;
        for (ApplElem ae : asv.applElems) {
        	if (ae.beName.equalsIgnoreCase("AoMeasurement") && ae.aeName.equalsIgnoreCase("Measurement")) {
        		measurementAid = ae.aid;
        		break;
        	}
        }
        for (ApplElem ae : asv.applElems) {
        	if (ae.beName.equalsIgnoreCase("AoSubmatrix") && ae.aeName.equalsIgnoreCase("SubMatrices")) {
        		subMatrixAid = ae.aid;
        		break;
        	}
        }
        this.as = as;
    }

	/**
	 * Delegates the query first. Only if that throws does the method try one of two hand-built
	 * answers, described at the two branches below. A non-empty fallback answer is returned in
	 * place of the error; an empty one causes the original exception to be rethrown. Successful
	 * results, wrapped or hand-built, are then dumped to stdout before the timing line.
	 */
	@Override
    public ElemResultSet[] getInstances(QueryStructure aoq, int how_many) throws AoException {
        // Wall-clock and current-thread CPU start points, subtracted in the final log line.
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

    	ElemResultSet[] ers;

    	// The query's relName, how_many and relInst are printed before any work.
    	System.out.println("\t" + aoq.relName + " " + how_many + " " + aoq.relInst );

    	// Debug dump of every selection condition, printed only when a related instance is given.
    	if ( aoq.relInst != null ) {

    		System.out.println ("relIst " + aoq.relInst.aid.high + " " + aoq.relInst.aid.low + " " + aoq.relInst.iid.high + " " + aoq.relInst.iid.low );
    		System.out.println ( aoq.condSeq.length + " " + aoq.orderBy.length + " " + aoq.operSeq.length + " " + aoq.anuSeq.length );

    		for ( SelValue sv : aoq.condSeq ) {

    			// Each field is printed in its own try. A CORBA union accessor such as
    			// longlongVal() throws when the union holds another branch, and the swallowed
    			// exception lets the remaining fields still print.
    			try {
    				System.out.println ("0- " + sv.oper.value() );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("1- " + sv.attr.attr.aaName );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("2- " + sv.attr.attr.aid.high );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("3- " + sv.attr.attr.aid.low );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("4- " + sv.attr.values.u.longlongVal().high );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("5- " + sv.attr.values.u.longlongVal().low );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("6- " + sv.value.u.discriminator().value() );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("7- " + sv.value.u.longlongVal().high );
    			} catch ( Exception e ) {

    			}

    			try {
    				System.out.println ("8- " + sv.value.u.longlongVal().low );
    			} catch ( Exception e ) {

    			}

    		}

    	} else {
    		System.out.println("relIst is null");
    	}

    	// An empty array serves as "no answer". It is tested at the end of the catch block to
    	// decide whether to rethrow.
    	ers = new ElemResultSet[0];
        try {
        	// Normal path: whatever the wrapped server returns is used unchanged.
        	ers = aea.getInstances(aoq, how_many);
        } catch ( Exception ex ) {
        	System.out.println("First exception");
        	ex.printStackTrace();
        	
        	try {
        		// First fallback case: no related instance, either null or with aid and iid all
        		// zero, and exactly one condition. A result is built only when that condition is
        		// on attribute "Id" (exact case) of an element whose name starts with "Mach".
        		// Otherwise ers stays empty.
        		if ( ( aoq.relInst == null || ( aoq.relInst.aid.high == 0 && aoq.relInst.aid.low == 0 && aoq.relInst.iid.high == 0 && aoq.relInst.iid.low == 0  ) ) && aoq.condSeq.length == 1)  {
        			System.out.println("aea 123" );
        			for ( SelValue sv : aoq.condSeq ) {
        				System.out.println("aea 125 " + sv.attr.attr.aaName );
        				if ( sv.attr.attr.aaName.equals("Id") ) {
        					System.out.println("aea 127" );
        					// The element is resolved from the aid carried by the condition's
        					// attribute.
        					ApplicationElement ae = as.getElementById(sv.attr.attr.aid);
        					System.out.println("aea 129" );
            				if ( ae.getName().startsWith("Mach") ) {
            					System.out.println("aea 131" );
            					// Result shape: one result set for the condition's element,
            					// holding a single "Id" attribute with unit id (0,0).
            					ers = new ElemResultSet[1];
            					ers[0] = new ElemResultSet();
            					ers[0].aid = sv.attr.attr.aid;
            					ers[0].attrValues = new AttrResultSet[1];
            					ers[0].attrValues[0] = new AttrResultSet();
            					ers[0].attrValues[0].attrValues = new NameValueSeqUnitId();
            					ers[0].attrValues[0].attrValues.unitId = new T_LONGLONG(0, 0);
            					ers[0].attrValues[0].attrValues.valName = "Id";
            					ers[0].attrValues[0].attrValues.value = new TS_ValueSeq();
            					ers[0].attrValues[0].attrValues.value.u = new TS_UnionSeq();
            					// Lists every instance of the element. For an EQ condition only the
            					// Id equal to the condition's value is kept; other operators keep
            					// all Ids.
            					InstanceElementIterator iei = ae.getInstances("*");
            					// All instances are fetched in one nextN call sized by getCount(),
            					// and the iterator is released immediately.
            					InstanceElement[] instances = iei.nextN(iei.getCount());
            					iei.destroy();
            					List<T_LONGLONG> matching = new ArrayList<>();
            					for ( InstanceElement instance : instances ) {
            						T_LONGLONG id = instance.getId();
            						// Example: an EQ condition with value (0,7) over instances
            						// (0,3) and (0,7) keeps only (0,7). A GT condition keeps both,
            						// because the value is read only for EQ. If an EQ condition's
            						// value is not a longlong union, the accessor throws and the
            						// catch below empties ers.
            						if ( sv.oper != SelOpcode.EQ || ( id.high == sv.value.u.longlongVal().high && id.low == sv.value.u.longlongVal().low ) ) {
            							matching.add(id);
            						}
            					}
            	        		// One flag per matched Id, each set to 15. When no instance
            	        		// matches, both arrays are empty, and the empty result set still
            	        		// counts as an answer.
            	        		ers[0].attrValues[0].attrValues.value.flag = new short[matching.size()];
            	        		T_LONGLONG[] values = matching.toArray(new T_LONGLONG[0]);
            	        		for ( int i=0; i<values.length; i++ ) {
            	        			ers[0].attrValues[0].attrValues.value.flag[i] = 15;
            	        		}
            	        		// Setting the sequence also switches the union's discriminator to
            	        		// the longlong branch.
            	        		ers[0].attrValues[0].attrValues.value.u.longlongVal( values );
            				}
        				}
        			}
        			
        		} else if ( aoq.condSeq.length > 0 && aoq.relInst != null && ( aoq.relInst.aid.high != 0 || aoq.relInst.aid.low != 0 ) ) {
        			ApplicationElement fromAe = as.getElementById(aoq.relInst.aid);
        			ApplicationElement toAe = as.getElementById(aoq.condSeq[0].attr.attr.aid);
        			
        			// The target's base type chooses the branch when the source is a Mach element.
        			String baseElementType = toAe.getBaseElement().getType();
        			
        			String relatedNames[] = null;
        			T_LONGLONG[] relatedIds = null;
        			
        			// Measurement to Mach target: storage returns Mach instances related to the
        			// measurement instance for the target aid. Only those whose own measurement id
        			// equals relInst.iid are kept.
        			if ( fromAe.getBaseElement() != null && fromAe.getBaseElement().getType().equals("AoMeasurement") && toAe.getName().startsWith("Mach") ) {
        				List<MachInstanceElement> lmie = new ArrayList<>();
        				for ( MachInstanceElement mie : elementStorage.getElementsRelatedToMeasurement( fromAe.getInstanceById(aoq.relInst.iid).upcastMeasurement(), aoq.condSeq[0].attr.attr.aid ) ) {
        					T_LONGLONG measurementId = mie.getMeasurement().getId();
        					// Example: relInst.iid (0,4) keeps an instance whose
        					// getMeasurement().getId() is (0,4) and drops one whose measurement is
        					// (0,5).
        					if ( measurementId.high == aoq.relInst.iid.high && measurementId.low == aoq.relInst.iid.low ) {
        						lmie.add(mie);
        					}
        				}
        				
        				// Names and ids are parallel arrays in the same order as lmie. The result
        				// builder below relies on both having the same length.
        				relatedNames = new String[lmie.size()];
        				relatedIds = new T_LONGLONG[lmie.size()];
        				
        				for ( int i=0; i<lmie.size(); i++ ) {
        					relatedNames[i] = lmie.get(i).getName();
        					relatedIds[i] = lmie.get(i).getId();
        				}
        			} else if ( fromAe.getName().startsWith("Mach") && aoq.condSeq.length > 0 && aoq.relInst != null && ( aoq.relInst.iid.high != 0 || aoq.relInst.iid.low != 0 ) ) {
    	    			System.err.println("java.lang.NullPointerException "+ fromAe.getName() + " " + aoq.relInst.iid.high + " " + aoq.relInst.iid.low);
            			MachInstanceElement fromIe = null;
        				System.err.println("java.lang.NullPointerException " + fromAe.getInstanceById(aoq.relInst.iid) + " " + aoq.condSeq[0].attr.attr);
            			for ( MachInstanceElement mie : elementStorage.getElementsRelatedToMeasurement( fromAe.getInstanceById(aoq.relInst.iid).upcastMeasurement(), aoq.condSeq[0].attr.attr.aid ) ) {
                			T_LONGLONG t = mie.getId();
            				// The first entry with a matching id is used.
            				if ( t.high == aoq.relInst.iid.high && t.low == aoq.relInst.iid.low ) {
            					fromIe = mie;
            					break;
            				}
            			}
            			
            			// Target is a measurement: exactly one entry, the measurement the source
            			// instance belongs to.
            			if ( baseElementType.equals("AoMeasurement") ) {
            				System.out.println("In AoMeasurement");
            				relatedNames = new String[1];
            				relatedNames[0] = fromIe.getMeasurement().getName();
            				relatedIds = new T_LONGLONG[1];
            				relatedIds[0] = fromIe.getMeasurement().getId();
            			} else if ( baseElementType.equals("AoMeasurementQuantity") ) {
            				System.out.println("In AoMeasurementQuantity");
            				List<MachInstanceElement> relatedMeasurementQuantities = fromIe.getMeasurementQuantities();
            				relatedNames = new String[relatedMeasurementQuantities.size()];
            				relatedIds = new T_LONGLONG[relatedMeasurementQuantities.size()];
            				for ( int i=0; i<relatedMeasurementQuantities.size(); i++ ) {
            					MachInstanceElement mie = relatedMeasurementQuantities.get(i);
            					relatedNames[i] = mie.getName();
            					relatedIds[i] = mie.getId();
            				}
            			} else if ( baseElementType.equals("AoSubmatrix") ) {
            				System.out.println("In AoSubmatrix");
            				List<MachInstanceElement> relatedSubmatrices = fromIe.getSubmatrices();
            				relatedNames = new String[relatedSubmatrices.size()];
            				relatedIds = new T_LONGLONG[relatedSubmatrices.size()];
            				for ( int i=0; i<relatedSubmatrices.size(); i++ ) {
            					MachInstanceElement mie = relatedSubmatrices.get(i);
            					relatedNames[i] = mie.getName();
            					relatedIds[i] = mie.getId();
            				}
            			} else if ( baseElementType.equals("AoQuantity") ) {
            				System.out.println("In AoQuantity");
            				relatedNames = new String[1];
            				relatedNames[0] = fromIe.getName();
            				relatedIds = new T_LONGLONG[1];
            				relatedIds[0] = (toAe.getInstanceByName(fromIe.getName())).getId();
            			} else if ( baseElementType.equals("AoUnit") ) {
            				System.out.println("In AoUnit");
            				// TODO: Handle this
            			} else if ( baseElementType.equals("AoLocalColumn") && toAe.getName().startsWith("Mach")) {
            				List<MachInstanceElement> relatedLocalColumns = fromIe.getLocalColumns();
            				relatedNames = new String[relatedLocalColumns.size()];
            				relatedIds = new T_LONGLONG[relatedLocalColumns.size()];
            				for ( int i=0; i<relatedLocalColumns.size(); ++i) {
            					MachInstanceElement mie = relatedLocalColumns.get(i);
            					relatedNames[i] = mie.getName();
            					relatedIds[i] = mie.getId();
            				}
            			} else {
            				System.out.println("Failed to find case for " + baseElementType );
            			}
        			}

            		// A null relatedNames means no branch matched. ers then keeps its empty
            		// default and the wrapped server's error is passed on. An empty array is different:
            		// it still yields one result set with zero values.
            		if ( relatedNames != null ) {
            			// Result shape: one result set for the target aid with two attributes,
            			// "Name" as strings and "Id" as longlongs, each with unit id (0,0). For
            			// example, two related instances give Name [n0, n1] and Id [id0, id1],
            			// with every flag set to 15.
            			ers = new ElemResultSet[1];
                		ers[0] = new ElemResultSet();
                		ers[0].aid = aoq.condSeq[0].attr.attr.aid;
                		ers[0].attrValues = new AttrResultSet[2];

                		ers[0].attrValues[0] = new AttrResultSet();
                		ers[0].attrValues[0].attrValues = new NameValueSeqUnitId();
                		ers[0].attrValues[0].attrValues.unitId = new T_LONGLONG(0, 0);
                		ers[0].attrValues[0].attrValues.valName = "Name";
                		ers[0].attrValues[0].attrValues.value = new TS_ValueSeq();
                		ers[0].attrValues[0].attrValues.value.u = new TS_UnionSeq();
                		ers[0].attrValues[0].attrValues.value.flag = new short[relatedNames.length];

                		ers[0].attrValues[1] = new AttrResultSet();
                		ers[0].attrValues[1].attrValues = new NameValueSeqUnitId();
                		ers[0].attrValues[1].attrValues.unitId = new T_LONGLONG(0, 0);
                		ers[0].attrValues[1].attrValues.valName = "Id";
                		ers[0].attrValues[1].attrValues.value = new TS_ValueSeq();
                		ers[0].attrValues[1].attrValues.value.u = new TS_UnionSeq();
                		ers[0].attrValues[1].attrValues.value.flag = new short[relatedIds.length];


                		// The loop runs over relatedNames.length for both flag arrays, which is
                		// correct only because each branch sizes relatedIds the same.
                		for ( int i=0; i<relatedNames.length; i++ ) {
                			ers[0].attrValues[0].attrValues.value.flag[i] = 15;
                			ers[0].attrValues[1].attrValues.value.flag[i] = 15;
                		}

                		ers[0].attrValues[0].attrValues.value.u.stringVal( relatedNames );
                		ers[0].attrValues[1].attrValues.value.u.longlongVal( relatedIds );
            		}

            		System.out.println("related names " + relatedNames);

            		System.out.println("Base element type " + baseElementType);

            	} else {
            		System.out.println( (aoq.condSeq.length > 0 ) + " " + ( aoq.relInst != null ) + " " +( aoq.relInst.aid.high != 0 ) + " " + ( aoq.relInst.aid.low != 0) + " " + as.getElementById(aoq.relInst.aid).getName() );
            	}
        	} catch ( Exception e ) {
        		System.out.println("Second exception");
        		e.printStackTrace();
        		// A fallback that failed half way answers nothing.
        		ers = new ElemResultSet[0];
        	}
        	// The rethrown object is the wrapped server's exception, not the fallback's. Java's
        	// precise rethrow accepts throwing this Exception-typed variable because the try block
        	// can only raise AoException or unchecked exceptions.
        	if ( ers.length == 0 ) {
        		throw ex;
        	}
        }
        
		// Dumps each returned attribute under both accessors. Only the one matching the union's
		// branch prints; the other throws and is swallowed.
		for ( ElemResultSet e : ers) {
			System.out.println ( "aid = " + e.aid.high + " " + e.aid.low );
			for ( AttrResultSet ars : e.attrValues ) {
				System.out.println ( ars.attrValues.valName  + " " +ars.attrValues.value.u.discriminator().value() );
				for ( int i=0; i<ars.attrValues.value.flag.length; i++ ) {
					
					try {
						System.out.println( ars.attrValues.value.flag[i] + " " + ars.attrValues.value.u.stringVal()[i]);
					} catch (Exception e1 ) {
						
					}
					
					try {
						System.out.println(ars.attrValues.value.flag[i] + " " + ars.attrValues.value.u.longlongVal()[i].high + " " + ars.attrValues.value.u.longlongVal()[i].low );
					} catch (Exception e1 ) {
						
					}
				}
			}
		}

        // CSV-like line: "ApplElemAccess,getInstances,<wall ns>,<cpu ns>" followed by a space and
        // the result-set count, e.g. ",1200000,800000 1". The line is printed only when the method
        // returns.
        System.out.println("ApplElemAccess,getInstances," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime) + " " + ers.length);
        return ers;
    }

    @Override
    public T_LONGLONG[] getRelInst(ElemId elem, String relName) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        T_LONGLONG[] t = aea.getRelInst(elem, relName);

        System.out.println("ApplElemAccess,getRelInst," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return t;
    }

    @Override
    public void setRelInst(ElemId elem, String relName, T_LONGLONG[] instIds, SetType type) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setRelInst(elem, relName, instIds, type);
        System.out.println("ApplElemAccess,setRelInst," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
    }

    @Override
    public ElemId[] insertInstances(AIDNameValueSeqUnitId[] val) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        ElemId[] eid = aea.insertInstances(val);
        System.out.println("ApplElemAccess,insertInstances," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return eid;
    }

    @Override
    public void updateInstances(AIDNameValueSeqUnitId[] val) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.updateInstances(val);
        System.out.println("ApplElemAccess,updateInstances," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
    }

    @Override
    public void deleteInstances(T_LONGLONG aid, T_LONGLONG[] instIds) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.deleteInstances(aid, instIds);
        System.out.println("ApplElemAccess,deleteInstances," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
    }

    @Override
    public ValueMatrix getValueMatrix(ElemId elem) throws AoException {
        try {
        	long startTime = System.nanoTime();
        	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        	T_LONGLONG measurementIid = null;
        	// The measurement iid is passed on only when elem belongs to the Measurement element.
        	// For example, with measurementAid (0,2), elem aid (0,2) and iid (0,9) gives
        	// measurementIid (0,9), while elem aid (0,3) gives null.
        	if ( measurementAid != null && ( measurementAid.high == elem.aid.high && measurementAid.low == elem.aid.low ) )  {
        		measurementIid = elem.iid;
        	}

        	MachValueMatrix impl = new MachValueMatrix(aea.getValueMatrix(elem), rootpoa, measurementIid, as);
        	// Activating the servant on rootpoa and narrowing the resulting reference gives the
        	// client a ValueMatrix that calls into the wrapper, not the wrapped matrix.
        	org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
        	ValueMatrix href = ValueMatrixHelper.narrow(ref);

        	System.out.println("ApplElemAccess,getValueMatrix," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        	return href;
        } catch (AoException ex) {
        	throw ex;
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

    @Override
    public void setAttributeRights(T_LONGLONG aid, String attrName, T_LONGLONG usergroupId, int rights, RightsSet set) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setAttributeRights(aid, attrName, usergroupId, rights, set);
        System.out.println("ApplElemAccess,setAttributeRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
    }

    @Override
    public void setElementRights(T_LONGLONG aid, T_LONGLONG usergroupId, int rights, RightsSet set) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setElementRights(aid, usergroupId, rights, set);
        System.out.println("ApplElemAccess,setElementRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
    }

    @Override
    public void setInstanceRights(T_LONGLONG aid, T_LONGLONG[] instIds, T_LONGLONG usergroupId, int rights, RightsSet set) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setInstanceRights(aid, instIds, usergroupId, rights, set);
        System.out.println("ApplElemAccess,setInstanceRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
    }

	@Override
	public ACL[] getAttributeRights(T_LONGLONG aid, String attrName) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        ACL[] acl = aea.getAttributeRights(aid, attrName);
        System.out.println("ApplElemAccess,getAttributeRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return acl;
	}

	@Override
	public ACL[] getElementRights(T_LONGLONG aid) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        ACL[] acl = aea.getElementRights(aid);
        System.out.println("ApplElemAccess,getElementRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return acl;
	}

	@Override
	public ACL[] getInstanceRights(T_LONGLONG aid, T_LONGLONG iid) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        ACL[] acl = aea.getInstanceRights(aid, iid);
        System.out.println("ApplElemAccess,getInstanceRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return acl;
	}

	@Override
	public void setElementInitialRights(T_LONGLONG aid, T_LONGLONG usergroupId, int rights, T_LONGLONG refAid, RightsSet set) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setElementInitialRights(aid, usergroupId, rights, refAid, set);
        System.out.println("ApplElemAccess,setElementInitialRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	@Override
	public void setInstanceInitialRights(T_LONGLONG aid, T_LONGLONG[] instIds, T_LONGLONG usergroupId, int rights, T_LONGLONG refAid, RightsSet set) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setInstanceInitialRights(aid, instIds, usergroupId, rights, refAid, set);
        System.out.println("ApplElemAccess,setInstanceInitialRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	@Override
	public void setInitialRightReference(T_LONGLONG aid, String refName, RightsSet set) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        aea.setInitialRightReference(aid, refName, set);
        System.out.println("ApplElemAccess,setInitialRightReference," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
	}

	@Override
	public String[] getInitialRightReference(T_LONGLONG aid) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        String[] s = aea.getInitialRightReference(aid);
        System.out.println("ApplElemAccess,getInitialRightReference," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return s;
	}

	@Override
	public InitialRight[] getElementInitialRights(T_LONGLONG aid) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        InitialRight[] ir = aea.getElementInitialRights(aid);
        System.out.println("ApplElemAccess,getElementInitialRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return ir;
	}

	@Override
	public InitialRight[] getInstanceInitialRights(T_LONGLONG aid, T_LONGLONG iid) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        InitialRight[] ir = aea.getInstanceInitialRights(aid, iid);
        System.out.println("ApplElemAccess,getInstanceInitialRights," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return ir;
	}

	@Override
	public ResultSetExt[] getInstancesExt(QueryStructureExt aoq, int how_many) throws AoException {
        long startTime = System.nanoTime();
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        ResultSetExt[] rse = aea.getInstancesExt(aoq, how_many);
        System.out.println("ApplElemAccess,getInstancesExt," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
        return rse;
	}

	@Override
	public ValueMatrix getValueMatrixInMode(ElemId elem, ValueMatrixMode vmMode) throws AoException {
        try {
        	long startTime = System.nanoTime();
        	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        	T_LONGLONG measurementIid = null;
        	if ( measurementAid != null && ( measurementAid.high == elem.aid.high && measurementAid.low == elem.aid.low ) )  {
        		measurementIid = elem.iid;
        	}

        	MachValueMatrix impl = new MachValueMatrix(aea.getValueMatrixInMode(elem, vmMode), rootpoa, measurementIid, as);
        	org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
        	ValueMatrix href = ValueMatrixHelper.narrow(ref);

        	System.out.println("ApplElemAccess,getValueMatrixInMode," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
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

	@Override
	public ODSFile getODSFile(ElemId elem) throws AoException {
        try {
        	long startTime = System.nanoTime();
        	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        	long startCpuTime = threadMXBean.getCurrentThreadCpuTime();

        	MachODSFile impl = new MachODSFile(aea.getODSFile(elem), rootpoa, elementStorage, as);
        	org.omg.CORBA.Object ref = rootpoa.servant_to_reference(impl);
        	ODSFile href = ODSFileHelper.narrow(ref);

        	System.out.println("ApplElemAccess,getODSFile," + (System.nanoTime()-startTime) + "," + (threadMXBean.getCurrentThreadCpuTime()-startCpuTime));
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
}
