/*
 * Provides shared machinery for per-component calculations: it keeps a component's ports, the map
 * from internal keywords to the channel or parameter keywords bound to them, and a short-name
 * index of internal keywords, and reads values from a MachCoordinateData in coherent units.
 * initialize must run before the other methods because it sets the mediator, the mapping map and
 * the port list, and updateInternalKeywords fills the short-name index that the lookups use. Port
 * setup walks upstream links and marks each port as initialized in the coordinate data, so each
 * port is set up once per coordinate data. Subclasses use the protected helpers to derive a
 * missing temperature, to copy port states and properties, and to pick the first available
 * measurement from a list of choices.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachChannelKeyword;
import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachParameterKeyword;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public abstract class MachBaseComponentCalculations implements MachComponentCalculations {

    @I18NMessage("Failed to find port {0} for component {1} in module {2}.")
    public static final String MISSING_PORT = "component_calculations.missing_port";

    @I18NMessage("Provided port was invalid.")
    public static final String PROVIDED_PORT_NULL = "component_calculations.providedPortNull";

    @I18NMessage("No connection made to an upstream port. No upstream properties can be used.")
    public static final String PORT_NOT_CONNECTED = "component_calculations.portNotConnected";

    @I18NMessage("Bad internal choice name {0} in {1} ")
    public static final String BAD_INTERNAL_CHOICE = "BaseCompCalc.badInternalChoice";

    @I18NMessage("Bad external choice name {0} in {1} ")
    public static final String BAD_EXTERNAL_CHOICE = "BaseCompCalc.badExternalChoice";
    
    protected int revision;
    protected List<MachPort> ports;
    protected MachMediator mediator;
    /*
     * Maps each internal keyword to the external keyword (a channel or parameter)
     * it is bound to.
     */
    protected Map<MachInternalKeyword,MachKeyword> internalMappings;
    private Map<String,MachInternalKeyword> internalKeywords; // internal keyword name without prefix, component name and separator -> mik
    private String componentName;
    private String module;
    /**
     * Set by refreshPorts and used as a marker key in the coordinate data's initialized-port set,
     * so that a component's initializePorts runs only once per coordinate data.
     */
    protected String dummyPortName;
    
    public MachBaseComponentCalculations() {
    }

    @Override
    public void initialize(MachMediator mediator) {
        // Each call replaces the mappings and the port list with empty ones, so any values set
        // earlier through setInternalMappings or setPorts are discarded.
        this.mediator = mediator;
        internalMappings = new HashMap<MachInternalKeyword,MachKeyword>();
        this.ports = new ArrayList<MachPort>();
    }
    

    @Override
    public MachPort findPort(String portName) {
        for (MachPort mp : ports) {
            if (mp.getName().equals(portName)) {
                return mp;
            }
        }
        mediator.logMsg(Level.SEVERE,MISSING_PORT,portName,componentName,module);
        return null;
    }

    @Override
    public void updateInternalKeywords(Set<MachInternalKeyword> internalKeywords) {
        this.internalKeywords = new HashMap<>();
        // Full internal names are the prefix, component name, separator and short name in that
        // order, so cutting off this length leaves the short name; for example, prefix "I_",
        // component "Pump1" and separator "." give length 8, and "I_Pump1.Pin" is stored as "Pin".
        // Names are cut by length only, with no check that they start with that text.
        int namePrefixLength = (mediator.getInternalNamePrefix() + getComponentName() + mediator.getInternalNameSeparator()).length();
        for (MachInternalKeyword mik : internalKeywords) {
            // Each call rebuilds the whole index, and if two keywords share a short name, the one
            // later in set iteration order wins.
            this.internalKeywords.put(mik.getName().substring(namePrefixLength), mik);
        }
    }
    
    @Override
    public MachInternalKeyword getInternalKeyword(String internalName) {
        // Returns null until updateInternalKeywords or setInternalKeywords has run.
        if (this.internalKeywords == null) return null;
        return this.internalKeywords.get(internalName);
    }
    
    @Override
    public void refreshPorts() {
        // The name is built from the current prefix, separator and component name, so this must
        // run after setComponentName.
        this.dummyPortName = generateDummyPortName();
    }
    
    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes) {
        // The default does no work and reports success; the protected initializePort calls it once
        // per coordinate data for the first port of this component that it initializes.
        return true;
    }
    
    @Override
    public Double getCoherentValue(String internalKeywordBase, MachCoordinateData mcd) {
        // The base name goes through mediator.convertInternalToInstance before it is looked up in
        // the short-name index.
        MachInternalKeyword mik = this.getInternalKeyword(mediator.convertInternalToInstance(internalKeywordBase));
        if (mik == null){
            System.err.println("Bad internal keyword base: " + internalKeywordBase);
            // For an unknown key, the sorted short names are printed to standard error before the
            // exception; this listing needs the index to have been built.
            String[] strings = this.internalKeywords.keySet().toArray(new String[]{});
            Arrays.sort(strings);
            for (String string : strings) {
                System.err.println( "   " + string );
            }
            throw new MachRuntimeException("Bad internal keyword base: " + internalKeywordBase);
        }
        MachKeywordValue mkv = mcd.getValue(mik);
        // Any stored value is recorded with the diagnostics, even one whose number is null.
        if (mkv != null) {
            this.mediator.getMachDiagnose().addKeyword(mkv);
        }
        if (mkv != null && mkv.getValue() != null && mkv.getValue().getDoubleValue() != null) {
            if (mkv.getValue().getUnit() != null && mkv.getValue().getUnit() != mkv.getValue().getUnit().getQuantityType().getCoherentUnit()) {
                if (mkv.getValue().getDoubleValue() != null && mkv.getValue().getValueInCoherentUnits() != null) {
                }
            }
            // The result is the value in its quantity type's coherent unit; null is returned when
            // the keyword has no value or no numeric value.
            return mkv.getValue().getValueInCoherentUnits();
        }
        return null;
    }

    @Override
    public Double getCoherentValue(String internalKeywordBase, MachCoordinateData mcd, MachKeyword caller) {
        MachInternalKeyword mik = this.getInternalKeyword(mediator.convertInternalToInstance(internalKeywordBase));
        // Records for the diagnostics that the caller depends on this keyword, then delegates to
        // the two-argument form, which throws if the base name is unknown.
        if (mik != null && caller != null) {
            this.mediator.getMachDiagnose().addCodeUsedKeyword(caller.getName(), new String[]{mik.getName()});
        }
        return getCoherentValue(internalKeywordBase, mcd);
    }
    
    @Override
    public Double getCoherentValue(MachKeyword requiredKeyword, MachCoordinateData mcd, MachKeyword caller, List<String> notes) {
        Double returnValue = null;
        // Unlike the string form, this form passes the looked-up value to the diagnostics even
        // when it is null.
        if (requiredKeyword == null) return null;
        if (requiredKeyword != null && caller != null) {
            this.mediator.getMachDiagnose().addCodeUsedKeyword(caller.getName(), new String[]{requiredKeyword.getName()});
        }
        MachKeywordValue mkv = mcd.getValue(requiredKeyword);
        this.mediator.getMachDiagnose().addKeyword(mkv);
        // When nothing is stored, an internal keyword that has a third name part is resolved
        // through its component: getName2 names the port, and getName3 is passed to that port
        // type's checkAssociatedPort; any other missing value gives null.
        if (mkv == null || mkv.getValue() == null) {
            // can we get it from an upstream port?
            if (requiredKeyword instanceof MachInternalKeyword) {
                MachInternalKeyword mik = (MachInternalKeyword) requiredKeyword;
                if (mik.getName3() != null) {
                    MachComponentCalculations mcc = mediator.getConfigurator().findMCC(mik.getComponentName());
                    MachPort port = mcc.findPort(mik.getName2());
                    MachPortType mpt = port.getPortType();
                    returnValue = mpt.checkAssociatedPort(mik, port, mcd, mik.getName3(), notes);
                }
            }
        } else {
            if (mkv.getValue().getUnit() != null) {
                if (mkv.getValue().getUnit() != mkv.getValue().getUnit().getQuantityType().getCoherentUnit()) {
                    if (mkv.getValue().getDoubleValue() != null && mkv.getValue().getValueInCoherentUnits() != null) {
                    }
                }
                // Both branches return the coherent-unit value, whether or not a unit is set.
                returnValue = mkv.getValue().getValueInCoherentUnits();
            } else {
                returnValue = mkv.getValue().getValueInCoherentUnits();
            }
        }
        return returnValue;
    }

    @Override
    public MachKeywordValue tryExpressions(MachInternalKeyword keyword, MachCoordinateData mcd) {
        // nothing by default
        return null;
    }

    /**
     * Reads the inlet, outlet and difference from the channel values bound through the internal
     * mappings, not from internal keyword values, and returns {in, out}. When exactly two are
     * present, the third is derived and stored as a CALCULATED internal value; for example, in 300
     * and delta 5 with no out gives out 305, stored under outMik, and the method returns {300,
     * 305}.
     */
    protected Double[] findInOutDeltaTemperatures(MachInternalKeyword inMik, MachInternalKeyword outMik, MachInternalKeyword deltaMik, MachCoordinateData mcd) {
        Double in = MachLib.getCoherentValue(mcd.getAllChannelValues().get(getInternalMappings().get(inMik)));
        Double out = MachLib.getCoherentValue(mcd.getAllChannelValues().get(getInternalMappings().get(outMik)));
        Double delta = MachLib.getCoherentValue(mcd.getAllChannelValues().get(getInternalMappings().get(deltaMik)));

        // if any two exist, we add (or subtract) to get the third
        int count = 0;
        if (in != null) count++;
        if (out != null) count++;
        if (delta != null) count++;

        Double[] results = new Double[2];

        // With fewer than two values known, nothing is derived and the known ones, possibly null,
        // are returned.
        if (count < 2) {
            results[0] = in;
            results[1] = out;
            return results;
        } else if (count == 3) {
            // When all three are present, the second entry is in + delta rather than the measured
            // out, and nothing is stored.
            results[0] = in;
            results[1] = (in+delta);
            return results;
        } else if (delta == null) {
            // Example: in 300 and out 310 give delta 10.
            delta = out - in;
            mcd.setInternalKeywordValue(deltaMik,generateKeywordValue(deltaMik, delta));
            results[0] = in;
            results[1] = out;
            return results;
        } else if (out == null) {
            out = in + delta;
            mcd.setInternalKeywordValue(outMik,generateKeywordValue(outMik,out));
            results[0] = in;
            results[1] = out;
            return results;
        } else if (in == null) {
            in = out - delta;
            mcd.setInternalKeywordValue(inMik,generateKeywordValue(inMik,in));
            results[0] = in;
            results[1] = out;
            return results;
        }
        // else something went wrong.
        return null;
    }

    protected MachKeywordValue generateKeywordValue(MachKeyword keyword, double coherentValue) {
        // The value holds the number in the keyword's coherent unit with source CALCULATED, or has
        // no unit when the keyword has no quantity type.
        return generateKeywordValue(keyword, coherentValue, MachValueSources.CALCULATED);
    }
    
    protected MachKeywordValue generateKeywordValue(MachKeyword keyword, double coherentValue, MachValueSources.MachValueSource mvs) {
        return MachLib.createKeywordValue(keyword, new MachValue.Builder().setDoubleValue(coherentValue).setValueSource(mvs).setUnit(keyword.getQuantityType() != null ? keyword.getQuantityType().getCoherentUnit() : null).build());
    }

    protected MachKeywordValue generateCalculationFailure(MachKeyword keyword) {
        // Built like generateKeywordValue, but with a null number and source CALCULATED.
        return MachLib.createKeywordValue(keyword, new MachValue.Builder().setDoubleValue(null).setValueSource(MachValueSources.CALCULATED).setUnit(keyword.getQuantityType() != null ? keyword.getQuantityType().getCoherentUnit() : null).build());
    }
    
    protected void findOrCopyStates(MachCoordinateData mcd, MachPort sourcePort, MachPort targetPort, List<String> notes) {
        // Gaseous targets that have a source go through handlePressureStates first; the loop then
        // skips Pgage and Pabs.
        if (sourcePort != null) {
            if (targetPort.getPortType() instanceof MachGaseousPortType) {
                ((MachGaseousPortType) targetPort.getPortType()).handlePressureStates(mcd, targetPort, notes);
            }
        }
        // For each state keyword of the target, a value already stored there is kept, and
        // otherwise the same-named property is copied from the source port when the source type
        // has it.
        for (MachInternalKeyword mik : targetPort.getPortType().getStateInternalKeywords()) {
            if (mik.getLastName().equals("Pgage") || mik.getLastName().equals("Pabs")) continue;
            // T is left alone unless the target's inheritance policies include IdealGas.
            if (mik.getLastName().equals("T") && (targetPort.getInheritancePolicies() == null || !targetPort.getInheritancePolicies().contains("IdealGas"))) continue;
            MachKeywordValue mkv = mcd.getValue(mik);
            Double value = MachLib.getCoherentValue(mkv);
            if (value != null) {
                // Setting the stored value again keeps its original value source, and the next
                // step records the dependency of the target's property keyword on this state
                // keyword.
                targetPort.getPortType().setPropertyValue(value, mik.getLastName(), mcd, targetPort, MachLib.getValueSource(mkv));
                if (mik != null) {
                    this.mediator.getMachDiagnose().addCodeUsedKeyword(targetPort.getPortType().getInternalKeyword(mik.getLastName()).getName(), new String[]{mik.getName()});
                }
            } else if (sourcePort != null) {
                if (sourcePort.getPortType().checkForInternalKeyword(mik.getLastName()) != null) {
                    // The source value is fetched with mik as caller, so the diagnostics record
                    // the dependency and an unset source can be resolved through an associated
                    // port; the value set may be null.
                    value = getCoherentValue(sourcePort.getPortType().getInternalKeyword(mik.getLastName()), mcd, mik, notes);
                    targetPort.getPortType().setPropertyValue(value, mik.getLastName(), mcd, targetPort);
                }
            }
        }
    }

    protected void copyAttribute(String attribute, MachCoordinateData mcd, MachPort toPort, MachPortType fromPortType) {
        // Copies one named attribute from fromPortType's keyword into toPort, passing along the
        // coherent value as MachLib reads it and its value source.
        MachKeywordValue value = mcd.getValue(fromPortType.getInternalKeyword(attribute));
        toPort.getPortType().setPropertyValue(MachLib.getCoherentValue(value), attribute, mcd, toPort, MachLib.getValueSource(value));
    }
    
    private String generateDummyPortName() {
        // Follows the same pattern as full internal names, with DummyPort as the short name.
        return mediator.getInternalNamePrefix() + getComponentName() + mediator.getInternalNameSeparator() + "DummyPort";
    }

    /**
     * Copy the state and property values of one port to the matching properties of another
     * port, then mark the receiving port as initialized.
     * @param from
     * @param to
     * @param mcd 
     * @param notes
     */
    protected void copyPort(final MachPort from, final MachPort to, final MachCoordinateData mcd, final List<String> notes) {

        MachPortType fromType = from.getPortType();
        MachPortType toType = to.getPortType();

        // Copy state properties
        for (MachInternalKeyword mik : fromType.getStateInternalKeywords()) {
            String propertyName = mik.getLastName();
            // If this property exist at the receiving port, copy its value
            if (toType.checkForInternalKeyword(propertyName) != null) {
                // Fetching with the receiving keyword as caller records the dependency and falls
                // back to an associated upstream port when the source keyword has no value.
                Double value = getCoherentValue(mik,mcd,toType.getInternalKeyword(propertyName),notes);
                toType.setPropertyValue(value, propertyName, mcd, to);
                MachKeywordValue mkv = mcd.getValue(mik);
                if (mkv != null && mkv.getValue() != null && mkv.getValue().getUnit() != null) {
                    if (mkv.getValue().getUnit().getQuantityType().getCoherentUnit() != mkv.getValue().getUnit()) {
                        if (mkv.getValue().getDoubleValue() != null && value != null) {
                        }
                    }
                }
            }
        }

        // Copy all derived properties
        for (MachInternalKeyword mik : fromType.getPropertyInternalKeywords()) {
            String propertyName = mik.getLastName();
            if (toType.checkForInternalKeyword(propertyName) != null) {
                Double value = getCoherentValue(mik, mcd, toType.getInternalKeyword(propertyName), notes);
                toType.setPropertyValue(value, propertyName, mcd, to);
                MachKeywordValue mkv = mcd.getValue(mik);
                if (mkv != null && mkv.getValue() != null && mkv.getValue().getUnit() != null) {
                    // As in the state loop above, a unitless value is skipped here.
                    if (mkv.getValue().getUnit().getQuantityType().getCoherentUnit() != mkv.getValue().getUnit()) {
                        if (mkv.getValue().getDoubleValue() != null && value != null) {
                        }
                    }
                }
            }
        }

        // The receiving port is marked only after both loops, whereas the find-or-copy path marks
        // the port before copying.
        mcd.setPortInitialized(to.getPortName());
    }

    /**
     * Sets up an in port from its upstream neighbour, keeping any states already stored on the
     * port and copying the rest.
     */
    protected void initializeInPortFindOrCopy(MachPort port, MachCoordinateData mcd, List<String> notes) {
        initializePort(port, mcd, false, notes);
    }

    /**
     * Sets up an in port by copying every matching state and property from its upstream neighbour.
     */
    protected void initializeInPortCopy(MachPort port, MachCoordinateData mcd, List<String> notes) {
        initializePort(port, mcd, true, notes);
    }

    /**
     * A null port adds a note and returns, and a port that is already initialized in this
     * coordinate data is left alone. Otherwise the upstream port is initialized first, so the
     * values copied from it are available.
     */
    private void initializePort(MachPort port, MachCoordinateData mcd, boolean asCopy, List<String> notes) {
        if (port == null) {
            notes.add(MachLib.getMsg(PROVIDED_PORT_NULL));
            return;
        }
        if (!mcd.isPortInitialized(port.getPortName())) {
            if (port.getFromLink() == null) {
                // An unconnected in port is marked initialized and noted, as no upstream values can be used
                mcd.setPortInitialized(port.getPortName());
                notes.add(MachLib.getMsg(PORT_NOT_CONNECTED));
            } else {
                MachPort fromPort = port.getFromLink().getTargetPort();
                // The upstream port goes through the overload that runs its component's
                // initializePorts once and then calculates its properties.
                initializePort(fromPort, mcd, notes);
                if (asCopy) {
                    copyPort(fromPort, port, mcd, notes);
                } else {
                    // Marking the port before findOrCopyStates and calculateProperties means that
                    // any request that reaches this port again during those calls returns early.
                    mcd.setPortInitialized(port.getPortName());
                    findOrCopyStates(mcd, fromPort, port, notes);
                    port.calculateProperties(mcd, notes);
                }
            }
        }
    }

    protected void initializePort(MachPort port, MachCoordinateData mcd, List<String> notes) {
        // Uses a guard on two levels: the first request for any port of a component runs that
        // component's initializePorts once, keyed on its dummy port name, and the port's type then
        // calculates its properties unless that step already initialized the port.
        if (!mcd.isPortInitialized(port.getPortName())) {
            if (!mcd.isPortInitialized(port.getMcc().getDummyPortName())) {
                // The dummy marker is set before initializePorts runs, so a nested request into
                // the same component skips that call.
                mcd.setPortInitialized(port.getMcc().getDummyPortName());
                port.getMcc().initializePorts(mcd, notes);
            }
            // Checked again because initializePorts may already have initialized this port.
            if (!mcd.isPortInitialized(port.getPortName())) {
                mcd.setPortInitialized(port.getPortName());
                port.getPortType().calculateProperties(mcd, port, notes);
            }
        }
    }

    protected Double getChannelMeasuredValue(String internalName, MachCoordinateData mcd) {
        // Looks up the short name and reads the channel value bound to it, returning null for an
        // unknown name; the binding must be a channel keyword, or the cast throws
        // ClassCastException.
        MachInternalKeyword mik = internalKeywords.get(internalName);
        if (mik == null) return null;
        MachChannelKeyword mck = (MachChannelKeyword) internalMappings.get(mik);
        MachKeywordValue mkv = mcd.getAllChannelValues().get(mck);
        return MachLib.getCoherentValue(mkv);
    }

    protected Double getParameterMeasuredValue(String internalName, MachCoordinateData mcd) {
        // Works like getChannelMeasuredValue but reads parameter values, so the binding must be a
        // parameter keyword.
        MachInternalKeyword mik = internalKeywords.get(internalName);
        if (mik == null) return null;
        MachParameterKeyword mpk = (MachParameterKeyword) internalMappings.get(mik);
        MachKeywordValue mkv = mcd.getAllParameterValues().get(mpk);
        return MachLib.getCoherentValue(mkv);
    }
    
    
    
    /**
     * Sets up an out port from its associated in port: the in port is initialized first, then the
     * out port is marked, receives its states through findOrCopyStates, and has any VF value
     * replaced by null with source UNAVAILABLE before its properties are calculated.
     */
    protected void initializeOutPort(MachPort port, MachPort associatedInPort, MachCoordinateData mcd, List<String> notes) {			
        if (port == null) return;
        if (mcd.isPortInitialized(port.getPortName())) return;
        if (associatedInPort != null) {
            if (!mcd.isPortInitialized(associatedInPort.getPortName())) {
                initializePort(associatedInPort, mcd, notes);
            }
        }
        // The port is marked before states are copied, so any request that reaches it again during
        // setup returns early.
        mcd.setPortInitialized(port.getPortName());
        findOrCopyStates(mcd, associatedInPort, port, notes);
        Double vf = port.getPortState("VF", mcd, notes);
        if (vf != null) {
            port.setPropertyValue(null, "VF", mcd, MachValueSources.UNAVAILABLE);
        }
        port.calculateProperties(mcd, notes);
    }

    @Override
    public boolean isAggregator() {
        return false;
    }
    
    protected void updatePortType(MachPort inPort, MachPort updatePort) {
        // Replaces updatePort's type with a new instance of the class that implements the port
        // type of inPort's upstream port, initialized and populated under this component and
        // updatePort's name; it returns unchanged when inPort, its link or the link's target is
        // missing.
        if (inPort == null) return;
        if (inPort.getFromLink() == null) return;
        if (inPort.getFromLink().getTargetPort() == null) return;
        MachPortType desiredPortType = inPort.getFromLink().getTargetPort().getPortType();
        MachPortType newtype 
                = (MachPortType) MachLib.constructObject(desiredPortType.getPortType().getImplementingClassName());
        newtype.initialize(mediator);
        newtype.populate(desiredPortType.getPortType(), getComponentName(), updatePort.getName(), mediator);
        updatePort.setPortType(newtype);
    }

    /**
     * Tries the choices in order and returns the first numeric coherent value read from the bound
     * parameter or channel. "port.name" is looked up on that port, and any other form, including
     * one with more than one dot, is looked up in the short-name index. Unknown or unbound names
     * throw, while an absent or non-numeric value moves on; for example, choices [Tin, Pout.T]
     * with no Tin value return Pout.T's value.
     */
    public Double getCoherentPreferredMeasured(List<String> choices, MachCoordinateData mcd) {
        for (String choice : choices) {
            String[] tokens = choice.split("\\.");
            MachKeyword external;
            if (tokens.length == 2) {
                // This choice has a port specifier
                MachPort mp = findPort(tokens[0]);
                MachInternalKeyword internal = mp.getInternalKeyword(tokens[1]);
                if (internal == null) throw new MachRuntimeException(MachLib.getMsg(BAD_INTERNAL_CHOICE, choice, getComponentName()));
                external = getInternalMappings().get(internal);
            } else {
                MachInternalKeyword internal = getInternalKeywords().get(choice);
                if (internal == null) throw new MachRuntimeException(MachLib.getMsg(BAD_INTERNAL_CHOICE, choice, getComponentName()));
                external = getInternalMappings().get(internal);
            }
            if (external == null) throw new MachRuntimeException(MachLib.getMsg(BAD_EXTERNAL_CHOICE, choice, getComponentName()));
            MachKeywordValue value = null;
            // Only parameter and channel bindings are read, and any other keyword type leaves the
            // value null so the next choice is tried.
            if (external instanceof MachParameterKeyword) {
                MachParameterKeyword keyword = (MachParameterKeyword) external;
                value = mcd.getAllParameterValues().get(keyword);
            } else if (external instanceof MachChannelKeyword) {
                MachChannelKeyword channelKeyword = (MachChannelKeyword) external;
                value = mcd.getAllChannelValues().get(channelKeyword);
            }
            if (value != null) {
                Double result = (value != null && value.getValue() != null && value.getValue().getValueInCoherentUnits() != null) ? value.getValue().getValueInCoherentUnits() : null;
                if (result != null) return result;
            }
            // continue looking
        }
        // didn't find it
        return null;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public void setRevision(int revision) {
        this.revision = revision;
    }

    @Override
    public List<MachPort> getPorts() {
        // Returns the list held in the field, which findPort also searches.
        return ports;
    }

    @Override
    public void setPorts(List<MachPort> ports) {
        this.ports = ports;
    }
    
    @Override
    public Map<MachInternalKeyword, MachKeyword> getInternalMappings() {
        return internalMappings;
    }

    @Override
    public void setInternalMappings(Map<MachInternalKeyword, MachKeyword> internalMappings) {
        this.internalMappings = internalMappings;
    }

    @Override
    public Map<String, MachInternalKeyword> getInternalKeywords() {
        return internalKeywords;
    }

    @Override
    public void setInternalKeywords(Map<String, MachInternalKeyword> internalKeywords) {
        // Replaces the short-name index, including one built by updateInternalKeywords.
        this.internalKeywords = internalKeywords;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }
    
    @Override
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }
    
    @Override
    public String getModule() {
        return module;
    }

    @Override
    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String getDummyPortName() {
        return this.dummyPortName;
    }

}
