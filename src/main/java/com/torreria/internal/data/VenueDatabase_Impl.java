/*
 * Defines the Room database that stores venues, their links, zones, zone images, places, place
 * images, location hierarchy pairs and feed request records in eight SQLite tables. Room calls
 * createOpenHelper once to build the SQLite helper, whose delegate creates, drops, opens and
 * checks the schema against the entity definitions. createInvalidationTracker names the tables
 * whose changes observers are told about. clearAllTables empties every table in a single
 * transaction. The four DAO accessors each create their DAO once, on first use, and then hand back
 * that same instance, which is given this database to run its queries on.
 */
package com.torreria.internal.data;

import android.os.Build;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database that fills in the schema and helper hooks left abstract by VenueDatabase. The
 * suppressed warnings cover the unchecked casts and deprecated Room APIs used in its body. Callers
 * reach data only through the DAO accessors at the end of the class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VenueDatabase_Impl extends VenueDatabase {
  // Cached DAO, null until venues() first runs. It is volatile so that a thread reading it outside
  // the lock sees a fully built instance written by another thread.
  private volatile VenueDAO _venueDAO;

  // Cached DAO for zones() under the same lazy, volatile rule as _venueDAO.
  private volatile ZoneDAO _zoneDAO;

  // Cached DAO for places() under the same lazy, volatile rule as _venueDAO.
  private volatile PlaceDAO _placeDAO;

  // Cached DAO for feeds() under the same lazy, volatile rule as _venueDAO.
  private volatile FeedsDAO _feedsDAO;

  // Builds the SQLiteOpenHelper that Room opens the database through. The schema work lives in the
  // anonymous delegate, while the factory from the configuration decides the concrete helper
  // class. The helper is returned unopened, so none of the delegate's callbacks run yet.
  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The delegate is built for schema version 12. The first string passed after the delegate is
    // the same identity value that createAllTables writes into room_master_table. RoomOpenHelper
    // compares the stored value with it when an existing database opens, so editing one copy
    // without the other makes opening fail.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Root table of the model, with one row per venue keyed by uuid. Its 28 columns must match
        // the 28 Column entries checked in onValidateSchema exactly, including each NOT NULL.
        // Adding or renaming a column here without changing the check makes every open report a
        // schema mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `venue_entity` (`server_action` INTEGER, `uuid` TEXT NOT NULL, `modified_date` INTEGER NOT NULL, `created_date` INTEGER NOT NULL, `etag` TEXT, `name` TEXT, `venue_type` INTEGER, `address` TEXT, `city` TEXT, `state` TEXT, `zip_code` TEXT, `map_code` TEXT, `description` TEXT, `store_id` TEXT, `phone_number` TEXT, `geofence` INTEGER NOT NULL, `email` TEXT, `website` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `is_active` INTEGER NOT NULL, `distance` INTEGER NOT NULL, `stylesheet_uri` TEXT, `stylesheet_lastModifiedDate` INTEGER, `icons_uri` TEXT, `icons_lastModifiedDate` INTEGER, `objects_uri` TEXT, `objects_lastModifiedDate` INTEGER, PRIMARY KEY(`uuid`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_venue_entity_uuid` ON `venue_entity` (`uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_venue_entity_name` ON `venue_entity` (`name`)");
        // Each venue holds at most one link per type, because the key is the pair (venue_uuid,
        // type). Deleting the venue removes its links through the cascade, but only while
        // foreign_keys is on, which onOpen ensures.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `link_entity` (`venue_uuid` TEXT NOT NULL, `type` TEXT NOT NULL, `uri` TEXT NOT NULL, `etag` TEXT NOT NULL, PRIMARY KEY(`venue_uuid`, `type`), FOREIGN KEY(`venue_uuid`) REFERENCES `venue_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_link_entity_venue_uuid` ON `link_entity` (`venue_uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_link_entity_type` ON `link_entity` (`type`)");
        // Zones belong to a venue through a NOT NULL venue_uuid, so every zone must name an
        // existing venue once foreign keys are enforced. The four corner points are stored as
        // eight required REAL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zone_entity` (`server_action` INTEGER, `uuid` TEXT NOT NULL, `modified_date` INTEGER NOT NULL, `created_date` INTEGER NOT NULL, `etag` TEXT, `name` TEXT, `venue_uuid` TEXT NOT NULL, `point_1_latitude` REAL NOT NULL, `point_1_longitude` REAL NOT NULL, `point_2_latitude` REAL NOT NULL, `point_2_longitude` REAL NOT NULL, `point_3_latitude` REAL NOT NULL, `point_3_longitude` REAL NOT NULL, `point_4_latitude` REAL NOT NULL, `point_4_longitude` REAL NOT NULL, `display_order` INTEGER NOT NULL, `is_default_zone` INTEGER NOT NULL, `zone_index` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`venue_uuid`) REFERENCES `venue_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_entity_uuid` ON `zone_entity` (`uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_entity_name` ON `zone_entity` (`name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_entity_venue_uuid` ON `zone_entity` (`venue_uuid`)");
        // Here zone_uuid may be NULL. SQLite does not check a foreign key whose child value is
        // NULL, so an image without a zone is accepted and is not touched by any cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zone_image_entity` (`server_action` INTEGER, `uuid` TEXT NOT NULL, `modified_date` INTEGER NOT NULL, `created_date` INTEGER NOT NULL, `etag` TEXT, `name` TEXT, `zone_uuid` TEXT, `feet_width` REAL NOT NULL, `feet_height` REAL NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `base_ratio_x` REAL NOT NULL, `base_ratio_y` REAL NOT NULL, `point_1_pixel_x` INTEGER NOT NULL, `point_1_pixel_y` INTEGER NOT NULL, `point_2_pixel_x` INTEGER NOT NULL, `point_2_pixel_y` INTEGER NOT NULL, `point_3_pixel_x` INTEGER NOT NULL, `point_3_pixel_y` INTEGER NOT NULL, `point_4_pixel_x` INTEGER NOT NULL, `point_4_pixel_y` INTEGER NOT NULL, `mime_type` INTEGER, `image_url` TEXT, `image_type` INTEGER, `image_uri` TEXT, `image_lastModifiedDate` INTEGER, PRIMARY KEY(`uuid`), FOREIGN KEY(`zone_uuid`) REFERENCES `zone_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_image_entity_uuid` ON `zone_image_entity` (`uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_image_entity_name` ON `zone_image_entity` (`name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_zone_image_entity_zone_uuid` ON `zone_image_entity` (`zone_uuid`)");
        // Places have two parents. venue_uuid is required, while zone_uuid may be NULL. Deleting
        // either the venue or the zone it names removes the place, so deleting a venue also
        // reaches places through the zone cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `place_entity` (`server_action` INTEGER, `uuid` TEXT NOT NULL, `modified_date` INTEGER NOT NULL, `created_date` INTEGER NOT NULL, `etag` TEXT, `name` TEXT, `venue_uuid` TEXT NOT NULL, `zone_uuid` TEXT, `shortvpu` TEXT, `description` TEXT, `website` TEXT, `phone` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `location_pixel_x` REAL NOT NULL, `location_pixel_y` REAL NOT NULL, `place_type` INTEGER, `service_type` TEXT, `service_type_id` TEXT, `pog_name` TEXT, `aisle` TEXT, `bay` TEXT, `custdata` TEXT, `keywords` TEXT, `flags` TEXT, `businessHours_monday` TEXT, `businessHours_tuesday` TEXT, `businessHours_wednesday` TEXT, `businessHours_thursday` TEXT, `businessHours_friday` TEXT, `businessHours_saturday` TEXT, `businessHours_sunday` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`venue_uuid`) REFERENCES `venue_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`zone_uuid`) REFERENCES `zone_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_uuid` ON `place_entity` (`uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_name` ON `place_entity` (`name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_venue_uuid` ON `place_entity` (`venue_uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_zone_uuid` ON `place_entity` (`zone_uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_shortvpu` ON `place_entity` (`shortvpu`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_keywords` ON `place_entity` (`keywords`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_entity_flags` ON `place_entity` (`flags`)");
        // Place images are keyed by (place_uuid, type), which gives at most one url per type for
        // each place. The url itself may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `place_image_entity` (`place_uuid` TEXT NOT NULL, `type` TEXT NOT NULL, `url` TEXT, PRIMARY KEY(`place_uuid`, `type`), FOREIGN KEY(`place_uuid`) REFERENCES `place_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_image_entity_place_uuid` ON `place_image_entity` (`place_uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_place_image_entity_type` ON `place_image_entity` (`type`)");
        // Key and value pairs for a place. The composite key (place_uuid, key) keeps one value per
        // key for each place, and the rows are removed together with their place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location_hierarchy_entity` (`place_uuid` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`place_uuid`, `key`), FOREIGN KEY(`place_uuid`) REFERENCES `place_entity`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_location_hierarchy_entity_place_uuid` ON `location_hierarchy_entity` (`place_uuid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_location_hierarchy_entity_key` ON `location_hierarchy_entity` (`key`)");
        // Stands alone with no foreign key, so cascades never clear it. Only clearAllTables or a
        // drop removes its rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_feed_request` (`request_key` TEXT NOT NULL, `last_request_date` INTEGER, `status` INTEGER, PRIMARY KEY(`request_key`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_last_feed_request_request_key` ON `last_feed_request` (`request_key`)");
        // Room's bookkeeping table. It is created last, after every entity table has been made.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so running createAllTables a
        // second time overwrites the stored identity instead of adding to it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd59feab568352b890aff161bb40f6083')");
      }

      // Used for a destructive migration. It removes all eight entity tables but leaves
      // room_master_table alone, because createAllTables replaces its single row afterwards. IF
      // EXISTS lets it run against a partly built schema without failing.
      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `venue_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `link_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `zone_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `zone_image_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `place_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `place_image_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `location_hierarchy_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `last_feed_request`");
        // After the drops, each registered callback is told about the destructive migration in
        // registration order. The null check covers a database that was built with no callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Forwards first-time creation to the registered callbacks after the tables exist. It
      // receives the same database handle that createAllTables used.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migrate step. The order inside matters: the handle
      // is stored first, then foreign keys are switched on, then change tracking is set up, and
      // only then do user callbacks run.
      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Stores the open handle on the base class, where it serves as the live connection for the
        // rest of this database's life.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection. Every ON DELETE
        // CASCADE in the schema does nothing unless this runs on the connection that performs the
        // deletes.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracking that lets the tables listed in createInvalidationTracker report
        // changes. It runs on the freshly opened handle, before callbacks can query it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before a migration runs, this clears the sync triggers Room uses for full text search
      // tables. The schema has none, so there is nothing for it to find here.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the live schema table by table, in the same order as createAllTables. For each
      // table it builds the expected columns, foreign keys and indices, reads the actual ones, and
      // compares them. The first mismatch returns a failure whose text holds both descriptions, so
      // any later table goes unchecked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The map is sized for the 28 columns of venue_entity, and the set of keys must list every
        // column created for the table.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsVenueEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(28);
        // Column arguments are name, declared type, not-null flag, position in the primary key (0
        // when the column is not part of it), default value, and how the column was defined.
        // server_action is nullable, so its flag is false, matching its INTEGER without NOT NULL.
        _columnsVenueEntity.put("server_action", new androidx.room.util.TableInfo.Column("server_action", "INTEGER", false, 0, null, 1));
        // A primary key position of 1 marks uuid as the first and only key column, which matches
        // PRIMARY KEY(`uuid`).
        _columnsVenueEntity.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsVenueEntity.put("modified_date", new androidx.room.util.TableInfo.Column("modified_date", "INTEGER", true, 0, null, 1));
        _columnsVenueEntity.put("created_date", new androidx.room.util.TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
        _columnsVenueEntity.put("etag", new androidx.room.util.TableInfo.Column("etag", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("venue_type", new androidx.room.util.TableInfo.Column("venue_type", "INTEGER", false, 0, null, 1));
        _columnsVenueEntity.put("address", new androidx.room.util.TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("city", new androidx.room.util.TableInfo.Column("city", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("state", new androidx.room.util.TableInfo.Column("state", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("zip_code", new androidx.room.util.TableInfo.Column("zip_code", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("map_code", new androidx.room.util.TableInfo.Column("map_code", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("store_id", new androidx.room.util.TableInfo.Column("store_id", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("phone_number", new androidx.room.util.TableInfo.Column("phone_number", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("geofence", new androidx.room.util.TableInfo.Column("geofence", "INTEGER", true, 0, null, 1));
        _columnsVenueEntity.put("email", new androidx.room.util.TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("website", new androidx.room.util.TableInfo.Column("website", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("latitude", new androidx.room.util.TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsVenueEntity.put("longitude", new androidx.room.util.TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsVenueEntity.put("is_active", new androidx.room.util.TableInfo.Column("is_active", "INTEGER", true, 0, null, 1));
        _columnsVenueEntity.put("distance", new androidx.room.util.TableInfo.Column("distance", "INTEGER", true, 0, null, 1));
        _columnsVenueEntity.put("stylesheet_uri", new androidx.room.util.TableInfo.Column("stylesheet_uri", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("stylesheet_lastModifiedDate", new androidx.room.util.TableInfo.Column("stylesheet_lastModifiedDate", "INTEGER", false, 0, null, 1));
        _columnsVenueEntity.put("icons_uri", new androidx.room.util.TableInfo.Column("icons_uri", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("icons_lastModifiedDate", new androidx.room.util.TableInfo.Column("icons_lastModifiedDate", "INTEGER", false, 0, null, 1));
        _columnsVenueEntity.put("objects_uri", new androidx.room.util.TableInfo.Column("objects_uri", "TEXT", false, 0, null, 1));
        _columnsVenueEntity.put("objects_lastModifiedDate", new androidx.room.util.TableInfo.Column("objects_lastModifiedDate", "INTEGER", false, 0, null, 1));
        // The empty set states that venue_entity has no foreign keys. Any constraint added to that
        // table would break equality.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysVenueEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesVenueEntity = new HashSet<androidx.room.util.TableInfo.Index>(2);
        // Index arguments are name, unique flag and column list. The names must match the CREATE
        // INDEX statements exactly, because indices are compared by name as well as by columns.
        _indicesVenueEntity.add(new androidx.room.util.TableInfo.Index("index_venue_entity_uuid", false, Arrays.asList("uuid")));
        _indicesVenueEntity.add(new androidx.room.util.TableInfo.Index("index_venue_entity_name", false, Arrays.asList("name")));
        final androidx.room.util.TableInfo _infoVenueEntity = new androidx.room.util.TableInfo("venue_entity", _columnsVenueEntity, _foreignKeysVenueEntity, _indicesVenueEntity);
        // Reads the table's actual columns, foreign keys and indices from the open database so
        // they can be compared with the expected description.
        final androidx.room.util.TableInfo _existingVenueEntity = androidx.room.util.TableInfo.read(_db, "venue_entity");
        // Equality covers columns, foreign keys and indices together. A single changed NOT NULL or
        // a missing index is enough to fail validation.
        if (! _infoVenueEntity.equals(_existingVenueEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "venue_entity(com.torreria.feeds.VenueEntity).\n"
                  + " Expected:\n" + _infoVenueEntity + "\n"
                  + " Found:\n" + _existingVenueEntity);
        }
        // Expected shape of link_entity, whose four columns are all required.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLinkEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        // Positions 1 and 2 give the key order. For example, venue_uuid at 1 and type at 2 match
        // PRIMARY KEY(`venue_uuid`, `type`). Swapping the two numbers would describe a different
        // key and fail the comparison.
        _columnsLinkEntity.put("venue_uuid", new androidx.room.util.TableInfo.Column("venue_uuid", "TEXT", true, 1, null, 1));
        _columnsLinkEntity.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", true, 2, null, 1));
        _columnsLinkEntity.put("uri", new androidx.room.util.TableInfo.Column("uri", "TEXT", true, 0, null, 1));
        _columnsLinkEntity.put("etag", new androidx.room.util.TableInfo.Column("etag", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLinkEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns. CASCADE and NO ACTION here mirror
        // ON DELETE CASCADE and ON UPDATE NO ACTION in the CREATE statement.
        _foreignKeysLinkEntity.add(new androidx.room.util.TableInfo.ForeignKey("venue_entity", "CASCADE", "NO ACTION", Arrays.asList("venue_uuid"), Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLinkEntity = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesLinkEntity.add(new androidx.room.util.TableInfo.Index("index_link_entity_venue_uuid", false, Arrays.asList("venue_uuid")));
        _indicesLinkEntity.add(new androidx.room.util.TableInfo.Index("index_link_entity_type", false, Arrays.asList("type")));
        final androidx.room.util.TableInfo _infoLinkEntity = new androidx.room.util.TableInfo("link_entity", _columnsLinkEntity, _foreignKeysLinkEntity, _indicesLinkEntity);
        final androidx.room.util.TableInfo _existingLinkEntity = androidx.room.util.TableInfo.read(_db, "link_entity");
        if (! _infoLinkEntity.equals(_existingLinkEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "link_entity(com.torreria.feeds.LinkEntity).\n"
                  + " Expected:\n" + _infoLinkEntity + "\n"
                  + " Found:\n" + _existingLinkEntity);
        }
        // Expected shape of zone_entity, with 18 columns and a single foreign key to venue_entity.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsZoneEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(18);
        _columnsZoneEntity.put("server_action", new androidx.room.util.TableInfo.Column("server_action", "INTEGER", false, 0, null, 1));
        _columnsZoneEntity.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsZoneEntity.put("modified_date", new androidx.room.util.TableInfo.Column("modified_date", "INTEGER", true, 0, null, 1));
        _columnsZoneEntity.put("created_date", new androidx.room.util.TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
        _columnsZoneEntity.put("etag", new androidx.room.util.TableInfo.Column("etag", "TEXT", false, 0, null, 1));
        _columnsZoneEntity.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsZoneEntity.put("venue_uuid", new androidx.room.util.TableInfo.Column("venue_uuid", "TEXT", true, 0, null, 1));
        _columnsZoneEntity.put("point_1_latitude", new androidx.room.util.TableInfo.Column("point_1_latitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_1_longitude", new androidx.room.util.TableInfo.Column("point_1_longitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_2_latitude", new androidx.room.util.TableInfo.Column("point_2_latitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_2_longitude", new androidx.room.util.TableInfo.Column("point_2_longitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_3_latitude", new androidx.room.util.TableInfo.Column("point_3_latitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_3_longitude", new androidx.room.util.TableInfo.Column("point_3_longitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_4_latitude", new androidx.room.util.TableInfo.Column("point_4_latitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("point_4_longitude", new androidx.room.util.TableInfo.Column("point_4_longitude", "REAL", true, 0, null, 1));
        _columnsZoneEntity.put("display_order", new androidx.room.util.TableInfo.Column("display_order", "INTEGER", true, 0, null, 1));
        _columnsZoneEntity.put("is_default_zone", new androidx.room.util.TableInfo.Column("is_default_zone", "INTEGER", true, 0, null, 1));
        _columnsZoneEntity.put("zone_index", new androidx.room.util.TableInfo.Column("zone_index", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysZoneEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysZoneEntity.add(new androidx.room.util.TableInfo.ForeignKey("venue_entity", "CASCADE", "NO ACTION", Arrays.asList("venue_uuid"), Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesZoneEntity = new HashSet<androidx.room.util.TableInfo.Index>(3);
        _indicesZoneEntity.add(new androidx.room.util.TableInfo.Index("index_zone_entity_uuid", false, Arrays.asList("uuid")));
        _indicesZoneEntity.add(new androidx.room.util.TableInfo.Index("index_zone_entity_name", false, Arrays.asList("name")));
        _indicesZoneEntity.add(new androidx.room.util.TableInfo.Index("index_zone_entity_venue_uuid", false, Arrays.asList("venue_uuid")));
        final androidx.room.util.TableInfo _infoZoneEntity = new androidx.room.util.TableInfo("zone_entity", _columnsZoneEntity, _foreignKeysZoneEntity, _indicesZoneEntity);
        final androidx.room.util.TableInfo _existingZoneEntity = androidx.room.util.TableInfo.read(_db, "zone_entity");
        if (! _infoZoneEntity.equals(_existingZoneEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "zone_entity(com.torreria.feeds.ZoneEntity).\n"
                  + " Expected:\n" + _infoZoneEntity + "\n"
                  + " Found:\n" + _existingZoneEntity);
        }
        // Expected shape of zone_image_entity, with 26 columns and four pairs of integer pixel
        // corners.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsZoneImageEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(26);
        _columnsZoneImageEntity.put("server_action", new androidx.room.util.TableInfo.Column("server_action", "INTEGER", false, 0, null, 1));
        _columnsZoneImageEntity.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsZoneImageEntity.put("modified_date", new androidx.room.util.TableInfo.Column("modified_date", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("created_date", new androidx.room.util.TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("etag", new androidx.room.util.TableInfo.Column("etag", "TEXT", false, 0, null, 1));
        _columnsZoneImageEntity.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        // The false not-null flag matches the nullable zone_uuid. Images without a zone are
        // therefore valid rows.
        _columnsZoneImageEntity.put("zone_uuid", new androidx.room.util.TableInfo.Column("zone_uuid", "TEXT", false, 0, null, 1));
        _columnsZoneImageEntity.put("feet_width", new androidx.room.util.TableInfo.Column("feet_width", "REAL", true, 0, null, 1));
        _columnsZoneImageEntity.put("feet_height", new androidx.room.util.TableInfo.Column("feet_height", "REAL", true, 0, null, 1));
        _columnsZoneImageEntity.put("width", new androidx.room.util.TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("height", new androidx.room.util.TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("base_ratio_x", new androidx.room.util.TableInfo.Column("base_ratio_x", "REAL", true, 0, null, 1));
        _columnsZoneImageEntity.put("base_ratio_y", new androidx.room.util.TableInfo.Column("base_ratio_y", "REAL", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_1_pixel_x", new androidx.room.util.TableInfo.Column("point_1_pixel_x", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_1_pixel_y", new androidx.room.util.TableInfo.Column("point_1_pixel_y", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_2_pixel_x", new androidx.room.util.TableInfo.Column("point_2_pixel_x", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_2_pixel_y", new androidx.room.util.TableInfo.Column("point_2_pixel_y", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_3_pixel_x", new androidx.room.util.TableInfo.Column("point_3_pixel_x", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_3_pixel_y", new androidx.room.util.TableInfo.Column("point_3_pixel_y", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_4_pixel_x", new androidx.room.util.TableInfo.Column("point_4_pixel_x", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("point_4_pixel_y", new androidx.room.util.TableInfo.Column("point_4_pixel_y", "INTEGER", true, 0, null, 1));
        _columnsZoneImageEntity.put("mime_type", new androidx.room.util.TableInfo.Column("mime_type", "INTEGER", false, 0, null, 1));
        _columnsZoneImageEntity.put("image_url", new androidx.room.util.TableInfo.Column("image_url", "TEXT", false, 0, null, 1));
        _columnsZoneImageEntity.put("image_type", new androidx.room.util.TableInfo.Column("image_type", "INTEGER", false, 0, null, 1));
        _columnsZoneImageEntity.put("image_uri", new androidx.room.util.TableInfo.Column("image_uri", "TEXT", false, 0, null, 1));
        _columnsZoneImageEntity.put("image_lastModifiedDate", new androidx.room.util.TableInfo.Column("image_lastModifiedDate", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysZoneImageEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysZoneImageEntity.add(new androidx.room.util.TableInfo.ForeignKey("zone_entity", "CASCADE", "NO ACTION", Arrays.asList("zone_uuid"), Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesZoneImageEntity = new HashSet<androidx.room.util.TableInfo.Index>(3);
        _indicesZoneImageEntity.add(new androidx.room.util.TableInfo.Index("index_zone_image_entity_uuid", false, Arrays.asList("uuid")));
        _indicesZoneImageEntity.add(new androidx.room.util.TableInfo.Index("index_zone_image_entity_name", false, Arrays.asList("name")));
        _indicesZoneImageEntity.add(new androidx.room.util.TableInfo.Index("index_zone_image_entity_zone_uuid", false, Arrays.asList("zone_uuid")));
        final androidx.room.util.TableInfo _infoZoneImageEntity = new androidx.room.util.TableInfo("zone_image_entity", _columnsZoneImageEntity, _foreignKeysZoneImageEntity, _indicesZoneImageEntity);
        final androidx.room.util.TableInfo _existingZoneImageEntity = androidx.room.util.TableInfo.read(_db, "zone_image_entity");
        if (! _infoZoneImageEntity.equals(_existingZoneImageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "zone_image_entity(com.torreria.feeds.ZoneImageEntity).\n"
                  + " Expected:\n" + _infoZoneImageEntity + "\n"
                  + " Found:\n" + _existingZoneImageEntity);
        }
        // Expected shape of place_entity, with 32 columns, seven of them holding business hours.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPlaceEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(32);
        _columnsPlaceEntity.put("server_action", new androidx.room.util.TableInfo.Column("server_action", "INTEGER", false, 0, null, 1));
        _columnsPlaceEntity.put("uuid", new androidx.room.util.TableInfo.Column("uuid", "TEXT", true, 1, null, 1));
        _columnsPlaceEntity.put("modified_date", new androidx.room.util.TableInfo.Column("modified_date", "INTEGER", true, 0, null, 1));
        _columnsPlaceEntity.put("created_date", new androidx.room.util.TableInfo.Column("created_date", "INTEGER", true, 0, null, 1));
        _columnsPlaceEntity.put("etag", new androidx.room.util.TableInfo.Column("etag", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("venue_uuid", new androidx.room.util.TableInfo.Column("venue_uuid", "TEXT", true, 0, null, 1));
        // zone_uuid is nullable, while venue_uuid two entries earlier is required. This split
        // matches the CREATE statement.
        _columnsPlaceEntity.put("zone_uuid", new androidx.room.util.TableInfo.Column("zone_uuid", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("shortvpu", new androidx.room.util.TableInfo.Column("shortvpu", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("website", new androidx.room.util.TableInfo.Column("website", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("phone", new androidx.room.util.TableInfo.Column("phone", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("latitude", new androidx.room.util.TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsPlaceEntity.put("longitude", new androidx.room.util.TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsPlaceEntity.put("location_pixel_x", new androidx.room.util.TableInfo.Column("location_pixel_x", "REAL", true, 0, null, 1));
        _columnsPlaceEntity.put("location_pixel_y", new androidx.room.util.TableInfo.Column("location_pixel_y", "REAL", true, 0, null, 1));
        _columnsPlaceEntity.put("place_type", new androidx.room.util.TableInfo.Column("place_type", "INTEGER", false, 0, null, 1));
        _columnsPlaceEntity.put("service_type", new androidx.room.util.TableInfo.Column("service_type", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("service_type_id", new androidx.room.util.TableInfo.Column("service_type_id", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("pog_name", new androidx.room.util.TableInfo.Column("pog_name", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("aisle", new androidx.room.util.TableInfo.Column("aisle", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("bay", new androidx.room.util.TableInfo.Column("bay", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("custdata", new androidx.room.util.TableInfo.Column("custdata", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("keywords", new androidx.room.util.TableInfo.Column("keywords", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("flags", new androidx.room.util.TableInfo.Column("flags", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_monday", new androidx.room.util.TableInfo.Column("businessHours_monday", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_tuesday", new androidx.room.util.TableInfo.Column("businessHours_tuesday", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_wednesday", new androidx.room.util.TableInfo.Column("businessHours_wednesday", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_thursday", new androidx.room.util.TableInfo.Column("businessHours_thursday", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_friday", new androidx.room.util.TableInfo.Column("businessHours_friday", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_saturday", new androidx.room.util.TableInfo.Column("businessHours_saturday", "TEXT", false, 0, null, 1));
        _columnsPlaceEntity.put("businessHours_sunday", new androidx.room.util.TableInfo.Column("businessHours_sunday", "TEXT", false, 0, null, 1));
        // Holds two entries, one for each parent. A set compares without regard to order, so the
        // order of the two add calls does not matter.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPlaceEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(2);
        _foreignKeysPlaceEntity.add(new androidx.room.util.TableInfo.ForeignKey("venue_entity", "CASCADE", "NO ACTION", Arrays.asList("venue_uuid"), Arrays.asList("uuid")));
        _foreignKeysPlaceEntity.add(new androidx.room.util.TableInfo.ForeignKey("zone_entity", "CASCADE", "NO ACTION", Arrays.asList("zone_uuid"), Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPlaceEntity = new HashSet<androidx.room.util.TableInfo.Index>(7);
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_uuid", false, Arrays.asList("uuid")));
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_name", false, Arrays.asList("name")));
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_venue_uuid", false, Arrays.asList("venue_uuid")));
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_zone_uuid", false, Arrays.asList("zone_uuid")));
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_shortvpu", false, Arrays.asList("shortvpu")));
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_keywords", false, Arrays.asList("keywords")));
        _indicesPlaceEntity.add(new androidx.room.util.TableInfo.Index("index_place_entity_flags", false, Arrays.asList("flags")));
        final androidx.room.util.TableInfo _infoPlaceEntity = new androidx.room.util.TableInfo("place_entity", _columnsPlaceEntity, _foreignKeysPlaceEntity, _indicesPlaceEntity);
        final androidx.room.util.TableInfo _existingPlaceEntity = androidx.room.util.TableInfo.read(_db, "place_entity");
        if (! _infoPlaceEntity.equals(_existingPlaceEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "place_entity(com.torreria.feeds.PlaceEntity).\n"
                  + " Expected:\n" + _infoPlaceEntity + "\n"
                  + " Found:\n" + _existingPlaceEntity);
        }
        // Expected shape of place_image_entity, which has a composite key and only one nullable
        // column, url.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsPlaceImageEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsPlaceImageEntity.put("place_uuid", new androidx.room.util.TableInfo.Column("place_uuid", "TEXT", true, 1, null, 1));
        _columnsPlaceImageEntity.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", true, 2, null, 1));
        _columnsPlaceImageEntity.put("url", new androidx.room.util.TableInfo.Column("url", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysPlaceImageEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysPlaceImageEntity.add(new androidx.room.util.TableInfo.ForeignKey("place_entity", "CASCADE", "NO ACTION", Arrays.asList("place_uuid"), Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesPlaceImageEntity = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesPlaceImageEntity.add(new androidx.room.util.TableInfo.Index("index_place_image_entity_place_uuid", false, Arrays.asList("place_uuid")));
        _indicesPlaceImageEntity.add(new androidx.room.util.TableInfo.Index("index_place_image_entity_type", false, Arrays.asList("type")));
        final androidx.room.util.TableInfo _infoPlaceImageEntity = new androidx.room.util.TableInfo("place_image_entity", _columnsPlaceImageEntity, _foreignKeysPlaceImageEntity, _indicesPlaceImageEntity);
        final androidx.room.util.TableInfo _existingPlaceImageEntity = androidx.room.util.TableInfo.read(_db, "place_image_entity");
        if (! _infoPlaceImageEntity.equals(_existingPlaceImageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "place_image_entity(com.torreria.feeds.PlaceImageEntity).\n"
                  + " Expected:\n" + _infoPlaceImageEntity + "\n"
                  + " Found:\n" + _existingPlaceImageEntity);
        }
        // Expected shape of location_hierarchy_entity, where all three columns are required.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLocationHierarchyEntity = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsLocationHierarchyEntity.put("place_uuid", new androidx.room.util.TableInfo.Column("place_uuid", "TEXT", true, 1, null, 1));
        _columnsLocationHierarchyEntity.put("key", new androidx.room.util.TableInfo.Column("key", "TEXT", true, 2, null, 1));
        _columnsLocationHierarchyEntity.put("value", new androidx.room.util.TableInfo.Column("value", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLocationHierarchyEntity = new HashSet<androidx.room.util.TableInfo.ForeignKey>(1);
        _foreignKeysLocationHierarchyEntity.add(new androidx.room.util.TableInfo.ForeignKey("place_entity", "CASCADE", "NO ACTION", Arrays.asList("place_uuid"), Arrays.asList("uuid")));
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLocationHierarchyEntity = new HashSet<androidx.room.util.TableInfo.Index>(2);
        _indicesLocationHierarchyEntity.add(new androidx.room.util.TableInfo.Index("index_location_hierarchy_entity_place_uuid", false, Arrays.asList("place_uuid")));
        _indicesLocationHierarchyEntity.add(new androidx.room.util.TableInfo.Index("index_location_hierarchy_entity_key", false, Arrays.asList("key")));
        final androidx.room.util.TableInfo _infoLocationHierarchyEntity = new androidx.room.util.TableInfo("location_hierarchy_entity", _columnsLocationHierarchyEntity, _foreignKeysLocationHierarchyEntity, _indicesLocationHierarchyEntity);
        final androidx.room.util.TableInfo _existingLocationHierarchyEntity = androidx.room.util.TableInfo.read(_db, "location_hierarchy_entity");
        if (! _infoLocationHierarchyEntity.equals(_existingLocationHierarchyEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "location_hierarchy_entity(com.torreria.feeds.LocationHierarchyEntity).\n"
                  + " Expected:\n" + _infoLocationHierarchyEntity + "\n"
                  + " Found:\n" + _existingLocationHierarchyEntity);
        }
        // Expected shape of last_feed_request. It declares no foreign keys, and its only index is
        // on the key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLastFeedRequest = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsLastFeedRequest.put("request_key", new androidx.room.util.TableInfo.Column("request_key", "TEXT", true, 1, null, 1));
        _columnsLastFeedRequest.put("last_request_date", new androidx.room.util.TableInfo.Column("last_request_date", "INTEGER", false, 0, null, 1));
        _columnsLastFeedRequest.put("status", new androidx.room.util.TableInfo.Column("status", "INTEGER", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLastFeedRequest = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLastFeedRequest = new HashSet<androidx.room.util.TableInfo.Index>(1);
        _indicesLastFeedRequest.add(new androidx.room.util.TableInfo.Index("index_last_feed_request_request_key", false, Arrays.asList("request_key")));
        final androidx.room.util.TableInfo _infoLastFeedRequest = new androidx.room.util.TableInfo("last_feed_request", _columnsLastFeedRequest, _foreignKeysLastFeedRequest, _indicesLastFeedRequest);
        final androidx.room.util.TableInfo _existingLastFeedRequest = androidx.room.util.TableInfo.read(_db, "last_feed_request");
        if (! _infoLastFeedRequest.equals(_existingLastFeedRequest)) {
          // This message names an entity class in a different package from the other tables. It
          // only labels the failure text and plays no part in the comparison.
          return new RoomOpenHelper.ValidationResult(false, "last_feed_request(com.torreria.internal.data.FeedRequestEntity).\n"
                  + " Expected:\n" + _infoLastFeedRequest + "\n"
                  + " Found:\n" + _existingLastFeedRequest);
        }
        // Reached only after all eight tables have matched. A null message is used with success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No work is needed after a migration, so this override is empty.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "d59feab568352b890aff161bb40f6083", "f5ca638cc56682d459a3194b345cc6c2");
    // Wraps the application context, the database name and the delegate-backed callback into the
    // settings the helper factory needs.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the helper implementation, so this class never
    // names a concrete SQLite wrapper.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells Room which tables to watch for changes. Observers and live queries only hear about
  // writes to the tables named here.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no full text search shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The eight names must match the CREATE TABLE names exactly. A table left off this list would
    // change without notifying anyone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "venue_entity","link_entity","zone_entity","zone_image_entity","place_entity","place_image_entity","location_hierarchy_entity","last_feed_request");
  }

  // Deletes every row from all eight tables at once. The schema and the identity row in
  // room_master_table are left in place.
  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread, because the deletes, checkpoint and VACUUM below can take
    // a long time.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Deferred foreign key checks are only used from Lollipop on. Older releases fall back to
    // switching enforcement off for the duration.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // The deletes share one transaction, so a failure part way through leaves every table as it
      // was.
      super.beginTransaction();
      // With deferred checks, constraints are tested only at commit. By then every table has been
      // emptied, so deleting parents before children cannot fail.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, deleting the venues already cascades to links, zones and places, and
      // through them to images and hierarchy rows. The later deletes still clear rows that no
      // cascade reaches, such as zone images with a NULL zone_uuid and every feed request.
      _db.execSQL("DELETE FROM `venue_entity`");
      _db.execSQL("DELETE FROM `link_entity`");
      _db.execSQL("DELETE FROM `zone_entity`");
      _db.execSQL("DELETE FROM `zone_image_entity`");
      _db.execSQL("DELETE FROM `place_entity`");
      _db.execSQL("DELETE FROM `place_image_entity`");
      _db.execSQL("DELETE FROM `location_hierarchy_entity`");
      _db.execSQL("DELETE FROM `last_feed_request`");
      // Marks the transaction for commit. If any delete above throws, this is skipped and
      // endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws. It commits or rolls back depending on whether
      // setTransactionSuccessful was reached.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead log checkpoint so that the deletions reach the main database
      // file. The cursor from the query is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If a caller still has an outer one open, the space
      // is not reclaimed now and the rows stay deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the single VenueDAO for this database and creates it on first use. The DAO is given
  // this instance, so its queries run on the connection and transactions managed here.
  @Override
  public VenueDAO venues() {
    // Fast path that skips the lock once the DAO exists. This relies on the field being volatile.
    if (_venueDAO != null) {
      return _venueDAO;
    } else {
      // Locks on the database object itself, so two threads that reach this point together cannot
      // both build a DAO.
      synchronized(this) {
        // Checks again under the lock, because another thread may have created the DAO between the
        // first check and acquiring the lock.
        if(_venueDAO == null) {
          _venueDAO = new VenueDAO_Impl(this);
        }
        return _venueDAO;
      }
    }
  }

  // Returns the single ZoneDAO. The lazy, locked creation follows the same steps as venues().
  @Override
  public ZoneDAO zones() {
    if (_zoneDAO != null) {
      return _zoneDAO;
    } else {
      synchronized(this) {
        if(_zoneDAO == null) {
          _zoneDAO = new ZoneDAO_Impl(this);
        }
        return _zoneDAO;
      }
    }
  }

  // Returns the single PlaceDAO. The lazy, locked creation follows the same steps as venues().
  @Override
  public PlaceDAO places() {
    if (_placeDAO != null) {
      return _placeDAO;
    } else {
      synchronized(this) {
        if(_placeDAO == null) {
          _placeDAO = new PlaceDAO_Impl(this);
        }
        return _placeDAO;
      }
    }
  }

  // Returns the single FeedsDAO. The lazy, locked creation follows the same steps as venues(), and
  // each accessor shares the one lock on this database.
  @Override
  public FeedsDAO feeds() {
    if (_feedsDAO != null) {
      return _feedsDAO;
    } else {
      synchronized(this) {
        if(_feedsDAO == null) {
          _feedsDAO = new FeedsDAO_Impl(this);
        }
        return _feedsDAO;
      }
    }
  }
}
