-- Uncertainty of the data set DEMO!SWAT: its test site CELL7, the type-B uncertainty of the
-- site's thermocouples (PAMTypeBUncertainty), and the uncertainty model of its engine speed pickup
-- and of its averaged exhaust temperature (PAMModelUncertainty: pam_mua_channel_instances names the
-- instance, mua_* hold the model).
ALTER TABLE pam_testid ADD COLUMN test_site TEXT;
UPDATE pam_testid SET test_site = 'CELL7' WHERE testid_name = 'DEMO' AND account = 'SWAT';

-- Standard uncertainty of a channel at a site, in the delta of its unit
CREATE TABLE IF NOT EXISTS type_b_uncertainty (site_name TEXT NOT NULL, keyword TEXT NOT NULL, uncertainty REAL NOT NULL,
  unitcode TEXT NOT NULL);
INSERT INTO type_b_uncertainty VALUES ('CELL7', 'T_EXH1', 1.1, 'DTC');
INSERT INTO type_b_uncertainty VALUES ('CELL7', 'T_EXH2', 1.1, 'DTC');
INSERT INTO type_b_uncertainty VALUES ('CELL7', 'T_EXH3', 1.1, 'DTC');
INSERT INTO type_b_uncertainty VALUES ('CELL7', 'T_EXH4', 1.1, 'DTC');

-- The model instance of a channel from a datapoint on (operation I adds, D removes)
CREATE TABLE pam_mua_channel_instances (testid_num INTEGER NOT NULL, effective_datapoint INTEGER NOT NULL,
  datacode INTEGER NOT NULL, operation TEXT NOT NULL, instance_name_id INTEGER NOT NULL);
INSERT INTO pam_mua_channel_instances VALUES (1, 771, 2000100, 'I', 1);
INSERT INTO pam_mua_channel_instances VALUES (1, 771, 1000500, 'I', 2);

CREATE TABLE mua_models (model_id INTEGER PRIMARY KEY, model_name TEXT NOT NULL, description TEXT);
INSERT INTO mua_models VALUES (1, 'SPEED_PICKUP', 'Magnetic pickup counted over a time base');
INSERT INTO mua_models VALUES (2, 'PORT_AVERAGE', 'Average of port temperatures standing for the exhaust gas temperature');
CREATE TABLE mua_contributors (contributor_id INTEGER PRIMARY KEY, contributor_name TEXT NOT NULL);
INSERT INTO mua_contributors VALUES (1, 'Pulse count resolution');
INSERT INTO mua_contributors VALUES (2, 'Time base');
INSERT INTO mua_contributors VALUES (3, 'Port averaging');
CREATE TABLE mua_model_contributors (model_contributor_id INTEGER PRIMARY KEY, model_id INTEGER NOT NULL,
  contributor_id INTEGER NOT NULL);
INSERT INTO mua_model_contributors VALUES (1, 1, 1);
INSERT INTO mua_model_contributors VALUES (2, 1, 2);
INSERT INTO mua_model_contributors VALUES (3, 2, 3);
CREATE TABLE mua_instance_names (instance_name_id INTEGER PRIMARY KEY, instance_name TEXT NOT NULL);
INSERT INTO mua_instance_names VALUES (1, 'ENG_SPD_PICKUP');
INSERT INTO mua_instance_names VALUES (2, 'T_EXH_AVG_PORTS');
-- An instance of a site's own location (location = site) serves all its test cells
CREATE TABLE mua_instances (instance_id INTEGER PRIMARY KEY, instance_name_id INTEGER NOT NULL, model_id INTEGER NOT NULL,
  site TEXT NOT NULL, location TEXT NOT NULL, status TEXT NOT NULL, date_effective TEXT NOT NULL, resultant_units TEXT NOT NULL,
  description TEXT);
INSERT INTO mua_instances VALUES (1, 1, 1, 'CELL7', 'CELL7', 'A', '2024-01-01', 'RPM', 'Engine speed pickup of cell 7');
INSERT INTO mua_instances VALUES (2, 2, 2, 'CELL7', 'CELL7', 'A', '2024-01-01', 'K', 'Exhaust ports of cell 7');
-- Contributors: a limit alone stands for +/- limit; NORMAL takes the standard deviation
CREATE TABLE mua_instance_contributors (instance_id INTEGER NOT NULL, model_contributor_id INTEGER NOT NULL,
  distribution_type TEXT NOT NULL, evaluation_method TEXT, sensitivity TEXT, sensitivity_resultant_units TEXT,
  plus_minus_flag TEXT, lower_limit TEXT, upper_limit TEXT, limits_resultant_units TEXT, standard_deviation TEXT,
  degrees_of_freedom INTEGER);
INSERT INTO mua_instance_contributors VALUES (1, 1, 'RECTANGULAR', 'B', '1', 'NONE', 'Y', '1', NULL, 'RPM', NULL, 0);
INSERT INTO mua_instance_contributors VALUES (1, 2, 'NORMAL', 'B', '1', 'NONE', 'N', NULL, NULL, NULL, 'speed * 0.0005', 0);
INSERT INTO mua_instance_contributors VALUES (2, 3, 'RECTANGULAR', 'B', '1', 'NONE', 'Y', 'temperature * 0.002', NULL, 'K', NULL, 0);
CREATE TABLE mua_instance_inputs (inputs_id INTEGER PRIMARY KEY, instance_id INTEGER NOT NULL, input_type TEXT NOT NULL,
  name TEXT NOT NULL, minimum REAL, maximum REAL, default_value TEXT, units TEXT, keyword TEXT, description TEXT);
INSERT INTO mua_instance_inputs VALUES (1, 1, 'Condition', 'speed', NULL, 6000, NULL, 'RPM', 'ENG_SPD', 'Measured engine speed');
INSERT INTO mua_instance_inputs VALUES (2, 2, 'Condition', 'temperature', NULL, NULL, NULL, 'K', 'operating_value', 'The average');
CREATE TABLE mua_instance_correlations (instance_id INTEGER NOT NULL, correlated_keyword_1 TEXT NOT NULL,
  correlated_keyword_2 TEXT NOT NULL, correlation_expression TEXT NOT NULL);
CREATE TABLE mua_calculation_instances (keyword TEXT NOT NULL, instance_name_id INTEGER NOT NULL);
CREATE TABLE mua_onga (site TEXT NOT NULL, device TEXT NOT NULL, keyword TEXT NOT NULL, instance_name_id INTEGER NOT NULL);
CREATE TABLE mua_locations (site TEXT NOT NULL, location TEXT NOT NULL, description TEXT);
INSERT INTO mua_locations VALUES ('CELL7', 'CELL7', 'Engine test cell 7');
CREATE TABLE mua_measurement_systems (measurement_system_id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT);
INSERT INTO mua_measurement_systems VALUES (1, 'SPEED', 'Engine speed measurement');
