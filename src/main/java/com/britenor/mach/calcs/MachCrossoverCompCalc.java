/*
 * Models a two-in, two-out gas cross-over whose routing is fixed by the in1ToOut1Factor and
 * in2ToOut2Factor keywords, each 0, 0.5 or 1. setPorts caches the four gas ports, creates an
 * internal joiner and splitter, registers both with the configurator and links them into a chain.
 * initializePorts copies straight through for factor 1 and crosses the outputs for 0. For 0.5 it
 * sends both inputs through the joiner and then the splitter, so setPorts must run before
 * initializePorts.
 */
package com.britenor.mach.calcs;

import com.britenor.mach.api.MachInternalKeyword;
import com.britenor.mach.api.MachKeywordValue;
import com.britenor.mach.configs.MachModuleComponentConfiguration;
import com.britenor.mach.configs.module_components.ModuleComponents;
import com.britenor.mach.impl.MachCoordinateData;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle")
public class MachCrossoverCompCalc extends MachGenericComponentCalculations
{
    @I18NMessage("Inconsistent cross-over factors: {0}, {1}")
    public static final String BAD_CROSS_OVER_FACTORS = "Crossover.badFactors";
    @I18NMessage("Unrecognized cross-over factor: {0}")
    public static final String UNRECOGNIZED_CROSS_OVER_FACTOR = "Crossover.unrecognizedFactor";
    /**
     * Looked up once in setPorts and reused by every initializePorts call.
     */
    private MachPort in1;
    private MachPort in2;
    private MachPort out1;
    private MachPort out2;
    /**
     * Created in setPorts and used only when the factor is 0.5.
     */
    private MachComponentCalculations joinerCompCalc;
    private MachComponentCalculations splitterCompCalc;

    @Override
    public boolean initializePorts(MachCoordinateData mcd, List<String> notes)
    {
        // Both inputs are initialized before the factors are checked, so they stay initialized
        // even when an invalid factor ends the method early.
        initializeInPortFindOrCopy(in1, mcd, notes);
        initializeInPortFindOrCopy(in2, mcd, notes);
        MachInternalKeyword mik = getInternalKeyword("in1ToOut1Factor");
        MachKeywordValue mkv = mcd.getValue(mik);
        // A missing keyword value gives 0.5, which selects the joiner-splitter route.
        Double in1ToOut1 = mkv == null || mkv.getValue() == null ? 0.5D : mkv.getValue().getDoubleValue();
        mik = getInternalKeyword("in2ToOut2Factor");
        mkv = mcd.getValue(mik);
        Double in2ToOut2 = mkv == null || mkv.getValue() == null ? 0.5D : mkv.getValue().getDoubleValue();
        // Only exactly 0, 0.5 or 1 is accepted. A factor of 0.25, for example, is logged as SEVERE
        // and noted, and the method returns false without touching the outputs.
        if (in1ToOut1.doubleValue() != 0.0D && in1ToOut1.doubleValue() != 0.5D && in1ToOut1.doubleValue() != 1.0D)
        {
            mediator.logMsg(Level.SEVERE, UNRECOGNIZED_CROSS_OVER_FACTOR, new Object[]{in1ToOut1});
            notes.add(MachLib.getMsg(UNRECOGNIZED_CROSS_OVER_FACTOR, new Object[]{in1ToOut1}));
            return false;
        } else if (in2ToOut2.doubleValue() != 0.0D && in2ToOut2.doubleValue() != 0.5D
                && in2ToOut2.doubleValue() != 1.0D)
        {
            mediator.logMsg(Level.SEVERE, UNRECOGNIZED_CROSS_OVER_FACTOR, new Object[]{in2ToOut2});
            notes.add(MachLib.getMsg(UNRECOGNIZED_CROSS_OVER_FACTOR, new Object[]{in2ToOut2}));
            return false;
        } else
        {
            // The factors must satisfy in1ToOut1 == in2ToOut2. If they do not, in2ToOut2 is
            // overwritten from in1ToOut1; for example, 1 and 0 becomes 1 and 1. Routing
            // below uses only in1ToOut1.
            if (in1ToOut1.doubleValue() + (1.0D - in2ToOut2.doubleValue()) != 1.0D)
            {
                mediator.logMsg(Level.SEVERE, BAD_CROSS_OVER_FACTORS, new Object[]{in1ToOut1, in2ToOut2});
                in2ToOut2 = in1ToOut1.doubleValue();
                notes.add(MachLib.getMsg(BAD_CROSS_OVER_FACTORS, new Object[]{in1ToOut1, in2ToOut2}));
            }

            // Factor 1 maps in1 to out1 and in2 to out2, 0 crosses them, and 0.5 is the only
            // remaining case.
            if (in1ToOut1.doubleValue() == 1.0D)
            {
                copyPort(in1, out1, mcd, notes);
                copyPort(in2, out2, mcd, notes);
            } else if (in1ToOut1.doubleValue() == 0.0D)
            {
                copyPort(in1, out2, mcd, notes);
                copyPort(in2, out1, mcd, notes);
            } else
            {
                // Each internal port is initialized only after its inputs are copied in. The
                // joiner's GasOut therefore reflects both streams before it feeds the splitter,
                // and each splitter output is set before it is copied out.
                copyPort(in1, joinerCompCalc.findPort("GasIn1"), mcd, notes);
                copyPort(in2, joinerCompCalc.findPort("GasIn2"), mcd, notes);
                initializePort(joinerCompCalc.findPort("GasOut"), mcd, notes);
                copyPort(joinerCompCalc.findPort("GasOut"), splitterCompCalc.findPort("GasIn"), mcd, notes);
                initializePort(splitterCompCalc.findPort("GasOut1"), mcd, notes);
                copyPort(splitterCompCalc.findPort("GasOut1"), out1, mcd, notes);
                initializePort(splitterCompCalc.findPort("GasOut2"), mcd, notes);
                copyPort(splitterCompCalc.findPort("GasOut2"), out2, mcd, notes);
            }

            return false;
        }
    }

    @Override
    public void setPorts(List<MachPort> ports)
    {
        super.setPorts(ports);
        in1 = findPort("GasIn1");
        in2 = findPort("GasIn2");
        out1 = findPort("GasOut1");
        out2 = findPort("GasOut2");
        // If any of the four ports is absent, the component cannot be wired and construction fails
        // with MachRuntimeException.
        if (in1 != null && in2 != null && out1 != null && out2 != null)
        {
            MachModuleComponentConfiguration mmcc = new MachModuleComponentConfiguration();
            mmcc.initialize(mediator, mediator.getConfigurator().getInstanceConfigure(),
                    mediator.getConfigurator());
            List<ModuleComponents> list = new ArrayList<ModuleComponents>(2);
            // Internal names are built from the in1 port's component name: a component X gets
            // XInternalJoiner and XInternalSplitter. The list is passed empty.
            joinerCompCalc = mmcc.generateComponentCalculations(
                    in1.getMcc().getComponentName() + "InternalJoiner", "GasJoinerMixer", list,
                    mediator.getConfigurator().getExternalCalculations(), false);
            mediator.getConfigurator().getComponentCalculations().add(joinerCompCalc);
            splitterCompCalc = mmcc.generateComponentCalculations(
                    in1.getMcc().getComponentName() + "InternalSplitter", "GaseousSplitter", list,
                    mediator.getConfigurator().getExternalCalculations(), false);
            mediator.getConfigurator().getComponentCalculations().add(splitterCompCalc);
            // The links feed GasIn1 and GasIn2 into the joiner, the joiner's GasOut into the
            // splitter's GasIn, and the splitter's outputs back to GasOut1 and GasOut2. setLinks
            // takes the target port first.
            MachPort fromPort = in1.getMcc().findPort("GasIn1");
            MachPort toPort = joinerCompCalc.findPort("GasIn1");
            mediator.getConfigurator().setLinks(toPort, fromPort);
            fromPort = in2.getMcc().findPort("GasIn2");
            toPort = joinerCompCalc.findPort("GasIn2");
            mediator.getConfigurator().setLinks(toPort, fromPort);
            fromPort = joinerCompCalc.findPort("GasOut");
            toPort = splitterCompCalc.findPort("GasIn");
            mediator.getConfigurator().setLinks(toPort, fromPort);
            fromPort = splitterCompCalc.findPort("GasOut1");
            toPort = in1.getMcc().findPort("GasOut1");
            mediator.getConfigurator().setLinks(toPort, fromPort);
            fromPort = splitterCompCalc.findPort("GasOut2");
            toPort = in2.getMcc().findPort("GasOut2");
            mediator.getConfigurator().setLinks(toPort, fromPort);
        } else
        {
            throw new MachRuntimeException("Invalid cross-over component - missing port(s).");
        }
    }
}
