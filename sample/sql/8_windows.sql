-- The windows' tables: the sandbox's UUT database (LoadSandboxUut writes it, the sandbox and
-- mach_overrides read mach_users), the MUA modes of mach_overrides, and the data sets of the retrieval
-- window's list.

-- Users of the sandbox and of mach_overrides; admin = 'Y' opens their admin functions. The user is the
-- operating-system account (user.name), here the CI's.
CREATE TABLE IF NOT EXISTS mach_users (user_id TEXT PRIMARY KEY, admin TEXT);
INSERT OR IGNORE INTO mach_users VALUES ('root', 'Y');

CREATE TABLE IF NOT EXISTS admin_mua_mode_util (mua_mode TEXT PRIMARY KEY, mua_mode_description TEXT);
INSERT OR IGNORE INTO admin_mua_mode_util VALUES ('ABS', 'Absolute uncertainty');
INSERT OR IGNORE INTO admin_mua_mode_util VALUES ('PCT', 'Percent of the value');

-- The tag that written UUTs join, and the UUT tables: the sample UUT Mach.3.3 (uuts/Mach.3) to begin.
CREATE TABLE IF NOT EXISTS mach_tags (tag_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, tag_name TEXT NOT NULL, description TEXT);
INSERT OR IGNORE INTO mach_tags VALUES (1, 'Mach', 'BasePAM', 'Tag of the PAM sample');
CREATE TABLE IF NOT EXISTS mach_uuts (uut_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, uut_name TEXT NOT NULL, description TEXT,
  date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_uuts VALUES (1, 'Mach', '3', 'Sample engine: four cylinders inline', '2024-03-01', 'Mach');
CREATE TABLE IF NOT EXISTS mach_uut_revs (uut_rev_oid INTEGER PRIMARY KEY, uut_oid INTEGER NOT NULL, rev_number INTEGER NOT NULL,
  release_status TEXT, baseline TEXT, operation TEXT, description TEXT, documentation TEXT, date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_uut_revs VALUES (1, 1, 3, 'Released', 'Y', 'A', 'Sample engine: four cylinders inline', NULL, '2024-03-01', 'Mach');
CREATE TABLE IF NOT EXISTS mach_uut_rev_components (uut_rev_component_oid INTEGER PRIMARY KEY, uut_rev_oid INTEGER NOT NULL,
  component_name TEXT NOT NULL, module_name TEXT, operation TEXT, description TEXT, date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_uut_rev_components VALUES (1, 1, 'Engine', 'engine', 'A', 'The engine', '2024-03-01', 'Mach');
CREATE TABLE IF NOT EXISTS mach_uut_rev_topologies (uut_rev_topology_oid INTEGER PRIMARY KEY, uut_rev_oid INTEGER NOT NULL,
  from_component TEXT, from_port_name TEXT, from_state_name TEXT, to_component TEXT, to_port_name TEXT, to_state_name TEXT,
  operation TEXT, description TEXT, date_entered TEXT, entered_by TEXT);
CREATE TABLE IF NOT EXISTS mach_uut_rev_aggregates (uut_rev_aggregate_oid INTEGER PRIMARY KEY, uut_rev_oid INTEGER NOT NULL, ordering INTEGER,
  aggregate_name TEXT, aggregate_expression TEXT, operation TEXT, description TEXT, date_entered TEXT, entered_by TEXT);
CREATE TABLE IF NOT EXISTS mach_uut_rev_expressions (uut_rev_expression_oid INTEGER PRIMARY KEY, uut_rev_oid INTEGER NOT NULL,
  external_name TEXT, expression TEXT, quantity_type TEXT, unit TEXT, operation TEXT, description TEXT, documentation TEXT,
  date_entered TEXT, entered_by TEXT);
CREATE TABLE IF NOT EXISTS mach_uut_rev_layout (uut_rev_oid INTEGER PRIMARY KEY, uut_layout TEXT);
CREATE TABLE IF NOT EXISTS mach_tag_uuts (tag_uut_oid INTEGER PRIMARY KEY, tag_oid INTEGER NOT NULL, uut_rev_oid INTEGER NOT NULL,
  description TEXT, date_entered TEXT, entered_by TEXT);
INSERT OR IGNORE INTO mach_tag_uuts VALUES (1, 1, 1, 'Sample engine', '2024-03-01', 'Mach');

-- The retrieval window's data set list selects test ids 0-1 (datapoints 0-1) and 0-2 (datapoints 0-2): the
-- channels and parameter of DEMO!SWAT, values of its datapoints 771-773.
INSERT INTO pam_testid (testid_num, testid_name, account, description) VALUES (2, '0-1', NULL, 'ENGINE/DEMO_SWAT/TEST/MODE/Measurement1');
INSERT INTO pam_testid (testid_num, testid_name, account, description) VALUES (3, '0-2', NULL, 'ENGINE/DEMO_SWAT/TEST/MODE/Measurement2');
INSERT INTO pam_roadmap_map SELECT t.testid_num, 1, 0 FROM pam_testid t WHERE t.testid_num IN (2, 3);
INSERT INTO pam_channel_roadmap SELECT t.testid_num, 1, r.sequence_num, r.datacode, r.unitcode
  FROM pam_testid t, pam_channel_roadmap r WHERE t.testid_num IN (2, 3) AND r.testid_num = 1;
INSERT INTO pam_parameters SELECT t.testid_num, 0, p.operation, p.paramcode, p.value, p.rvalue, p.unitcode, p.change_date
  FROM pam_testid t, pam_parameters p WHERE t.testid_num IN (2, 3) AND p.testid_num = 1;
INSERT INTO pam_channel_values SELECT t.testid_num, v.datapoint - 771, v.datapoint_date, v.channel_values
  FROM pam_testid t, pam_channel_values v WHERE v.testid_num = 1 AND v.datapoint - 771 <= t.testid_num - 1
  AND t.testid_num IN (2, 3);
