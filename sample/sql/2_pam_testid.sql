-- One PAM test id, DEMO of account SWAT (data set DEMO!SWAT), with four datapoints of measured values (tables read by
-- PAMDataStore, PAMDataSetCoordinate and PAMNoProcsData).
CREATE TABLE pam_testid (testid_num INTEGER PRIMARY KEY, testid_name TEXT NOT NULL, account TEXT, description TEXT);
INSERT INTO pam_testid VALUES (1, 'DEMO', 'SWAT', 'Sample engine test');

-- Roadmap 1 applies from datapoint 771: value n of a datapoint belongs to sequence_num n.
CREATE TABLE pam_roadmap_map (testid_num INTEGER NOT NULL, roadmap_num INTEGER NOT NULL, effective_datapoint INTEGER NOT NULL);
INSERT INTO pam_roadmap_map VALUES (1, 1, 771);

CREATE TABLE pam_channel_roadmap (testid_num INTEGER NOT NULL, roadmap_num INTEGER NOT NULL, sequence_num INTEGER NOT NULL,
  datacode INTEGER NOT NULL, unitcode INTEGER NOT NULL);
INSERT INTO pam_channel_roadmap VALUES (1, 1, 1, 1000100, 1002);
INSERT INTO pam_channel_roadmap VALUES (1, 1, 2, 1000200, 1002);
INSERT INTO pam_channel_roadmap VALUES (1, 1, 3, 1000300, 1002);
INSERT INTO pam_channel_roadmap VALUES (1, 1, 4, 1000400, 1002);
INSERT INTO pam_channel_roadmap VALUES (1, 1, 5, 2000100, 7002);

CREATE TABLE pam_roadmap_overflow (testid_num INTEGER NOT NULL, roadmap_num INTEGER NOT NULL, sequence_num INTEGER NOT NULL,
  datacode INTEGER NOT NULL);

CREATE TABLE pam_channel_values (testid_num INTEGER NOT NULL, datapoint INTEGER NOT NULL, datapoint_date TEXT,
  channel_values TEXT, PRIMARY KEY (testid_num, datapoint));
INSERT INTO pam_channel_values VALUES (1, 771, '2024-03-05 08:00:00.000', '512.4,498.7,505.1,520.6,1800');
INSERT INTO pam_channel_values VALUES (1, 772, '2024-03-05 08:10:00.000', '601.3,588.9,596.2,611.4,2100');
INSERT INTO pam_channel_values VALUES (1, 773, '2024-03-05 08:20:00.000', '455.0,447.6,452.3,461.9,1500');
INSERT INTO pam_channel_values VALUES (1, 774, '2024-03-05 08:30:00.000', '538.2,529.4,533.8,544.0,1900');

CREATE TABLE pam_channel_changes (testid_num INTEGER NOT NULL, datapoint INTEGER NOT NULL, sequence_num INTEGER NOT NULL,
  operation TEXT, type TEXT, value TEXT, rvalue REAL, unitcode INTEGER, datacode INTEGER, date_time TEXT);

CREATE TABLE pam_change_overflow (testid_num INTEGER NOT NULL, datapoint INTEGER NOT NULL, sequence_num INTEGER NOT NULL,
  datacode INTEGER NOT NULL);

CREATE TABLE pam_parameters (testid_num INTEGER NOT NULL, effective_datapoint INTEGER NOT NULL, operation TEXT,
  paramcode INTEGER NOT NULL, value TEXT, rvalue REAL, unitcode INTEGER NOT NULL, change_date TEXT);
INSERT INTO pam_parameters VALUES (1, 771, 'I', 50010, '4', 4, 2001, '2024-03-05 07:55:00.000');

-- Named coordinates (mach_data -coordinates_name STEADY).
CREATE TABLE pam_groups (testid_num INTEGER NOT NULL, group_name TEXT NOT NULL, datapoints TEXT NOT NULL);
INSERT INTO pam_groups VALUES (1, 'STEADY', '771-774');
