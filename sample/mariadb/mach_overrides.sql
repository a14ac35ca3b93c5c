-- The override database of mach_overrides on MariaDB, in SQL_MODE=ORACLE (MachOverrides inserts with
-- value_override_seq.nextval): the database mach, its user sample (password sample, encrypted in
-- overrides.properties), the overrides, their sequence, the MUA modes and the users (admin = 'Y').
CREATE DATABASE IF NOT EXISTS mach;
CREATE USER IF NOT EXISTS 'sample'@'127.0.0.1' IDENTIFIED BY 'sample';
CREATE USER IF NOT EXISTS 'sample'@'localhost' IDENTIFIED BY 'sample';
GRANT ALL ON mach.* TO 'sample'@'127.0.0.1';
GRANT ALL ON mach.* TO 'sample'@'localhost';
USE mach;
SET SQL_MODE = 'ORACLE';
CREATE TABLE IF NOT EXISTS mach_value_overrides (value_override_oid NUMBER PRIMARY KEY, data_set VARCHAR2(200) NOT NULL,
  target_name VARCHAR2(200) NOT NULL, from_coordinate VARCHAR2(80), to_coordinate VARCHAR2(80), remove VARCHAR2(1),
  override_expression VARCHAR2(2000), units VARCHAR2(40), mua_mode VARCHAR2(20), mua_expression VARCHAR2(2000),
  reason VARCHAR2(2000), requester VARCHAR2(80), released VARCHAR2(1), release_date DATE);
CREATE SEQUENCE IF NOT EXISTS value_override_seq START WITH 1;
CREATE TABLE IF NOT EXISTS admin_mua_mode_util (mua_mode VARCHAR2(20) PRIMARY KEY, mua_mode_description VARCHAR2(200));
INSERT IGNORE INTO admin_mua_mode_util VALUES ('ABS', 'Absolute uncertainty');
INSERT IGNORE INTO admin_mua_mode_util VALUES ('PCT', 'Percent of the value');
CREATE TABLE IF NOT EXISTS mach_users (user_id VARCHAR2(80) PRIMARY KEY, admin VARCHAR2(1));
INSERT IGNORE INTO mach_users VALUES ('root', 'Y');
