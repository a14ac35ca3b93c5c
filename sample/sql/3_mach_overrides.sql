-- Permanent value overrides, read by MachOverrides whenever a data set is selected (empty here).
CREATE TABLE mach_value_overrides (value_override_oid INTEGER PRIMARY KEY, data_set TEXT NOT NULL, target_name TEXT NOT NULL,
  from_coordinate TEXT, to_coordinate TEXT, remove TEXT, override_expression TEXT, units TEXT, mua_mode TEXT,
  mua_expression TEXT, reason TEXT, requester TEXT, released TEXT, release_date TEXT);
