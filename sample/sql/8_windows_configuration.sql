-- The rest of the MACH configuration tables, so that MachDatabaseConfigurationIO reads the same
-- configuration as sample/xml_configs over the mach connection (with sample/sql/7_pam_codes_mach_modules.sql
-- and the tag and UUT tables of 8_windows.sql). The sandbox reads its UUTs back from its UUT database
-- through it (sample/sandbox/database.properties).
CREATE TABLE mach_units (unit_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, name TEXT NOT NULL, description TEXT,
  quantity_type_oid INTEGER NOT NULL);
INSERT INTO mach_units VALUES (1, 'Mach', 'K', 'kelvin', 1);
INSERT INTO mach_units VALUES (2, 'Mach', 'degC', 'degree Celsius', 1);
INSERT INTO mach_units VALUES (3, 'Mach', 'degF', 'degree Fahrenheit', 1);
INSERT INTO mach_units VALUES (4, 'Mach', 'degR', 'degree Rankine', 1);
INSERT INTO mach_units VALUES (5, 'Mach', 'dtK', 'kelvin difference', 2);
INSERT INTO mach_units VALUES (6, 'Mach', 'dtC', 'degree Celsius difference', 2);
INSERT INTO mach_units VALUES (7, 'Mach', 'dtF', 'degree Fahrenheit difference', 2);
INSERT INTO mach_units VALUES (8, 'Mach', 'dtR', 'degree Rankine difference', 2);
INSERT INTO mach_units VALUES (9, 'Mach', 'none', 'no unit', 3);
INSERT INTO mach_units VALUES (10, 'Mach', 'mol/mol', 'mole per mole', 3);
INSERT INTO mach_units VALUES (11, 'Mach', 'kg/mol', 'kilogram per mole', 4);
INSERT INTO mach_units VALUES (12, 'Mach', 'j/(mol*K)', 'joule per mole kelvin', 5);
INSERT INTO mach_units VALUES (13, 'Mach', 'misc', 'unit of an expression of mixed quantities', 6);
INSERT INTO mach_units VALUES (14, 'Mach', 'Pa', 'pascal', 7);
INSERT INTO mach_units VALUES (15, 'Mach', 'kPa', 'kilopascal', 7);
INSERT INTO mach_units VALUES (16, 'Mach', 'bar', 'bar', 7);
INSERT INTO mach_units VALUES (17, 'Mach', 'psi', 'pound-force per square inch', 7);
INSERT INTO mach_units VALUES (18, 'Mach', 'inHg', 'inch of mercury', 7);
INSERT INTO mach_units VALUES (19, 'Mach', 'inH2O', 'inch of water', 7);
INSERT INTO mach_units VALUES (20, 'Mach', 'kg/m^3', 'kilogram per cubic metre', 8);
INSERT INTO mach_units VALUES (21, 'Mach', 'lb/ft^3', 'pound per cubic foot', 8);
INSERT INTO mach_units VALUES (22, 'Mach', 'J/(kg*K)', 'joule per kilogram kelvin', 9);
INSERT INTO mach_units VALUES (23, 'Mach', 'kJ/(kg*K)', 'kilojoule per kilogram kelvin', 9);
INSERT INTO mach_units VALUES (24, 'Mach', 'Btu/(lb*R)', 'BTU per pound degree Rankine', 9);
INSERT INTO mach_units VALUES (25, 'Mach', 'J/kg', 'joule per kilogram', 10);
INSERT INTO mach_units VALUES (26, 'Mach', 'kJ/kg', 'kilojoule per kilogram', 10);
INSERT INTO mach_units VALUES (27, 'Mach', 'Btu/lb', 'BTU per pound', 10);
INSERT INTO mach_units VALUES (28, 'Mach', 'Pa*s', 'pascal second', 11);
INSERT INTO mach_units VALUES (29, 'Mach', 'P', 'poise', 11);
INSERT INTO mach_units VALUES (30, 'Mach', 'cP', 'centipoise', 11);
INSERT INTO mach_units VALUES (31, 'Mach', 'm^2/s', 'square metre per second', 12);
INSERT INTO mach_units VALUES (32, 'Mach', 'St', 'stokes', 12);
INSERT INTO mach_units VALUES (33, 'Mach', 'cSt', 'centistokes', 12);
INSERT INTO mach_units VALUES (34, 'Mach', 'W/(m*K)', 'watt per metre kelvin', 13);
INSERT INTO mach_units VALUES (35, 'Mach', 'rad/s', 'radian per second', 14);
INSERT INTO mach_units VALUES (36, 'Mach', 'rpm', 'revolution per minute', 14);
INSERT INTO mach_units VALUES (37, 'Mach', 'string', 'text', 15);

CREATE TABLE mach_packages (package_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, package_name TEXT NOT NULL, description TEXT);
INSERT INTO mach_packages VALUES (1, 'Mach', 'base', 'Global quantity types and units, and the engine module');
-- a package revision: one row a module (operation A adds it), all under the revision's package_rev_oid
CREATE TABLE mach_package_revs (package_rev_oid INTEGER NOT NULL, package_oid INTEGER NOT NULL, rev_number INTEGER NOT NULL,
  description TEXT, module_rev_oid INTEGER NOT NULL, operation TEXT NOT NULL);
INSERT INTO mach_package_revs VALUES (1, 1, 1, 'Global quantity types and units, and the engine module', 2, 'A');
INSERT INTO mach_package_revs VALUES (1, 1, 1, 'Global quantity types and units, and the engine module', 1, 'A');
CREATE TABLE mach_package_sets (package_set_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, package_set_name TEXT NOT NULL,
  description TEXT);
INSERT INTO mach_package_sets VALUES (1, 'Mach', 'BasePAM', 'Sample package set');
CREATE TABLE mach_package_set_packages (package_set_oid INTEGER NOT NULL, package_oid INTEGER NOT NULL, description TEXT);
INSERT INTO mach_package_set_packages VALUES (1, 1, NULL);
CREATE TABLE mach_tag_packages (tag_oid INTEGER NOT NULL, package_rev_oid INTEGER NOT NULL, ordering INTEGER);
INSERT INTO mach_tag_packages VALUES (1, 1, 1);

CREATE TABLE mach_port_types (port_type_oid INTEGER PRIMARY KEY, space TEXT NOT NULL, port_type TEXT NOT NULL, description TEXT,
  category TEXT, implementing_class_name TEXT);
INSERT INTO mach_port_types VALUES (1, 'Mach', 'coolant', 'Coolant flow between components', 'liquid', 'com.britenor.mach.calcs.MachCoolantPortType');
CREATE TABLE mach_port_attributes (attribute_oid INTEGER PRIMARY KEY, attribute_name TEXT NOT NULL, quantity_type_oid INTEGER NOT NULL);
INSERT INTO mach_port_attributes VALUES (1, 'temperature', 1);
CREATE TABLE mach_port_states (port_type_oid INTEGER NOT NULL, attribute_oid INTEGER NOT NULL, description TEXT);
INSERT INTO mach_port_states VALUES (1, 1, NULL);
CREATE TABLE mach_port_properties (port_type_oid INTEGER NOT NULL, attribute_oid INTEGER NOT NULL, description TEXT);
CREATE TABLE mach_module_rev_ports (module_rev_port_oid INTEGER PRIMARY KEY, module_rev_oid INTEGER NOT NULL, port_name TEXT NOT NULL,
  description TEXT, operation TEXT, port_type_oid INTEGER, direction TEXT, associated_in_port_oid INTEGER, inheritance_properties TEXT);
-- MachDatabaseConfigurationIO applies each module item and component name by its operation: those of 7_pam_codes_mach_modules.sql are added (A).
UPDATE mach_module_rev_items SET operation = 'A' WHERE operation IS NULL;
UPDATE mach_module_component_names SET operation = 'A' WHERE operation IS NULL;
