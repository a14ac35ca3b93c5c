-- The keyword codes of PAMCodeToKeywordTest's cases (PAMCodeToKeyword reads pam_channel,
-- pam_param and the keyword suffixes), and the mach_* configuration tables that MACHTempRetr (PAMCalcsTest)
-- reads over the mach connection, holding the same configuration as sample/xml_configs.

-- TOT_AIR_MF and CMP_IN_DIA have no quantity type of their own in the sample: they take MISC.
-- Channels of the cases, and BAROMETER (MachTypeBUncertaintyTest).
INSERT INTO pam_channel_sections VALUES (3, 'AIR');
INSERT INTO pam_channel VALUES ('SP_HUM', 'Specific humidity of the intake air', 10000, 1, 3, 2001, NULL);
INSERT INTO pam_channel VALUES ('TOT_AIR_MF', 'Total air mass flow', 1800100, 1, 3, 5001, NULL);
INSERT INTO pam_channel VALUES ('INT_MNF_T', 'Intake manifold temperature', 20700000, 1, 3, 1002, NULL);
INSERT INTO pam_channel VALUES ('BAROMETER', 'Barometric pressure', 20800000, 1, 3, 6002, NULL);
-- its type-B uncertainty at the data set's test site (type_b_uncertainty, 6_uncertainty.sql)
INSERT INTO type_b_uncertainty VALUES ('CELL7', 'BAROMETER', 0.05, 'KPA');

-- Parameters of the cases (7181 and 8001-8024 are fixed keywords in PAMCodeToKeyword).
INSERT INTO pam_param VALUES ('EGR_FRAC_VE_COEF', 'EGR fraction volumetric efficiency coefficient', 9400, 1, 2001, 'N');
INSERT INTO pam_param VALUES ('TMLT_THRES_T', 'Temperature threshold', -400, 1, 1002, 'N');
INSERT INTO pam_param VALUES ('ENG_TYP', 'Engine type', 6010, 1, 2001, NULL);
INSERT INTO pam_param VALUES ('AEG', 'Engine group', 6180, 1, 2001, NULL);
INSERT INTO pam_param VALUES ('CMP_IN_DIA', 'Compressor inlet diameter', 6200, 1, 5001, NULL);
INSERT INTO pam_param VALUES ('LCMP_MAP_FIL', 'Low pressure compressor map file', -100, 1, 2001, NULL);
INSERT INTO pam_param VALUES ('HCMP_MAP_FIL', 'High pressure compressor map file', -200, 1, 2001, NULL);

-- The MACH configuration tables (column names as MachDatabaseConfigurationIO and MACHTempRetr read them).
CREATE TABLE mach_quantity_types (quantity_type_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, quantity_type TEXT NOT NULL,
  description TEXT, length_power REAL, mass_power REAL, time_power REAL, current_power REAL, temperature_power REAL,
  substance_power REAL, luminous_power REAL);
INSERT INTO mach_quantity_types VALUES (1, 'Mach', 'temperature', 'Temperature', 0, 0, 0, 0, 1, 0, 0);
INSERT INTO mach_quantity_types VALUES (2, 'Mach', 'temperature_differential', 'Temperature difference', 0, 0, 0, 0, 1, 0, 0);
INSERT INTO mach_quantity_types VALUES (3, 'Mach', 'dimensionless', 'Dimensionless number', 0, 0, 0, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (4, 'Mach', 'molar_mass', 'Molar mass', 0, 1, 0, 0, 0, -1, 0);
INSERT INTO mach_quantity_types VALUES (5, 'Mach', 'molar_heat_capacity', 'Molar heat capacity', 2, 1, -2, 0, -1, -1, 0);
INSERT INTO mach_quantity_types VALUES (6, 'Mach', 'miscellaneous', 'Mixed quantities of an expression', 0, 0, 0, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (7, 'Mach', 'pressure', 'Pressure', -1, 1, -2, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (8, 'Mach', 'density', 'Density', -3, 1, 0, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (9, 'Mach', 'specific_heat', 'Specific heat capacity (also entropy and gas constant per mass)', 2, 0, -2, 0, -1, 0, 0);
INSERT INTO mach_quantity_types VALUES (10, 'Mach', 'enthalpy', 'Specific enthalpy', 2, 0, -2, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (11, 'Mach', 'absolute_viscosity', 'Dynamic viscosity', -1, 1, -1, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (12, 'Mach', 'kinematic_viscosity', 'Kinematic viscosity', 2, 0, -1, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (13, 'Mach', 'thermal_conductivity', 'Thermal conductivity', 1, 1, -3, 0, -1, 0, 0);
INSERT INTO mach_quantity_types VALUES (14, 'Mach', 'rotational_speed', 'Rotational speed', 0, 0, -1, 0, 0, 0, 0);
INSERT INTO mach_quantity_types VALUES (15, 'Mach', 'string', 'Text', 0, 0, 0, 0, 0, 0, 0);

CREATE TABLE mach_modules (module_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, module_name TEXT NOT NULL, description TEXT);
CREATE TABLE mach_module_revs (module_rev_oid INTEGER PRIMARY KEY, module_oid INTEGER NOT NULL, rev_number INTEGER NOT NULL,
  base_module_oid INTEGER, implementing_class_name TEXT, release_status TEXT, baseline TEXT, description TEXT);
CREATE TABLE mach_module_rev_items (module_rev_oid INTEGER NOT NULL, internal_name TEXT NOT NULL, description TEXT,
  quantity_type_oid INTEGER, unit_oid INTEGER, item_type TEXT, expression TEXT, calculation_flag TEXT, operation TEXT,
  access_permission TEXT, script_oid INTEGER, documentation TEXT);
INSERT INTO mach_modules VALUES (1, 'Mach', 'engine', 'Inline engine: averages the exhaust port temperatures of its cylinders');
INSERT INTO mach_module_revs VALUES (1, 1, 1, NULL, 'com.britenor.mach.calcs.MachDefaultInlineCompCalc', 'Released', 'Y', 'Inline engine: averages the exhaust port temperatures of its cylinders');
INSERT INTO mach_module_rev_items VALUES (1, 'numberOfCylinders', 'Number of cylinders', 3, NULL, 'P', NULL, 'N', NULL, 'Public', NULL, NULL);
INSERT INTO mach_module_rev_items VALUES (1, 'engineSpeed', 'Engine speed', 14, NULL, 'C', NULL, 'N', NULL, 'Public', NULL, NULL);
INSERT INTO mach_module_rev_items VALUES (1, 'temperaturePort1', 'Exhaust port temperature, cylinder 1', 1, NULL, 'C', NULL, 'N', NULL, 'Public', NULL, NULL);
INSERT INTO mach_module_rev_items VALUES (1, 'temperaturePort2', 'Exhaust port temperature, cylinder 2', 1, NULL, 'C', NULL, 'N', NULL, 'Public', NULL, NULL);
INSERT INTO mach_module_rev_items VALUES (1, 'temperaturePort3', 'Exhaust port temperature, cylinder 3', 1, NULL, 'C', NULL, 'N', NULL, 'Public', NULL, NULL);
INSERT INTO mach_module_rev_items VALUES (1, 'temperaturePort4', 'Exhaust port temperature, cylinder 4', 1, NULL, 'C', NULL, 'N', NULL, 'Public', NULL, NULL);
INSERT INTO mach_module_rev_items VALUES (1, 'averageExhaustPortTemperature', 'Average of the exhaust port temperatures of the cylinders', 1, NULL, 'C', NULL, 'Y', NULL, 'Public', NULL, 'Calculated in code (MachDefaultInlineCompCalc): the mean of the measured exhaust port temperatures.');
INSERT INTO mach_module_rev_items VALUES (1, 'exhaustTemperatureSpread', 'Spread of the exhaust port temperatures, calculated by a script', 2, NULL, 'C', NULL, 'Y', NULL, 'Public', 1, NULL);
INSERT INTO mach_modules VALUES (2, 'Mach', 'global_quantity_types', 'Maps the internal quantity types and units to those of the data store');
INSERT INTO mach_module_revs VALUES (2, 2, 1, NULL, 'com.britenor.mach.calcs.MachGenericComponentCalculations', 'Released', 'Y', 'Maps the internal quantity types and units to those of the data store');

CREATE TABLE mach_module_components (module_component_oid INTEGER PRIMARY KEY, module_oid INTEGER NOT NULL,
  module_component_name TEXT NOT NULL, rev_number INTEGER NOT NULL, virtual_component_name TEXT, description TEXT);
CREATE TABLE mach_module_component_names (module_component_oid INTEGER NOT NULL, internal_name TEXT NOT NULL,
  external_name TEXT NOT NULL, name_type TEXT NOT NULL, operation TEXT, description TEXT);
INSERT INTO mach_module_components VALUES (1, 1, 'engine', 1, 'Engine', 'Keywords of the engine component');
INSERT INTO mach_module_component_names VALUES (1, 'engineSpeed', 'ENG_SPD', 'C', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (1, 'temperaturePort1', 'T_EXH1', 'C', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (1, 'temperaturePort2', 'T_EXH2', 'C', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (1, 'temperaturePort3', 'T_EXH3', 'C', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (1, 'temperaturePort4', 'T_EXH4', 'C', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (1, 'averageExhaustPortTemperature', 'T_EXH_AVG', 'C', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (1, 'numberOfCylinders', 'N_CYL', 'P', NULL, NULL);
INSERT INTO mach_module_components VALUES (2, 2, 'global_quantity_type_units', 1, 'global_quantity_type_units', 'Internal quantity types and units (quantity_types/Mach, units/Mach) and their data store names');
INSERT INTO mach_module_component_names VALUES (2, 'temperature', 'Temperature', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'temperature_differential', 'Temperature Differential', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'dimensionless', 'Dimensionless', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'molar_mass', 'Molar Mass', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'molar_heat_capacity', 'Molar Heat Capacity', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'miscellaneous', 'Miscellaneous', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'pressure', 'Pressure', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'density', 'Density', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'specific_heat', 'Specific Heat', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'enthalpy', 'Enthalpy', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'absolute_viscosity', 'Absolute Viscosity', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'kinematic_viscosity', 'Kinematic Viscosity', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'thermal_conductivity', 'Thermal Conductivity', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'rotational_speed', 'Rotational Speed', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'string', 'CHARACTER', 'Q', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'K', 'K', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'degC', 'DEGC', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'degF', 'DEGF', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'degR', 'DEGR', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'dtK', 'DTK', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'dtC', 'DTC', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'dtF', 'DTF', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'dtR', 'DTR', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'none', 'NONE', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'mol/mol', 'MOL/MOL', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'kg/mol', 'KG/MOL', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'j/(mol*K)', 'J/(MOL*K)', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'misc', 'MISC', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'Pa', 'PA', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'kPa', 'KPA', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'bar', 'BAR', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'psi', 'PSI', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'inHg', 'INHG', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'inH2O', 'INH2O', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'kg/m^3', 'KG/M3', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'lb/ft^3', 'LB/FT3', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'J/(kg*K)', 'J/(KG*K)', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'kJ/(kg*K)', 'KJ/(KG*K)', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'Btu/(lb*R)', 'BTU/(LB*R)', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'J/kg', 'J/KG', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'kJ/kg', 'KJ/KG', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'Btu/lb', 'BTU/LB', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'Pa*s', 'PA*S', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'P', 'P', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'cP', 'CP', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'm^2/s', 'M2/S', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'St', 'ST', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'cSt', 'CST', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'W/(m*K)', 'W/(M*K)', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'rad/s', 'RAD/S', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'rpm', 'RPM', 'U', NULL, NULL);
INSERT INTO mach_module_component_names VALUES (2, 'string', 'CHARACTER', 'U', NULL, NULL);
