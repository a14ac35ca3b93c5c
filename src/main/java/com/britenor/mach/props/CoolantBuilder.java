/*
 * Chooses and builds the Coolant subclass for a CoolantType. One overload passes a concentration
 * type to the glycol coolants and the other leaves it out. Water coolants take only the mediator
 * and temperature, so conc and concType are dropped for WATER.
 */
package com.britenor.mach.props;

import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.props.Coolant.ConcentrationType;
import com.britenor.mach.props.Coolant.CoolantType;

public class CoolantBuilder {

    public static Coolant buildCoolant(MachMediator mediator, CoolantType coolantType,
            double tempK, double conc, ConcentrationType concType) {

        if (coolantType == CoolantType.EG) {
            return new EGCoolant(mediator, tempK, conc, concType);
        } else if (coolantType == CoolantType.PG) {
            return new PGCoolant(mediator, tempK, conc, concType);
        } else if (coolantType == CoolantType.WATER) {
            return new WaterCoolant(mediator, tempK);
        } else {
            // All three enum values are handled above, so only a null coolantType reaches this
            // null return.
            return null;
        }

    }

    public static Coolant buildCoolant(MachMediator mediator, CoolantType coolantType,
            double tempK, double conc) {

        if (coolantType == CoolantType.EG) {
            return new EGCoolant(mediator, tempK, conc);
        } else if (coolantType == CoolantType.PG) {
            return new PGCoolant(mediator, tempK, conc);
        } else if (coolantType == CoolantType.WATER) {
            return new WaterCoolant(mediator, tempK);
        } else {
            return null;
        }

    }

}
