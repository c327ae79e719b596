/*
 * Implements the Room database for the single outbound_sms_events table: it creates, drops and
 * validates the schema and hands out one shared DAO. Room calls createOpenDelegate when it opens a
 * connection. The delegate creates the tables on a fresh database, runs onPreMigrate before
 * migrations, compares the on-disk schema with hard-coded expectations in onValidateSchema, and
 * starts the invalidation tracker in onOpen. The table name outbound_sms_events appears in the
 * create and drop statements, in validation, in the invalidation tracker and in clearAllTables, so
 * a rename has to touch each of them. No foreign keys, views or auto-migrations are declared.
 */
package com.ellebex.agent.storage

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

public class AgentDatabase_Impl : AgentDatabase() {
  /**
   * Built on the first outboundSmsDao call and reused after that; Kotlin's default lazy is
   * synchronized, so concurrent first calls still get one instance.
   */
  private val _outboundSmsDao: Lazy<OutboundSmsDao> = lazy {
    OutboundSmsDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 6 must match the @Database version. The first hash must equal the value written into
    // room_master_table in createAllTables, because Room compares the stored value with this one
    // on later opens.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "7f02d21d6f8acff5118ffa8872831a7f", "8eff8a54a3765e1d5ae8f53f31351e15") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Must agree column for column with onValidateSchema: last_error, payment_method_code,
        // payment_method_name, template_id, every parsed_ and server_ column, and
        // last_notified_server_status omit NOT NULL, which matches their notNull false entries
        // there.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `outbound_sms_events` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `external_event_id` TEXT NOT NULL, `sender` TEXT NOT NULL, `message` TEXT NOT NULL, `received_at` TEXT NOT NULL, `delivery_status` TEXT NOT NULL, `retry_count` INTEGER NOT NULL, `last_error` TEXT, `created_at_ms` INTEGER NOT NULL, `parsed_trx_id` TEXT, `payment_method_code` TEXT, `payment_method_name` TEXT, `template_id` TEXT, `parsed_reference` TEXT, `parsed_customer_phone` TEXT, `parsed_amount` TEXT, `parsed_sms_timestamp` TEXT, `server_event_id` TEXT, `server_status` TEXT, `server_delivery_status` TEXT, `server_match_status` TEXT, `server_failure_reason` TEXT, `server_rejection_reason` TEXT, `server_payment_intent_id` TEXT, `server_updated_at` TEXT, `last_notified_server_status` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbound_sms_events_delivery_status` ON `outbound_sms_events` (`delivery_status`)")
        // Unique index, so a second row with an existing external_event_id violates this
        // constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_outbound_sms_events_external_event_id` ON `outbound_sms_events` (`external_event_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbound_sms_events_parsed_trx_id` ON `outbound_sms_events` (`parsed_trx_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbound_sms_events_server_event_id` ON `outbound_sms_events` (`server_event_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_outbound_sms_events_server_status` ON `outbound_sms_events` (`server_status`)")
        // Bookkeeping table for the identity hash. INSERT OR REPLACE keeps a single row under the
        // fixed id even if this runs again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7f02d21d6f8acff5118ffa8872831a7f')")
      }

      // Drops only the entity table and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `outbound_sms_events`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on each opened connection so that observers of
        // outbound_sms_events learn about writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration step; this schema declares no FTS tables of its own.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo from hard-coded column and index descriptions, reads the
      // actual schema through the connection, and compares the two with equals.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsOutboundSmsEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, notNull, primary key position and default value; only
        // local_id has position 1, and every other column has 0.
        _columnsOutboundSmsEvents.put("local_id", TableInfo.Column("local_id", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("external_event_id", TableInfo.Column("external_event_id",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("sender", TableInfo.Column("sender", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("received_at", TableInfo.Column("received_at", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("delivery_status", TableInfo.Column("delivery_status", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("retry_count", TableInfo.Column("retry_count", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // First nullable column, matching the missing NOT NULL on last_error in the CREATE
        // statement.
        _columnsOutboundSmsEvents.put("last_error", TableInfo.Column("last_error", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("created_at_ms", TableInfo.Column("created_at_ms", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("parsed_trx_id", TableInfo.Column("parsed_trx_id", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("payment_method_code", TableInfo.Column("payment_method_code",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("payment_method_name", TableInfo.Column("payment_method_name",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("template_id", TableInfo.Column("template_id", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("parsed_reference", TableInfo.Column("parsed_reference",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("parsed_customer_phone",
            TableInfo.Column("parsed_customer_phone", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("parsed_amount", TableInfo.Column("parsed_amount", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("parsed_sms_timestamp",
            TableInfo.Column("parsed_sms_timestamp", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_event_id", TableInfo.Column("server_event_id", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_status", TableInfo.Column("server_status", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_delivery_status",
            TableInfo.Column("server_delivery_status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_match_status", TableInfo.Column("server_match_status",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_failure_reason",
            TableInfo.Column("server_failure_reason", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_rejection_reason",
            TableInfo.Column("server_rejection_reason", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_payment_intent_id",
            TableInfo.Column("server_payment_intent_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("server_updated_at", TableInfo.Column("server_updated_at",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOutboundSmsEvents.put("last_notified_server_status",
            TableInfo.Column("last_notified_server_status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty, matching the absence of REFERENCES clauses in the table definition.
        val _foreignKeysOutboundSmsEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOutboundSmsEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        // Each entry gives the index name, its uniqueness, its columns and their sort orders. Only
        // the external_event_id index is unique, mirroring CREATE UNIQUE INDEX above.
        _indicesOutboundSmsEvents.add(TableInfo.Index("index_outbound_sms_events_delivery_status",
            false, listOf("delivery_status"), listOf("ASC")))
        _indicesOutboundSmsEvents.add(TableInfo.Index("index_outbound_sms_events_external_event_id",
            true, listOf("external_event_id"), listOf("ASC")))
        _indicesOutboundSmsEvents.add(TableInfo.Index("index_outbound_sms_events_parsed_trx_id",
            false, listOf("parsed_trx_id"), listOf("ASC")))
        _indicesOutboundSmsEvents.add(TableInfo.Index("index_outbound_sms_events_server_event_id",
            false, listOf("server_event_id"), listOf("ASC")))
        _indicesOutboundSmsEvents.add(TableInfo.Index("index_outbound_sms_events_server_status",
            false, listOf("server_status"), listOf("ASC")))
        val _infoOutboundSmsEvents: TableInfo = TableInfo("outbound_sms_events",
            _columnsOutboundSmsEvents, _foreignKeysOutboundSmsEvents, _indicesOutboundSmsEvents)
        // Reads the columns, foreign keys and indices that the connected database actually has.
        val _existingOutboundSmsEvents: TableInfo = read(connection, "outbound_sms_events")
        // Any difference, for example a migration that left last_error as NOT NULL, returns a
        // failed result whose message prints the expected schema followed by the one found.
        if (!_infoOutboundSmsEvents.equals(_existingOutboundSmsEvents)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |outbound_sms_events(com.ellebex.agent.storage.OutboundSmsEvent).
              | Expected:
              |""".trimMargin() + _infoOutboundSmsEvents + """
              |
              | Found:
              |""".trimMargin() + _existingOutboundSmsEvents)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Both maps are empty because there are no FTS shadow tables or views; outbound_sms_events is
    // the only tracked table.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "outbound_sms_events")
  }

  public override fun clearAllTables() {
    // The false argument tells Room that the cleared table has no foreign keys, consistent with
    // the empty foreign key set in validation.
    super.performClear(false, "outbound_sms_events")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the DAO interface, listing the converter classes that the generated DAO
    // implementation reports as required.
    _typeConvertersMap.put(OutboundSmsDao::class, OutboundSmsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * This set and the list from createAutoMigrations are both empty, so this class supplies Room
   * with no auto-migration specs or auto-migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built instance, which is the same object on every call.
   */
  public override fun outboundSmsDao(): OutboundSmsDao = _outboundSmsDao.value
}
