package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;

import java.util.logging.Level;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

/**
 * Subclasses supply polynomial coefficient tables for indexes 0..9. Index i stands for a volume
 * concentration of (i + 1) * 10 percent, and index -1 stands for pure water.
 */
@I18NResourceBundle(baseName = "MachBundle")
public abstract class CalculatedCoolant extends Coolant {

    @I18NMessage("Property:{0} failed to calculated at Temperature {1}C.")
    public final static String CALC_WARNING = "CalculatedCoolant.Property_Calculation.Warning";

    private final int lowerConcIndex;

    private final int upperConcIndex;

    public CalculatedCoolant(MachMediator mediator, double tempK, double conc, double massToVolume,
            ConcentrationType concType) {
        super(mediator, tempK);
        // This must be set before getVolumeConcentration is called below, because that conversion
        // uses it.
        this.massToVolumeScale = massToVolume;

        /*
         * In the polynomial the conc. is represented in terms of the percent Volume
         * concentration. So we must first get the volume concentration and use that
         * concentration in the CoolantProperties
         */
        this.conc = conc * 100;
        // concType must be assigned before the conversion call, since getVolumeConcentration
        // branches on it.
        this.concType = concType;
        double cVol = getVolumeConcentration();

        // Figure out the upper and lower range for the concentration
        if (cVol < 0) {
            // The clamp writes 0 or 100 in the units of concType, while the indexes always come
            // from the volume concentration.
            this.conc = 0;
            lowerConcIndex = 0;
            upperConcIndex = 0;
        } else if (cVol > 100) {
            this.conc = 100;
            lowerConcIndex = 9;
            upperConcIndex = 9;
        } else {
            // The cast happens before the division, so this is integer division. For example, cVol
            // = 35 gives 3 - 1 = 2, so lower is 2 and upper is 3. Any cVol below 10 gives -1,
            // which means water.
            int index = ((int) cVol / 10) - 1;
            // if 'index' evenly divides into 'cVol' then we don't need to
            // interpolate between the 'index' values and 'index+1' values
            // also, the final entry is a special case
            if (((index + 1) * 10 == cVol) || (index == 9)) {
                lowerConcIndex = index;
                upperConcIndex = index;
            } else {
                lowerConcIndex = index;
                upperConcIndex = index + 1;
            }
        }
    }

    protected abstract double[] getRhoCoefficients(int index);

    protected abstract double[] getCpCoefficients(int index);

    protected abstract double[] getKCoefficients(int index);

    protected abstract double[] getAviscCoefficients(int index);

    protected abstract double[] getHCoefficients(int index);

    @Override
    public CoolantProperties getProperties() {
        CoolantProperties lowerProps;
        double cVol = getVolumeConcentration();

        // Get the prop based on the lowerConcIndex
        // if the conc is 0% or the lowerConcIndex == -1
        // we use the WaterCoolant prop
        if ((cVol == 0) || (lowerConcIndex == -1)) {
            WaterCoolant waterProp = new WaterCoolant(this.mediator, getTemp().getK());
            lowerProps = waterProp.getProperties();
        } else {
            lowerProps = getIndexedProperties(lowerConcIndex);
        }

        if (lowerConcIndex == upperConcIndex) {
            return lowerProps;
        } else {
            CoolantProperties upperProps = getIndexedProperties(upperConcIndex);
            // The percentage dictates how much of the upperProps to take into
            // account
            double percentage = (cVol - ((lowerConcIndex + 1) * 10)) / 10;
            return interpolateProperties(percentage, lowerProps, upperProps);
        }

    }

    /*
     * Helper Method for properties to find the right applicable property from a
     * Coolant corresponding to specific concentration index
     */
    private CoolantProperties getIndexedProperties(int index) {
        if (index == -1) {
            WaterCoolant waterProp = new WaterCoolant(this.mediator, getTemp().getK());
            return waterProp.getProperties();
        }

        CoolantProperties prop = new CoolantProperties();

        /*
         * We calculate each property via its polynomial. If there are no coefficients
         * for the polynomial, the property is left null and a temperature out of
         * range error is recorded.
         */
        Double rho = calcIndexedRho(index);
        Double cp = calcIndexedCp(index);
        Double h = calcIndexedH(index);
        Double k = calcIndexedK(index);
        Double avisc = calcIndexedAvisc(index);

        // Log the property warning so that the users are notified
        // of invalid property ranges
        boolean hasMediator = mediator != null;

        if (rho == null) {
            // errors is a Set, so several missing properties still leave a single
            // TEMP_OUT_OF_RANGE entry.
            prop.addError(CoolantProperties.PropertyError.TEMP_OUT_OF_RANGE);
            if (hasMediator) {
                mediator.logMsg(Level.WARNING, CALC_WARNING, "Density(Rho)", getTemp().getC());
            }
        }

        if (cp == null) {
            prop.addError(CoolantProperties.PropertyError.TEMP_OUT_OF_RANGE);
            if (hasMediator) {
                mediator.logMsg(Level.WARNING, CALC_WARNING, "Specific Heat(CP)", getTemp().getC());
            }
        }

        if (h == null) {
            prop.addError(CoolantProperties.PropertyError.TEMP_OUT_OF_RANGE);
            if (hasMediator) {
                mediator.logMsg(Level.WARNING, CALC_WARNING, "Enthalpy(H)", getTemp().getC());
            }
        }

        if (k == null) {
            prop.addError(CoolantProperties.PropertyError.TEMP_OUT_OF_RANGE);
            if (hasMediator) {
                mediator.logMsg(Level.WARNING, CALC_WARNING, "Thermal Expansion(K)", getTemp().getC());
            }
        }

        if (avisc == null) {
            prop.addError(CoolantProperties.PropertyError.TEMP_OUT_OF_RANGE);
            if (hasMediator) {
                mediator.logMsg(Level.WARNING, CALC_WARNING, "Viscosity(Avisc)", getTemp().getC());
            }
        }

        prop.setRho(rho);
        prop.setCp(cp);
        prop.setH(h);
        prop.setK(k);
        prop.setAvisc(avisc);

        // The kinematic viscosity is the dynamic viscosity divided by the
        // density, scaled by 1000
        if (avisc != null && rho != null) {
            // kvisc is only set when both inputs exist, otherwise it stays null.
            prop.setKvisc((avisc / rho) * 1000);
        }
        // Vapor pressure depends only on temperature, so it is set even when other properties are
        // missing.
        prop.setPvap(VaporPressure.vapprop(getTemp().getK()));

        return prop;
    }

    // Interpolate the corresponding properties between the two inputs
    // (fromCoolant, toCoolant).
    // If the input properties have a null value for a specific property
    // the method will just leave that property as null
    private CoolantProperties interpolateProperties(
            double percentage, CoolantProperties fromCoolant, CoolantProperties toCoolant) {
        CoolantProperties propTmp = new CoolantProperties();

        // Error that occurred for the properties are kept
        propTmp.getErrors().addAll(fromCoolant.getErrors());
        propTmp.getErrors().addAll(toCoolant.getErrors());

        // The interpolation between the nearest concentrations would follow
        // y = y1 + (y2 - y1) * ((x-x1)/(x2 - x1))
        // With percentage being equal to ((x-x1)/(x2 - x1))
        if ((fromCoolant.getRho() != null && toCoolant.getRho() != null)) {
            propTmp.setRho(fromCoolant.getRho() + (toCoolant.getRho() - fromCoolant.getRho()) * percentage);
        }

        if ((fromCoolant.getCp() != null && toCoolant.getCp() != null)) {
            propTmp.setCp(fromCoolant.getCp() + (toCoolant.getCp() - fromCoolant.getCp()) * percentage);
        }

        if (fromCoolant.getK() != null && toCoolant.getK() != null) {
            propTmp.setK(fromCoolant.getK() + (toCoolant.getK() - fromCoolant.getK()) * percentage);
        }

        if (fromCoolant.getAvisc() != null && toCoolant.getAvisc() != null) {
            propTmp.setAvisc(
                    fromCoolant.getAvisc() + (toCoolant.getAvisc() - fromCoolant.getAvisc()) * percentage);
        }

        if (fromCoolant.getKvisc() != null && toCoolant.getKvisc() != null) {
            propTmp.setKvisc(
                    fromCoolant.getKvisc() + (toCoolant.getKvisc() - fromCoolant.getKvisc()) * percentage);
        }

        if (fromCoolant.getH() != null && toCoolant.getH() != null) {
            propTmp.setH(fromCoolant.getH() + (toCoolant.getH() - fromCoolant.getH()) * percentage);
        }

        if (fromCoolant.getPvap() != null && toCoolant.getPvap() != null) {
            propTmp.setPvap(
                    fromCoolant.getPvap() + (toCoolant.getPvap() - fromCoolant.getPvap()) * percentage);
        }

        return propTmp;
    }

    /**
     * Index 9 uses a different table form from the others, so each property converts temperature
     * units and scale separately for it.
     */
    private Double calcIndexedRho(int index) {
        double[] coefs = getRhoCoefficients(index);

        if (coefs == null) {
            return null;
        }

        // index < 9 means that the polynomial calculation requires
        // that the temp be passed as C
        // index = 9 means that the polynomial calculation
        // requires the temp to be passed in F and that the
        // final property must be multiplied by 1000
        if (index < 9) {
            return evaulatePolynomial(getTemp().getC(), coefs);
        } else {
            // Index 9 evaluates in Fahrenheit and scales the result by 1000.
            return (evaulatePolynomial(getTemp().getF(), coefs) * 1000);
        }
    }

    private Double calcIndexedCp(int index) {
        double tempC = getTemp().getC();
        double[] coefs = getCpCoefficients(index);

        if (coefs == null) {
            return null;
        }

        if (index < 9) {
            return evaulatePolynomial(tempC, coefs) * 1000;
        } else {
            // Here the CP needs to be multiplied by 4.1868
            // to get the proper units
            return evaulatePolynomial(tempC, coefs) * (4.1868) * 1000;
        }
    }

    private Double calcIndexedK(int index) {
        double[] coefs = getKCoefficients(index);

        if (coefs == null) {
            return null;
        }

        if (index < 9) {
            return evaulatePolynomial(getTemp().getC(), coefs);
        } else {
            // Here the K is calculated in BTU/(hr*f*F) and therefore
            // needs to be converted into W/(m*C) by dividing it by .578
            return evaulatePolynomial(getTemp().getF(), coefs) / .578;
        }
    }

    private Double calcIndexedAvisc(int index) {
        double[] coefs = getAviscCoefficients(index);

        if (coefs == null) {
            return null;
        }

        if (index < 9) {
            // Below index 9 the polynomial gives log10 of the viscosity, so it is raised as a
            // power of 10 before scaling.
            return (Math.pow(10, evaulatePolynomial(getTemp().getC(), coefs))) / 100;
        } else {
            return evaulatePolynomial(getTemp().getF(), coefs) / 100;
        }
    }

    private Double calcIndexedH(int index) {
        double[] coefs = getHCoefficients(index);

        if (coefs == null) {
            return null;
        }

        if (index < 9) {
            return evaulatePolynomial(getTemp().getC(), coefs) * 1000;
        } else {
            // Here the H needs to be multiplied by
            // 4.1868 to calculate the proper units
            return evaulatePolynomial(getTemp().getC(), coefs) * (4.1868) * 1000;
        }
    }

    @Override
    public void printDebug() {
        super.printDebug();
        System.out.println("Lower: " + lowerConcIndex + " | Upper: " + upperConcIndex);
        System.out.println("--------------------------------------------------");
    }
}
