/*
 * Stores and queries the outbound_sms_events table, which tracks SMS messages (sender, body,
 * parsed payment fields) through local delivery states and server-side statuses, mapping each row
 * to and from OutboundSmsEvent over a RoomDatabase. Writes run through performSuspending on a
 * writable connection inside a transaction. One-shot reads run on a read-only connection without
 * one. The observe methods wrap their query in createFlow, so it runs again after each write to
 * outbound_sms_events. Delivery state is stored as text produced by Converters, and the SQL
 * filters compare delivery_status against literals such as 'PENDING' and 'DELIVERED', so both
 * sides must agree. Most updates match on local_id, updateServerStatus matches on server_event_id,
 * and two bulk statements select rows by state.
 */
package com.ellebex.agent.storage

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Apart from insert, which goes through the adapter, each method below prepares its own
 * SQLiteStatement, binds arguments by 1-based position, and closes the statement in a finally
 * block, so no statement outlives the connection lambda that received it. Every field is assigned
 * once, either at its declaration or in init.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class OutboundSmsDao_Impl(
  __db: RoomDatabase,
) : OutboundSmsDao {
  /**
   * Database whose connections every query and update borrows through performSuspending or
   * createFlow; it is assigned in init from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT text and the binding of all 26 entity properties; insert is its only user
   * here, so a new column needs an entry in the column list of createQuery and a bind call at the
   * matching position.
   */
  private val __insertAdapterOfOutboundSmsEvent: EntityInsertAdapter<OutboundSmsEvent>

  /**
   * A single Converters instance handles every DeliveryStatus conversion in this class:
   * fromDeliveryStatus when binding in insert and updateStatus, toDeliveryStatus when reading rows
   * back in every row-returning query.
   */
  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    // Built once, as an anonymous subclass. EntityInsertAdapter prepares the SQL from createQuery
    // and calls bind for each entity, so the placeholder order in that SQL and the positions used
    // in bind must stay in step.
    this.__insertAdapterOfOutboundSmsEvent = object : EntityInsertAdapter<OutboundSmsEvent>() {
      // INSERT OR IGNORE skips, without an exception, a row that breaks a uniqueness or primary
      // key constraint, and insert then gets -1 instead of a rowid. nullif(?, 0) turns a localId
      // of 0 into NULL, so 0 is never written as given; when local_id is the table's integer key,
      // SQLite assigns the next rowid instead. Any non-zero localId is stored as passed, and on a
      // conflict the row is ignored.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `outbound_sms_events` (`local_id`,`external_event_id`,`sender`,`message`,`received_at`,`delivery_status`,`retry_count`,`last_error`,`created_at_ms`,`parsed_trx_id`,`payment_method_code`,`payment_method_name`,`template_id`,`parsed_reference`,`parsed_customer_phone`,`parsed_amount`,`parsed_sms_timestamp`,`server_event_id`,`server_status`,`server_delivery_status`,`server_match_status`,`server_failure_reason`,`server_rejection_reason`,`server_payment_intent_id`,`server_updated_at`,`last_notified_server_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each property to the placeholder whose position matches its column in createQuery:
      // position 1 is local_id, 6 is delivery_status and 26 is last_notified_server_status.
      // Non-null Kotlin properties are bound directly. Each nullable property is checked first, so
      // a null becomes SQL NULL through bindNull rather than being bound as text.
      protected override fun bind(statement: SQLiteStatement, entity: OutboundSmsEvent) {
        // Bound even when it is 0; the nullif in the VALUES list is what turns 0 into NULL, so
        // this line and that SQL must change together.
        statement.bindLong(1, entity.localId)
        statement.bindText(2, entity.externalEventId)
        statement.bindText(3, entity.sender)
        statement.bindText(4, entity.message)
        statement.bindText(5, entity.receivedAt)
        // The enum is stored as the text fromDeliveryStatus returns. The filters in this class
        // compare delivery_status with 'PENDING', 'IN_FLIGHT', 'ACCEPTED_FIRST_SEEN', 'DELIVERED'
        // and 'FAILED', so a status only shows up in those queries if the converter writes exactly
        // that text.
        val _tmp: String = __converters.fromDeliveryStatus(entity.deliveryStatus)
        statement.bindText(6, _tmp)
        // retryCount is an Int widened to Long for SQLite's integer binding; the read methods
        // narrow it back with toInt.
        statement.bindLong(7, entity.retryCount.toLong())
        val _tmpLastError: String? = entity.lastError
        // The same check repeats for every nullable column from position 8 through 26. Copying the
        // property into a local first lets the smart cast to String apply and reads the property
        // once.
        if (_tmpLastError == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastError)
        }
        // created_at_ms is the sort key of getPendingEvents, observeLatestEvents,
        // observeRecentEvents and getEventsNeedingServerStatusSync, and the cutoff used by
        // observeDashboardStats and pruneDelivered.
        statement.bindLong(9, entity.createdAtMs)
        val _tmpParsedTrxId: String? = entity.parsedTrxId
        if (_tmpParsedTrxId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpParsedTrxId)
        }
        val _tmpPaymentMethodCode: String? = entity.paymentMethodCode
        if (_tmpPaymentMethodCode == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpPaymentMethodCode)
        }
        val _tmpPaymentMethodName: String? = entity.paymentMethodName
        if (_tmpPaymentMethodName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpPaymentMethodName)
        }
        val _tmpTemplateId: String? = entity.templateId
        if (_tmpTemplateId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTemplateId)
        }
        val _tmpParsedReference: String? = entity.parsedReference
        if (_tmpParsedReference == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpParsedReference)
        }
        val _tmpParsedCustomerPhone: String? = entity.parsedCustomerPhone
        if (_tmpParsedCustomerPhone == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpParsedCustomerPhone)
        }
        val _tmpParsedAmount: String? = entity.parsedAmount
        if (_tmpParsedAmount == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpParsedAmount)
        }
        val _tmpParsedSmsTimestamp: String? = entity.parsedSmsTimestamp
        if (_tmpParsedSmsTimestamp == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpParsedSmsTimestamp)
        }
        // An entity inserted with a non-null serverEventId can be matched at once by
        // updateServerStatus and, while its server_status is NULL or an intermediate value, picked
        // up by getEventsNeedingServerStatusSync, since both key on server_event_id.
        val _tmpServerEventId: String? = entity.serverEventId
        if (_tmpServerEventId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpServerEventId)
        }
        val _tmpServerStatus: String? = entity.serverStatus
        if (_tmpServerStatus == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpServerStatus)
        }
        val _tmpServerDeliveryStatus: String? = entity.serverDeliveryStatus
        if (_tmpServerDeliveryStatus == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpServerDeliveryStatus)
        }
        val _tmpServerMatchStatus: String? = entity.serverMatchStatus
        if (_tmpServerMatchStatus == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpServerMatchStatus)
        }
        val _tmpServerFailureReason: String? = entity.serverFailureReason
        if (_tmpServerFailureReason == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpServerFailureReason)
        }
        val _tmpServerRejectionReason: String? = entity.serverRejectionReason
        if (_tmpServerRejectionReason == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpServerRejectionReason)
        }
        val _tmpServerPaymentIntentId: String? = entity.serverPaymentIntentId
        if (_tmpServerPaymentIntentId == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpServerPaymentIntentId)
        }
        val _tmpServerUpdatedAt: String? = entity.serverUpdatedAt
        if (_tmpServerUpdatedAt == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpServerUpdatedAt)
        }
        val _tmpLastNotifiedServerStatus: String? = entity.lastNotifiedServerStatus
        if (_tmpLastNotifiedServerStatus == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpLastNotifiedServerStatus)
        }
      }
    }
  }

  /**
   * Runs the adapter on a writable connection inside a transaction: the read-only flag of
   * performSuspending is false and the transaction flag is true. Returns the new rowid, or -1 when
   * INSERT OR IGNORE skipped the row because of a constraint conflict, so a caller can tell a
   * duplicate from a fresh insert by the sign.
   */
  public override suspend fun insert(event: OutboundSmsEvent): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfOutboundSmsEvent.insertAndReturnId(_connection, event)
    // For an ignored duplicate this value is -1 and no row was written; nothing else in the method
    // reports the conflict.
    _result
  }

  /**
   * Returns up to limit rows whose delivery_status is one of the three queued states, oldest
   * created_at_ms first. Rows already IN_FLIGHT or ACCEPTED_FIRST_SEEN are included, not only
   * PENDING ones, so a caller sees the same row again until its status moves out of that set. Each
   * row is copied into a new OutboundSmsEvent, and the statement is closed before the list is
   * returned.
   */
  public override suspend fun getPendingEvents(limit: Int): List<OutboundSmsEvent> {
    // SQLite treats a negative LIMIT as no limit and LIMIT 0 as zero rows, so limit = -1 returns
    // every queued row and limit = 0 an empty list. Rows with the same created_at_ms have no
    // defined order between them.
    val _sql: String = "SELECT * FROM outbound_sms_events WHERE delivery_status IN ('PENDING', 'IN_FLIGHT', 'ACCEPTED_FIRST_SEEN') ORDER BY created_at_ms ASC LIMIT ?"
    // Arguments true and false mean a read-only connection and no transaction. The last expression
    // of the lambda, the list, becomes the result of the suspend function.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup throws or a row
      // conversion fails part way through the loop.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are resolved by name once per call, before any row is stepped.
        // getColumnIndexOrThrow throws if SELECT * returns no column of that name, so a renamed
        // column fails the call instead of silently filling the wrong property.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfExternalEventId: Int = getColumnIndexOrThrow(_stmt, "external_event_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "delivery_status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfParsedTrxId: Int = getColumnIndexOrThrow(_stmt, "parsed_trx_id")
        val _columnIndexOfPaymentMethodCode: Int = getColumnIndexOrThrow(_stmt, "payment_method_code")
        val _columnIndexOfPaymentMethodName: Int = getColumnIndexOrThrow(_stmt, "payment_method_name")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "template_id")
        val _columnIndexOfParsedReference: Int = getColumnIndexOrThrow(_stmt, "parsed_reference")
        val _columnIndexOfParsedCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "parsed_customer_phone")
        val _columnIndexOfParsedAmount: Int = getColumnIndexOrThrow(_stmt, "parsed_amount")
        val _columnIndexOfParsedSmsTimestamp: Int = getColumnIndexOrThrow(_stmt, "parsed_sms_timestamp")
        val _columnIndexOfServerEventId: Int = getColumnIndexOrThrow(_stmt, "server_event_id")
        val _columnIndexOfServerStatus: Int = getColumnIndexOrThrow(_stmt, "server_status")
        val _columnIndexOfServerDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "server_delivery_status")
        val _columnIndexOfServerMatchStatus: Int = getColumnIndexOrThrow(_stmt, "server_match_status")
        val _columnIndexOfServerFailureReason: Int = getColumnIndexOrThrow(_stmt, "server_failure_reason")
        val _columnIndexOfServerRejectionReason: Int = getColumnIndexOrThrow(_stmt, "server_rejection_reason")
        val _columnIndexOfServerPaymentIntentId: Int = getColumnIndexOrThrow(_stmt, "server_payment_intent_id")
        val _columnIndexOfServerUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "server_updated_at")
        val _columnIndexOfLastNotifiedServerStatus: Int = getColumnIndexOrThrow(_stmt, "last_notified_server_status")
        // When no row matches, the result is an empty list, not null.
        val _result: MutableList<OutboundSmsEvent> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so the body runs once
        // per matching row.
        while (_stmt.step()) {
          val _item: OutboundSmsEvent
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpExternalEventId: String
          _tmpExternalEventId = _stmt.getText(_columnIndexOfExternalEventId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpDeliveryStatus: DeliveryStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDeliveryStatus)
          // The stored text is turned back into DeliveryStatus by toDeliveryStatus. In this query
          // the WHERE clause has already limited the text to the three queued literals.
          _tmpDeliveryStatus = __converters.toDeliveryStatus(_tmp)
          val _tmpRetryCount: Int
          // retry_count is read as a Long and narrowed with toInt. After insert it changes only
          // through updateStatus, which adds incrementRetry, and resetToPending, which sets it to
          // 0.
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          // Nullable columns are tested with isNull before getText, so SQL NULL becomes Kotlin
          // null. The non-null columns above (external_event_id, sender, message, received_at,
          // delivery_status) are read with getText directly and rely on the table holding no NULL
          // there.
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpParsedTrxId: String?
          if (_stmt.isNull(_columnIndexOfParsedTrxId)) {
            _tmpParsedTrxId = null
          } else {
            _tmpParsedTrxId = _stmt.getText(_columnIndexOfParsedTrxId)
          }
          val _tmpPaymentMethodCode: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _tmpPaymentMethodCode = null
          } else {
            _tmpPaymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode)
          }
          val _tmpPaymentMethodName: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _tmpPaymentMethodName = null
          } else {
            _tmpPaymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName)
          }
          val _tmpTemplateId: String?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          }
          val _tmpParsedReference: String?
          if (_stmt.isNull(_columnIndexOfParsedReference)) {
            _tmpParsedReference = null
          } else {
            _tmpParsedReference = _stmt.getText(_columnIndexOfParsedReference)
          }
          val _tmpParsedCustomerPhone: String?
          if (_stmt.isNull(_columnIndexOfParsedCustomerPhone)) {
            _tmpParsedCustomerPhone = null
          } else {
            _tmpParsedCustomerPhone = _stmt.getText(_columnIndexOfParsedCustomerPhone)
          }
          val _tmpParsedAmount: String?
          if (_stmt.isNull(_columnIndexOfParsedAmount)) {
            _tmpParsedAmount = null
          } else {
            _tmpParsedAmount = _stmt.getText(_columnIndexOfParsedAmount)
          }
          val _tmpParsedSmsTimestamp: String?
          if (_stmt.isNull(_columnIndexOfParsedSmsTimestamp)) {
            _tmpParsedSmsTimestamp = null
          } else {
            _tmpParsedSmsTimestamp = _stmt.getText(_columnIndexOfParsedSmsTimestamp)
          }
          val _tmpServerEventId: String?
          if (_stmt.isNull(_columnIndexOfServerEventId)) {
            _tmpServerEventId = null
          } else {
            _tmpServerEventId = _stmt.getText(_columnIndexOfServerEventId)
          }
          val _tmpServerStatus: String?
          if (_stmt.isNull(_columnIndexOfServerStatus)) {
            _tmpServerStatus = null
          } else {
            _tmpServerStatus = _stmt.getText(_columnIndexOfServerStatus)
          }
          val _tmpServerDeliveryStatus: String?
          if (_stmt.isNull(_columnIndexOfServerDeliveryStatus)) {
            _tmpServerDeliveryStatus = null
          } else {
            _tmpServerDeliveryStatus = _stmt.getText(_columnIndexOfServerDeliveryStatus)
          }
          val _tmpServerMatchStatus: String?
          if (_stmt.isNull(_columnIndexOfServerMatchStatus)) {
            _tmpServerMatchStatus = null
          } else {
            _tmpServerMatchStatus = _stmt.getText(_columnIndexOfServerMatchStatus)
          }
          val _tmpServerFailureReason: String?
          if (_stmt.isNull(_columnIndexOfServerFailureReason)) {
            _tmpServerFailureReason = null
          } else {
            _tmpServerFailureReason = _stmt.getText(_columnIndexOfServerFailureReason)
          }
          val _tmpServerRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfServerRejectionReason)) {
            _tmpServerRejectionReason = null
          } else {
            _tmpServerRejectionReason = _stmt.getText(_columnIndexOfServerRejectionReason)
          }
          val _tmpServerPaymentIntentId: String?
          if (_stmt.isNull(_columnIndexOfServerPaymentIntentId)) {
            _tmpServerPaymentIntentId = null
          } else {
            _tmpServerPaymentIntentId = _stmt.getText(_columnIndexOfServerPaymentIntentId)
          }
          val _tmpServerUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt)
          }
          val _tmpLastNotifiedServerStatus: String?
          if (_stmt.isNull(_columnIndexOfLastNotifiedServerStatus)) {
            _tmpLastNotifiedServerStatus = null
          } else {
            _tmpLastNotifiedServerStatus = _stmt.getText(_columnIndexOfLastNotifiedServerStatus)
          }
          // Constructor arguments are positional and follow the column order of the INSERT. A
          // reordered or added property on OutboundSmsEvent has to be matched here and in each
          // other read method, since they all build the object the same way.
          _item = OutboundSmsEvent(_tmpLocalId,_tmpExternalEventId,_tmpSender,_tmpMessage,_tmpReceivedAt,_tmpDeliveryStatus,_tmpRetryCount,_tmpLastError,_tmpCreatedAtMs,_tmpParsedTrxId,_tmpPaymentMethodCode,_tmpPaymentMethodName,_tmpTemplateId,_tmpParsedReference,_tmpParsedCustomerPhone,_tmpParsedAmount,_tmpParsedSmsTimestamp,_tmpServerEventId,_tmpServerStatus,_tmpServerDeliveryStatus,_tmpServerMatchStatus,_tmpServerFailureReason,_tmpServerRejectionReason,_tmpServerPaymentIntentId,_tmpServerUpdatedAt,_tmpLastNotifiedServerStatus)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs on every exit path, including an exception thrown in the middle of the loop.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one row whose parsed_trx_id equals trxId exactly; under SQLite's default collation
   * the = comparison on text is case-sensitive. Returns null when nothing matches. A row whose
   * parsed_trx_id is NULL never matches, because NULL = ? is never true.
   */
  public override suspend fun findByParsedTrxId(trxId: String): OutboundSmsEvent? {
    // LIMIT 1 has no ORDER BY, so if several rows share a parsed_trx_id, SQLite does not specify
    // which one is returned.
    val _sql: String = "SELECT * FROM outbound_sms_events WHERE parsed_trx_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, trxId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfExternalEventId: Int = getColumnIndexOrThrow(_stmt, "external_event_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "delivery_status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfParsedTrxId: Int = getColumnIndexOrThrow(_stmt, "parsed_trx_id")
        val _columnIndexOfPaymentMethodCode: Int = getColumnIndexOrThrow(_stmt, "payment_method_code")
        val _columnIndexOfPaymentMethodName: Int = getColumnIndexOrThrow(_stmt, "payment_method_name")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "template_id")
        val _columnIndexOfParsedReference: Int = getColumnIndexOrThrow(_stmt, "parsed_reference")
        val _columnIndexOfParsedCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "parsed_customer_phone")
        val _columnIndexOfParsedAmount: Int = getColumnIndexOrThrow(_stmt, "parsed_amount")
        val _columnIndexOfParsedSmsTimestamp: Int = getColumnIndexOrThrow(_stmt, "parsed_sms_timestamp")
        val _columnIndexOfServerEventId: Int = getColumnIndexOrThrow(_stmt, "server_event_id")
        val _columnIndexOfServerStatus: Int = getColumnIndexOrThrow(_stmt, "server_status")
        val _columnIndexOfServerDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "server_delivery_status")
        val _columnIndexOfServerMatchStatus: Int = getColumnIndexOrThrow(_stmt, "server_match_status")
        val _columnIndexOfServerFailureReason: Int = getColumnIndexOrThrow(_stmt, "server_failure_reason")
        val _columnIndexOfServerRejectionReason: Int = getColumnIndexOrThrow(_stmt, "server_rejection_reason")
        val _columnIndexOfServerPaymentIntentId: Int = getColumnIndexOrThrow(_stmt, "server_payment_intent_id")
        val _columnIndexOfServerUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "server_updated_at")
        val _columnIndexOfLastNotifiedServerStatus: Int = getColumnIndexOrThrow(_stmt, "last_notified_server_status")
        // Assigned exactly once on either branch, so the result is either the first row mapped to
        // an object or null.
        val _result: OutboundSmsEvent?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpExternalEventId: String
          _tmpExternalEventId = _stmt.getText(_columnIndexOfExternalEventId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpDeliveryStatus: DeliveryStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDeliveryStatus)
          _tmpDeliveryStatus = __converters.toDeliveryStatus(_tmp)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpParsedTrxId: String?
          if (_stmt.isNull(_columnIndexOfParsedTrxId)) {
            _tmpParsedTrxId = null
          } else {
            _tmpParsedTrxId = _stmt.getText(_columnIndexOfParsedTrxId)
          }
          val _tmpPaymentMethodCode: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _tmpPaymentMethodCode = null
          } else {
            _tmpPaymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode)
          }
          val _tmpPaymentMethodName: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _tmpPaymentMethodName = null
          } else {
            _tmpPaymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName)
          }
          val _tmpTemplateId: String?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          }
          val _tmpParsedReference: String?
          if (_stmt.isNull(_columnIndexOfParsedReference)) {
            _tmpParsedReference = null
          } else {
            _tmpParsedReference = _stmt.getText(_columnIndexOfParsedReference)
          }
          val _tmpParsedCustomerPhone: String?
          if (_stmt.isNull(_columnIndexOfParsedCustomerPhone)) {
            _tmpParsedCustomerPhone = null
          } else {
            _tmpParsedCustomerPhone = _stmt.getText(_columnIndexOfParsedCustomerPhone)
          }
          val _tmpParsedAmount: String?
          if (_stmt.isNull(_columnIndexOfParsedAmount)) {
            _tmpParsedAmount = null
          } else {
            _tmpParsedAmount = _stmt.getText(_columnIndexOfParsedAmount)
          }
          val _tmpParsedSmsTimestamp: String?
          if (_stmt.isNull(_columnIndexOfParsedSmsTimestamp)) {
            _tmpParsedSmsTimestamp = null
          } else {
            _tmpParsedSmsTimestamp = _stmt.getText(_columnIndexOfParsedSmsTimestamp)
          }
          val _tmpServerEventId: String?
          if (_stmt.isNull(_columnIndexOfServerEventId)) {
            _tmpServerEventId = null
          } else {
            _tmpServerEventId = _stmt.getText(_columnIndexOfServerEventId)
          }
          val _tmpServerStatus: String?
          if (_stmt.isNull(_columnIndexOfServerStatus)) {
            _tmpServerStatus = null
          } else {
            _tmpServerStatus = _stmt.getText(_columnIndexOfServerStatus)
          }
          val _tmpServerDeliveryStatus: String?
          if (_stmt.isNull(_columnIndexOfServerDeliveryStatus)) {
            _tmpServerDeliveryStatus = null
          } else {
            _tmpServerDeliveryStatus = _stmt.getText(_columnIndexOfServerDeliveryStatus)
          }
          val _tmpServerMatchStatus: String?
          if (_stmt.isNull(_columnIndexOfServerMatchStatus)) {
            _tmpServerMatchStatus = null
          } else {
            _tmpServerMatchStatus = _stmt.getText(_columnIndexOfServerMatchStatus)
          }
          val _tmpServerFailureReason: String?
          if (_stmt.isNull(_columnIndexOfServerFailureReason)) {
            _tmpServerFailureReason = null
          } else {
            _tmpServerFailureReason = _stmt.getText(_columnIndexOfServerFailureReason)
          }
          val _tmpServerRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfServerRejectionReason)) {
            _tmpServerRejectionReason = null
          } else {
            _tmpServerRejectionReason = _stmt.getText(_columnIndexOfServerRejectionReason)
          }
          val _tmpServerPaymentIntentId: String?
          if (_stmt.isNull(_columnIndexOfServerPaymentIntentId)) {
            _tmpServerPaymentIntentId = null
          } else {
            _tmpServerPaymentIntentId = _stmt.getText(_columnIndexOfServerPaymentIntentId)
          }
          val _tmpServerUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt)
          }
          val _tmpLastNotifiedServerStatus: String?
          if (_stmt.isNull(_columnIndexOfLastNotifiedServerStatus)) {
            _tmpLastNotifiedServerStatus = null
          } else {
            _tmpLastNotifiedServerStatus = _stmt.getText(_columnIndexOfLastNotifiedServerStatus)
          }
          _result = OutboundSmsEvent(_tmpLocalId,_tmpExternalEventId,_tmpSender,_tmpMessage,_tmpReceivedAt,_tmpDeliveryStatus,_tmpRetryCount,_tmpLastError,_tmpCreatedAtMs,_tmpParsedTrxId,_tmpPaymentMethodCode,_tmpPaymentMethodName,_tmpTemplateId,_tmpParsedReference,_tmpParsedCustomerPhone,_tmpParsedAmount,_tmpParsedSmsTimestamp,_tmpServerEventId,_tmpServerStatus,_tmpServerDeliveryStatus,_tmpServerMatchStatus,_tmpServerFailureReason,_tmpServerRejectionReason,_tmpServerPaymentIntentId,_tmpServerUpdatedAt,_tmpLastNotifiedServerStatus)
        } else {
          // No row was stepped, so the lookup returns null instead of throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the row with the given local_id and returns null when there is none. It uses the same
   * name-based column lookups and row mapping as the list queries, on a read-only connection.
   */
  public override suspend fun findById(localId: Long): OutboundSmsEvent? {
    // There is no LIMIT here, but the code below steps only once, so only the first matching row
    // is ever read.
    val _sql: String = "SELECT * FROM outbound_sms_events WHERE local_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, localId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfExternalEventId: Int = getColumnIndexOrThrow(_stmt, "external_event_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "delivery_status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfParsedTrxId: Int = getColumnIndexOrThrow(_stmt, "parsed_trx_id")
        val _columnIndexOfPaymentMethodCode: Int = getColumnIndexOrThrow(_stmt, "payment_method_code")
        val _columnIndexOfPaymentMethodName: Int = getColumnIndexOrThrow(_stmt, "payment_method_name")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "template_id")
        val _columnIndexOfParsedReference: Int = getColumnIndexOrThrow(_stmt, "parsed_reference")
        val _columnIndexOfParsedCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "parsed_customer_phone")
        val _columnIndexOfParsedAmount: Int = getColumnIndexOrThrow(_stmt, "parsed_amount")
        val _columnIndexOfParsedSmsTimestamp: Int = getColumnIndexOrThrow(_stmt, "parsed_sms_timestamp")
        val _columnIndexOfServerEventId: Int = getColumnIndexOrThrow(_stmt, "server_event_id")
        val _columnIndexOfServerStatus: Int = getColumnIndexOrThrow(_stmt, "server_status")
        val _columnIndexOfServerDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "server_delivery_status")
        val _columnIndexOfServerMatchStatus: Int = getColumnIndexOrThrow(_stmt, "server_match_status")
        val _columnIndexOfServerFailureReason: Int = getColumnIndexOrThrow(_stmt, "server_failure_reason")
        val _columnIndexOfServerRejectionReason: Int = getColumnIndexOrThrow(_stmt, "server_rejection_reason")
        val _columnIndexOfServerPaymentIntentId: Int = getColumnIndexOrThrow(_stmt, "server_payment_intent_id")
        val _columnIndexOfServerUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "server_updated_at")
        val _columnIndexOfLastNotifiedServerStatus: Int = getColumnIndexOrThrow(_stmt, "last_notified_server_status")
        val _result: OutboundSmsEvent?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpExternalEventId: String
          _tmpExternalEventId = _stmt.getText(_columnIndexOfExternalEventId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpDeliveryStatus: DeliveryStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDeliveryStatus)
          _tmpDeliveryStatus = __converters.toDeliveryStatus(_tmp)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpParsedTrxId: String?
          if (_stmt.isNull(_columnIndexOfParsedTrxId)) {
            _tmpParsedTrxId = null
          } else {
            _tmpParsedTrxId = _stmt.getText(_columnIndexOfParsedTrxId)
          }
          val _tmpPaymentMethodCode: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _tmpPaymentMethodCode = null
          } else {
            _tmpPaymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode)
          }
          val _tmpPaymentMethodName: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _tmpPaymentMethodName = null
          } else {
            _tmpPaymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName)
          }
          val _tmpTemplateId: String?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          }
          val _tmpParsedReference: String?
          if (_stmt.isNull(_columnIndexOfParsedReference)) {
            _tmpParsedReference = null
          } else {
            _tmpParsedReference = _stmt.getText(_columnIndexOfParsedReference)
          }
          val _tmpParsedCustomerPhone: String?
          if (_stmt.isNull(_columnIndexOfParsedCustomerPhone)) {
            _tmpParsedCustomerPhone = null
          } else {
            _tmpParsedCustomerPhone = _stmt.getText(_columnIndexOfParsedCustomerPhone)
          }
          val _tmpParsedAmount: String?
          if (_stmt.isNull(_columnIndexOfParsedAmount)) {
            _tmpParsedAmount = null
          } else {
            _tmpParsedAmount = _stmt.getText(_columnIndexOfParsedAmount)
          }
          val _tmpParsedSmsTimestamp: String?
          if (_stmt.isNull(_columnIndexOfParsedSmsTimestamp)) {
            _tmpParsedSmsTimestamp = null
          } else {
            _tmpParsedSmsTimestamp = _stmt.getText(_columnIndexOfParsedSmsTimestamp)
          }
          val _tmpServerEventId: String?
          if (_stmt.isNull(_columnIndexOfServerEventId)) {
            _tmpServerEventId = null
          } else {
            _tmpServerEventId = _stmt.getText(_columnIndexOfServerEventId)
          }
          val _tmpServerStatus: String?
          if (_stmt.isNull(_columnIndexOfServerStatus)) {
            _tmpServerStatus = null
          } else {
            _tmpServerStatus = _stmt.getText(_columnIndexOfServerStatus)
          }
          val _tmpServerDeliveryStatus: String?
          if (_stmt.isNull(_columnIndexOfServerDeliveryStatus)) {
            _tmpServerDeliveryStatus = null
          } else {
            _tmpServerDeliveryStatus = _stmt.getText(_columnIndexOfServerDeliveryStatus)
          }
          val _tmpServerMatchStatus: String?
          if (_stmt.isNull(_columnIndexOfServerMatchStatus)) {
            _tmpServerMatchStatus = null
          } else {
            _tmpServerMatchStatus = _stmt.getText(_columnIndexOfServerMatchStatus)
          }
          val _tmpServerFailureReason: String?
          if (_stmt.isNull(_columnIndexOfServerFailureReason)) {
            _tmpServerFailureReason = null
          } else {
            _tmpServerFailureReason = _stmt.getText(_columnIndexOfServerFailureReason)
          }
          val _tmpServerRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfServerRejectionReason)) {
            _tmpServerRejectionReason = null
          } else {
            _tmpServerRejectionReason = _stmt.getText(_columnIndexOfServerRejectionReason)
          }
          val _tmpServerPaymentIntentId: String?
          if (_stmt.isNull(_columnIndexOfServerPaymentIntentId)) {
            _tmpServerPaymentIntentId = null
          } else {
            _tmpServerPaymentIntentId = _stmt.getText(_columnIndexOfServerPaymentIntentId)
          }
          val _tmpServerUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt)
          }
          val _tmpLastNotifiedServerStatus: String?
          if (_stmt.isNull(_columnIndexOfLastNotifiedServerStatus)) {
            _tmpLastNotifiedServerStatus = null
          } else {
            _tmpLastNotifiedServerStatus = _stmt.getText(_columnIndexOfLastNotifiedServerStatus)
          }
          _result = OutboundSmsEvent(_tmpLocalId,_tmpExternalEventId,_tmpSender,_tmpMessage,_tmpReceivedAt,_tmpDeliveryStatus,_tmpRetryCount,_tmpLastError,_tmpCreatedAtMs,_tmpParsedTrxId,_tmpPaymentMethodCode,_tmpPaymentMethodName,_tmpTemplateId,_tmpParsedReference,_tmpParsedCustomerPhone,_tmpParsedAmount,_tmpParsedSmsTimestamp,_tmpServerEventId,_tmpServerStatus,_tmpServerDeliveryStatus,_tmpServerMatchStatus,_tmpServerFailureReason,_tmpServerRejectionReason,_tmpServerPaymentIntentId,_tmpServerUpdatedAt,_tmpLastNotifiedServerStatus)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of rows in the three queued delivery states. The predicate is the same one
   * used by getPendingEvents and getQueuedCount, so at the time of each query the value equals the
   * size of an unlimited getPendingEvents result.
   */
  public override fun observeQueuedCount(): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status IN ('PENDING', 'IN_FLIGHT', 'ACCEPTED_FIRST_SEEN')"
    // createFlow runs this lambda again whenever the invalidation tracker reports a write to a
    // listed table; false means the query runs outside a transaction. Any write to
    // outbound_sms_events triggers a new query, even one that leaves the count unchanged.
    return createFlow(__db, false, arrayOf("outbound_sms_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) with no GROUP BY always yields one row, even on an empty table, so this branch
        // is taken; the else returns 0 as a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of rows counted as failed: delivery_status is FAILED, or server_match_status
   * holds one of five failing values, or server_status holds one of three. Any one of these is
   * enough, so a row the device marked DELIVERED still counts as failed once the server reports,
   * for example, server_match_status 'DUPLICATE'.
   */
  public override fun observeFailedCount(): Flow<Int> {
    // server_match_status is also checked for 'EXPIRED' and 'DUPLICATE', which the server_status
    // list does not contain. NULL server columns fail the IN tests, so a row with no server
    // response counts only when delivery_status is FAILED. The same predicate appears in
    // getFailedCount and in failedCount of observeDashboardStats; if the copies differ, those
    // counts stop agreeing.
    val _sql: String =
        "SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status = 'FAILED' OR server_match_status IN ('FAILED', 'UNPARSED', 'REJECTED', 'EXPIRED', 'DUPLICATE') OR server_status IN ('FAILED', 'UNPARSED', 'REJECTED')"
    return createFlow(__db, false, arrayOf("outbound_sms_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeQueuedCount with the same predicate. It runs once on a read-only
   * connection and returns an Int rather than a Flow.
   */
  public override suspend fun getQueuedCount(): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status IN ('PENDING', 'IN_FLIGHT', 'ACCEPTED_FIRST_SEEN')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observeFailedCount. Example: the rows (DELIVERED, match PENDING), (FAILED, no
   * server columns) and (DELIVERED, match REJECTED) give 2, because the first passes none of the
   * three tests.
   */
  public override suspend fun getFailedCount(): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM outbound_sms_events WHERE delivery_status = 'FAILED' OR server_match_status IN ('FAILED', 'UNPARSED', 'REJECTED', 'EXPIRED', 'DUPLICATE') OR server_status IN ('FAILED', 'UNPARSED', 'REJECTED')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits delivered, failed and queued counts as one DashboardStatsRow and re-queries after each
   * write to the table. The counts cover rows created at or after sinceMs, or every row when
   * sinceMs is 0. Example: rows created at 500 and 1500 with sinceMs = 1000 count only the second;
   * with sinceMs = 0 both count.
   */
  public override fun observeDashboardStats(sinceMs: Long): Flow<DashboardStatsRow> {
    // Each count is a SUM over a 0-or-1 CASE, so a single scan yields all three. Delivered and
    // failed never overlap: delivered requires DELIVERED plus, for each server column, NULL or a
    // value outside the failing list, which is the exact negation of the server tests in failed.
    // Queued and failed can overlap, since a queued row with a failing server_match_status meets
    // both. COALESCE turns the NULL that SUM gives over zero rows into 0.
    val _sql: String = """
        
        SELECT
            COALESCE(SUM(CASE WHEN delivery_status = 'DELIVERED' AND (server_match_status IS NULL OR server_match_status NOT IN ('FAILED', 'UNPARSED', 'REJECTED', 'EXPIRED', 'DUPLICATE')) AND (server_status IS NULL OR server_status NOT IN ('FAILED', 'UNPARSED', 'REJECTED')) THEN 1 ELSE 0 END), 0) AS deliveredCount,
            COALESCE(SUM(CASE WHEN delivery_status = 'FAILED' OR server_match_status IN ('FAILED', 'UNPARSED', 'REJECTED', 'EXPIRED', 'DUPLICATE') OR server_status IN ('FAILED', 'UNPARSED', 'REJECTED') THEN 1 ELSE 0 END), 0) AS failedCount,
            COALESCE(SUM(CASE WHEN delivery_status IN ('PENDING', 'IN_FLIGHT', 'ACCEPTED_FIRST_SEEN') THEN 1 ELSE 0 END), 0) AS queuedCount
        FROM outbound_sms_events
        WHERE ? = 0 OR created_at_ms >= ?
        
    """.trimIndent()
    return createFlow(__db, false, arrayOf("outbound_sms_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same sinceMs fills both placeholders. The first is in ? = 0, which makes the WHERE
        // true for every row when sinceMs is 0; the second is in created_at_ms >= ?. A negative
        // sinceMs gets no special case and simply filters on created_at_ms >= that value.
        _stmt.bindLong(_argIndex, sinceMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sinceMs)
        // The aggregates are read by fixed positions 0, 1 and 2 in SELECT order rather than by
        // name, so reordering the SELECT list swaps the counts without any error.
        val _columnIndexOfDeliveredCount: Int = 0
        val _columnIndexOfFailedCount: Int = 1
        val _columnIndexOfQueuedCount: Int = 2
        val _result: DashboardStatsRow
        if (_stmt.step()) {
          val _tmpDeliveredCount: Int
          _tmpDeliveredCount = _stmt.getLong(_columnIndexOfDeliveredCount).toInt()
          val _tmpFailedCount: Int
          _tmpFailedCount = _stmt.getLong(_columnIndexOfFailedCount).toInt()
          val _tmpQueuedCount: Int
          _tmpQueuedCount = _stmt.getLong(_columnIndexOfQueuedCount).toInt()
          _result = DashboardStatsRow(_tmpDeliveredCount,_tmpFailedCount,_tmpQueuedCount)
        } else {
          // An aggregate with no GROUP BY returns one row even when no row passes the WHERE, so
          // this branch is reached only if the statement yields no row at all, which SQL does not
          // allow for this query.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.ellebex.agent.storage.DashboardStatsRow>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row count of the whole table with no status or time filter, re-querying after each
   * write to it. Queued and failed rows can overlap, and the dashboard counts may be cut by
   * sinceMs, so this total need not equal the sum of the three dashboard counts.
   */
  public override fun observeTotalEventCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM outbound_sms_events"
    return createFlow(__db, false, arrayOf("outbound_sms_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit rows of any state, newest created_at_ms first, and re-queries after each
   * write to outbound_sms_events. The limit is fixed for the life of the returned Flow; a
   * different limit needs a new call.
   */
  public override fun observeLatestEvents(limit: Int): Flow<List<OutboundSmsEvent>> {
    val _sql: String = """
        
        SELECT * FROM outbound_sms_events
        ORDER BY created_at_ms DESC
        LIMIT ?
        
    """.trimIndent()
    return createFlow(__db, false, arrayOf("outbound_sms_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit is widened to Long for the LIMIT placeholder. Under SQLite's rules a negative
        // value means no limit, so the whole table would be mapped again after every write.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfExternalEventId: Int = getColumnIndexOrThrow(_stmt, "external_event_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "delivery_status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfParsedTrxId: Int = getColumnIndexOrThrow(_stmt, "parsed_trx_id")
        val _columnIndexOfPaymentMethodCode: Int = getColumnIndexOrThrow(_stmt, "payment_method_code")
        val _columnIndexOfPaymentMethodName: Int = getColumnIndexOrThrow(_stmt, "payment_method_name")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "template_id")
        val _columnIndexOfParsedReference: Int = getColumnIndexOrThrow(_stmt, "parsed_reference")
        val _columnIndexOfParsedCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "parsed_customer_phone")
        val _columnIndexOfParsedAmount: Int = getColumnIndexOrThrow(_stmt, "parsed_amount")
        val _columnIndexOfParsedSmsTimestamp: Int = getColumnIndexOrThrow(_stmt, "parsed_sms_timestamp")
        val _columnIndexOfServerEventId: Int = getColumnIndexOrThrow(_stmt, "server_event_id")
        val _columnIndexOfServerStatus: Int = getColumnIndexOrThrow(_stmt, "server_status")
        val _columnIndexOfServerDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "server_delivery_status")
        val _columnIndexOfServerMatchStatus: Int = getColumnIndexOrThrow(_stmt, "server_match_status")
        val _columnIndexOfServerFailureReason: Int = getColumnIndexOrThrow(_stmt, "server_failure_reason")
        val _columnIndexOfServerRejectionReason: Int = getColumnIndexOrThrow(_stmt, "server_rejection_reason")
        val _columnIndexOfServerPaymentIntentId: Int = getColumnIndexOrThrow(_stmt, "server_payment_intent_id")
        val _columnIndexOfServerUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "server_updated_at")
        val _columnIndexOfLastNotifiedServerStatus: Int = getColumnIndexOrThrow(_stmt, "last_notified_server_status")
        val _result: MutableList<OutboundSmsEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboundSmsEvent
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpExternalEventId: String
          _tmpExternalEventId = _stmt.getText(_columnIndexOfExternalEventId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpDeliveryStatus: DeliveryStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDeliveryStatus)
          _tmpDeliveryStatus = __converters.toDeliveryStatus(_tmp)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpParsedTrxId: String?
          if (_stmt.isNull(_columnIndexOfParsedTrxId)) {
            _tmpParsedTrxId = null
          } else {
            _tmpParsedTrxId = _stmt.getText(_columnIndexOfParsedTrxId)
          }
          val _tmpPaymentMethodCode: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _tmpPaymentMethodCode = null
          } else {
            _tmpPaymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode)
          }
          val _tmpPaymentMethodName: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _tmpPaymentMethodName = null
          } else {
            _tmpPaymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName)
          }
          val _tmpTemplateId: String?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          }
          val _tmpParsedReference: String?
          if (_stmt.isNull(_columnIndexOfParsedReference)) {
            _tmpParsedReference = null
          } else {
            _tmpParsedReference = _stmt.getText(_columnIndexOfParsedReference)
          }
          val _tmpParsedCustomerPhone: String?
          if (_stmt.isNull(_columnIndexOfParsedCustomerPhone)) {
            _tmpParsedCustomerPhone = null
          } else {
            _tmpParsedCustomerPhone = _stmt.getText(_columnIndexOfParsedCustomerPhone)
          }
          val _tmpParsedAmount: String?
          if (_stmt.isNull(_columnIndexOfParsedAmount)) {
            _tmpParsedAmount = null
          } else {
            _tmpParsedAmount = _stmt.getText(_columnIndexOfParsedAmount)
          }
          val _tmpParsedSmsTimestamp: String?
          if (_stmt.isNull(_columnIndexOfParsedSmsTimestamp)) {
            _tmpParsedSmsTimestamp = null
          } else {
            _tmpParsedSmsTimestamp = _stmt.getText(_columnIndexOfParsedSmsTimestamp)
          }
          val _tmpServerEventId: String?
          if (_stmt.isNull(_columnIndexOfServerEventId)) {
            _tmpServerEventId = null
          } else {
            _tmpServerEventId = _stmt.getText(_columnIndexOfServerEventId)
          }
          val _tmpServerStatus: String?
          if (_stmt.isNull(_columnIndexOfServerStatus)) {
            _tmpServerStatus = null
          } else {
            _tmpServerStatus = _stmt.getText(_columnIndexOfServerStatus)
          }
          val _tmpServerDeliveryStatus: String?
          if (_stmt.isNull(_columnIndexOfServerDeliveryStatus)) {
            _tmpServerDeliveryStatus = null
          } else {
            _tmpServerDeliveryStatus = _stmt.getText(_columnIndexOfServerDeliveryStatus)
          }
          val _tmpServerMatchStatus: String?
          if (_stmt.isNull(_columnIndexOfServerMatchStatus)) {
            _tmpServerMatchStatus = null
          } else {
            _tmpServerMatchStatus = _stmt.getText(_columnIndexOfServerMatchStatus)
          }
          val _tmpServerFailureReason: String?
          if (_stmt.isNull(_columnIndexOfServerFailureReason)) {
            _tmpServerFailureReason = null
          } else {
            _tmpServerFailureReason = _stmt.getText(_columnIndexOfServerFailureReason)
          }
          val _tmpServerRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfServerRejectionReason)) {
            _tmpServerRejectionReason = null
          } else {
            _tmpServerRejectionReason = _stmt.getText(_columnIndexOfServerRejectionReason)
          }
          val _tmpServerPaymentIntentId: String?
          if (_stmt.isNull(_columnIndexOfServerPaymentIntentId)) {
            _tmpServerPaymentIntentId = null
          } else {
            _tmpServerPaymentIntentId = _stmt.getText(_columnIndexOfServerPaymentIntentId)
          }
          val _tmpServerUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt)
          }
          val _tmpLastNotifiedServerStatus: String?
          if (_stmt.isNull(_columnIndexOfLastNotifiedServerStatus)) {
            _tmpLastNotifiedServerStatus = null
          } else {
            _tmpLastNotifiedServerStatus = _stmt.getText(_columnIndexOfLastNotifiedServerStatus)
          }
          _item = OutboundSmsEvent(_tmpLocalId,_tmpExternalEventId,_tmpSender,_tmpMessage,_tmpReceivedAt,_tmpDeliveryStatus,_tmpRetryCount,_tmpLastError,_tmpCreatedAtMs,_tmpParsedTrxId,_tmpPaymentMethodCode,_tmpPaymentMethodName,_tmpTemplateId,_tmpParsedReference,_tmpParsedCustomerPhone,_tmpParsedAmount,_tmpParsedSmsTimestamp,_tmpServerEventId,_tmpServerStatus,_tmpServerDeliveryStatus,_tmpServerMatchStatus,_tmpServerFailureReason,_tmpServerRejectionReason,_tmpServerPaymentIntentId,_tmpServerUpdatedAt,_tmpLastNotifiedServerStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit rows, newest first, filtered by a status mode and a free-text search, and
   * re-queries after each write to outbound_sms_events. Both inputs are fixed for the life of the
   * Flow, so a new filter or search text needs a new call. Each run maps every matching row into a
   * new list.
   */
  public override fun observeRecentEvents(
    filterMode: String,
    searchQuery: String,
    limit: Int,
  ): Flow<List<OutboundSmsEvent>> {
    // filterMode selects rows. 'ALL' keeps every row. 'ACTIVE' keeps the three queued states.
    // 'FAILED' keeps rows with a failing server_match_status or server_status and, through the
    // last branch delivery_status = ?, also rows whose delivery_status is 'FAILED'. Any other
    // text, such as 'DELIVERED', keeps rows whose stored delivery_status equals it. A mode that
    // matches no branch gives an empty list, not an error.
    val _sql: String = """
        
        SELECT * FROM outbound_sms_events
        WHERE (
            ? = 'ALL'
            OR (? = 'ACTIVE' AND delivery_status IN ('PENDING', 'IN_FLIGHT', 'ACCEPTED_FIRST_SEEN'))
            OR (? = 'FAILED' AND (server_match_status IN ('FAILED', 'UNPARSED', 'REJECTED', 'EXPIRED', 'DUPLICATE') OR server_status IN ('FAILED', 'UNPARSED', 'REJECTED')))
            OR delivery_status = ?
        )
        AND (
            ? = ''
            OR sender LIKE '%' || ? || '%'
            OR message LIKE '%' || ? || '%'
            OR IFNULL(last_error, '') LIKE '%' || ? || '%'
            OR IFNULL(server_failure_reason, '') LIKE '%' || ? || '%'
            OR IFNULL(server_rejection_reason, '') LIKE '%' || ? || '%'
            OR IFNULL(server_status, '') LIKE '%' || ? || '%'
            OR IFNULL(server_match_status, '') LIKE '%' || ? || '%'
        )
        ORDER BY created_at_ms DESC
        LIMIT ?
        
    """.trimIndent()
    return createFlow(__db, false, arrayOf("outbound_sms_events")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The four filterMode placeholders appear in the SQL in the order ALL, ACTIVE, FAILED,
        // delivery_status = ?, and all four receive the same value; any change to that WHERE block
        // means renumbering positions 1 to 4.
        _stmt.bindText(_argIndex, filterMode)
        _argIndex = 2
        _stmt.bindText(_argIndex, filterMode)
        _argIndex = 3
        _stmt.bindText(_argIndex, filterMode)
        _argIndex = 4
        _stmt.bindText(_argIndex, filterMode)
        _argIndex = 5
        // searchQuery fills positions 5 to 12. An empty string makes ? = '' true, which turns the
        // search off. Otherwise each LIKE looks for the text anywhere in sender, message,
        // last_error, the two reason columns, server_status or server_match_status, and IFNULL
        // turns NULL columns into '', which simply fails to match. SQLite's LIKE ignores ASCII
        // case, and since searchQuery is not escaped, a % or _ in it acts as a wildcard. Example:
        // 'dup' matches server_match_status 'DUPLICATE'.
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 6
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 7
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 8
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 9
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 10
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 11
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 12
        _stmt.bindText(_argIndex, searchQuery)
        _argIndex = 13
        // limit is position 13, the last placeholder in the text, because SQLite numbers each ? by
        // its place in the statement, after the twelve filter and search placeholders.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfExternalEventId: Int = getColumnIndexOrThrow(_stmt, "external_event_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "delivery_status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfParsedTrxId: Int = getColumnIndexOrThrow(_stmt, "parsed_trx_id")
        val _columnIndexOfPaymentMethodCode: Int = getColumnIndexOrThrow(_stmt, "payment_method_code")
        val _columnIndexOfPaymentMethodName: Int = getColumnIndexOrThrow(_stmt, "payment_method_name")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "template_id")
        val _columnIndexOfParsedReference: Int = getColumnIndexOrThrow(_stmt, "parsed_reference")
        val _columnIndexOfParsedCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "parsed_customer_phone")
        val _columnIndexOfParsedAmount: Int = getColumnIndexOrThrow(_stmt, "parsed_amount")
        val _columnIndexOfParsedSmsTimestamp: Int = getColumnIndexOrThrow(_stmt, "parsed_sms_timestamp")
        val _columnIndexOfServerEventId: Int = getColumnIndexOrThrow(_stmt, "server_event_id")
        val _columnIndexOfServerStatus: Int = getColumnIndexOrThrow(_stmt, "server_status")
        val _columnIndexOfServerDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "server_delivery_status")
        val _columnIndexOfServerMatchStatus: Int = getColumnIndexOrThrow(_stmt, "server_match_status")
        val _columnIndexOfServerFailureReason: Int = getColumnIndexOrThrow(_stmt, "server_failure_reason")
        val _columnIndexOfServerRejectionReason: Int = getColumnIndexOrThrow(_stmt, "server_rejection_reason")
        val _columnIndexOfServerPaymentIntentId: Int = getColumnIndexOrThrow(_stmt, "server_payment_intent_id")
        val _columnIndexOfServerUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "server_updated_at")
        val _columnIndexOfLastNotifiedServerStatus: Int = getColumnIndexOrThrow(_stmt, "last_notified_server_status")
        val _result: MutableList<OutboundSmsEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboundSmsEvent
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpExternalEventId: String
          _tmpExternalEventId = _stmt.getText(_columnIndexOfExternalEventId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpDeliveryStatus: DeliveryStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDeliveryStatus)
          _tmpDeliveryStatus = __converters.toDeliveryStatus(_tmp)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpParsedTrxId: String?
          if (_stmt.isNull(_columnIndexOfParsedTrxId)) {
            _tmpParsedTrxId = null
          } else {
            _tmpParsedTrxId = _stmt.getText(_columnIndexOfParsedTrxId)
          }
          val _tmpPaymentMethodCode: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _tmpPaymentMethodCode = null
          } else {
            _tmpPaymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode)
          }
          val _tmpPaymentMethodName: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _tmpPaymentMethodName = null
          } else {
            _tmpPaymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName)
          }
          val _tmpTemplateId: String?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          }
          val _tmpParsedReference: String?
          if (_stmt.isNull(_columnIndexOfParsedReference)) {
            _tmpParsedReference = null
          } else {
            _tmpParsedReference = _stmt.getText(_columnIndexOfParsedReference)
          }
          val _tmpParsedCustomerPhone: String?
          if (_stmt.isNull(_columnIndexOfParsedCustomerPhone)) {
            _tmpParsedCustomerPhone = null
          } else {
            _tmpParsedCustomerPhone = _stmt.getText(_columnIndexOfParsedCustomerPhone)
          }
          val _tmpParsedAmount: String?
          if (_stmt.isNull(_columnIndexOfParsedAmount)) {
            _tmpParsedAmount = null
          } else {
            _tmpParsedAmount = _stmt.getText(_columnIndexOfParsedAmount)
          }
          val _tmpParsedSmsTimestamp: String?
          if (_stmt.isNull(_columnIndexOfParsedSmsTimestamp)) {
            _tmpParsedSmsTimestamp = null
          } else {
            _tmpParsedSmsTimestamp = _stmt.getText(_columnIndexOfParsedSmsTimestamp)
          }
          val _tmpServerEventId: String?
          if (_stmt.isNull(_columnIndexOfServerEventId)) {
            _tmpServerEventId = null
          } else {
            _tmpServerEventId = _stmt.getText(_columnIndexOfServerEventId)
          }
          val _tmpServerStatus: String?
          if (_stmt.isNull(_columnIndexOfServerStatus)) {
            _tmpServerStatus = null
          } else {
            _tmpServerStatus = _stmt.getText(_columnIndexOfServerStatus)
          }
          val _tmpServerDeliveryStatus: String?
          if (_stmt.isNull(_columnIndexOfServerDeliveryStatus)) {
            _tmpServerDeliveryStatus = null
          } else {
            _tmpServerDeliveryStatus = _stmt.getText(_columnIndexOfServerDeliveryStatus)
          }
          val _tmpServerMatchStatus: String?
          if (_stmt.isNull(_columnIndexOfServerMatchStatus)) {
            _tmpServerMatchStatus = null
          } else {
            _tmpServerMatchStatus = _stmt.getText(_columnIndexOfServerMatchStatus)
          }
          val _tmpServerFailureReason: String?
          if (_stmt.isNull(_columnIndexOfServerFailureReason)) {
            _tmpServerFailureReason = null
          } else {
            _tmpServerFailureReason = _stmt.getText(_columnIndexOfServerFailureReason)
          }
          val _tmpServerRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfServerRejectionReason)) {
            _tmpServerRejectionReason = null
          } else {
            _tmpServerRejectionReason = _stmt.getText(_columnIndexOfServerRejectionReason)
          }
          val _tmpServerPaymentIntentId: String?
          if (_stmt.isNull(_columnIndexOfServerPaymentIntentId)) {
            _tmpServerPaymentIntentId = null
          } else {
            _tmpServerPaymentIntentId = _stmt.getText(_columnIndexOfServerPaymentIntentId)
          }
          val _tmpServerUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt)
          }
          val _tmpLastNotifiedServerStatus: String?
          if (_stmt.isNull(_columnIndexOfLastNotifiedServerStatus)) {
            _tmpLastNotifiedServerStatus = null
          } else {
            _tmpLastNotifiedServerStatus = _stmt.getText(_columnIndexOfLastNotifiedServerStatus)
          }
          _item = OutboundSmsEvent(_tmpLocalId,_tmpExternalEventId,_tmpSender,_tmpMessage,_tmpReceivedAt,_tmpDeliveryStatus,_tmpRetryCount,_tmpLastError,_tmpCreatedAtMs,_tmpParsedTrxId,_tmpPaymentMethodCode,_tmpPaymentMethodName,_tmpTemplateId,_tmpParsedReference,_tmpParsedCustomerPhone,_tmpParsedAmount,_tmpParsedSmsTimestamp,_tmpServerEventId,_tmpServerStatus,_tmpServerDeliveryStatus,_tmpServerMatchStatus,_tmpServerFailureReason,_tmpServerRejectionReason,_tmpServerPaymentIntentId,_tmpServerUpdatedAt,_tmpLastNotifiedServerStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns up to limit rows, oldest first, that have a server_event_id and whose server_status is
   * NULL or one of 'RECEIVED', 'PARSED', 'MATCH_PENDING'. Once updateServerStatus writes any other
   * status, such as 'FAILED', the row drops out of this set. resetToPending also removes it by
   * clearing server_event_id.
   */
  public override suspend fun getEventsNeedingServerStatusSync(limit: Int): List<OutboundSmsEvent> {
    // Rows without a server_event_id are left out; updateServerStatus matches on that column, so
    // it could not update them anyway. The IS NULL branch is needed because NULL IN (...) is never
    // true.
    val _sql: String = """
        
        SELECT * FROM outbound_sms_events
        WHERE server_event_id IS NOT NULL
        AND (
            server_status IS NULL
            OR server_status IN ('RECEIVED', 'PARSED', 'MATCH_PENDING')
        )
        ORDER BY created_at_ms ASC
        LIMIT ?
    
    """.trimIndent()
    // Read-only and outside a transaction, like the other one-shot queries. The list is a
    // snapshot, so a later updateServerStatus can change a row after it has been returned.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "local_id")
        val _columnIndexOfExternalEventId: Int = getColumnIndexOrThrow(_stmt, "external_event_id")
        val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "sender")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "received_at")
        val _columnIndexOfDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "delivery_status")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retry_count")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "last_error")
        val _columnIndexOfCreatedAtMs: Int = getColumnIndexOrThrow(_stmt, "created_at_ms")
        val _columnIndexOfParsedTrxId: Int = getColumnIndexOrThrow(_stmt, "parsed_trx_id")
        val _columnIndexOfPaymentMethodCode: Int = getColumnIndexOrThrow(_stmt, "payment_method_code")
        val _columnIndexOfPaymentMethodName: Int = getColumnIndexOrThrow(_stmt, "payment_method_name")
        val _columnIndexOfTemplateId: Int = getColumnIndexOrThrow(_stmt, "template_id")
        val _columnIndexOfParsedReference: Int = getColumnIndexOrThrow(_stmt, "parsed_reference")
        val _columnIndexOfParsedCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "parsed_customer_phone")
        val _columnIndexOfParsedAmount: Int = getColumnIndexOrThrow(_stmt, "parsed_amount")
        val _columnIndexOfParsedSmsTimestamp: Int = getColumnIndexOrThrow(_stmt, "parsed_sms_timestamp")
        val _columnIndexOfServerEventId: Int = getColumnIndexOrThrow(_stmt, "server_event_id")
        val _columnIndexOfServerStatus: Int = getColumnIndexOrThrow(_stmt, "server_status")
        val _columnIndexOfServerDeliveryStatus: Int = getColumnIndexOrThrow(_stmt, "server_delivery_status")
        val _columnIndexOfServerMatchStatus: Int = getColumnIndexOrThrow(_stmt, "server_match_status")
        val _columnIndexOfServerFailureReason: Int = getColumnIndexOrThrow(_stmt, "server_failure_reason")
        val _columnIndexOfServerRejectionReason: Int = getColumnIndexOrThrow(_stmt, "server_rejection_reason")
        val _columnIndexOfServerPaymentIntentId: Int = getColumnIndexOrThrow(_stmt, "server_payment_intent_id")
        val _columnIndexOfServerUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "server_updated_at")
        val _columnIndexOfLastNotifiedServerStatus: Int = getColumnIndexOrThrow(_stmt, "last_notified_server_status")
        val _result: MutableList<OutboundSmsEvent> = mutableListOf()
        while (_stmt.step()) {
          val _item: OutboundSmsEvent
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpExternalEventId: String
          _tmpExternalEventId = _stmt.getText(_columnIndexOfExternalEventId)
          val _tmpSender: String
          _tmpSender = _stmt.getText(_columnIndexOfSender)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpReceivedAt: String
          _tmpReceivedAt = _stmt.getText(_columnIndexOfReceivedAt)
          val _tmpDeliveryStatus: DeliveryStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfDeliveryStatus)
          _tmpDeliveryStatus = __converters.toDeliveryStatus(_tmp)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpCreatedAtMs: Long
          _tmpCreatedAtMs = _stmt.getLong(_columnIndexOfCreatedAtMs)
          val _tmpParsedTrxId: String?
          if (_stmt.isNull(_columnIndexOfParsedTrxId)) {
            _tmpParsedTrxId = null
          } else {
            _tmpParsedTrxId = _stmt.getText(_columnIndexOfParsedTrxId)
          }
          val _tmpPaymentMethodCode: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodCode)) {
            _tmpPaymentMethodCode = null
          } else {
            _tmpPaymentMethodCode = _stmt.getText(_columnIndexOfPaymentMethodCode)
          }
          val _tmpPaymentMethodName: String?
          if (_stmt.isNull(_columnIndexOfPaymentMethodName)) {
            _tmpPaymentMethodName = null
          } else {
            _tmpPaymentMethodName = _stmt.getText(_columnIndexOfPaymentMethodName)
          }
          val _tmpTemplateId: String?
          if (_stmt.isNull(_columnIndexOfTemplateId)) {
            _tmpTemplateId = null
          } else {
            _tmpTemplateId = _stmt.getText(_columnIndexOfTemplateId)
          }
          val _tmpParsedReference: String?
          if (_stmt.isNull(_columnIndexOfParsedReference)) {
            _tmpParsedReference = null
          } else {
            _tmpParsedReference = _stmt.getText(_columnIndexOfParsedReference)
          }
          val _tmpParsedCustomerPhone: String?
          if (_stmt.isNull(_columnIndexOfParsedCustomerPhone)) {
            _tmpParsedCustomerPhone = null
          } else {
            _tmpParsedCustomerPhone = _stmt.getText(_columnIndexOfParsedCustomerPhone)
          }
          val _tmpParsedAmount: String?
          if (_stmt.isNull(_columnIndexOfParsedAmount)) {
            _tmpParsedAmount = null
          } else {
            _tmpParsedAmount = _stmt.getText(_columnIndexOfParsedAmount)
          }
          val _tmpParsedSmsTimestamp: String?
          if (_stmt.isNull(_columnIndexOfParsedSmsTimestamp)) {
            _tmpParsedSmsTimestamp = null
          } else {
            _tmpParsedSmsTimestamp = _stmt.getText(_columnIndexOfParsedSmsTimestamp)
          }
          val _tmpServerEventId: String?
          if (_stmt.isNull(_columnIndexOfServerEventId)) {
            _tmpServerEventId = null
          } else {
            _tmpServerEventId = _stmt.getText(_columnIndexOfServerEventId)
          }
          val _tmpServerStatus: String?
          if (_stmt.isNull(_columnIndexOfServerStatus)) {
            _tmpServerStatus = null
          } else {
            _tmpServerStatus = _stmt.getText(_columnIndexOfServerStatus)
          }
          val _tmpServerDeliveryStatus: String?
          if (_stmt.isNull(_columnIndexOfServerDeliveryStatus)) {
            _tmpServerDeliveryStatus = null
          } else {
            _tmpServerDeliveryStatus = _stmt.getText(_columnIndexOfServerDeliveryStatus)
          }
          val _tmpServerMatchStatus: String?
          if (_stmt.isNull(_columnIndexOfServerMatchStatus)) {
            _tmpServerMatchStatus = null
          } else {
            _tmpServerMatchStatus = _stmt.getText(_columnIndexOfServerMatchStatus)
          }
          val _tmpServerFailureReason: String?
          if (_stmt.isNull(_columnIndexOfServerFailureReason)) {
            _tmpServerFailureReason = null
          } else {
            _tmpServerFailureReason = _stmt.getText(_columnIndexOfServerFailureReason)
          }
          val _tmpServerRejectionReason: String?
          if (_stmt.isNull(_columnIndexOfServerRejectionReason)) {
            _tmpServerRejectionReason = null
          } else {
            _tmpServerRejectionReason = _stmt.getText(_columnIndexOfServerRejectionReason)
          }
          val _tmpServerPaymentIntentId: String?
          if (_stmt.isNull(_columnIndexOfServerPaymentIntentId)) {
            _tmpServerPaymentIntentId = null
          } else {
            _tmpServerPaymentIntentId = _stmt.getText(_columnIndexOfServerPaymentIntentId)
          }
          val _tmpServerUpdatedAt: String?
          if (_stmt.isNull(_columnIndexOfServerUpdatedAt)) {
            _tmpServerUpdatedAt = null
          } else {
            _tmpServerUpdatedAt = _stmt.getText(_columnIndexOfServerUpdatedAt)
          }
          val _tmpLastNotifiedServerStatus: String?
          if (_stmt.isNull(_columnIndexOfLastNotifiedServerStatus)) {
            _tmpLastNotifiedServerStatus = null
          } else {
            _tmpLastNotifiedServerStatus = _stmt.getText(_columnIndexOfLastNotifiedServerStatus)
          }
          _item = OutboundSmsEvent(_tmpLocalId,_tmpExternalEventId,_tmpSender,_tmpMessage,_tmpReceivedAt,_tmpDeliveryStatus,_tmpRetryCount,_tmpLastError,_tmpCreatedAtMs,_tmpParsedTrxId,_tmpPaymentMethodCode,_tmpPaymentMethodName,_tmpTemplateId,_tmpParsedReference,_tmpParsedCustomerPhone,_tmpParsedAmount,_tmpParsedSmsTimestamp,_tmpServerEventId,_tmpServerStatus,_tmpServerDeliveryStatus,_tmpServerMatchStatus,_tmpServerFailureReason,_tmpServerRejectionReason,_tmpServerPaymentIntentId,_tmpServerUpdatedAt,_tmpLastNotifiedServerStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * In one UPDATE inside a write transaction, sets delivery_status, adds incrementRetry to
   * retry_count and replaces last_error for the row with the given local_id. Passing error = null
   * clears any earlier error, and incrementRetry = 0 leaves the count as it was. Example:
   * retry_count 2 with incrementRetry 1 becomes 3. If no row has that local_id, nothing changes
   * and nothing is thrown.
   */
  public override suspend fun updateStatus(
    localId: Long,
    status: DeliveryStatus,
    error: String?,
    incrementRetry: Int,
  ) {
    // SQLite computes retry_count + ? from the stored value, so two calls that each add 1 raise
    // the count by 2 whatever count the caller last read.
    val _sql: String = """
        
        UPDATE outbound_sms_events
        SET delivery_status = ?,
            retry_count = retry_count + ?,
            last_error = ?
        WHERE local_id = ?
    
    """.trimIndent()
    // Arguments false and true mean a writable connection inside a transaction, so the three
    // column changes are applied together.
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Uses the same fromDeliveryStatus as insert, so the stored text is the same one the
        // status literals in the queries are compared against.
        val _tmp: String = __converters.fromDeliveryStatus(status)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, incrementRetry.toLong())
        _argIndex = 3
        // A null error is bound as SQL NULL and overwrites the column; this method offers no way
        // to change the status while keeping the old last_error.
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        _argIndex = 4
        _stmt.bindLong(_argIndex, localId)
        // A single step runs the UPDATE. Its result is not read, so the caller is not told how
        // many rows changed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets delivery_status to 'DELIVERED' for one local_id and nothing else: retry_count, last_error
   * and all server columns keep their values, unlike markDeliveredWithServerStatus, which also
   * records the server's identifiers and resets its outcome columns.
   */
  public override suspend fun markDelivered(localId: Long) {
    val _sql: String =
        "UPDATE outbound_sms_events SET delivery_status = 'DELIVERED' WHERE local_id = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks a row DELIVERED and records the server event id and status returned by that delivery.
   * server_delivery_status is set to 'DELIVERED' and server_match_status to 'PENDING', and the
   * failure reason, rejection reason and server_updated_at are cleared, so no outcome from an
   * earlier attempt remains on the row.
   */
  public override suspend fun markDeliveredWithServerStatus(
    localId: Long,
    serverEventId: String,
    serverStatus: String,
  ) {
    // server_payment_intent_id, last_notified_server_status, the parsed columns, retry_count and
    // last_error are not in the SET list and keep what they held. If serverStatus is 'RECEIVED',
    // 'PARSED' or 'MATCH_PENDING', the row now qualifies for getEventsNeedingServerStatusSync,
    // since server_event_id is set.
    val _sql: String = """
        
        UPDATE outbound_sms_events
        SET delivery_status = 'DELIVERED',
            server_event_id = ?,
            server_status = ?,
            server_delivery_status = 'DELIVERED',
            server_match_status = 'PENDING',
            server_failure_reason = NULL,
            server_rejection_reason = NULL,
            server_updated_at = NULL
        WHERE local_id = ?
    
    """.trimIndent()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, serverEventId)
        _argIndex = 2
        _stmt.bindText(_argIndex, serverStatus)
        _argIndex = 3
        _stmt.bindLong(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Applies a server status report to every row whose server_event_id equals serverEventId, inside
   * a write transaction. The seven server columns are always overwritten, and a null argument
   * stores NULL. parsed_trx_id, parsed_reference and last_notified_server_status change only when
   * the matching argument is non-null.
   */
  public override suspend fun updateServerStatus(
    serverEventId: String,
    serverStatus: String,
    serverDeliveryStatus: String?,
    serverMatchStatus: String?,
    failureReason: String?,
    rejectionReason: String?,
    paymentIntentId: String?,
    updatedAt: String,
    parsedTxnId: String?,
    parsedReference: String?,
    lastNotifiedServerStatus: String?,
  ) {
    // Example: with parsedTxnId = null and failureReason = null, parsed_trx_id keeps its old value
    // through COALESCE(NULL, parsed_trx_id), while server_failure_reason becomes NULL. The WHERE
    // has no condition besides server_event_id, so an id that matches nothing gives a silent
    // no-op, and an id shared by several rows updates them all.
    val _sql: String = """
        
        UPDATE outbound_sms_events
        SET server_status = ?,
            server_delivery_status = ?,
            server_match_status = ?,
            server_failure_reason = ?,
            server_rejection_reason = ?,
            server_payment_intent_id = ?,
            server_updated_at = ?,
            parsed_trx_id = COALESCE(?, parsed_trx_id),
            parsed_reference = COALESCE(?, parsed_reference),
            last_notified_server_status = COALESCE(?, last_notified_server_status)
        WHERE server_event_id = ?
    
    """.trimIndent()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, serverStatus)
        _argIndex = 2
        if (serverDeliveryStatus == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, serverDeliveryStatus)
        }
        _argIndex = 3
        if (serverMatchStatus == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, serverMatchStatus)
        }
        _argIndex = 4
        if (failureReason == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, failureReason)
        }
        _argIndex = 5
        if (rejectionReason == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, rejectionReason)
        }
        _argIndex = 6
        if (paymentIntentId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, paymentIntentId)
        }
        _argIndex = 7
        // updatedAt is non-null and stored as the given text; nothing in this class parses it or
        // compares it.
        _stmt.bindText(_argIndex, updatedAt)
        _argIndex = 8
        // Feeds the COALESCE for parsed_trx_id, the column findByParsedTrxId searches, so a
        // non-null value here changes which row that lookup finds.
        if (parsedTxnId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, parsedTxnId)
        }
        _argIndex = 9
        if (parsedReference == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, parsedReference)
        }
        _argIndex = 10
        // Passing null leaves the stored value in place through COALESCE; of the updates in this
        // class, only resetToPending sets last_notified_server_status back to NULL.
        if (lastNotifiedServerStatus == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, lastNotifiedServerStatus)
        }
        _argIndex = 11
        // The match key is bound last, at position 11, which is the single ? in the WHERE clause.
        _stmt.bindText(_argIndex, serverEventId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every IN_FLIGHT row back to PENDING in one statement, whatever its local_id, and leaves
   * retry_count, last_error and the server columns alone. Rows in other states,
   * ACCEPTED_FIRST_SEEN included, are not affected. Both states count as queued, so the queued
   * count keeps its value, though the observing flows still re-query.
   */
  public override suspend fun resetInFlightToPending() {
    val _sql: String =
        "UPDATE outbound_sms_events SET delivery_status = 'PENDING' WHERE delivery_status = 'IN_FLIGHT'"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Puts one row back into a fresh PENDING state: retry_count becomes 0, and last_error, every
   * server_* column and last_notified_server_status become NULL. sender, message, received_at,
   * created_at_ms and the parsed columns stay, so the row keeps its place in the created_at_ms
   * order of getPendingEvents.
   */
  public override suspend fun resetToPending(localId: Long) {
    // Clearing server_event_id takes the row out of getEventsNeedingServerStatusSync and out of
    // reach of updateServerStatus until markDeliveredWithServerStatus sets a new id. With the
    // server columns NULL and the state PENDING, the row no longer counts as failed and counts as
    // queued instead.
    val _sql: String = """
        
        UPDATE outbound_sms_events
        SET delivery_status = 'PENDING',
            retry_count = 0,
            last_error = NULL,
            server_event_id = NULL,
            server_status = NULL,
            server_delivery_status = NULL,
            server_match_status = NULL,
            server_failure_reason = NULL,
            server_rejection_reason = NULL,
            server_payment_intent_id = NULL,
            server_updated_at = NULL,
            last_notified_server_status = NULL
        WHERE local_id = ?
    
    """.trimIndent()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes DELIVERED rows created strictly before beforeMs. Example: with beforeMs = 1000, a
   * DELIVERED row at 999 is removed and one at 1000 stays. Rows in any other state are kept
   * whatever their age. Only delivery_status is checked, so a DELIVERED row with a failing server
   * status is deleted too.
   */
  public override suspend fun pruneDelivered(beforeMs: Long) {
    // The comparison is a strict <, so beforeMs = 0 removes only DELIVERED rows with a negative
    // created_at_ms; the step below runs the DELETE once and its count of deleted rows is not
    // read.
    val _sql: String =
        "DELETE FROM outbound_sms_events WHERE delivery_status = 'DELIVERED' AND created_at_ms < ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, beforeMs)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room asks this companion which type converters must be supplied to the DAO. The empty list
   * means none are, which fits the Converters instance being created directly as a field above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
