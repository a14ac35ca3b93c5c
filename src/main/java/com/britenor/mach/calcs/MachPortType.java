/*
 * Holds the runtime side of one configured port type: it turns the type's declared states and
 * properties into private internal keywords, then reads and writes their values in a
 * MachCoordinateData for a given port. Call initialize to get the mediator and populate to build
 * the keyword lists before any lookup, since reads and writes find keywords by their last name in
 * those lists. A missing state is borrowed from the far end of an In port's link or from an Out
 * port's associated In port. Each write is mirrored to the component's mapped external keyword and
 * recorded with the diagnostics. Pressure handling passes Pabs, Pgage and the barometer to
 * MachLib.calculatePressures and stores the gage and absolute results.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.api.MachValue;
import com.britenor.mach.api.MachValueSources;
import com.britenor.mach.api.MachValueSources.MachValueSource;
import com.britenor.mach.configs.port_type.PortType;
import com.britenor.mach.configs.port_type.Property;
import com.britenor.mach.configs.port_type.State;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.impl.MachDiagnose;
import com.britenor.mach.impl.MachInternalFactory;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachPortType {

    /**
     * Message key used when the port type has no fuel_average_composition_C keyword or its value
     * cannot be found; {0} is the port's name.
     */
    @I18NMessage("No average composition is available for {0}")
    public final static String AVG_COMP_UNAVAILABLE = "MachPortType.avgCompUnavailable";

    /**
     * Message key logged and noted when a state is read from a port not yet initialized in the
     * coordinate data; {0} is the port's internal keyword prefix and {1} the state name.
     */
    @I18NMessage("Port type not initialized: {0} {1}")
    public final static String PORT_TYPE_NOT_INITIALIZED = "MachPortType.portTypeNotInitialized";

    /**
     * One internal keyword per declared state, in configuration order; filled by populate and
     * searched before the property list, so a state wins when both share a last name.
     */
    protected List<MachInternalKeyword> stateInternalKeywords;

    /**
     * One internal keyword per declared property, built the same way; setPropertiesUnavailable
     * clears exactly these.
     */
    protected List<MachInternalKeyword> propertyInternalKeywords;

    protected MachMediator mediator;

    protected PortType portType;

    MachDiagnose machDiagnose = null;

    /**
     * Must run before getPortState or any write, because those use the stored mediator for logging
     * and diagnostics.
     */
    public void initialize(MachMediator mediator) {
        this.mediator = mediator;
        this.machDiagnose = mediator.getMachDiagnose();
    }

    /**
     * Replaces both keyword lists, so a second call discards the earlier keywords. Each keyword is
     * named from the component, port and state or property name, gets its configured quantity type
     * translated by the data store's units factory, and is marked PRIVATE. The mediator argument
     * is used but not stored, so initialize is still needed.
     */
    public void populate(PortType pt, String componentName, String portName, MachMediator mediator) {
        this.portType = pt;
        MachInternalFactory factory = mediator.getInternalKeywordFactory();
        stateInternalKeywords = new ArrayList<>(pt.getState().size());
        for (State state : pt.getState()) {
            MachInternalKeyword mik = factory.getKeyword(componentName, portName, state.getName(), state.getDescription(), mediator
                    .getDataStore().getUnitsFactory().getQuantityTypeForInternal(state.getQuantityType()),
                    MachInternalKeyword.InternalKeywordAccess.PRIVATE);
            stateInternalKeywords.add(mik);
        }
        propertyInternalKeywords = new ArrayList<>(pt.getProperty().size());
        for (Property property : pt.getProperty()) {
            MachInternalKeyword mik = factory.getKeyword(componentName, portName, property.getName(), property.getDescription(), mediator
                    .getDataStore().getUnitsFactory().getQuantityTypeForInternal(property.getQuantityType()),
                    MachInternalKeyword.InternalKeywordAccess.PRIVATE);
            propertyInternalKeywords.add(mik);
        }
    }

    /**
     * Empty here, so this class on its own derives no properties from the states.
     */
    public void calculateProperties(MachCoordinateData mcd, MachPort port, List<String> notes) {
    }

    /**
     * Answers from the configuration rather than the keyword lists: states are checked first, so a
     * name declared as both counts as a state, and a name in neither list throws rather than
     * returning false.
     */
    boolean isState(String name) {
        for (State state : portType.getState()) {
            if (state.getName().equals(name)) {
                return true;
            }
        }
        for (Property property : portType.getProperty()) {
            if (property.getName().equals(name)) {
                return false;
            }
        }
        throw new MachRuntimeException("MachPort.isState name neither state nor property: " + name + " for port type " + portType.getName());
    }

    /**
     * Matches on the keyword's last name only, states before properties, and returns the first hit
     * or null; callers use the null to test whether this port type declares an attribute at all,
     * as the average composition methods do.
     */
    public MachInternalKeyword checkForInternalKeyword(String attribute) {
        for (MachInternalKeyword mik : stateInternalKeywords) {
            if (mik.getLastName().equals(attribute)) {
                return mik;
            }
        }
        for (MachInternalKeyword mik : propertyInternalKeywords) {
            if (mik.getLastName().equals(attribute)) {
                return mik;
            }
        }
        return null;
    }

    /**
     * Strict form of the lookup: it never returns null, and on a miss it throws with the full name
     * of every state and property keyword appended, one per line.
     */
    public MachInternalKeyword getInternalKeyword(String attribute) {
        MachInternalKeyword keyword = checkForInternalKeyword(attribute);
        if (keyword != null) {
            return keyword;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("\nAvailable attributes:");
            for (MachInternalKeyword mik : stateInternalKeywords) {
                sb.append("\n   ").append(mik.getName());
            }
            for (MachInternalKeyword mik : propertyInternalKeywords) {
                sb.append("\n   ").append(mik.getName());
            }

            throw new MachRuntimeException("Bad attribute name in MachPortType.getInternalKeyword: " + attribute + sb.toString());
        }
    }

    public Double getPortState(String portStateName, MachCoordinateData mcd,
            MachPort port, List<String> notes) {
        // A port not yet initialized for this coordinate yields null after a SEVERE log entry and
        // a note, so callers must handle null as well as exceptions from unknown names.
        if (!mcd.isPortInitialized(port.getPortName())) {
            mediator.logMsg(Level.SEVERE, PORT_TYPE_NOT_INITIALIZED, new Object[]{port.getInternalKeywordPrefix(), portStateName});
            notes.add(MachLib.getMsg(PORT_TYPE_NOT_INITIALIZED, port.getInternalKeywordPrefix(), portStateName));
            return null;
        }

        // Throws for a name this port type does not declare, so only declared names reach the
        // value lookup.
        MachInternalKeyword mik = getInternalKeyword(portStateName);
        MachKeywordValue value = mcd.getValue(mik);
        // A keyword value holding a null MachValue counts as missing, the same as no entry, and
        // falls through to borrowing from a connected port.
        if ((value != null) && (value.getValue() != null)) {
            return value.getValue().getValueInCoherentUnits();
        }
        return checkAssociatedPort(mik, port, mcd, portStateName, notes);
    }

    /**
     * Fills a missing value from a connected port and returns it in coherent units, or null when
     * nothing usable is found. An In port reads the same-named keyword of the port at the far end
     * of its from-link; an Out port reads its associated In port; a port that is neither gets
     * null.
     */
    protected Double checkAssociatedPort(MachInternalKeyword mik, MachPort port,
            MachCoordinateData mcd, String portStateName, List<String> notes) {

        if (port.isInPort()) {
            MachPortLink fromLink = port.getFromLink();
            MachKeywordValue mkv = null;

            if (fromLink == null) {
                return null;
            }
            // The upstream port may have a different port type, so the soft lookup is used and an
            // attribute missing there just yields null.
            MachInternalKeyword mik2 = fromLink.getTargetPort().getPortType().checkForInternalKeyword(mik.getLastName());
            if (mik2 != null) {
                mkv = mcd.getValue(mik2);
                if ((mkv == null) || (mkv.getValue() == null)) {
                    // The dependency is recorded even though no value was found, so diagnostics
                    // show which upstream keyword was consulted.
                    mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[]{mik2.getName()});
                    return null;
                }
            } else {
                return null;
            }

            // A keyword value whose coherent value is null is not copied, and the method ends with
            // null.
            if (MachLib.getCoherentValue(mkv) != null) {
                // The borrowed value is stored under this port's own keyword and, if the component
                // maps that keyword to an external one, under that too, so later reads in this
                // coordinate find it directly.
                MachKeywordValue mikv = MachLib.createKeywordValue(mik, mkv.getValue());
                mcd.setInternalKeywordValue(mik, mikv);
                MachKeyword mk = port.getMcc().getInternalMappings().get(mik);
                if (mk != null) {
                    mcd.setKeywordValue(mk, MachLib.createKeywordValue(mk, mkv.getValue()));
                }
                mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[]{mik2.getName()});
                return mkv.getValue().getValueInCoherentUnits();
            }
        } else {
            // not an "In" port
            if (port.getDirection().equals("Out")) {
                // "Out" port, get associated "In" port, check it
                if (port.getAssociatedInPort() == null) {
                    return null;
                }
                // Some states are not carried from inlet to outlet: VF is skipped when the port's
                // inheritance policies include FlowVF, and Pabs, T and Pgage are skipped unless
                // they include IdealGas. For example, T on an Out port whose policies lack
                // IdealGas returns null here, while with IdealGas it is copied from the In port.
                if ((portStateName.equals("VF") && port.getInheritancePolicies().contains("FlowVF"))
                        || ((portStateName.equals("Pabs") || portStateName.equals("T") || portStateName.equals("Pgage"))
                        && !port.getInheritancePolicies().contains("IdealGas"))) {
                    return null;
                }
                MachPort associatedInPort = port.getAssociatedInPort();
                // Unlike the In branch this uses the strict lookup, so the associated In port must
                // declare the same attribute or an exception is thrown.
                MachKeywordValue mkv = mcd.getValue(associatedInPort.getPortType().getInternalKeyword(mik.getLastName()));
                mediator.getMachDiagnose().addCodeUsedKeyword(mik.getName(), new String[]{associatedInPort.getPortType().
                    getInternalKeyword(mik.getLastName()).getName()});
                if (MachLib.getCoherentValue(mkv) != null) {
                    // The In port's keyword value object itself is stored under this port's
                    // keyword, and no external mapping is written on this path.
                    mcd.setInternalKeywordValue(mik, mkv);
                    return mkv.getValue().getValueInCoherentUnits();
                }
            }
        }
        return null;
    }

    /**
     * Stores null for every property keyword while leaving states untouched, so later reads see
     * the properties as missing.
     */
    public void setPropertiesUnavailable(MachCoordinateData mcd) {
        for (MachInternalKeyword mik : propertyInternalKeywords) {
            mcd.setInternalKeywordValue(mik, null);
        }
    }

    /**
     * For a value given in a caller's unit: MachLib.convert receives the quantity type's coherent
     * unit, the given unit and the value, and the result is stored tagged with the coherent unit
     * and a CALCULATED source.
     */
    public void setPropertyValue(Double value, String propertyName, MachUnit unit, MachCoordinateData mcd, MachPort port) {
        MachInternalKeyword mik = getInternalKeyword(propertyName);
        if (mik == null) {
            return;
        }
        // Without a quantity type there is no coherent unit to convert to, so this is treated as a
        // configuration error.
        if (mik.getQuantityType() == null) {
            throw new MachRuntimeException("Missing quantity type: " + mik);
        }
        MachValue mv = null;
        // A null value is stored as a keyword value with no MachValue, which readers treat as
        // missing.
        if (value == null) {
            mv = null;
        } else {
            MachUnit coherentUnit = mik.getQuantityType().getCoherentUnit();
            double newValue = MachLib.convert(coherentUnit, unit, value);
            mv = new MachValue.Builder().setValueSource(MachValueSources.CALCULATED)
                    .setDoubleValue(newValue).setUnit(coherentUnit).build();
        }
        MachKeywordValue mkv = new MachKeywordValue(mik, mv);
        mcd.setInternalKeywordValue(mik, mkv);
        mediator.getMachDiagnose().addKeyword(mkv);
        // Each write goes to the internal keyword, the diagnostics log and, when the component
        // maps this keyword to an external one, that external keyword as well.
        MachKeyword mk = port.getMcc().getInternalMappings().get(mik);
        if (mk != null) {
            mcd.setKeywordValue(mk, MachLib.createKeywordValue(mk, mkv.getValue()));
        }
    }

    /**
     * Shorthand for a value already in coherent units whose source is CALCULATED.
     */
    public void setPropertyValue(Double value, String propertyName, MachCoordinateData mcd, MachPort port) {
        setPropertyValue(value, propertyName, mcd, port, MachValueSources.CALCULATED);
    }

    /**
     * Takes the value as already in the coherent unit of the keyword's quantity type and does no
     * conversion; the caller's source is kept, so values written back keep their origin.
     */
    public void setPropertyValue(Double value, String propertyName, MachCoordinateData mcd, MachPort port, MachValueSource source) {
        MachInternalKeyword mik = getInternalKeyword(propertyName);
        if (mik == null) {
            throw new MachRuntimeException("Unrecognized propertyName: " + mik.getName());
        }
        if (mik.getQuantityType() == null) {
            throw new MachRuntimeException("Missing quantity type: " + mik.getName());
        }
        // A null value is passed to the builder as is, so setting null still writes and logs an
        // entry for this keyword.
        MachValue mv = new MachValue.Builder().setValueSource(source).setDoubleValue(value)
                .setUnit(mik.getQuantityType().getCoherentUnit()).build();
        MachKeywordValue mkv = new MachKeywordValue(mik, mv);
        mcd.setInternalKeywordValue(mik, mkv);
        mediator.getMachDiagnose().addKeyword(mkv);
        MachKeyword mk = port.getMcc().getInternalMappings().get(mik);
        if (mk != null) {
            mcd.setKeywordValue(mk, MachLib.createKeywordValue(mk, mkv.getValue()));
        }

    }

    /**
     * These accessors read straight through to the configuration object set by populate, so they
     * throw NullPointerException before populate has run.
     */
    public String getDescription() {
        return portType.getDescription();
    }

    public List<State> getStates() {
        return portType.getState();
    }

    public List<Property> getProperties() {
        return portType.getProperty();
    }

    public String getSpace() {
        return portType.getSpace();
    }

    public String getName() {
        return portType.getName();
    }

    public String getCategory() {
        return portType.getCategory();
    }

    /**
     * Builds the listing but does not print it.
     */
    public void displayAttributes(MachPort port, MachCoordinateData mcd) {
        displayAttributes(port, mcd, false);
    }

    /**
     * Lists every state and then every property that has a non-null double value, one name and
     * value per line, and prints the text to standard error only when display is true.
     */
    public void displayAttributes(MachPort port, MachCoordinateData mcd, boolean display) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nStates for " + port.getPortName() + "\n");
        for (MachInternalKeyword mik : stateInternalKeywords) {
            MachKeywordValue mkv = mcd.getInternalKeywordValue(mik);
            if ((mkv != null) && (mkv.getValue() != null) && (mkv.getValue().getDoubleValue() != null)) {
                // Zero values are dropped for names starting with mole_ or mass_, while other
                // zeros are kept; for example mole_CO2 at 0.0 is omitted but T at 0.0 is listed.
                if ((mkv.getValue().getDoubleValue() != 0.0) || ((!mik.getLastName().startsWith("mole_"))
                        && (!mik.getLastName().startsWith("mass_")))) {
                    sb.append(mik.getLastName() + " " + mkv.getValue().getDoubleValue() + "\n");
                }
            }
        }
        sb.append("\nProperties for " + port.getPortName() + "\n");
        for (MachInternalKeyword mik : this.propertyInternalKeywords) {
            MachKeywordValue mkv = mcd.getInternalKeywordValue(mik);
            if ((mkv != null) && (mkv.getValue() != null) && (mkv.getValue().getDoubleValue() != null)) {
                if ((mkv.getValue().getDoubleValue() != 0.0) || ((!mik.getLastName().startsWith("mole_"))
                        && (!mik.getLastName().startsWith("mass_")))) {
                    sb.append(mik.getLastName() + " " + mkv.getValue().getDoubleValue() + "\n");
                }
            }
        }
        sb.append("\n");

        if (display) {
            System.err.println(sb.toString());
        }
    }

    /**
     * Note added when both pressures are missing and connected ports are searched for them.
     */
    @I18NMessage("Checking associated ports for pressure values")
    public final static String CHECKING_FOR_PRESSURES = "MachPortType.checkingForPressures";

    /**
     * Returns null with a note when the port type has no fuel_average_composition_C keyword or its
     * value cannot be found even through connected ports. Once carbon is known, H, N and O are
     * read the same way and may each be null in the result; they must be declared, since
     * getPortState looks them up strictly.
     */
    public MachAverageComposition getAverageComposition(MachCoordinateData mcd, MachPort port, List<String> notes) {
        MachInternalKeyword mik = checkForInternalKeyword("fuel_average_composition_C");
        if (mik == null) {
            notes.add(MachLib.getMsg(AVG_COMP_UNAVAILABLE, port.getName()));
            return null;
        }
        Double d = this.getPortState("fuel_average_composition_C", mcd, port, notes);
        if (d == null) {
            notes.add(MachLib.getMsg(AVG_COMP_UNAVAILABLE, port.getName()));
            return null;
        }
        MachAverageComposition composition = new MachAverageComposition();
        composition.setC(d);
        composition.setH(getPortState("fuel_average_composition_H", mcd, port, notes));
        composition.setN(getPortState("fuel_average_composition_N", mcd, port, notes));
        composition.setO(getPortState("fuel_average_composition_O", mcd, port, notes));
        return composition;
    }

    /**
     * Does nothing for a null composition or a port type without fuel_average_composition_C;
     * otherwise writes all four elements as CALCULATED values in coherent units. A port type with
     * C but lacking H, N or O throws from the strict lookup.
     */
    public void setAverageComposition(MachAverageComposition composition, MachCoordinateData mcd, MachPort port) {
        if (composition == null) {
            return;
        }
        MachInternalKeyword mik = this.checkForInternalKeyword("fuel_average_composition_C");
        if (mik == null) {
            return;
        }
        setPropertyValue(Double.valueOf(composition.getC()), "fuel_average_composition_C", mcd, port);
        setPropertyValue(Double.valueOf(composition.getH()), "fuel_average_composition_H", mcd, port);
        setPropertyValue(Double.valueOf(composition.getN()), "fuel_average_composition_N", mcd, port);
        setPropertyValue(Double.valueOf(composition.getO()), "fuel_average_composition_O", mcd, port);
    }

    /**
     * Makes Pabs and Pgage consistent for a port. Both present: they are written back with their
     * own sources. Both missing: each is first borrowed from a connected port, then the pair is
     * completed with CALCULATED sources. One present: the pair is completed keeping the known
     * value's source.
     */
    public void handlePressureStates(MachCoordinateData mcd, MachPort port, List<String> notes) {
        MachInternalKeyword mikAbs = getInternalKeyword("Pabs");
        MachKeywordValue pabsMkv = mcd.getValue(mikAbs);
        Double pabsValue = MachLib.getCoherentValue(pabsMkv);
        MachInternalKeyword mikGage = getInternalKeyword("Pgage");
        MachKeywordValue pgageMkv = mcd.getValue(mikGage);
        Double pgageValue = MachLib.getCoherentValue(pgageMkv);

        // Dependencies are recorded both ways, plus on the barometer when the component has one,
        // before the case is chosen, so diagnostics list them whichever branch follows.
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Pabs").getName(), new String[]{getInternalKeyword("Pgage").getName()});
        mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Pgage").getName(), new String[]{getInternalKeyword("Pabs").getName()});
        if (port.getMcc().getInternalKeyword("barometer") != null) {
            mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Pabs").getName(), new String[]{port.getMcc().getInternalKeyword("barometer").getName()});
            mediator.getMachDiagnose().addCodeUsedKeyword(getInternalKeyword("Pgage").getName(), new String[]{port.getMcc().getInternalKeyword("barometer").getName()});
            mediator.getMachDiagnose().addKeyword(mcd.getInternalKeywordValue(port.getMcc().getInternalKeyword("barometer")));
        }

        mediator.getMachDiagnose().addKeyword(pabsMkv);
        mediator.getMachDiagnose().addKeyword(pgageMkv);

        if ((pgageValue != null) && (pabsValue != null)) {
            setPropertyValue(pgageValue, "Pgage", mcd, port, MachLib.getValueSource(pgageMkv));
            setPropertyValue(pabsValue, "Pabs", mcd, port, MachLib.getValueSource(pabsMkv));
            return;
        }

        if ((pgageValue == null) && (pabsValue == null)) {
            notes.add(MachLib.getMsg(CHECKING_FOR_PRESSURES));
            // Borrowed values may still be null; on an Out port these pressures are only borrowed
            // under the IdealGas policy.
            pgageValue = checkAssociatedPort(mikGage, port, mcd, "Pgage", notes);
            pabsValue = checkAssociatedPort(mikAbs, port, mcd, "Pabs", notes);
            finishPressures(mcd, port, MachValueSources.CALCULATED, MachValueSources.CALCULATED, pabsValue, pgageValue);
            return;
        }

        finishPressures(mcd, port, MachLib.getValueSource(pgageMkv), MachLib.getValueSource(pabsMkv), pabsValue, pgageValue);
    }

    /**
     * Sources come gage first but values come absolute first, and callers pass them in that order.
     * The gage result is read at index 0 and the absolute one at index 1. An input keeps its
     * source only if the calculation returned it unchanged, otherwise CALCULATED is stored; for
     * example, a known Pgage equal to pressures[0] keeps its source, while a null Pabs filled from
     * pressures[1] is stored as CALCULATED.
     */
    private void finishPressures(MachCoordinateData mcd, MachPort port, MachValueSource pgageSource, MachValueSource pabsSource, Double pabsValue,
            Double pgageValue) {
        MachKeywordValue mkv = mcd.getInternalKeywordValue(port.getMcc().getInternalKeyword("barometer"));
        Double barometerValue = MachLib.getCoherentValue(mkv);
        Double[] pressures = MachLib.calculatePressures(pgageValue, pabsValue, barometerValue);
        MachValueSource pgageSourceSaved = ((pgageValue != null) && (pgageValue.equals(pressures[0])))
                ? pgageSource : MachValueSources.CALCULATED;
        MachValueSource pabsSourceSaved = ((pabsValue != null) && (pabsValue.equals(pressures[1])))
                ? pabsSource : MachValueSources.CALCULATED;
        pgageValue = pressures[0];
        pabsValue = pressures[1];
        setPropertyValue(pgageValue, "Pgage", mcd, port, pgageSourceSaved);
        setPropertyValue(pabsValue, "Pabs", mcd, port, pabsSourceSaved);
    }

    /**
     * @return the stateInternalKeywords
     */
    public List<MachInternalKeyword> getStateInternalKeywords() {
        return stateInternalKeywords;
    }

    /**
     * @return the propertyInternalKeywords
     */
    public List<MachInternalKeyword> getPropertyInternalKeywords() {
        return propertyInternalKeywords;
    }

    /**
     * @return the portType
     */
    public PortType getPortType() {
        return portType;
    }
}
