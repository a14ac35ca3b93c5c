-- Module item scripts, read by MachScripts over the mach connection: the engine module's
-- exhaustTemperatureSpread. The script gets the inputs named in the item's script interface (values in
-- coherent units) and sets its results variable.
CREATE TABLE IF NOT EXISTS mach_module_item_scripts (script_oid INTEGER PRIMARY KEY, script_name TEXT NOT NULL, script TEXT NOT NULL,
  description TEXT, script_version TEXT, script_type TEXT);
INSERT INTO mach_module_item_scripts VALUES (1, 'exhaust_spread',
  'var spread = Math.max(t1, t2, t3, t4) - Math.min(t1, t2, t3, t4);',
  'Highest less lowest exhaust port temperature', '1', 'JavaScript');
