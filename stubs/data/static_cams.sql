-- Builds the static camera database that stubs/server serves at /db/static/ (schema of MiscDB(ctx, 1)) from static_cams.csv:
--   rm -f stubs/data/static_cams.sqlite && sqlite3 stubs/data/static_cams.sqlite < stubs/data/static_cams.sql
PRAGMA user_version=1;
CREATE TABLE blitzerstat (id INTEGER PRIMARY KEY, lat REAL NOT NULL, lon REAL NOT NULL, type INTEGER NOT NULL DEFAULT 1, street TEXT, heading INTEGER NOT NULL DEFAULT 0, hdgtype INTEGER NOT NULL DEFAULT 0);
CREATE TABLE info (keyword TEXT PRIMARY KEY, value TEXT);
.import --csv --skip 1 stubs/data/static_cams.csv blitzerstat
INSERT INTO info SELECT 'totalOfFixedCams', COUNT(id) FROM blitzerstat WHERE id>=1;
