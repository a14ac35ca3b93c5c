-- Uncertainty of the data set DEMO!SWAT (issue 14): its test site, the type-B uncertainty of the
-- site's channels (PAMTypeBUncertainty).
ALTER TABLE pam_testid ADD COLUMN test_site TEXT;
UPDATE pam_testid SET test_site = 'CELL7' WHERE testid_name = 'DEMO' AND account = 'SWAT';

CREATE TABLE IF NOT EXISTS type_b_uncertainty (site_name TEXT NOT NULL, keyword TEXT NOT NULL, uncertainty REAL NOT NULL,
  unitcode TEXT NOT NULL);
INSERT INTO type_b_uncertainty VALUES ('CELL7', 'ENG_SPD', 5, 'RPM');
