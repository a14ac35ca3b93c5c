-- PAM reference tables read by PAMUnitsFactory, PAMChannelFactory, PAMParameterFactory,
-- PAMCodeToKeyword, PAMDataStore (keyword suffixes) and PAMEnglishMetricMapping.
-- Plain SQL: runs with the sqlite3 CLI or one JDBC executeUpdate per file.

-- Quantity types, named as the code asks the units factory for them: a section's coherent unit
-- has datacode section_num*100 + 1.
CREATE TABLE pam_units_sections (section_num INTEGER PRIMARY KEY, section_name TEXT NOT NULL);
INSERT INTO pam_units_sections VALUES (10, 'Temperature');
INSERT INTO pam_units_sections VALUES (11, 'Temperature Differential');
INSERT INTO pam_units_sections VALUES (20, 'Dimensionless');
INSERT INTO pam_units_sections VALUES (30, 'Molar Mass');
INSERT INTO pam_units_sections VALUES (40, 'Molar Heat Capacity');
INSERT INTO pam_units_sections VALUES (50, 'Miscellaneous');
INSERT INTO pam_units_sections VALUES (60, 'Pressure');
INSERT INTO pam_units_sections VALUES (61, 'Density');
INSERT INTO pam_units_sections VALUES (62, 'Specific Heat');
INSERT INTO pam_units_sections VALUES (63, 'Enthalpy');
INSERT INTO pam_units_sections VALUES (64, 'Absolute Viscosity');
INSERT INTO pam_units_sections VALUES (65, 'Kinematic Viscosity');
INSERT INTO pam_units_sections VALUES (66, 'Thermal Conductivity');
INSERT INTO pam_units_sections VALUES (70, 'Rotational Speed');

-- Units: value in coherent unit = (value + bias) * factor.
CREATE TABLE pam_unit_datacodes (datacode INTEGER PRIMARY KEY, description TEXT, bias REAL NOT NULL, factor REAL NOT NULL);
INSERT INTO pam_unit_datacodes VALUES (1001, 'kelvin', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (1002, 'degree Celsius', 273.15, 1);
INSERT INTO pam_unit_datacodes VALUES (1003, 'degree Fahrenheit', 459.67, 0.5555555555555556);
INSERT INTO pam_unit_datacodes VALUES (1004, 'degree Rankine', 0, 0.5555555555555556);
INSERT INTO pam_unit_datacodes VALUES (1101, 'kelvin difference', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (1102, 'degree Celsius difference', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (1103, 'degree Fahrenheit difference', 0, 0.5555555555555556);
INSERT INTO pam_unit_datacodes VALUES (1104, 'degree Rankine difference', 0, 0.5555555555555556);
INSERT INTO pam_unit_datacodes VALUES (2001, 'no unit', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (2002, 'mole per mole', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (3001, 'kilogram per mole', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (4001, 'joule per mole kelvin', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (5001, 'unit of an expression of mixed quantities', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6001, 'pascal', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6002, 'kilopascal', 0, 1000);
INSERT INTO pam_unit_datacodes VALUES (6003, 'bar', 0, 100000);
INSERT INTO pam_unit_datacodes VALUES (6004, 'pound-force per square inch', 0, 6894.757293168);
INSERT INTO pam_unit_datacodes VALUES (6005, 'inch of mercury (0 degC)', 0, 3386.389);
INSERT INTO pam_unit_datacodes VALUES (6006, 'inch of water (4 degC)', 0, 249.08891);
INSERT INTO pam_unit_datacodes VALUES (6101, 'kilogram per cubic metre', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6102, 'pound per cubic foot', 0, 16.018463);
INSERT INTO pam_unit_datacodes VALUES (6201, 'joule per kilogram kelvin', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6202, 'kilojoule per kilogram kelvin', 0, 1000);
INSERT INTO pam_unit_datacodes VALUES (6203, 'BTU (IT) per pound degree Rankine', 0, 4186.8);
INSERT INTO pam_unit_datacodes VALUES (6301, 'joule per kilogram', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6302, 'kilojoule per kilogram', 0, 1000);
INSERT INTO pam_unit_datacodes VALUES (6303, 'BTU (IT) per pound', 0, 2326);
INSERT INTO pam_unit_datacodes VALUES (6401, 'pascal second', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6402, 'poise', 0, 0.1);
INSERT INTO pam_unit_datacodes VALUES (6403, 'centipoise', 0, 0.001);
INSERT INTO pam_unit_datacodes VALUES (6501, 'square metre per second', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (6502, 'stokes', 0, 0.0001);
INSERT INTO pam_unit_datacodes VALUES (6503, 'centistokes', 0, 0.000001);
INSERT INTO pam_unit_datacodes VALUES (6601, 'watt per metre kelvin', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (7001, 'radian per second', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (7002, 'revolution per minute', 0, 0.10471975511965977);

-- Unit names: preference 1 is the name (temperatures as PAMLib names them), higher preferences are aliases.
CREATE TABLE pam_unit_keywords (keyword TEXT NOT NULL, datacode INTEGER NOT NULL, preference INTEGER NOT NULL);
INSERT INTO pam_unit_keywords VALUES ('K', 1001, 1);
INSERT INTO pam_unit_keywords VALUES ('DEG_K', 1001, 2);
INSERT INTO pam_unit_keywords VALUES ('DEG_C', 1002, 1);
INSERT INTO pam_unit_keywords VALUES ('DEGC', 1002, 2);
INSERT INTO pam_unit_keywords VALUES ('C', 1002, 3);
INSERT INTO pam_unit_keywords VALUES ('DEG_F', 1003, 1);
INSERT INTO pam_unit_keywords VALUES ('DEGF', 1003, 2);
INSERT INTO pam_unit_keywords VALUES ('F', 1003, 3);
INSERT INTO pam_unit_keywords VALUES ('DEG_R', 1004, 1);
INSERT INTO pam_unit_keywords VALUES ('DEGR', 1004, 2);
INSERT INTO pam_unit_keywords VALUES ('R', 1004, 3);
INSERT INTO pam_unit_keywords VALUES ('DT_K', 1101, 1);
INSERT INTO pam_unit_keywords VALUES ('DTK', 1101, 2);
INSERT INTO pam_unit_keywords VALUES ('DT_C', 1102, 1);
INSERT INTO pam_unit_keywords VALUES ('DTC', 1102, 2);
INSERT INTO pam_unit_keywords VALUES ('DT_F', 1103, 1);
INSERT INTO pam_unit_keywords VALUES ('DTF', 1103, 2);
INSERT INTO pam_unit_keywords VALUES ('DT_R', 1104, 1);
INSERT INTO pam_unit_keywords VALUES ('DTR', 1104, 2);
INSERT INTO pam_unit_keywords VALUES ('NONE', 2001, 1);
INSERT INTO pam_unit_keywords VALUES ('MOL/MOL', 2002, 1);
INSERT INTO pam_unit_keywords VALUES ('KG/MOL', 3001, 1);
INSERT INTO pam_unit_keywords VALUES ('J/(MOL*K)', 4001, 1);
INSERT INTO pam_unit_keywords VALUES ('MISC', 5001, 1);
INSERT INTO pam_unit_keywords VALUES ('PA', 6001, 1);
INSERT INTO pam_unit_keywords VALUES ('KPA', 6002, 1);
INSERT INTO pam_unit_keywords VALUES ('BAR', 6003, 1);
INSERT INTO pam_unit_keywords VALUES ('PSI', 6004, 1);
INSERT INTO pam_unit_keywords VALUES ('INHG', 6005, 1);
INSERT INTO pam_unit_keywords VALUES ('INH2O', 6006, 1);
INSERT INTO pam_unit_keywords VALUES ('KG/M3', 6101, 1);
INSERT INTO pam_unit_keywords VALUES ('LB/FT3', 6102, 1);
INSERT INTO pam_unit_keywords VALUES ('J/(KG*K)', 6201, 1);
INSERT INTO pam_unit_keywords VALUES ('KJ/(KG*K)', 6202, 1);
INSERT INTO pam_unit_keywords VALUES ('BTU/(LB*R)', 6203, 1);
INSERT INTO pam_unit_keywords VALUES ('J/KG', 6301, 1);
INSERT INTO pam_unit_keywords VALUES ('KJ/KG', 6302, 1);
INSERT INTO pam_unit_keywords VALUES ('BTU/LB', 6303, 1);
INSERT INTO pam_unit_keywords VALUES ('PA*S', 6401, 1);
INSERT INTO pam_unit_keywords VALUES ('P', 6402, 1);
INSERT INTO pam_unit_keywords VALUES ('CP', 6403, 1);
INSERT INTO pam_unit_keywords VALUES ('M2/S', 6501, 1);
INSERT INTO pam_unit_keywords VALUES ('ST', 6502, 1);
INSERT INTO pam_unit_keywords VALUES ('CST', 6503, 1);
INSERT INTO pam_unit_keywords VALUES ('W/(M*K)', 6601, 1);
INSERT INTO pam_unit_keywords VALUES ('RAD/S', 7001, 1);
INSERT INTO pam_unit_keywords VALUES ('RPM', 7002, 1);

-- English and metric display units of a quantity (the sample shows temperatures in DEGC in both).
CREATE TABLE pam_default_units (default_english_unit INTEGER NOT NULL, default_metric_unit INTEGER NOT NULL);
INSERT INTO pam_default_units VALUES (1002, 1002);
INSERT INTO pam_default_units VALUES (2001, 2001);
INSERT INTO pam_default_units VALUES (7002, 7002);

-- The PAM keyword suffixes: a code's suffix number n is the n-th of this list (numbers above 18 stand as
-- digits, and so do all of a keyword whose suffix_format is 'N').
CREATE TABLE pam_keyword_suffixes (suffix TEXT NOT NULL, suffix_index INTEGER NOT NULL, description TEXT);
INSERT INTO pam_keyword_suffixes VALUES ('L', 1, 'left');
INSERT INTO pam_keyword_suffixes VALUES ('R', 2, 'right');
INSERT INTO pam_keyword_suffixes VALUES ('RF', 3, 'right front');
INSERT INTO pam_keyword_suffixes VALUES ('RR', 4, 'right rear');
INSERT INTO pam_keyword_suffixes VALUES ('LF', 5, 'left front');
INSERT INTO pam_keyword_suffixes VALUES ('LR', 6, 'left rear');
INSERT INTO pam_keyword_suffixes VALUES ('RM', 7, 'right middle');
INSERT INTO pam_keyword_suffixes VALUES ('LM', 8, 'left middle');
INSERT INTO pam_keyword_suffixes VALUES ('F', 9, 'front');
INSERT INTO pam_keyword_suffixes VALUES ('I1', 10, 'inner 1');
INSERT INTO pam_keyword_suffixes VALUES ('I2', 11, 'inner 2');
INSERT INTO pam_keyword_suffixes VALUES ('I3', 12, 'inner 3');
INSERT INTO pam_keyword_suffixes VALUES ('I4', 13, 'inner 4');
INSERT INTO pam_keyword_suffixes VALUES ('I5', 14, 'inner 5');
INSERT INTO pam_keyword_suffixes VALUES ('I6', 15, 'inner 6');
INSERT INTO pam_keyword_suffixes VALUES ('I7', 16, 'inner 7');
INSERT INTO pam_keyword_suffixes VALUES ('I8', 17, 'inner 8');
INSERT INTO pam_keyword_suffixes VALUES ('I9', 18, 'inner 9');

-- Measured and calculated channels: datacodes are multiples of 100.
CREATE TABLE pam_channel_sections (section_num INTEGER PRIMARY KEY, section_name TEXT NOT NULL);
INSERT INTO pam_channel_sections VALUES (1, 'EXHAUST');
INSERT INTO pam_channel_sections VALUES (2, 'ENGINE');

CREATE TABLE pam_channel (keyword TEXT NOT NULL, description TEXT, datacode INTEGER NOT NULL, preference INTEGER NOT NULL,
  section_num INTEGER NOT NULL, default_english_unit INTEGER NOT NULL, suffix_format TEXT);
INSERT INTO pam_channel VALUES ('T_EXH1', 'Exhaust port temperature, cylinder 1', 1000100, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH2', 'Exhaust port temperature, cylinder 2', 1000200, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH3', 'Exhaust port temperature, cylinder 3', 1000300, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH4', 'Exhaust port temperature, cylinder 4', 1000400, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH_AVG', 'Average exhaust port temperature', 1000500, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('ENG_SPD', 'Engine speed', 2000100, 1, 2, 7002, NULL);

-- Parameters: datacodes are multiples of 10 below 100000.
CREATE TABLE pam_param (keyword TEXT NOT NULL, description TEXT, datacode INTEGER NOT NULL, preference INTEGER NOT NULL,
  default_english_unit INTEGER NOT NULL, suffix_format TEXT);
INSERT INTO pam_param VALUES ('N_CYL', 'Number of cylinders', 50010, 1, 2001, NULL);
