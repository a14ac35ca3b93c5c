-- Sites, test cells and pseudo accounts: the rest of database_copy's -reference_tables group.
CREATE TABLE pam_sites (site_name TEXT PRIMARY KEY, description TEXT);
INSERT INTO pam_sites VALUES ('CELL7', 'Engine test cell 7 site');
CREATE TABLE pam_testcells (site_name TEXT NOT NULL, testcell TEXT NOT NULL, description TEXT);
INSERT INTO pam_testcells VALUES ('CELL7', 'CELL7', 'Engine test cell 7');
CREATE TABLE pam_pseudo_account (account TEXT PRIMARY KEY, description TEXT);
INSERT INTO pam_pseudo_account VALUES ('SWAT', 'Sample account');
