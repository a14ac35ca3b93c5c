package com.britenor.mach.props;

import com.britenor.mach.api.MachUnit;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.util.MachLib;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;
import mazz.i18n.annotation.I18NResourceBundle;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

@I18NResourceBundle(baseName = "MachBundle")
public abstract class Coolant {

    protected final MachMediator mediator;

    private final PropTemp temp;

    // The concentration of the coolant
    // This concentration is stored based on the concentration type
    protected ConcentrationType concType;
    /**
     * conc is a percentage from 0 to 100 in the units given by concType.
     */
    protected double conc;

    // This value keeps track of the mass to volume scaling that will allow
    // volume to mass concentration calculations.
    protected double massToVolumeScale = 1d;

    /**
     * @param mediator
     *            The mediator for getting units and logging.
     * @param tempK
     *            The temp in K.
     */
    public Coolant(MachMediator mediator, double tempK) {
        this.mediator = mediator;
        // PropTemp reads the mediator's units factory, so mediator must be assigned first and must
        // be non-null.
        temp = new PropTemp(tempK);
    }

    /**
     * @return The Coolant type of this instance.
     * @see com.britenor.mach.props.Coolant.CoolantType
     */
    public abstract CoolantType getCoolantType();

    /**
     * @return A new 'CoolantProperties' instance containing the properties for this
     *         coolant. The instance returned may contain error and also null
     *         properties indicating that a property was not able to be calculated.
     * @see com.britenor.mach.props.Coolant.CoolantProperties
     */
    public abstract CoolantProperties getProperties();

    /*
     * This helper method centralizes the polynomial evaluation needed by the
     * calculated coolants
     */
    protected double evaulatePolynomial(double value, double[] coeffs) {
        PolynomialFunction pf = new PolynomialFunction(coeffs);
        return pf.value(value);
    }

    public Double getVolumeConcentration() {
        if (concType == ConcentrationType.VOLUME)
            return conc;

        // Convert the stored percentage by scaling (100 / conc - 1)
        // with the conc-independent massToVolumeScale
        return 100d * (1d / (1d + (((1 / (conc / 100d)) - 1) * massToVolumeScale)));
    }

    public Double getMassConcentration() {
        if (concType == ConcentrationType.MASS)
            return conc;

        // Convert the stored percentage by scaling (100 / conc - 1)
        // with the conc-independent massToVolumeScale
        return 100d * (1d / (1d + (((1 / (conc / 100d)) - 1) / massToVolumeScale)));
    }

    public void printDebug() {
        System.out.println("--------------------------------------------------");
        System.out.println("Coolant: " + getCoolantType().toString());
        System.out.println(" Vol %: " + getVolumeConcentration());
        System.out.println("Mass %: " + getMassConcentration());
        System.out.println("Temp (C): " + this.temp.getC());
        System.out.println("--------------------------------------------------");
    }

    public PropTemp getTemp() {
        return this.temp;
    }

    public enum ConcentrationType {
        VOLUME, MASS;
    }

    public enum CoolantType {
        EG, PG, WATER;
    }

    /*
     * There are multiple ways to describe a Temp in this calculation. We are going
     * to convert it once so that it can be used in all property calculations, as
     * some of the polynomial property calculations require the temp to be given in
     * different units.
     */
    protected class PropTemp {
        private final double k;

        private final double c;

        private final double f;

        /**
         * All three units are computed once here, so later getter calls never convert again.
         */
        public PropTemp(double tempK) {
            k = tempK;
            MachUnit kTempUnit = mediator.getUnitsFactory().getUnit("K");
            c = MachLib.convert(mediator.getUnitsFactory().getUnit("C"), kTempUnit, tempK);
            f = MachLib.convert(mediator.getUnitsFactory().getUnit("f"), kTempUnit, tempK);
        }

        public double getK() {
            return k;
        }

        public double getC() {
            return c;
        }

        public double getF() {
            return f;
        }

    }

    @Data
    public class CoolantProperties {

        public CoolantProperties() {
            this.errors = new HashSet<PropertyError>();
        }

        public void addError(PropertyError error) {
            // A null error is silently ignored.
            if (error == null)
                return;
            this.errors.add(error);
        }

        public void printDebug() {
            System.out.println("rho: " + this.getRho());
            System.out.println("Cp: " + this.getCp());
            System.out.println("K: " + this.getK());
            System.out.println("Avisc: " + this.getAvisc());
            System.out.println("Kvisc: " + this.getKvisc());
            System.out.println("H: " + this.getH());
        }

        private Set<PropertyError> errors;

        private Double pvap = null;

        private Double rho = null;

        private Double cp = null;

        private Double h = null;

        private Double avisc = null;

        private Double kvisc = null;

        private Double k = null;

        public static enum PropertyError {
            TEMP_OUT_OF_RANGE;
        }
    }

}
