/*
 * Serves the property-calculation gRPC calls by turning protobuf requests into calls on the Mach
 * property calculators and their results back into protobuf values. Each handler first checks that
 * the required fields are present, then converts the given values to the units factory's coherent
 * units, runs a calculator and copies its output into ValueWithUnits fields. One mediator, built
 * in the constructor from a properties file, supplies the units factory and is handed to most
 * calculators. Hard failures come back as error text. Values a calculator could not produce stay
 * unset and are named in informational text. Exhaust properties chain the combustion and
 * gas-mixture steps through private methods that return responses.
 */
package com.elmelix.mach.impl;

import com.britenor.mach.api.Mach;
import com.britenor.mach.api.MachQuantityType;
import com.britenor.mach.api.MachUnit;
import com.britenor.mach.calcs.MachAverageComposition;
import com.britenor.mach.calcs.MachGaseousPortType;
import com.britenor.mach.impl.MachMediator;
import com.britenor.mach.props.AirProp;
import com.britenor.mach.props.CombustionProp;
import com.britenor.mach.props.CombustionProp.ProdProp;
import com.britenor.mach.props.Coolant;
import com.britenor.mach.props.Coolant.ConcentrationType;
import com.britenor.mach.props.Coolant.CoolantProperties;
import com.britenor.mach.props.Coolant.CoolantProperties.PropertyError;
import com.britenor.mach.props.Coolant.CoolantType;
import com.britenor.mach.props.CoolantBuilder;
import com.britenor.mach.props.GasProp;
import com.britenor.mach.props.GaseousProp;
import com.britenor.mach.props.PetroleumAPIProp;
import com.britenor.mach.props.PetroleumAPIProp.PetroleumAPIProperties;
import com.britenor.mach.props.PetroleumTypeProp;
import com.britenor.mach.props.PetroleumTypeProp.PetroleumTypeProperties;
import com.britenor.mach.props.Refrigerant;
import com.britenor.mach.props.VaporPressure;
import com.britenor.mach.props.WaterCoolant;
import com.britenor.mach.util.MachLib;
import com.britenor.mach.util.MachRuntimeException;
import com.elmelix.mach.protobuf.MachPropertiesGrpc;
import com.elmelix.mach.protobuf.MachPropertyFunctions.AverageComposition;
import com.elmelix.mach.protobuf.MachPropertyFunctions.CommonCoolantProperties;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GasConstituent;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GasProperties;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GaseousProperties;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetAirPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetAirPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCombustionPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCombustionPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantPropertiesByMassRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantPropertiesByMassResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantPropertiesByVolumeRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantPropertiesByVolumeResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantTypeRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetCoolantTypeResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetExhaustPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetExhaustPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetGasPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetGasPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetGasSpeciesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetGasSpeciesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumPropertiesByApiRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumPropertiesByApiResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumPropertiesByTypeOfFluidRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumPropertiesByTypeOfFluidResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumTypeRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetPetroleumTypeResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantDensityRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantDensityResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEnthalpyFromEntropyRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEnthalpyFromEntropyResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEnthalpyFromTemperatureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEnthalpyFromTemperatureResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEntropyRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantEntropyResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantSaturationPressureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantSaturationPressureResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantSaturationTemperatureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetRefrigerantSaturationTemperatureResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetSpeciesPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetSpeciesPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetVaporPressureRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetVaporPressureResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetWaterPropertiesRequest;
import com.elmelix.mach.protobuf.MachPropertyFunctions.GetWaterPropertiesResponse;
import com.elmelix.mach.protobuf.MachPropertyFunctions.Messages;
import com.elmelix.mach.protobuf.MachPropertyFunctions.PetroleumProperties;
import com.elmelix.mach.protobuf.MachPropertyFunctions.ValueWithUnits;

import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mazz.i18n.annotation.I18NMessage;
import mazz.i18n.annotation.I18NResourceBundle;

@I18NResourceBundle(baseName = "MachBundle") 
public class MachPropertiesImplementation extends MachPropertiesGrpc.MachPropertiesImplBase{

	@I18NMessage(value = "Need to provide a temperature value.")
	public static final String NEED_TEMP_VALUE =
	"MachPropertiesImplementation.needTempValue";
	
	@I18NMessage(value = "Given temperature units unrecognized.")
	public static final String GIVEN_TEMP_UNRECOGNIZED =
	"MachPropertiesImplementation.givenTempUnrecognized";
	
	@I18NMessage(value = "Need to provide an entropy and pressure value.")
	public static final String NEED_ENTROPY_PRESSURE_VALUE =
	"MachPropertiesImplementation.needEntropyPressureValue";
	
	@I18NMessage(value = "Given entropy or pressure units unrecognized.")
	public static final String GIVEN_ENTROPY_PRESSURE_UNRECOGNIZED =
	"MachPropertiesImplementation.givenEntropyPressureUnrecognized";
	
	@I18NMessage(value = "Need to provide a temperature and pressure value.")
	public static final String NEED_TEMP_PRESS_VALUE =
	"MachPropertiesImplementation.needTempPressValue";
	
	@I18NMessage(value = "Given temperature or pressure units unrecognized.")
	public static final String GIVEN_TEMP_PRESS_UNRECOGNIZED =
	"MachPropertiesImplementation.givenTempPressUnrecognized";
	
	@I18NMessage(value = "Need to provide a pressure value.")
	public static final String NEED_PRESS_VALUE =
	"MachPropertiesImplementation.needPressValue";
	
	@I18NMessage(value = "Given pressure unit unrecognized.")
	public static final String GIVEN_PRESS_UNRECOGNIZED =
	"MachPropertiesImplementation.givenPressUnrecognized";
	
	@I18NMessage(value = "Need to provide a humidity and temperature value.")
	public static final String NEED_HUM_TEMP_VALUE =
	"MachPropertiesImplementation.needHumTempValue";
	
	@I18NMessage(value = "Need to provide a api and temperature value.")
	public static final String NEED_API_TEMP_VALUE =
	"MachPropertiesImplementation.needAPITempValue";
	
	@I18NMessage(value = "Need to provide a petroleum type and temperature value.")
	public static final String NEED_PTRL_TEMP_VALUE =
	"MachPropertiesImplementation.needPtrlTempValue";
	
	@I18NMessage(value = "Need to provide a value for combustion temperature, combustion phi, "
			+ "combustion pressure, combustion humidity, fuel average composition, and exhaust "
			+ "temperature.")
	public static final String NEED_COMBUSTION_PROPERTIES =
	"MachPropertiesImplementation.needCombustionProperties";
	
	@I18NMessage(value = "Need to provide a petroleum type as specified in GetPetroleumTypeResponse.")
	public static final String NEED_PTRL_TYPE =
	"MachPropertiesImplementation.needPtrlType";
	
	@I18NMessage(value = "Need to provide a gas species as provided in GetGasSpeciesResponse " 
			+ "and a temperature value.")
	public static final String NEED_GAS_TEMP_VALUE =
	"MachPropertiesImplementation.needGasTempValue";
	
	@I18NMessage(value = "Need to provide a gas type as specified in GetGasSpeciesResponse.")
	public static final String NEED_GAS_TYPE =
	"MachPropertiesImplementation.needGasType";
	
	@I18NMessage(value = "Need to provide a coolant type as provided in GetCoolantTypeResponse.")
	public static final String NEED_COOLANT_TYPE =
	"MachPropertiesImplementation.needCoolantType";
	
	@I18NMessage(value = "Need to provide a coolant type as provided in GetCoolantTypeResponse "
			+ "and temperature and mass concentration values.")
	public static final String NEED_COOLANT_MASS_CONC_TEMP_VALUE =
	"MachPropertiesImplementation.needCoolantMassConcTempValue";
	
	@I18NMessage(value = "Need to provide a coolant type as provided in GetCoolantTypeResponse "
			+ "and temperature and volume concentration values.")
	public static final String NEED_COOLANT_VOL_CONC_TEMP_VALUE =
	"MachPropertiesImplementation.needCoolantVolConcTempValue";
	
	@I18NMessage(value = "Need to provide temperature, pressure, phi, humidity, and average "
			+ "composition values.")
	public static final String NEED_TEMP_PRESS_PHI_HUM_AC_VALUE =
	"MachPropertiesImplementation.needTempPressPhiHumACValue";
	
	/**
	 * The UNABLE_CALC keys are used in two ways. They are the error text when a refrigerant call
	 * fails outright. They are also the informational note a build helper adds when one calculated
	 * value came back null while the others were still returned.
	 */
	@I18NMessage(value = "Unable to calculate density.")
	public static final String UNABLE_CALC_DENSITY =
	"MachPropertiesImplementation.unableCalcDensity";
	
	@I18NMessage(value = "Unable to calculate enthalpy.")
	public static final String UNABLE_CALC_ENTHALPY =
	"MachPropertiesImplementation.unableCalcEnthalpy";
	
	@I18NMessage(value = "Unable to calculate gas constant.")
	public static final String UNABLE_CALC_GAS_CONSTANT =
	"MachPropertiesImplementation.unableCalcGasConstant";
	
	@I18NMessage(value = "Unable to calculate internal energy.")
	public static final String UNABLE_CALC_INTERNAL_ENERGY =
	"MachPropertiesImplementation.unableCalcInternalEnergy";
	
	@I18NMessage(value = "Unable to calculate specific heat.")
	public static final String UNABLE_CALC_SPECIFIC_HEAT =
	"MachPropertiesImplementation.unableCalcSpecificHeat";
	
	@I18NMessage(value = "Unable to calculate entropy.")
	public static final String UNABLE_CALC_ENTROPY =
	"MachPropertiesImplementation.unableCalcEntropy";
	
	@I18NMessage(value = "Unable to calculate specific heat ratio.")
	public static final String UNABLE_CALC_SPECIFIC_HEAT_RATIO =
	"MachPropertiesImplementation.unableCalcSpecificHeatRatio";
	
	@I18NMessage(value = "Unable to calculate thermal conductivity.")
	public static final String UNABLE_CALC_THERMAL_CONDUCTIVITY =
	"MachPropertiesImplementation.unableCalcThermalConductivity";
	
	/**
	 * Shared by several handlers. It covers the TEMP_OUT_OF_RANGE flag of the water and coolant
	 * calculators, code 1 from PetroleumAPIProp and code 3 from CombustionProp.
	 */
	@I18NMessage(value = "Temperature out of range.")
	public static final String TEMP_OUT_OF_RANGE =
	"MachPropertiesImplementation.tempOutOfRange";
	
	/**
	 * API_OUT_OF_RANGE and API_TEMP_OUT_OF_RANGE are the texts for PetroleumAPIProp codes 2 and 3.
	 * Any of the three API codes ends that request with no property values.
	 */
	@I18NMessage(value = "API gravity out of range.")
	public static final String API_OUT_OF_RANGE =
	"MachPropertiesImplementation.apiOutOfRange";
	
	@I18NMessage(value = "API gravity and temperature out of range.")
	public static final String API_TEMP_OUT_OF_RANGE =
	"MachPropertiesImplementation.apiTempOutOfRange";
	
	@I18NMessage(value = "Unable to calculate dynamic viscosity.")
	public static final String UNABLE_CALC_DYNAMIC_VISCOSITY =
	"MachPropertiesImplementation.unableCalcDynamicViscosity";
	
	@I18NMessage(value = "Unable to calculate kinematic viscosity.")
	public static final String UNABLE_CALC_KINEMATIC_VISCOSITY =
	"MachPropertiesImplementation.unableCalcKinematicViscosity";
	
	@I18NMessage(value = "Unable to calculate pressure.")
	public static final String UNABLE_CALC_PRESS =
	"MachPropertiesImplementation.unableCalcPress";
	
	@I18NMessage(value = "Unable to calculate temperature.")
	public static final String UNABLE_CALC_TEMP =
	"MachPropertiesImplementation.unableCalcTemp";
	
	/**
	 * Informational only. getPetroleumPropertiesByTypeOfFluid adds this for code 1 and
	 * TEMP_LOW_PTRL_TYPE for code -1, and in both cases still returns the fuel's average
	 * composition.
	 */
	@I18NMessage(value = "Temperature outside of range 233.15 - 477.59 K.")
	public static final String TEMP_OUT_OF_PTRL_TYPE_RANGE =
	"MachPropertiesImplementation.tempOutOfPtrlTypeRange";
	
	@I18NMessage(value = "Temperature below range for viscosity data.")
	public static final String TEMP_LOW_PTRL_TYPE =
	"MachPropertiesImplementation.tempLowPtrlType";
	
	@I18NMessage(value = "Unable to calculate fraction of carbon.")
	public static final String UNABLE_CALC_FRAC_CARBON =
	"MachPropertiesImplementation.unableCalcFracCarbon";
	
	@I18NMessage(value = "Unable to calculate fraction of hydrogen.")
	public static final String UNABLE_CALC_FRAC_HYDROGEN =
	"MachPropertiesImplementation.unableCalcFracHydrogen";
	
	@I18NMessage(value = "Unable to calculate molecular weight.")
	public static final String UNABLE_CALC_MOLECULAR_WEIGHT =
	"MachPropertiesImplementation.unableCalcMolecularWeight";
	
	@I18NMessage(value = "Unable to calculate fraction of oxygen.")
	public static final String UNABLE_CALC_FRAC_OXYGEN =
	"MachPropertiesImplementation.unableCalcFracOxygen";
	
	@I18NMessage(value = "Unable to calculate fraction of nitrogen.")
	public static final String UNABLE_CALC_FRAC_NITROGEN =
	"MachPropertiesImplementation.unableCalcFracNitrogen";
	
	@I18NMessage(value = "Must provide a list of gas species.")
	public static final String NEED_GAS_SPECIES =
	"MachPropertiesImplementation.needGasSpecies";
	
	/**
	 * Returned by getGasPropertiesInternal when a request carries both mass and mole fractions. An
	 * empty list of either kind counts as not given.
	 */
	@I18NMessage(value = "Can only use one of mole or mass fractions.")
	public static final String ONE_OF_MOLE_OR_MASS =
	"MachPropertiesImplementation.oneOfMoleOrMass";
	
	/**
	 * Compared against the length of whichever fraction list was chosen. Three species with two
	 * fractions is rejected, as is any species list sent with no fractions at all.
	 */
	@I18NMessage(value = "List lengths must be equal.")
	public static final String UNEQUAL_LIST_LENGTH =
	"MachPropertiesImplementation.unequalListLength";
	
	/**
	 * Added whenever mass fractions were given, because getGasPropertiesInternal both changes
	 * their basis to moles and passes them through MachGaseousPortType.normalize first.
	 */
	@I18NMessage(value = "Mass fractions have been converted to mole fractions and "
			+ "have been normalized.")
	public static final String MASS_TO_MOLE_NORM =
	"MachPropertiesImplementation.massToMoleNorm";
	
	@I18NMessage(value = "Unable to normalize. User error, "
			+ "sum of fractions too far from 1.0.")
	public static final String UNABLE_NORM =
	"MachPropertiesImplementation.unableNorm";
	
	@I18NMessage(value = "Unsupported gas specified")
	public static final String UNSUPPORTED_GAS =
	"MachPropertiesImplementation.unsupportedGas";
	
	@I18NMessage(value = "Invalid phi value.")
	public static final String INVALID_PHI_VALUE = 
	"MachPropertiesImplementation.invalidPhiValue";
	
	@I18NMessage(value = "Temperature out of range for gas specified")
	public static final String TEMP_OUT_OF_RANGE_GAS =
	"MachPropertiesImplementation.tempOutOfRangeGas";
	
	@I18NMessage(value = "Both invalid gas and temperature.")
	public static final String INVALID_GAS_TEMP =
	"MachPropertiesImplementation.invalidGasTemp";
	
	/**
	 * Reported for GaseousProp warning 1. NO_NORM_SUMY, NFUEL_OUT_OF_RANGE,
	 * UNEXPECTED_ERROR_GASPROP, MOLE_WEIGHT_ZERO and CV_ZERO cover warnings 2, 4, 5, 6 and 7. All
	 * of these go out as informational text, not as errors, so a response can carry both these
	 * notes and computed values.
	 */
	@I18NMessage(value = "Mole fractions have been normalized.")
	public static final String MOLE_NORM =
	"MachPropertiesImplementation.moleNorm";
	
	@I18NMessage(value = "Mole fractions have not been normalized and 'SUMY'"
			+ " hasmore than 'MAXERR2' percentage error from 100%.")
	public static final String NO_NORM_SUMY =
	"MachPropertiesImplementation.noNormSUMY";
	
	@I18NMessage(value = "'NFUEL' is out of range i.e. greater than 'NGASES' or less than one.")
	public static final String NFUEL_OUT_OF_RANGE =
	"MachPropertiesImplementation.nfuelOutOFRange";
	
	@I18NMessage(value = "Unexpected error code was returned by GasProp.")
	public static final String UNEXPECTED_ERROR_GASPROP =
	"MachPropertiesImplementation.unexpectedErrorGasProp";
	
	@I18NMessage(value = "Mole weight was zero.")
	public static final String MOLE_WEIGHT_ZERO =
	"MachPropertiesImplementation.moleWeightZero";
	
	@I18NMessage(value = "CV was determined to be zero.")
	public static final String CV_ZERO =
	"MachPropertiesImplementation.cvZero";
	
	/**
	 * INITIAL_MF_NOT_CONVERGE through DXT_MATRIX_FAILURE, together with TEMP_OUT_OF_RANGE,
	 * BAD_PRESS and UNEXPECTED_ERROR_GASPROP, are the texts for CombustionProp error codes 1 to 9.
	 * Unlike the gas-mixture warnings, any of these ends the combustion request, and any exhaust
	 * request built on it, with an error.
	 */
	@I18NMessage(value = "Initial mole fraction estimates did not converge.")
	public static final String INITIAL_MF_NOT_CONVERGE =
	"MachPropertiesImplementation.mfNotConverge";
	
	@I18NMessage(value = "Equilibrium mole fractions did not converge.")
	public static final String EQUILIBRIUM_MF_NOT_CONVERGE =
	"MachPropertiesImplementation.equilibriumMFNotConverge";
	
	@I18NMessage(value = "PHI is too large for this algorithm.")
	public static final String PHI_TOO_LARGE =
	"MachPropertiesImplementation.phiTooLarge";
	
	@I18NMessage(value = "Bad pressure given.")
	public static final String BAD_PRESS =
	"MachPropertiesImplementation.badPress";
	
	@I18NMessage(value = "Invalid humidity value given.")
	public static final String INVALID_HUMIDTY =
	"MachPropertiesImplementation.invalidHumidty";
	
	@I18NMessage(value = "When cLog is greater than 152. Error message was undocumented "
			+ "in FORTRAN code, leaving unknown reason why this was needed.")
	public static final String CLOG_GREATER_THAN_152 =
	"MachPropertiesImplementation.clogGreaterThan152";
	
	@I18NMessage(value = "Failure to solve matrix in equilibrium calculation.")
	public static final String EQUILIBRIUM_MATRIX_FAILURE =
	"MachPropertiesImplementation.equilibriumMatrixFailure";
	
	@I18NMessage(value = "Failure to solve matrix in DXT vector calculation.")
	public static final String DXT_MATRIX_FAILURE =
	"MachPropertiesImplementation.dxtMatrixFailure";
	
	@I18NMessage(value = "For propylene glycol, the concentration supplied is distant from "
			+ "the concentrations tabulated and results might be inaccurate.")
	public static final String PG_CONC_INACCURATE =
	"MachPropertiesImplementation.pgConcInaccurate";
	
	/**
	 * Built once in the constructor and shared by every call. It supplies the units factory for
	 * each conversion and unit label. It is also passed into the water, air, petroleum,
	 * single-gas, mixture, coolant and combustion calculators. VaporPressure and Refrigerant are
	 * called without it.
	 */
	private final MachMediator mediator;
	/**
	 * Looked up by name once. conversionToCoherentUnits compares a unit's quantity type with these
	 * objects, and their coherent unit names label the temperatures and pressures the handlers
	 * return.
	 */
	private final MachQuantityType internalTempQuantityType;
	private final MachQuantityType internalPressQuantityType;
	
	/**
	 * Names accepted by getPetroleumPropertiesByTypeOfFluid and listed by getPetroleumType. Each
	 * accepted name goes to PetroleumTypeProp.LCode.valueOf, so every entry must equal an LCode
	 * constant name, or valueOf throws IllegalArgumentException.
	 */
	private final static String[] PETROLEUM_TYPES = 
		{"DIESEL_1","DIESEL_2","OIL_15W40","OIL_10W","OIL_30W"};
	/**
	 * Plays the same role for coolants. It is checked before CoolantType.valueOf in both coolant
	 * handlers and returned as-is by getCoolantType.
	 */
	private final static String[] COOLANT_TYPES =
		{"EG","PG"};
	/**
	 * Species accepted by getSpeciesProperties and listed by getGasSpecies. The first twelve
	 * entries, hplus to ar, line up with the literal indices getCombustionPropertiesInternal uses
	 * on CombustionProp's product array, such as 7 for o2 and 10 for n2. The indices are
	 * hard-coded, so reordering this array changes only what clients see listed, not what
	 * combustion reads.
	 */
	private final static String[] GAS_SPECIES =
		{"hplus","o","natom","h2","ohmin","co","no","o2","h2o",
		"co2","n2","ar","ch4","c2h6","c3h8","nc4h10","ic4h10","nc5h12",
		"ic5h12","nc6h14","h2s","c6h14","c7h16","c8h18"};
	/**
	 * Quantity type name for specific heat. It is reused for refrigerant entropy and for the
	 * mixture gas constant, which share its per-mass, per-kelvin dimension.
	 */
	private final static String SPECIFIC_HEAT_STRING = "Specific Heat";
	
	/**
	 * Reads the properties file named by the mach_properties system property, using the platform
	 * default charset, and builds the mediator from it. That property must be set before the
	 * service is constructed. A read failure is rethrown as MachRuntimeException naming the path,
	 * so the service cannot come up without its configuration.
	 */
	public MachPropertiesImplementation(){
		Path path = Paths.get(System.getProperty("mach_properties"));
		Properties properties = new Properties();
		try (BufferedReader reader = Files.newBufferedReader(path, Charset.defaultCharset())) {
			properties.load(reader);
		} catch (IOException e) {
			throw new MachRuntimeException("I/O error inputting properties file: "
					+ System.getProperty("mach_properties"), e);
		}
		// Only the mediator is kept. The Mach object is not stored after this point.
		Mach mach = new Mach(properties);
		mediator = mach.getMach().getMediator();
		
		// These names must match quantity types known to the units factory. Every later
		// temperature and pressure conversion and label goes through the two objects fetched here.
		this.internalTempQuantityType = mediator.getUnitsFactory().getQuantityType("Temperature");
		this.internalPressQuantityType = mediator.getUnitsFactory().getQuantityType("Pressure");
	}
	
	/**
	 * Appends the resolved text for a key followed by a line separator, so each note ends its own
	 * line. It mutates the caller's builder and returns that same object. Callers that assign the
	 * result back therefore still share one builder with the helpers they call.
	 */
	private StringBuilder buildInformationalMessage(StringBuilder informationalMessage, 
			String message) {
		informationalMessage.append(MachLib.getMsg(message));
		return informationalMessage.append(System.lineSeparator());
	}
	
	/**
	 * An error response carries only this text. Handlers leave every value field unset when they
	 * send one. getExhaustProperties detects failure in a chained step by checking this text for
	 * non-emptiness.
	 */
	private Messages buildMessagesError(String errorMessage) {
		return Messages.newBuilder()
				.setErrorMessage(MachLib.getMsg(errorMessage))
				.build();
	}
	
	/**
	 * The whole accumulated builder becomes one informational string, with notes separated by line
	 * separators. Handlers attach it to successful responses even when no note was added.
	 */
	private Messages buildMessagesInformational(StringBuilder informationalMessage) {
		return Messages.newBuilder()
				.setInformationalMessage(informationalMessage.toString())
				.build();			
	}
	
	/**
	 * Used for dimensionless results such as fractions, molecular weight and specific heat ratio.
	 * The units field is left at its default.
	 */
	private ValueWithUnits buildVwuWithoutUnits(double value) {
		return ValueWithUnits.newBuilder().setValue(value).build();
	}
	
	private ValueWithUnits buildVwuGivenUnits(double value, String units) {
		return ValueWithUnits.newBuilder().setValue(value)
				.setUnits(units).build();
	}
	
	/**
	 * Labels the value with the coherent unit name of the named quantity type, looked up on each
	 * call. It does not convert anything. Callers must already hold the value in coherent units,
	 * which is why the viscosity paths divide by 10 and 10000 first.
	 */
	private ValueWithUnits buildVwuGivenQuantityType(double value, String quantityType) {
		return ValueWithUnits.newBuilder().setValue(value)
				.setUnits(mediator.getUnitsFactory().getQuantityType(quantityType)
						.getCoherentUnit().getName()).build();
	}
	
	/**
	 * Linear, exact and case-sensitive match against a whitelist, so EG passes and eg is rejected.
	 * Handlers call it before any enum valueOf, so only whitelisted names reach valueOf.
	 */
	private boolean checkTypeExists(String givenType, String[] types) {
		for(String type: types) {
			if(givenType.equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the value in the coherent unit of the wanted quantity type, or null when no unit
	 * string was given or the unit belongs to another quantity type. Callers turn null into a
	 * units-unrecognized error. For example, a pressure unit given as a temperature yields null.
	 * Quantity types are compared with !=, so the check passes only when the factory returns the
	 * very object held in the field.
	 */
	private Double conversionToCoherentUnits(String originalUnit, double originalValue,
			MachQuantityType desiredQuantityType) {
		// An empty units string, which is also what an unset ValueWithUnits yields, ends here
		// before any factory lookup.
		if(originalUnit.isEmpty()) {
			return null;
		}
		final MachUnit convertedUnit = mediator.getUnitsFactory().getUnit(originalUnit);
		if(convertedUnit.getQuantityType() != desiredQuantityType) {
			return null;
		}
		return MachLib.convert(desiredQuantityType.getCoherentUnit(),
				convertedUnit, Double.valueOf(originalValue));
	}
	
	/**
	 * Copies each non-null fuel fraction into the composition as a unitless value. Each null one
	 * is left unset and noted in the shared builder, in the order carbon, hydrogen, oxygen,
	 * nitrogen. The keys are literals equal to the UNABLE_CALC_FRAC constants' values.
	 */
	private AverageComposition buildAverageComposition(Double averageC, Double averageH,
			Double averageO, Double averageN, StringBuilder informationalMessage) {
		final AverageComposition.Builder acBuilder = AverageComposition.newBuilder();
		if(averageC != null) {
			acBuilder.setFuelAverageCompositionOfCarbon(buildVwuWithoutUnits(averageC));
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage, 
					"MachPropertiesImplementation.unableCalcFracCarbon");
		}
		if(averageH != null) {
			acBuilder.setFuelAverageCompositionOfHydrogen(buildVwuWithoutUnits(averageH));
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcFracHydrogen");
		}
		if(averageO != null) {
			acBuilder.setFuelAverageCompositionOfOxygen(buildVwuWithoutUnits(averageO));
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcFracOxygen");
		}
		if(averageN != null) {
			acBuilder.setFuelAverageCompositionOfNitrogen(buildVwuWithoutUnits(averageN));
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcFracNitrogen");
		}
		return acBuilder.build();
	}
	
	/**
	 * The units here are fixed strings and not factory coherent units; all are per kilogram.
	 */
	private GaseousProperties buildGaseousProperties(Double h, Double r, Double cp, 
			Double gamma, List<GasConstituent> gcList, StringBuilder informationalMessage) {
		// Gas constant, specific heat, enthalpy and specific heat ratio are each set only when
		// non-null. A missing one is noted in that order, so callers can get a partial result.
		// Constituents whose reference or species is null are left out of the list.
		final GaseousProperties.Builder gpBuilder = GaseousProperties.newBuilder();
		if(r != null) {
			final ValueWithUnits gasConstant = buildVwuGivenUnits(r, "J/(KG*K)");
			gpBuilder.setGasConstant(gasConstant);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcGasConstant");
		}
		if(cp != null) {
			final ValueWithUnits specificHeat = buildVwuGivenUnits(cp, "J/(KG*K)");
			gpBuilder.setSpecificHeat(specificHeat);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcSpecificHeat");
		}
		if(h != null) {
			final ValueWithUnits enthalpy = buildVwuGivenUnits(h, "J/KG");
			gpBuilder.setEnthalpy(enthalpy);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcEnthalpy");
		}
		if(gamma != null) {
			final ValueWithUnits speceficHeatRatio = buildVwuWithoutUnits(gamma);
			gpBuilder.setSpecificHeatRatio(speceficHeatRatio);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcSpecificHeatRatio");
		}
		for(GasConstituent gc: gcList) {
			if(gc != null && gc.getSpecies() != null) {
				gpBuilder.addGasConstituents(gc);
			}
		}
		return gpBuilder.build();
	}
	
	/**
	 * Single-species counterpart of the gaseous builder. Internal energy, enthalpy and specific
	 * heat get fixed per-kilogram-mole labels, and molecular weight is unitless. The values are
	 * used as given, so any scaling to that basis must happen before the call. Each null value
	 * becomes one note.
	 */
	private GasProperties buildGasProperties(Double u, Double cp, Double h, Double weight,
			StringBuilder informationalMessage) {
		final GasProperties.Builder gpBuilder = GasProperties.newBuilder();
		if(u != null) {
			final ValueWithUnits internalEnergy= buildVwuGivenUnits(u, "J/KG-MOLE");
			gpBuilder.setInternalEnergy(internalEnergy);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcInternalEnergy");
		}
		if(h != null) {
			final ValueWithUnits enthalpy = buildVwuGivenUnits(h, "J/KG-MOLE");
			gpBuilder.setEnthalpy(enthalpy);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcEnthalpy");
		}
		if(cp != null) {
			final ValueWithUnits specificHeat = buildVwuGivenUnits(cp, "J/(KG-MOLE*K)");
			gpBuilder.setSpecificHeat(specificHeat);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcSpecificHeat");
		}
		if(weight != null) {
			final ValueWithUnits molecularWeight = buildVwuWithoutUnits(weight);
			gpBuilder.setMolecularWeight(molecularWeight);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcMolecularWeight");
		}
		return gpBuilder.build();
	}

	/**
	 * Values are labelled with the coherent unit of each quantity type; the viscosities, which the
	 * coolant calculation gives in poise and stokes, are converted to it.
	 */
	private CommonCoolantProperties buildCommonCoolantProperties(Double rho, Double cp, Double h, Double avisc,
			Double kvisc, Double k, StringBuilder informationalMessage) {	
		// Worked example for the two divided fields: a dynamic viscosity of 0.01 poise becomes
		// 0.001 after the division by 10, and 0.01 stokes becomes 0.000001 after the division by
		// 10000. Density, specific heat, enthalpy and thermal conductivity are labelled but not
		// scaled. Every null value adds its own note, and the other fields are still built.
		final CommonCoolantProperties.Builder ccpBuilder = CommonCoolantProperties.newBuilder();
		if(rho != null) {
			final ValueWithUnits density= buildVwuGivenQuantityType(rho, "Density");
			ccpBuilder.setDensity(density);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcDensity");
		}
		if(cp != null) {
			final ValueWithUnits specificHeat = buildVwuGivenQuantityType(cp, SPECIFIC_HEAT_STRING);
			ccpBuilder.setSpecificHeat(specificHeat);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcSpecificHeat");
		}
		if(h != null) {
			final ValueWithUnits enthalpy = buildVwuGivenQuantityType(h, "Enthalpy");
			ccpBuilder.setEnthalpy(enthalpy);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcEnthalpy");
		}
		if(avisc != null) {
			final ValueWithUnits dynamicViscosity = buildVwuGivenQuantityType(avisc / 10, 
					"Absolute Viscosity");
			ccpBuilder.setDynamicViscosity(dynamicViscosity);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcDynamicViscosity");
		}
		if(kvisc != null) {
			final ValueWithUnits kinematicViscosity = buildVwuGivenQuantityType(kvisc / 10000,
					"Kinematic Viscosity");
			ccpBuilder.setKinematicViscosity(kinematicViscosity);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcKinematicViscosity");
		}
		if(k != null) {
			final ValueWithUnits thermalConductivity = buildVwuGivenQuantityType(k,
					"Thermal Conductivity");
			ccpBuilder.setThermalConductivity(thermalConductivity);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcThermalConductivity");
		}
		return ccpBuilder.build();
	}
	
	/**
	 * Petroleum counterpart without viscosities. getPetroleumPropertiesByTypeOfFluid sets
	 * viscosities on its own response, while the by-API handler returns none.
	 */
	private PetroleumProperties buildPetroleumProperties(Double rho, Double cp, Double h,
			Double k, StringBuilder informationalMessage) {
		final PetroleumProperties.Builder ppBuilder = PetroleumProperties.newBuilder();
		if(rho != null) {
			final ValueWithUnits density = buildVwuGivenQuantityType(rho, "Density");
			ppBuilder.setDensity(density);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcDensity");
		}
		if(cp != null) {
			final ValueWithUnits specificHeat = buildVwuGivenQuantityType(cp, SPECIFIC_HEAT_STRING);
			ppBuilder.setSpecificHeat(specificHeat);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcSpecificHeat");
		}
		if(h != null) {
			final ValueWithUnits enthalpy = buildVwuGivenQuantityType(h, "Enthalpy");
			ppBuilder.setEnthalpy(enthalpy);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcEnthalpy");
		}
		if(k != null) {
			final ValueWithUnits thermalConductivity = buildVwuGivenQuantityType(k,
					"Thermal Conductivity");
			ppBuilder.setThermalConductivity(thermalConductivity);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					"MachPropertiesImplementation.unableCalcThermalConductivity");
		}
		return ppBuilder.build();
	}
	
	/**
	 * Builds one species entry, marked as either a mole or a mass fraction by the flag. When the
	 * fraction is null, neither species nor fraction is set and an empty constituent is returned.
	 */
	private GasConstituent buildGasConstituent(String species, Double fracValue, 
			boolean isMoleFrac) {
		final GasConstituent.Builder gcBuilder = GasConstituent.newBuilder();
		if(fracValue != null) {
			gcBuilder.setSpecies(species);
			if(isMoleFrac) {
				gcBuilder.setMoleFraction(buildVwuWithoutUnits(fracValue));
			} else {
				gcBuilder.setMassFraction(buildVwuWithoutUnits(fracValue));
			}
		}
		return gcBuilder.build();
	}
	
	/**
	 * Checks presence first, then units, so each failure gets its own error. The coherent
	 * temperature goes to VaporPressure.vapprop, and the result is labelled with the coherent
	 * pressure unit without any scaling, unlike the refrigerant calls.
	 */
	@Override
	public void getVaporPressure(GetVaporPressureRequest request, 
			StreamObserver<GetVaporPressureResponse> responseObserver) {
		if(!request.hasTemperature()) {
			GetVaporPressureResponse response = GetVaporPressureResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_TEMP_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetVaporPressureResponse response = GetVaporPressureResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final double vaporPressure = VaporPressure.vapprop(convertedTempValue);
		final ValueWithUnits pressure = buildVwuGivenUnits(vaporPressure, 
				internalPressQuantityType.getCoherentUnit().getName());
		GetVaporPressureResponse response = GetVaporPressureResponse.newBuilder()
				.setPressure(pressure).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}
	
	/**
	 * Refrigerant works in thousandths of the coherent units. Entropy and pressure are divided by
	 * 1000 before the call and the enthalpy is multiplied by 1000 after it. For an entropy of 1500
	 * and a pressure of 200000, both in coherent units, getEnthalpyPS receives 1.5 and 200.0, and
	 * a returned 250.0 goes back as 250000.
	 */
	@Override
	public void getRefrigerantEnthalpyFromEntropy(GetRefrigerantEnthalpyFromEntropyRequest request, 
			StreamObserver<GetRefrigerantEnthalpyFromEntropyResponse> responseObserver) {
		// Both fields must be present. If either is missing, the request falls through to the
		// NEED_ENTROPY_PRESSURE_VALUE error at the end of the method.
		if(request.hasEntropy() && request.hasPressure()) {
			final MachQuantityType desiredEntropyType =
					mediator.getUnitsFactory().getQuantityType(SPECIFIC_HEAT_STRING);
			// Entropy is converted under the specific-heat quantity type, so its unit must be one
			// the factory files under that type.
			final Double convertedEntropyValue = conversionToCoherentUnits(request.getEntropy().getUnits(),
					request.getEntropy().getValue(), desiredEntropyType);
			final Double convertedPressValue = conversionToCoherentUnits(request.getPressure().getUnits(),
					request.getPressure().getValue(), internalPressQuantityType);
			if(convertedEntropyValue != null && convertedPressValue != null) { 
				final Refrigerant refrigerant = new Refrigerant();
				Double enthalpyCalc;
				// Every exception becomes UNABLE_CALC_ENTHALPY, including the unboxing failure
				// that would occur if the call returned null. A fresh list is passed in and never
				// read afterwards.
				try {
					enthalpyCalc = refrigerant.getEnthalpyPS(convertedEntropyValue / 1000.0, 
						convertedPressValue / 1000.0, new ArrayList<>()) * 1000.0;
				} catch(Exception e) {
					final GetRefrigerantEnthalpyFromEntropyResponse response =
							GetRefrigerantEnthalpyFromEntropyResponse.newBuilder()
							.setMessages(buildMessagesError(UNABLE_CALC_ENTHALPY)).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;
				}
				final ValueWithUnits enthalpy = buildVwuGivenQuantityType(enthalpyCalc, "Enthalpy");
				GetRefrigerantEnthalpyFromEntropyResponse response =
						GetRefrigerantEnthalpyFromEntropyResponse.newBuilder()
						.setEnthalpy(enthalpy).build();
				responseObserver.onNext(response);
				responseObserver.onCompleted();
				return;
			} else {
				GetRefrigerantEnthalpyFromEntropyResponse response =
						GetRefrigerantEnthalpyFromEntropyResponse.newBuilder()
						.setMessages(buildMessagesError(GIVEN_ENTROPY_PRESSURE_UNRECOGNIZED)).build();
				responseObserver.onNext(response);
				responseObserver.onCompleted();
				return;
			}
		}
		GetRefrigerantEnthalpyFromEntropyResponse response =
				GetRefrigerantEnthalpyFromEntropyResponse.newBuilder()
				.setMessages(buildMessagesError(NEED_ENTROPY_PRESSURE_VALUE)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Follows the entropy variant, except that temperature goes to getEnthalpyTP in coherent units
	 * unscaled. Only the pressure is divided by 1000, and the enthalpy is multiplied by 1000 on
	 * the way out.
	 */
	@Override
	public void getRefrigerantEnthalpyFromTemperature(GetRefrigerantEnthalpyFromTemperatureRequest request, 
			StreamObserver<GetRefrigerantEnthalpyFromTemperatureResponse> responseObserver) {
		if(request.hasTemperature() && request.hasPressure()) {
			final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(),
					request.getTemperature().getValue(), internalTempQuantityType);
			final Double convertedPressValue = conversionToCoherentUnits(request.getPressure().getUnits(),
					request.getPressure().getValue(), internalPressQuantityType);
			if(convertedPressValue != null && convertedTempValue != null) {
				final Refrigerant refrigerant = new Refrigerant();
				Double enthalpyCalc;
				try {
					enthalpyCalc = refrigerant.getEnthalpyTP(convertedTempValue, 
							convertedPressValue / 1000.0, new ArrayList<>()) * 1000.0;
				} catch(Exception e) {
					final GetRefrigerantEnthalpyFromTemperatureResponse response =
							GetRefrigerantEnthalpyFromTemperatureResponse.newBuilder()
							.setMessages(buildMessagesError(UNABLE_CALC_ENTHALPY)).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;
				}
				final ValueWithUnits enthalpy = buildVwuGivenQuantityType(enthalpyCalc, "Enthalpy");
				GetRefrigerantEnthalpyFromTemperatureResponse response =
						GetRefrigerantEnthalpyFromTemperatureResponse.newBuilder()
						.setEnthalpy(enthalpy).build();
				responseObserver.onNext(response);
				responseObserver.onCompleted();
				return;
			} else {
				GetRefrigerantEnthalpyFromTemperatureResponse response =
						GetRefrigerantEnthalpyFromTemperatureResponse.newBuilder()
						.setMessages(buildMessagesError(GIVEN_TEMP_PRESS_UNRECOGNIZED)).build();
				responseObserver.onNext(response);
				responseObserver.onCompleted();
				return;
			}
		}
		GetRefrigerantEnthalpyFromTemperatureResponse response =
				GetRefrigerantEnthalpyFromTemperatureResponse.newBuilder()
				.setMessages(buildMessagesError(NEED_TEMP_PRESS_VALUE)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Unlike the enthalpy handlers, only IllegalArgumentException is caught here, and a null
	 * result is checked separately. Both outcomes give UNABLE_CALC_ENTROPY. Temperature goes in
	 * unscaled and pressure in thousandths.
	 */
	@Override
	public void getRefrigerantEntropy(GetRefrigerantEntropyRequest request,
			StreamObserver<GetRefrigerantEntropyResponse> responseObserver) {
		Double entropyCalc;
		if(request.hasPressure() && request.hasTemperature()) {
			Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(),
					request.getTemperature().getValue(), internalTempQuantityType);
			Double convertedPressValue = conversionToCoherentUnits(request.getPressure().getUnits(),
					request.getPressure().getValue(), internalPressQuantityType);
			if(convertedPressValue != null && convertedTempValue != null) {
				final Refrigerant refrigerant = new Refrigerant();
				try {
					entropyCalc = refrigerant.getEntropy(convertedTempValue, 
							convertedPressValue / 1000.0, new ArrayList<>());
				} catch(IllegalArgumentException e) {
					GetRefrigerantEntropyResponse response =
							GetRefrigerantEntropyResponse.newBuilder()
							.setMessages(buildMessagesError(UNABLE_CALC_ENTROPY)).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;
				}
				if(entropyCalc != null) {
					// Restores the coherent scale: a returned 1.75 becomes 1750, labelled with the
					// specific-heat quantity type's coherent unit.
					entropyCalc = entropyCalc * 1000.0;
					final ValueWithUnits entropy = buildVwuGivenQuantityType(entropyCalc, 
							SPECIFIC_HEAT_STRING);
					GetRefrigerantEntropyResponse response =
							GetRefrigerantEntropyResponse.newBuilder()
							.setEntropy(entropy).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;
				}
				else {
					GetRefrigerantEntropyResponse response =
							GetRefrigerantEntropyResponse.newBuilder()
							.setMessages(buildMessagesError(UNABLE_CALC_ENTROPY)).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;
				}
			} else {
				GetRefrigerantEntropyResponse response =
						GetRefrigerantEntropyResponse.newBuilder()
						.setMessages(buildMessagesError(GIVEN_TEMP_PRESS_UNRECOGNIZED)).build();
				responseObserver.onNext(response);
				responseObserver.onCompleted();
				return;
			}
		} else {
			GetRefrigerantEntropyResponse response =
					GetRefrigerantEntropyResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_TEMP_PRESS_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
	}

	/**
	 * Pressure goes in divided by 1000, as in the other refrigerant calls. The density is labelled
	 * as returned, with no scaling back. A null result and an IllegalArgumentException both
	 * produce UNABLE_CALC_DENSITY.
	 */
	@Override
	public void getRefrigerantDensity(GetRefrigerantDensityRequest request, 
			StreamObserver<GetRefrigerantDensityResponse> responseObserver) {
		Double densityCalc;
		if(request.hasPressure() && request.hasTemperature()) {
			Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(),
					request.getTemperature().getValue(), internalTempQuantityType);
			Double convertedPressValue = conversionToCoherentUnits(request.getPressure().getUnits(),
					request.getPressure().getValue(), internalPressQuantityType);
			if(convertedPressValue != null && convertedTempValue != null) {
				final Refrigerant refrigerant = new Refrigerant();
				try {
					densityCalc = refrigerant.getDensity(convertedTempValue, 
							convertedPressValue / 1000.0, new ArrayList<>());
				} catch(IllegalArgumentException e) {
					GetRefrigerantDensityResponse response =
							GetRefrigerantDensityResponse.newBuilder()
							.setMessages(buildMessagesError(UNABLE_CALC_DENSITY)).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;					
				}
				if(densityCalc != null) {
					final ValueWithUnits density = buildVwuGivenQuantityType(densityCalc, "Density");
					GetRefrigerantDensityResponse response =
							GetRefrigerantDensityResponse.newBuilder()
							.setDensity(density).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;
				} else {
					GetRefrigerantDensityResponse response =
							GetRefrigerantDensityResponse.newBuilder()
							.setMessages(buildMessagesError(UNABLE_CALC_DENSITY)).build();
					responseObserver.onNext(response);
					responseObserver.onCompleted();
					return;			
				}
			} else {
				GetRefrigerantDensityResponse response =
						GetRefrigerantDensityResponse.newBuilder()
						.setMessages(buildMessagesError(GIVEN_TEMP_PRESS_UNRECOGNIZED)).build();
				responseObserver.onNext(response);
				responseObserver.onCompleted();
				return;
			}
		} else {
			GetRefrigerantDensityResponse response =
					GetRefrigerantDensityResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_TEMP_PRESS_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
	}

	/**
	 * Passes the coherent temperature directly and multiplies the returned pressure by 1000 to get
	 * back to the coherent pressure unit. Any exception becomes UNABLE_CALC_PRESS, including an
	 * unboxing failure if the call returned null.
	 */
	@Override
	public void getRefrigerantSaturationPressure(
			GetRefrigerantSaturationPressureRequest request,
			StreamObserver<GetRefrigerantSaturationPressureResponse> responseObserver) {
		if(!request.hasTemperature()) {
			GetRefrigerantSaturationPressureResponse response =
					GetRefrigerantSaturationPressureResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_TEMP_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetRefrigerantSaturationPressureResponse response =
					GetRefrigerantSaturationPressureResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Refrigerant refrigerant = new Refrigerant();
		Double pressCalc;
		try {
			pressCalc = refrigerant.getSaturationPressure(convertedTempValue, 
					new ArrayList<>()) * 1000.0;
		} catch(Exception e) {
			GetRefrigerantSaturationPressureResponse response =
					GetRefrigerantSaturationPressureResponse.newBuilder()
					.setMessages(buildMessagesError(UNABLE_CALC_PRESS)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final ValueWithUnits pressure = buildVwuGivenUnits(pressCalc, internalPressQuantityType.getCoherentUnit().getName());
		GetRefrigerantSaturationPressureResponse response =
				GetRefrigerantSaturationPressureResponse.newBuilder()
				.setPressure(pressure).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Inverse of the saturation-pressure call. The pressure is divided by 1000 on the way in, and
	 * the temperature comes back already in the coherent temperature unit. For 101325 in coherent
	 * pressure units, the calculation receives 101.325.
	 */
	@Override
	public void getRefrigerantSaturationTemperature(
			GetRefrigerantSaturationTemperatureRequest request,
			StreamObserver<GetRefrigerantSaturationTemperatureResponse> responseObserver) {
		if(!request.hasPressure()) {
			GetRefrigerantSaturationTemperatureResponse response =
					GetRefrigerantSaturationTemperatureResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_PRESS_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;			
		}
		final Double convertedPressValue = conversionToCoherentUnits(request.getPressure().getUnits(), 
				request.getPressure().getValue(), internalPressQuantityType);
		if(convertedPressValue == null) {
			GetRefrigerantSaturationTemperatureResponse response =
					GetRefrigerantSaturationTemperatureResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_PRESS_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;			
		}
		final Refrigerant refrigerant = new Refrigerant();
		Double tempCalc;
		try {
			tempCalc = refrigerant.getSaturationTemperature(convertedPressValue / 1000.0, 
					new ArrayList<>());
		} catch(IllegalArgumentException e) {
			GetRefrigerantSaturationTemperatureResponse response =
					GetRefrigerantSaturationTemperatureResponse.newBuilder()
					.setMessages(buildMessagesError(UNABLE_CALC_TEMP)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;			
		}
		if(tempCalc != null) {
			final ValueWithUnits temperature = buildVwuGivenUnits(tempCalc, internalTempQuantityType.getCoherentUnit().getName());
			GetRefrigerantSaturationTemperatureResponse response = 
					GetRefrigerantSaturationTemperatureResponse.newBuilder()
					.setTemperature(temperature).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		} else {
			GetRefrigerantSaturationTemperatureResponse response =
					GetRefrigerantSaturationTemperatureResponse.newBuilder()
					.setMessages(buildMessagesError(UNABLE_CALC_TEMP)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;			
		}
	}

	/**
	 * Builds a WaterCoolant at the converted temperature and reads its CoolantProperties once.
	 * Only the TEMP_OUT_OF_RANGE flag in the error set stops the request. The vapour pressure is
	 * labelled with the coherent pressure unit, and the other values go through
	 * buildCommonCoolantProperties, which notes each null one.
	 */
	@Override
	public void getWaterProperties(GetWaterPropertiesRequest request, 
			StreamObserver<GetWaterPropertiesResponse> responseObserver) {
		if(!request.hasTemperature()) {
			GetWaterPropertiesResponse response =
					GetWaterPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_TEMP_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;		
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetWaterPropertiesResponse response =
					GetWaterPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;		
		}
		final WaterCoolant waterProp = new WaterCoolant(mediator, convertedTempValue);
		final CoolantProperties wpCalc = waterProp.getProperties();
		if(wpCalc.getErrors().contains(PropertyError.TEMP_OUT_OF_RANGE)) {
			GetWaterPropertiesResponse response =
					GetWaterPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(TEMP_OUT_OF_RANGE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;					
		}
		final ValueWithUnits pressure = buildVwuGivenUnits(wpCalc.getPvap(), internalPressQuantityType.getCoherentUnit().getName());
		StringBuilder informationalMessage = new StringBuilder();
		final CommonCoolantProperties ccp = buildCommonCoolantProperties(wpCalc.getRho(), wpCalc.getCp(), 
				wpCalc.getH(), wpCalc.getAvisc(), wpCalc.getKvisc(), wpCalc.getK(), informationalMessage);			
		GetWaterPropertiesResponse response = GetWaterPropertiesResponse.newBuilder()
				.setPressure(pressure).setCommonCoolantProperties(ccp)
				.setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Checks run in a fixed order: presence, humidity range, then temperature units. A request
	 * with both a bad humidity and a bad unit therefore reports only the humidity.
	 */
	@Override
	public void getAirProperties(GetAirPropertiesRequest request, 
			StreamObserver<GetAirPropertiesResponse> responseObserver) {
		if(!request.hasHumidity() || !request.hasTemperature()) {
			GetAirPropertiesResponse response =
					GetAirPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_HUM_TEMP_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;		
		}
		// Humidity is read as a bare fraction and its units are ignored. 0.5 passes, while 50
		// fails with INVALID_HUMIDTY. Both ends, 0.0 and 1.0, are accepted.
		if(request.getHumidity().getValue() < 0.0 || request.getHumidity().getValue() > 1.0) {
			GetAirPropertiesResponse response =
					GetAirPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(INVALID_HUMIDTY)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;				
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetAirPropertiesResponse response =
					GetAirPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		// AirProp receives the coherent temperature and the raw humidity fraction. The molecular
		// weight is returned as a unitless top-level field, outside the gaseous properties.
		final AirProp.AirProperties apCalc = AirProp.airprop(convertedTempValue, request.getHumidity().getValue(), 
				mediator, new ArrayList<>());
		final GetAirPropertiesResponse.Builder responseBuilder = GetAirPropertiesResponse.newBuilder();
		StringBuilder informationalMessage = new StringBuilder();
		// A missing molecular weight is only a note. The gaseous properties below are still built
		// and sent.
		if(apCalc.getWeight() != null) {
			final ValueWithUnits molecularWeight = buildVwuWithoutUnits(apCalc.getWeight());
			responseBuilder.setMolecularWeight(molecularWeight);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					UNABLE_CALC_MOLECULAR_WEIGHT);
		}
		// Concentrations are ordered h2o, o2, n2, ar
		final List<GasConstituent> gcList = new ArrayList<>();
		// The list is rebuilt in the order o2, n2, ar, h2o, so the response order differs from
		// AirProp's. get(3) needs at least four concentrations.
		gcList.add(buildGasConstituent("o2", apCalc.getConcentrations().get(1), true));
		gcList.add(buildGasConstituent("n2", apCalc.getConcentrations().get(2), true));
		gcList.add(buildGasConstituent("ar", apCalc.getConcentrations().get(3), true));
		gcList.add(buildGasConstituent("h2o", apCalc.getConcentrations().get(0), true));
		// AirProp, like GaseousProp, divides by molar masses in kg/mol, so its H, R and Cp are
		// 1000 times their values per kg; the calculations divide them by 1000 as well.
		final GaseousProperties gp = buildGaseousProperties(apCalc.getH() == null ? null : apCalc.getH() / 1000,
				apCalc.getR() == null ? null : apCalc.getR() / 1000,
				apCalc.getCp() == null ? null : apCalc.getCp() / 1000, apCalc.getGamma(), gcList, informationalMessage);
		GetAirPropertiesResponse response = responseBuilder.setGaseousProperties(gp)
				.setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Only the temperature is converted. The API gravity value is passed as given, and its units
	 * field is not read. PetroleumAPIProp reports failure through a numeric code, and codes 1, 2
	 * and 3 each end the request with an error and no values.
	 */
	@Override
	public void getPetroleumPropertiesByApi(GetPetroleumPropertiesByApiRequest request, 
			StreamObserver<GetPetroleumPropertiesByApiResponse> responseObserver) {
		if(!request.hasApi() || !request.hasTemperature()) {
			GetPetroleumPropertiesByApiResponse response =
					GetPetroleumPropertiesByApiResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_API_TEMP_VALUE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;		
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetPetroleumPropertiesByApiResponse response =
					GetPetroleumPropertiesByApiResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		PetroleumAPIProp pap = new PetroleumAPIProp();
		final PetroleumAPIProperties ppCalc = pap.PetroleumAPIProperties(
				request.getApi().getValue(), convertedTempValue, mediator);
		final double errorCode = ppCalc.getIer();
		if(errorCode != 0) {
			String errorMessage = "";
			if(errorCode == 1) {
				errorMessage = TEMP_OUT_OF_RANGE;
			} else if(errorCode == 2) {
				errorMessage = API_OUT_OF_RANGE;
			} else if(errorCode == 3) {
				errorMessage = API_TEMP_OUT_OF_RANGE;
			}
			GetPetroleumPropertiesByApiResponse response =
					GetPetroleumPropertiesByApiResponse.newBuilder()
					.setMessages(buildMessagesError(errorMessage)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		// With code 0, density, specific heat, enthalpy and thermal conductivity are mapped
		// through buildPetroleumProperties. Each null value becomes a note.
		StringBuilder informationalMessage = new StringBuilder();
		final PetroleumProperties pp = buildPetroleumProperties(ppCalc.getRho(), ppCalc.getCp(), 
				ppCalc.getH(), ppCalc.getK(), informationalMessage);
		GetPetroleumPropertiesByApiResponse response =
				GetPetroleumPropertiesByApiResponse.newBuilder()
				.setPetroleumProperties(pp)
				.setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * An empty type name or a missing temperature fails first. The name is then checked against
	 * PETROLEUM_TYPES, and only after that are units converted. The LCode constant is picked by
	 * name, so OIL_10W selects LCode.OIL_10W.
	 */
	@Override
	public void getPetroleumPropertiesByTypeOfFluid(
			GetPetroleumPropertiesByTypeOfFluidRequest request,
			StreamObserver<GetPetroleumPropertiesByTypeOfFluidResponse> responseObserver) {
		if("".equals(request.getPetroleumType()) || !request.hasTemperature()) {
			GetPetroleumPropertiesByTypeOfFluidResponse response =
					GetPetroleumPropertiesByTypeOfFluidResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_PTRL_TEMP_VALUE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		if(!checkTypeExists(request.getPetroleumType(), PETROLEUM_TYPES)) {
			GetPetroleumPropertiesByTypeOfFluidResponse response =
					GetPetroleumPropertiesByTypeOfFluidResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_PTRL_TYPE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetPetroleumPropertiesByTypeOfFluidResponse response =
					GetPetroleumPropertiesByTypeOfFluidResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final PetroleumTypeProp ptp = new PetroleumTypeProp();
		final PetroleumTypeProperties ptCalc = ptp.ptrlmProp(PetroleumTypeProp.LCode
				.valueOf(request.getPetroleumType()), convertedTempValue, mediator);
		final double errorCode = ptCalc.getIer();
		StringBuilder informationalMessage = new StringBuilder();
		GetPetroleumPropertiesByTypeOfFluidResponse.Builder responseBuilder = 
				GetPetroleumPropertiesByTypeOfFluidResponse.newBuilder();
		// Unlike most handlers, a nonzero code is not an error here. Codes 1 and -1 add an
		// informational note and leave the property fields unset, but the response still carries
		// the average composition built below.
		if(errorCode == 0) {
			// The viscosities come in poise and stokes.
			if(ptCalc.getAVisc() != null) {
				final ValueWithUnits dynamicViscosity = 
			buildVwuGivenQuantityType(ptCalc.getAVisc() / 10, "Absolute Viscosity");
				responseBuilder.setDynamicViscosity(dynamicViscosity);
			} else {
				informationalMessage = buildInformationalMessage(informationalMessage,
						UNABLE_CALC_DYNAMIC_VISCOSITY);
			}
			// Dividing by 10 and by 10000 converts poise and stokes as in
			// buildCommonCoolantProperties. For example, 0.05 stokes becomes 0.000005.
			if(ptCalc.getKVisc() != null) {
				final ValueWithUnits kinematicViscosity =
			buildVwuGivenQuantityType(ptCalc.getKVisc() / 10000, "Kinematic Viscosity");
				responseBuilder.setKinematicViscosity(kinematicViscosity);
			} else {
				informationalMessage = buildInformationalMessage(informationalMessage,
						UNABLE_CALC_KINEMATIC_VISCOSITY);
			}
			final PetroleumProperties pp = buildPetroleumProperties(ptCalc.getRho(), 
					ptCalc.getCp(), ptCalc.getH(), ptCalc.getK(), informationalMessage);
			responseBuilder.setPetroleumProperties(pp);
		} else if(errorCode == 1) {
			informationalMessage = buildInformationalMessage(informationalMessage, 
					TEMP_OUT_OF_PTRL_TYPE_RANGE);
		} else if(errorCode == -1) {
			informationalMessage = buildInformationalMessage(informationalMessage, 
					TEMP_LOW_PTRL_TYPE);
		}
		// The average composition is built whatever the code, so a client can read the fuel
		// fractions even when the temperature is outside the property range. Missing fractions add
		// their own notes.
		final AverageComposition ac = buildAverageComposition(ptCalc.getAverageC(), 
				ptCalc.getAverageH(), ptCalc.getAverageO(), ptCalc.getAverageN(), informationalMessage);
		responseBuilder.setAverageComposition(ac);
		responseBuilder.setMessages(buildMessagesInformational(informationalMessage));
		GetPetroleumPropertiesByTypeOfFluidResponse response = responseBuilder.build();						
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
		
	}

	/**
	 * Validates the species name against GAS_SPECIES before converting units, then asks GasProp
	 * for that single species at the converted temperature. Its values go to buildGasProperties
	 * unscaled and get per-kilogram-mole labels there. Null values become notes.
	 */
	@Override
	public void getSpeciesProperties(GetSpeciesPropertiesRequest request, 
			StreamObserver<GetSpeciesPropertiesResponse> responseObserver) {
		// An empty species string counts as missing, so an empty name gives NEED_GAS_TEMP_VALUE
		// rather than NEED_GAS_TYPE.
		if(request.getGasSpecies().isEmpty() || !request.hasTemperature()) {
			GetSpeciesPropertiesResponse response =
					GetSpeciesPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_GAS_TEMP_VALUE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		if(!checkTypeExists(request.getGasSpecies(), GAS_SPECIES)) {
			GetSpeciesPropertiesResponse response =
					GetSpeciesPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_GAS_TYPE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetSpeciesPropertiesResponse response =
					GetSpeciesPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}	
		final GasProp.GasProperties gpCalc = GasProp.gasprop(request.getGasSpecies(), convertedTempValue, mediator, 
				new ArrayList<>());
		StringBuilder informationalMessage = new StringBuilder();
		final GasProperties gp = buildGasProperties(gpCalc.getU(), gpCalc.getCp(), 
				gpCalc.getH(), gpCalc.getWeight(), informationalMessage);
		GetSpeciesPropertiesResponse response =
				GetSpeciesPropertiesResponse.newBuilder()
				.setGasProperties(gp).setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * The coolant name is checked against COOLANT_TYPES before CoolantType.valueOf, so names
	 * outside the list never reach valueOf. The mass concentration is passed as given, without
	 * unit conversion, together with ConcentrationType.MASS.
	 */
	@Override
	public void getCoolantPropertiesByMass(GetCoolantPropertiesByMassRequest request, 
			StreamObserver<GetCoolantPropertiesByMassResponse> responseObserver) {
		if("".equals(request.getCoolantType()) || !request.hasTemperature() || 
				!request.hasMassConcentration()) {
			GetCoolantPropertiesByMassResponse response =
					GetCoolantPropertiesByMassResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_COOLANT_MASS_CONC_TEMP_VALUE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		if(!checkTypeExists(request.getCoolantType(), COOLANT_TYPES)) {
			GetCoolantPropertiesByMassResponse response =
					GetCoolantPropertiesByMassResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_COOLANT_TYPE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetCoolantPropertiesByMassResponse response =
					GetCoolantPropertiesByMassResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final CoolantType cType = CoolantType.valueOf(request.getCoolantType());
		final Coolant cp = CoolantBuilder.buildCoolant(mediator, cType, convertedTempValue, 
				request.getMassConcentration().getValue(), ConcentrationType.MASS);
		final CoolantProperties cpCalc = cp.getProperties();
		StringBuilder informationalMessage = new StringBuilder();
		// Only the TEMP_OUT_OF_RANGE flag in the calculator's error set stops the request here.
		// Other flags are not turned into messages by this handler.
		if(cpCalc.getErrors().contains(PropertyError.TEMP_OUT_OF_RANGE)) {
			GetCoolantPropertiesByMassResponse response =
					GetCoolantPropertiesByMassResponse.newBuilder()
					.setMessages(buildMessagesError(TEMP_OUT_OF_RANGE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final CommonCoolantProperties ccp = buildCommonCoolantProperties(cpCalc.getRho(), 
				cpCalc.getCp(), cpCalc.getH(), cpCalc.getAvisc(), cpCalc.getKvisc(), cpCalc.getK(), 
				informationalMessage);
		GetCoolantPropertiesByMassResponse response =
				GetCoolantPropertiesByMassResponse.newBuilder()
				.setCommonCoolantProperties(ccp).setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;		
	}	

	/**
	 * Mirrors the mass variant but calls the four-argument buildCoolant overload with the volume
	 * concentration and no ConcentrationType. Validation order and the out-of-range handling are
	 * the same.
	 */
	@Override
	public void getCoolantPropertiesByVolume(GetCoolantPropertiesByVolumeRequest request, 
			StreamObserver<GetCoolantPropertiesByVolumeResponse> responseObserver) {
		if("".equals(request.getCoolantType()) || !request.hasTemperature() || 
				!request.hasVolumeConcentration()) {
			GetCoolantPropertiesByVolumeResponse response =
					GetCoolantPropertiesByVolumeResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_COOLANT_VOL_CONC_TEMP_VALUE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		if(!checkTypeExists(request.getCoolantType(), COOLANT_TYPES)) {
			GetCoolantPropertiesByVolumeResponse response =
					GetCoolantPropertiesByVolumeResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_COOLANT_TYPE)).build();				
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			GetCoolantPropertiesByVolumeResponse response =
					GetCoolantPropertiesByVolumeResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final CoolantType cType = CoolantType.valueOf(request.getCoolantType());
		final Coolant cp = CoolantBuilder.buildCoolant(mediator, cType, 
				convertedTempValue, request.getVolumeConcentration().getValue());
		final CoolantProperties cpCalc = cp.getProperties();
		StringBuilder informationalMessage = new StringBuilder();
		if(cpCalc.getErrors().contains(PropertyError.TEMP_OUT_OF_RANGE)) {
			GetCoolantPropertiesByVolumeResponse response =
					GetCoolantPropertiesByVolumeResponse.newBuilder()
					.setMessages(buildMessagesError(TEMP_OUT_OF_RANGE)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;
		}
		final CommonCoolantProperties ccp = buildCommonCoolantProperties(cpCalc.getRho(), 
				cpCalc.getCp(), cpCalc.getH(), cpCalc.getAvisc(), cpCalc.getKvisc(), cpCalc.getK(), 
				informationalMessage);
		GetCoolantPropertiesByVolumeResponse response =
				GetCoolantPropertiesByVolumeResponse.newBuilder()
				.setCommonCoolantProperties(ccp).setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;				

	}

	/**
	 * Returns the response instead of sending it, so getExhaustProperties can reuse this step and
	 * inspect its messages. Checks run in order: all five fields present, humidity within 0 to 1,
	 * phi within [0, 1), then temperature and pressure units.
	 */
	private GetCombustionPropertiesResponse getCombustionPropertiesInternal(GetCombustionPropertiesRequest request) {
		if(!request.hasAverageComposition() || !request.hasHumidity() || !request.hasPhi() || 
				!request.hasPressure() || !request.hasTemperature()) {
			return GetCombustionPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_TEMP_PRESS_PHI_HUM_AC_VALUE)).build();
		} 
		final double humidityValue = request.getHumidity().getValue();
		if(humidityValue < 0.0 || humidityValue > 1.0) {
			return GetCombustionPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(INVALID_HUMIDTY)).build();
		}
		final double phiValue = request.getPhi().getValue();
		// Phi of exactly 1.0 is rejected, so 0.999 passes and 1.0 fails with INVALID_PHI_VALUE.
		// Negative values fail as well.
		if(phiValue < 0.0 || phiValue >= 1.0) {
			return GetCombustionPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(INVALID_PHI_VALUE)).build();
		}
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		final Double convertedPressValue = conversionToCoherentUnits(request.getPressure().getUnits(), 
				request.getPressure().getValue(), internalPressQuantityType);
		if(convertedPressValue == null || convertedTempValue == null) {
			GetCombustionPropertiesResponse response = 
					GetCombustionPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_PRESS_UNRECOGNIZED)).build();
			return response;
		}
		// Copies the four fuel fractions into the calculator's composition. An unset fraction
		// reads as 0.0, because protobuf returns a default instance for an unset message field.
		final MachAverageComposition ac = new MachAverageComposition();
		ac.setC(request.getAverageComposition().getFuelAverageCompositionOfCarbon().getValue());
		ac.setO(request.getAverageComposition().getFuelAverageCompositionOfOxygen().getValue());
		ac.setN(request.getAverageComposition().getFuelAverageCompositionOfNitrogen().getValue());
		ac.setH(request.getAverageComposition().getFuelAverageCompositionOfHydrogen().getValue());
		final CombustionProp cp = new CombustionProp();
		// Pressure is passed in thousandths of the coherent unit, as in the refrigerant calls,
		// while temperature, phi and humidity go in unchanged. Results come back in two places:
		// the returned ProdProp holds H, R, Cp, gamma and the error code, while the CombustionProp
		// object itself holds the mole-fraction array read below. getX is therefore read from cp
		// only after this call.
		final ProdProp cpCalc = cp.CombustionProperties(convertedTempValue, 
				convertedPressValue / 1000.0, request.getPhi().getValue(), request.getHumidity().getValue(), 
				ac, mediator, new ArrayList<>());
		final double errorCode = cpCalc.getIErr();
		// Any nonzero code ends the request. Codes 1 to 9 each select a key, so a failure never
		// returns partial values.
		if(cpCalc.getIErr() != 0) {
			String errorMessage = "";
			if(errorCode == 1) {
				errorMessage = INITIAL_MF_NOT_CONVERGE;
			} else if(errorCode == 2) {
				errorMessage = EQUILIBRIUM_MF_NOT_CONVERGE;
			} else if(errorCode == 3) {
				errorMessage = TEMP_OUT_OF_RANGE;
			} else if(errorCode == 4) {
				errorMessage = PHI_TOO_LARGE;
			} else if(errorCode == 5) {
				errorMessage = BAD_PRESS;
			} else if(errorCode == 6) {
				errorMessage = UNEXPECTED_ERROR_GASPROP;
			} else if(errorCode == 7) {
				errorMessage = CLOG_GREATER_THAN_152;
			} else if(errorCode == 8) {
				errorMessage = EQUILIBRIUM_MATRIX_FAILURE;
			} else if(errorCode == 9) {
				errorMessage = DXT_MATRIX_FAILURE;
			}
			return GetCombustionPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(errorMessage)).build();
		}
		// Product mole fractions, indexed in the order of GAS_SPECIES
		final List<GasConstituent> gcList = new ArrayList<>();
		// Twelve species are reported, starting with o2. For example, index 7 is read for o2
		// because GAS_SPECIES[7] is o2. Entries past ar in GAS_SPECIES, such as ch4, are not read
		// from the array.
		gcList.add(buildGasConstituent("o2", cp.getX()[7], true));
		gcList.add(buildGasConstituent("n2", cp.getX()[10], true));
		gcList.add(buildGasConstituent("ar", cp.getX()[11], true));
		gcList.add(buildGasConstituent("h2o", cp.getX()[8], true));
		gcList.add(buildGasConstituent("o", cp.getX()[1], true));
		gcList.add(buildGasConstituent("hplus", cp.getX()[0], true));
		gcList.add(buildGasConstituent("natom", cp.getX()[2], true));
		gcList.add(buildGasConstituent("h2", cp.getX()[3], true));
		gcList.add(buildGasConstituent("ohmin", cp.getX()[4], true));
		gcList.add(buildGasConstituent("co", cp.getX()[5], true));
		gcList.add(buildGasConstituent("no", cp.getX()[6], true));
		gcList.add(buildGasConstituent("co2", cp.getX()[9], true));
		// Combustion's H, R and Cp are passed as returned, without the division by 1000 applied to
		// AirProp's values. The constituents list goes in unchanged.
		StringBuilder informationalMessage = new StringBuilder();
		return GetCombustionPropertiesResponse.newBuilder()
				.setGaseousProperties(buildGaseousProperties(cpCalc.getH(), cpCalc.getR(), 
						cpCalc.getCp(), cpCalc.getGamma(), gcList, informationalMessage))
				.setMessages(buildMessagesInformational(informationalMessage)).build();
	}
	
	/**
	 * Sends whatever the internal method built, whether an error or a result, then completes.
	 */
	@Override
	public void getCombustionProperties(GetCombustionPropertiesRequest request, 
			StreamObserver<GetCombustionPropertiesResponse> responseObserver) {
		final GetCombustionPropertiesResponse response = getCombustionPropertiesInternal(request);
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;						
	}

	/**
	 * Lists GAS_SPECIES in array order. These are exactly the names getSpeciesProperties accepts.
	 */
	@Override
	public void getGasSpecies(GetGasSpeciesRequest request, 
			StreamObserver<GetGasSpeciesResponse> responseObserver) {
		final GetGasSpeciesResponse.Builder response = GetGasSpeciesResponse.newBuilder();
		for(String gas: GAS_SPECIES) {
			response.addGasSpecies(gas);
		}
		responseObserver.onNext(response.build());
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Lists COOLANT_TYPES, the names both coolant handlers accept.
	 */
	@Override
	public void getCoolantType(GetCoolantTypeRequest request, 
			StreamObserver<GetCoolantTypeResponse> responseObserver) {
		final GetCoolantTypeResponse.Builder response = GetCoolantTypeResponse.newBuilder();
		for(String coolant: COOLANT_TYPES) {
			response.addCoolantTypes(coolant);
		}
		responseObserver.onNext(response.build());
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Lists PETROLEUM_TYPES, the names getPetroleumPropertiesByTypeOfFluid accepts.
	 */
	@Override
	public void getPetroleumType(GetPetroleumTypeRequest request, 
			StreamObserver<GetPetroleumTypeResponse> responseObserver) {
		final GetPetroleumTypeResponse.Builder response =  GetPetroleumTypeResponse.newBuilder();
		for(String petroleum: PETROLEUM_TYPES) {
			response.addPetroleumTypes(petroleum);
		}
		responseObserver.onNext(response.build());
		responseObserver.onCompleted();
		return;
	}
	
	/**
	 * Computes mixture properties from parallel lists of species and fractions. Exactly one kind
	 * of fraction may be given, its length must equal the species count, and the temperature unit
	 * must convert. Mass fractions are turned into mole fractions first. GaseousProp's per-species
	 * error codes and overall warning become notes, never errors, so values come back alongside
	 * them.
	 */
	private GetGasPropertiesResponse getGasPropertiesInternal(GetGasPropertiesRequest request) {
		if(request.getGasSpeciesCount() == 0) {
			return GetGasPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_GAS_SPECIES)).build();
		}
		// Sending both kinds is an error. Sending neither leaves the empty mole list chosen, so
		// any non-zero species count then fails the length check.
		if(request.getGasSpeciesMassFractionsCount() > 0 && request.getGasSpeciesMoleFractionsCount() > 0) {
			return GetGasPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(ONE_OF_MOLE_OR_MASS)).build();
		}
		List<Double> givenFractions;
		boolean massFrac = false;
		if(request.getGasSpeciesMassFractionsCount() > 0) {
			givenFractions = request.getGasSpeciesMassFractionsList();
			massFrac = true;
		} else {
			givenFractions = request.getGasSpeciesMoleFractionsList();
		}
		if(request.getGasSpeciesCount() != givenFractions.size()) {
			return GetGasPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(UNEQUAL_LIST_LENGTH)).build();
		}
		// There is no presence check for temperature. An unset temperature has empty units, so it
		// fails here with GIVEN_TEMP_UNRECOGNIZED.
		final Double convertedTempValue = conversionToCoherentUnits(request.getTemperature().getUnits(), 
				request.getTemperature().getValue(), internalTempQuantityType);
		if(convertedTempValue == null) {
			return GetGasPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(GIVEN_TEMP_UNRECOGNIZED)).build();
		}
		final List<String> species = new ArrayList<>();
		for(int i = 0; i < request.getGasSpeciesCount(); i++) {
			species.add(request.getGasSpecies(i));
		}
		// The chosen fractions are copied into a primitive array because
		// MachGaseousPortType.normalize takes one.
		final double[] convertList = new double[species.size()];
		for(int i = 0 ; i < species.size(); i++) {
			convertList[i] = givenFractions.get(i);
		}
		final List<Double> moleFrac = new ArrayList<>();
		StringBuilder informationalMessage = new StringBuilder();
		if(massFrac) {
			// Convert mass fractions to mole fractions using the molecular weights
			double totalWeight = 0.0;
			// totalWeight is the sum of each raw mass fraction divided by its molecular weight.
			// With fractions 0.5 and 0.5 and weights of 2 and 32, it is 0.25 + 0.015625 =
			// 0.265625.
			for(int i = 0 ; i < givenFractions.size(); i++) {
				totalWeight = totalWeight + convertList[i] / MachLib.getMW(species.get(i));
			}
			// A null from normalize means the fractions were refused, and the request ends with
			// UNABLE_NORM before any property is computed.
			final double[] normalizeList = MachGaseousPortType.normalize(convertList);
			if(normalizeList == null) {
				return GetGasPropertiesResponse.newBuilder()
						.setMessages(buildMessagesError(UNABLE_NORM)).build();
			}
			for(int i = 0 ; i < species.size(); i++) {
				// Each mole fraction is the normalized mass fraction divided by its weight times
				// totalWeight. Continuing the example, if normalize leaves 0.5 and 0.5, the first
				// becomes 0.5 / 0.53125 ≈ 0.941 and the second 0.5 / 8.5 ≈ 0.059.
				moleFrac.add(normalizeList[i] / (MachLib.getMW(species.get(i)) * totalWeight));
			}
			// Noted whenever mass fractions were supplied, whether or not normalize changed them.
			informationalMessage = buildInformationalMessage(informationalMessage, 
			MASS_TO_MOLE_NORM);
			
		} else {
			// Mole fractions go to GaseousProp exactly as given. Any normalization it does shows
			// up only through its warning code.
			for(int i = 0; i < species.size(); i++) {
				moleFrac.add(convertList[i]);
			}
		}
		// GaseousProp receives species names, mole fractions, the coherent temperature and the
		// mediator. It returns per-species error codes and one warning code alongside the mixture
		// values.
		final GaseousProp.GaseousProperties gpCalc = 
				GaseousProp.GaseousProperties(species, moleFrac, convertedTempValue, 
				mediator, new ArrayList<>());
		// Code i is reported with species i, following the request's species order. Each note ends
		// with the species name and a line separator, and one more separator follows, leaving a
		// blank line. A nonzero code other than 1, 3 or 5 adds only that blank line.
		for(int i = 0; i < gpCalc.getErr().length; i++) {
			final int errorCode = gpCalc.getErr()[i];
			final String gas = " for " + species.get(i) +System.lineSeparator();
			if(errorCode != 0) {
				if(errorCode == 1) {
					informationalMessage.append(MachLib.getMsg(UNSUPPORTED_GAS) + gas);
				} else if(errorCode == 3) {
					informationalMessage.append(MachLib.getMsg(TEMP_OUT_OF_RANGE_GAS) + gas);
				} else if(errorCode == 5) {
					informationalMessage.append(MachLib.getMsg(INVALID_GAS_TEMP) + gas);
				}
				informationalMessage.append(System.lineSeparator());
			}
		}
		// The warning is a single code. Codes 1, 2, 4, 5, 6 and 7 each add one note, and 0 adds
		// nothing.
		int warning = gpCalc.getIwarn();
		if(warning != 0) {
			if(warning == 1) {
				informationalMessage = buildInformationalMessage(informationalMessage,
						MOLE_NORM);
			} else if(warning == 2) {
				informationalMessage = buildInformationalMessage(informationalMessage,
						NO_NORM_SUMY);
			} else if(warning == 4) {
				informationalMessage = buildInformationalMessage(informationalMessage,
						NFUEL_OUT_OF_RANGE);
			} else if(warning == 5) {
				informationalMessage = buildInformationalMessage(informationalMessage,
						UNEXPECTED_ERROR_GASPROP);
			} else if(warning == 6) {
				informationalMessage = buildInformationalMessage(informationalMessage,
						MOLE_WEIGHT_ZERO);
			} else if(warning == 7) {
				informationalMessage = buildInformationalMessage(informationalMessage,
						CV_ZERO);
			}
		}
		// GaseousProp's U, Cp, H and R are 1000 times their values per kg (see getAirProperties), so
		// U, Cp and H times the weight (kg/mol) are per kilogram-mole, as buildGasProperties labels them.
		final GasProperties gp = buildGasProperties(gpCalc.getU() == null ? null : gpCalc.getU() * gpCalc.getWeight(),
				gpCalc.getCp() == null ? null : gpCalc.getCp() * gpCalc.getWeight(),
				gpCalc.getH() == null ? null : gpCalc.getH() * gpCalc.getWeight(), gpCalc.getWeight(), informationalMessage);
		final GetGasPropertiesResponse.Builder responsebuilder = 
				GetGasPropertiesResponse.newBuilder();
		// Gamma and R go at the top level of the response, not inside GasProperties. R is divided
		// by 1000 to give a per-kilogram gas constant labelled with the specific-heat coherent
		// unit. A null R is skipped without a note, unlike a null gamma.
		if(gpCalc.getGamma() != null) {
			final ValueWithUnits specificHeatRatio = 
					buildVwuWithoutUnits(gpCalc.getGamma());
			responsebuilder.setSpecificHeatRatio(specificHeatRatio);
		} else {
			informationalMessage = buildInformationalMessage(informationalMessage,
					UNABLE_CALC_SPECIFIC_HEAT_RATIO);
		}
		if(gpCalc.getR() != null) {
			final ValueWithUnits gasConstant = 
					buildVwuGivenQuantityType(gpCalc.getR() / 1000, SPECIFIC_HEAT_STRING);
			responsebuilder.setGasConstant(gasConstant);
		}
		responsebuilder.setGasProperties(gp);
		responsebuilder.setMessages(buildMessagesInformational(informationalMessage));
		return responsebuilder.build();
	}
	
	/**
	 * Sends the internal result, error or not, then completes.
	 */
	@Override
	public void getGasProperties(GetGasPropertiesRequest request, 
			StreamObserver<GetGasPropertiesResponse> responseObserver) {
		final GetGasPropertiesResponse response = getGasPropertiesInternal(request);
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;
	}

	/**
	 * Runs combustion at the combustion conditions, then evaluates the resulting product mixture
	 * at the exhaust temperature. An error from either step is forwarded as the whole response's
	 * messages and ends the call. Otherwise the notes of both steps are joined in order.
	 */
	@Override
	public void getExhaustProperties(GetExhaustPropertiesRequest request,
			StreamObserver<GetExhaustPropertiesResponse> responseObserver) {
		// All six fields are required up front, so the combustion step's own presence check never
		// fails for a request that gets past this point.
		if(!request.hasCombustionTemperature() || !request.hasCombustionPhi() || !request.hasCombustionHumidity() || 
				!request.hasCombustionPressure() || !request.hasExhaustTemperature() || 
				!request.hasFuelAverageComposition()) {
			GetExhaustPropertiesResponse response = 
					GetExhaustPropertiesResponse.newBuilder()
					.setMessages(buildMessagesError(NEED_COMBUSTION_PROPERTIES)).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;				
		}
		// The fuel composition and combustion conditions are copied into a combustion request, so
		// the same validation and mapping code runs as for getCombustionProperties.
		final GetCombustionPropertiesRequest requestCombustion = GetCombustionPropertiesRequest.newBuilder()
				.setTemperature(request.getCombustionTemperature()).setAverageComposition(request.getFuelAverageComposition())
				.setHumidity(request.getCombustionHumidity()).setPhi(request.getCombustionPhi())
				.setPressure(request.getCombustionPressure()).build();
		final GetCombustionPropertiesResponse responseCombustion = getCombustionPropertiesInternal(requestCombustion);
		// Failure is detected by a non-empty error text, and the combustion messages are passed
		// through unchanged.
		if(!responseCombustion.getMessages().getErrorMessage().isEmpty()) {
			final GetExhaustPropertiesResponse response = GetExhaustPropertiesResponse.newBuilder()
					.setMessages(responseCombustion.getMessages()).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;						
		}
		StringBuilder informationalMessage = new StringBuilder();
		informationalMessage.append(responseCombustion.getMessages().getInformationalMessage());
		final List<String> speciesArray = new ArrayList<>();
		final List<Double> fractionArray = new ArrayList<>();
		// The product constituents become parallel species and mole-fraction lists. A constituent
		// without a mole fraction contributes 0.0.
		for(GasConstituent gc: responseCombustion.getGaseousProperties().getGasConstituentsList()) {
			speciesArray.add(gc.getSpecies());
			fractionArray.add(gc.getMoleFraction().getValue());
		}
		// Only mole fractions are set, so getGasPropertiesInternal skips the mass conversion. The
		// exhaust temperature is the one it evaluates at.
		final GetGasPropertiesRequest requestGasProperties = GetGasPropertiesRequest.newBuilder()
				.addAllGasSpecies(speciesArray).addAllGasSpeciesMoleFractions(fractionArray)
				.setTemperature(request.getExhaustTemperature()).build();
		final GetGasPropertiesResponse responseGasProperties = getGasPropertiesInternal(requestGasProperties);
		if(!responseGasProperties.getMessages().getErrorMessage().isEmpty()) {
			final GetExhaustPropertiesResponse response = GetExhaustPropertiesResponse.newBuilder()
					.setMessages(responseGasProperties.getMessages()).build();
			responseObserver.onNext(response);
			responseObserver.onCompleted();
			return;						
		}
		informationalMessage.append(responseGasProperties.getMessages().getInformationalMessage());
		// The constituents reported here are the combustion-stage fractions. Enthalpy, gas
		// constant, specific heat and ratio come from the exhaust-temperature stage. Their values
		// are unwrapped and rebuilt, so the gas constant gets the "J/(KG*K)" label and the other
		// units come from buildGaseousProperties; enthalpy and specific heat go back per kg.
		final double kgPerKgMole = responseGasProperties.getGasProperties().getMolecularWeight().getValue() * 1000;
		// With a molecular weight of 0.029, kgPerKgMole is 29, so an enthalpy of 2,900,000 per
		// kilogram-mole becomes 100,000 per kilogram. Specific heat is divided the same way, while
		// the gas constant and the ratio are passed as the gas step returned them.
		final GetExhaustPropertiesResponse response = GetExhaustPropertiesResponse.newBuilder()
				.setGaseousProperties(buildGaseousProperties(
						responseGasProperties.getGasProperties().getEnthalpy().getValue() / kgPerKgMole, 
						responseGasProperties.getGasConstant().getValue(), 
						responseGasProperties.getGasProperties().getSpecificHeat().getValue() / kgPerKgMole, 
						responseGasProperties.getSpecificHeatRatio().getValue(), 
						responseCombustion.getGaseousProperties().getGasConstituentsList(), 
						informationalMessage))
				.setMessages(buildMessagesInformational(informationalMessage)).build();
		responseObserver.onNext(response);
		responseObserver.onCompleted();
		return;						

	}
}
