-- The REST service's tables. Runs after the other files: it may find the UUT tables made already.

-- Standardized check sets (MachStandardizedChecksPopulator over the override and uut connections): one check set,
-- assigned to the UUT Mach.3.3 (U: related_oid = its uut_rev_oid) and to every data set (G).
CREATE TABLE check_sets (check_set_oid INTEGER PRIMARY KEY, check_set_name TEXT NOT NULL, description TEXT);
INSERT INTO check_sets VALUES (1, 'EXHAUST_SPREAD', 'Exhaust port temperatures against their average');
CREATE TABLE check_set_items (check_set_item_oid INTEGER PRIMARY KEY, check_set_oid INTEGER NOT NULL, expression TEXT NOT NULL);
INSERT INTO check_set_items VALUES (1, 1, 'T_EXH_AVG(DEGC) - T_EXH1(DEGC)');
INSERT INTO check_set_items VALUES (2, 1, 'T_EXH_AVG(DEGC) - T_EXH4(DEGC)');
-- assignment_type G (global), U (a UUT revision) or M (a module: related_name)
CREATE TABLE check_set_assignments (check_set_assignment_oid INTEGER PRIMARY KEY, check_set_oid INTEGER NOT NULL,
  assignment_type TEXT NOT NULL, related_oid INTEGER, related_name TEXT);
INSERT INTO check_set_assignments VALUES (1, 1, 'U', 1, NULL);
INSERT INTO check_set_assignments VALUES (2, 1, 'G', NULL, NULL);

-- The UUT tables that the UUT and module checks join, with the sample UUT Mach.3.3 (uuts/Mach.3).
CREATE TABLE IF NOT EXISTS mach_uuts (uut_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, uut_name TEXT NOT NULL,
  description TEXT, date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_uuts VALUES (1, 'Mach', '3', 'Sample engine: four cylinders inline', '2024-03-01', 'Mach');
CREATE TABLE IF NOT EXISTS mach_uut_revs (uut_rev_oid INTEGER PRIMARY KEY, uut_oid INTEGER NOT NULL, rev_number INTEGER NOT NULL,
  release_status TEXT, baseline TEXT, operation TEXT, description TEXT, documentation TEXT, date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_uut_revs VALUES (1, 1, 3, 'Released', 'Y', 'A', 'Sample engine: four cylinders inline', NULL,
  '2024-03-01', 'Mach');
CREATE TABLE IF NOT EXISTS mach_uut_rev_components (uut_rev_component_oid INTEGER PRIMARY KEY, uut_rev_oid INTEGER NOT NULL,
  component_name TEXT NOT NULL, module_name TEXT, operation TEXT, description TEXT, date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_uut_rev_components VALUES (1, 1, 'Engine', 'engine', 'A', 'The engine', '2024-03-01', 'Mach');

-- The data sets that the REST clients name, AGEN2_PERF!EPDA and GRL6B1P01-02!CTC: the datapoints 771-774 of DEMO!SWAT.
INSERT INTO pam_testid (testid_num, testid_name, account, description)
  VALUES (19, 'AGEN2_PERF', 'EPDA', 'Sample engine test, as the REST clients name it');
INSERT INTO pam_testid (testid_num, testid_name, account, description)
  VALUES (20, 'GRL6B1P01-02', 'CTC', 'Sample engine test, as the REST clients name it');
UPDATE pam_testid SET test_site = (SELECT test_site FROM pam_testid WHERE testid_num = 1) WHERE testid_num IN (19, 20);
INSERT INTO pam_roadmap_map SELECT t.testid_num, m.roadmap_num, m.effective_datapoint
  FROM pam_testid t, pam_roadmap_map m WHERE t.testid_num IN (19, 20) AND m.testid_num = 1;
INSERT INTO pam_channel_roadmap SELECT t.testid_num, r.roadmap_num, r.sequence_num, r.datacode, r.unitcode
  FROM pam_testid t, pam_channel_roadmap r WHERE t.testid_num IN (19, 20) AND r.testid_num = 1;
INSERT INTO pam_channel_values SELECT t.testid_num, v.datapoint, v.datapoint_date, v.channel_values
  FROM pam_testid t, pam_channel_values v WHERE t.testid_num IN (19, 20) AND v.testid_num = 1;
INSERT INTO pam_parameters SELECT t.testid_num, p.effective_datapoint, p.operation, p.paramcode, p.value, p.rvalue, p.unitcode,
  p.change_date FROM pam_testid t, pam_parameters p WHERE t.testid_num IN (19, 20) AND p.testid_num = 1;
INSERT INTO pam_groups SELECT t.testid_num, g.group_name, g.datapoints
  FROM pam_testid t, pam_groups g WHERE t.testid_num IN (19, 20) AND g.testid_num = 1;
INSERT INTO pam_mua_channel_instances SELECT t.testid_num, i.effective_datapoint, i.datacode, i.operation, i.instance_name_id
  FROM pam_testid t, pam_mua_channel_instances i WHERE t.testid_num IN (19, 20) AND i.testid_num = 1;
