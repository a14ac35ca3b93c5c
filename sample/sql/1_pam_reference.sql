-- PAM reference tables read by PAMUnitsFactory, PAMChannelFactory, PAMParameterFactory,
-- PAMCodeToKeyword, PAMDataStore (keyword suffixes) and PAMEnglishMetricMapping.
-- Plain SQL: runs with the sqlite3 CLI or one JDBC executeUpdate per file.

-- Quantity types: a section's coherent unit has datacode section_num*100 + 1.
CREATE TABLE pam_units_sections (section_num INTEGER PRIMARY KEY, section_name TEXT NOT NULL);
INSERT INTO pam_units_sections VALUES (10, 'TEMPERATURE');
INSERT INTO pam_units_sections VALUES (20, 'DIMENSIONLESS');
INSERT INTO pam_units_sections VALUES (30, 'MOLAR_MASS');
INSERT INTO pam_units_sections VALUES (40, 'MOLAR_HEAT_CAPACITY');
INSERT INTO pam_units_sections VALUES (50, 'MISCELLANEOUS');

-- Units: value in coherent unit = (value + bias) * factor.
CREATE TABLE pam_unit_datacodes (datacode INTEGER PRIMARY KEY, description TEXT, bias REAL NOT NULL, factor REAL NOT NULL);
INSERT INTO pam_unit_datacodes VALUES (1001, 'kelvin', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (1002, 'degree Celsius', 273.15, 1);
INSERT INTO pam_unit_datacodes VALUES (1003, 'degree Fahrenheit', 459.67, 0.5555555555555556);
INSERT INTO pam_unit_datacodes VALUES (2001, 'no unit', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (2002, 'mole per mole', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (3001, 'kilogram per mole', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (4001, 'joule per mole kelvin', 0, 1);
INSERT INTO pam_unit_datacodes VALUES (5001, 'unit of an expression of mixed quantities', 0, 1);

-- Unit names: preference 1 is the name, higher preferences are aliases.
CREATE TABLE pam_unit_keywords (keyword TEXT NOT NULL, datacode INTEGER NOT NULL, preference INTEGER NOT NULL);
INSERT INTO pam_unit_keywords VALUES ('K', 1001, 1);
INSERT INTO pam_unit_keywords VALUES ('DEGC', 1002, 1);
INSERT INTO pam_unit_keywords VALUES ('C', 1002, 2);
INSERT INTO pam_unit_keywords VALUES ('DEGF', 1003, 1);
INSERT INTO pam_unit_keywords VALUES ('F', 1003, 2);
INSERT INTO pam_unit_keywords VALUES ('NONE', 2001, 1);
INSERT INTO pam_unit_keywords VALUES ('MOL/MOL', 2002, 1);
INSERT INTO pam_unit_keywords VALUES ('KG/MOL', 3001, 1);
INSERT INTO pam_unit_keywords VALUES ('J/(MOL*K)', 4001, 1);
INSERT INTO pam_unit_keywords VALUES ('MISC', 5001, 1);

-- English and metric display units of a quantity (the sample shows temperatures in DEGC in both).
CREATE TABLE pam_default_units (default_english_unit INTEGER NOT NULL, default_metric_unit INTEGER NOT NULL);
INSERT INTO pam_default_units VALUES (1002, 1002);
INSERT INTO pam_default_units VALUES (2001, 2001);

-- Keyword suffixes (@1, @2 ... as positions in this list).
CREATE TABLE pam_keyword_suffixes (suffix TEXT NOT NULL, suffix_index INTEGER NOT NULL, description TEXT);
INSERT INTO pam_keyword_suffixes VALUES ('1', 1, 'first');
INSERT INTO pam_keyword_suffixes VALUES ('2', 2, 'second');
INSERT INTO pam_keyword_suffixes VALUES ('3', 3, 'third');
INSERT INTO pam_keyword_suffixes VALUES ('4', 4, 'fourth');

-- Measured and calculated channels: datacodes are multiples of 100.
CREATE TABLE pam_channel_sections (section_num INTEGER PRIMARY KEY, section_name TEXT NOT NULL);
INSERT INTO pam_channel_sections VALUES (1, 'EXHAUST');

CREATE TABLE pam_channel (keyword TEXT NOT NULL, description TEXT, datacode INTEGER NOT NULL, preference INTEGER NOT NULL,
  section_num INTEGER NOT NULL, default_english_unit INTEGER NOT NULL, suffix_format TEXT);
INSERT INTO pam_channel VALUES ('T_EXH1', 'Exhaust port temperature, cylinder 1', 1000100, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH2', 'Exhaust port temperature, cylinder 2', 1000200, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH3', 'Exhaust port temperature, cylinder 3', 1000300, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH4', 'Exhaust port temperature, cylinder 4', 1000400, 1, 1, 1002, NULL);
INSERT INTO pam_channel VALUES ('T_EXH_AVG', 'Average exhaust port temperature', 1000500, 1, 1, 1002, NULL);

-- Parameters: datacodes are multiples of 10 below 100000.
CREATE TABLE pam_param (keyword TEXT NOT NULL, description TEXT, datacode INTEGER NOT NULL, preference INTEGER NOT NULL,
  default_english_unit INTEGER NOT NULL, suffix_format TEXT);
INSERT INTO pam_param VALUES ('N_CYL', 'Number of cylinders', 50010, 1, 2001, NULL);
