/*
 * Keeps order records in a SQLite table whose file sits in the app's private "databases"
 * directory. The constructor resolves or creates the file, then creates the table if it is absent,
 * or else deletes rows older than the expiry window. The available flag records whether that setup
 * succeeded, and every read and write checks it. Each operation opens its own connection under the
 * read or write lock and closes it when done. Writes run in a transaction whose SQLException is
 * printed, not rethrown. Queries return rows newest createAt first, or an empty array when nothing
 * can be read.
 */
package cn.m4399.operate.recharge.order.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.support.AlContext;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class OrderDatabase {
  private final String tableName;
  private final File databaseFile;
  /**
   * Age limit in milliseconds; rows older than now minus this value are deleted only when the
   * constructor finds an existing table.
   */
  private final int expiryMillis;
  /**
   * Fair lock; either side is held only while a connection is opened, not while it is used.
   */
  private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
  private final Lock readLock = rwLock.readLock();
  private final Lock writeLock = rwLock.writeLock();
  private final String insertSql;
  private final String selectSql;
  private final String orderClause;
  /**
   * False when the file could not be created or table setup failed or threw; then insert, update
   * and delete do nothing and queries return empty arrays.
   */
  private final boolean available;

  OrderDatabase(String databaseName, String tableName, int expiryMillis) {
    this.tableName = tableName;
    this.expiryMillis = expiryMillis;

    // Nineteen placeholders, one per column of createTableSql in declaration order, so the bind
    // args must supply 19 values in that order; OR IGNORE skips a row whose payId already exists
    // without raising an error.
    this.insertSql =
        "INSERT OR IGNORE INTO "
            + tableName
            + " VALUES ("
            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
            + "?, ?, ?, ?, ?, ?, ?, ?, ?"
            + ")";
    this.selectSql = "SELECT * FROM " + tableName;
    this.orderClause = "ORDER BY createAt DESC";

    // A null file skips table setup, leaving available false.
    this.databaseFile = getDatabaseFile(databaseName);

    boolean initOk = false;
    if (databaseFile != null) {
      try {
        initOk = initTable();
      } catch (SQLException e) {
        AppContext.logger.v("Init database error: " + e.getMessage());
      }
    }
    this.available = initOk;
  }

  private String createTableSql() {
    return "CREATE TABLE "
        + tableName
        + " ("
        + "userId VARCHAR(32), "
        + "userName VARCHAR(64), "
        + "serverId VARCHAR(8), "
        + "gameName VARCHAR, "
        + "gameUnion VARCHAR(16), "
        + "money INTEGER, "
        + "commodity VARCHAR, "
        + "mark VARCHAR(32), "
        + "passThrough VARCHAR, "
        + "supportExcess INTEGER, "
        + "channelId VARCHAR(8), "
        + "payable INTEGER, "
        + "payId VARCHAR(32) PRIMARY KEY, "
        + "couponId VARCHAR, "
        + "couponName VARCHAR, "
        + "couponAmount INTEGER, "
        + "createAt VARCHAR(64), "
        + "status INTEGER, "
        + "deliverState INTEGER"
        + ")";
  }

  @Nullable
  private SQLiteDatabase openReadDatabase() {
    SQLiteDatabase database = null;

    readLock.lock();
    try {
      database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
    } catch (SQLException e) {
      e.printStackTrace();
      AppContext.logger.e("Open database error: {0}", e.getMessage());
    } finally {
      readLock.unlock();
    }

    return database;
  }

  @Nullable
  private File getDatabaseFile(String databaseName) {
    // getDir creates the directory when needed; mkdirs is a second attempt, and null is returned
    // when the directory still cannot be made.
    File dataDir = AlContext.appContext().getDir("databases", Context.MODE_PRIVATE);
    if (!dataDir.exists() && !dataDir.mkdirs()) {
      return null;
    }
    // The database's parent dir is already existing.
    File dbFile = new File(dataDir.getAbsoluteFile() + File.separator + databaseName);
    // An empty file is created up front; a false result or an IOException yields null, which
    // disables the database.
    if (!dbFile.exists()) {
      try {
        boolean done = dbFile.createNewFile();
        if (!done) {
          return null;
        }
      } catch (IOException e) {
        AppContext.logger.v(e.getMessage());
        return null;
      }
    }

    return dbFile;
  }

  @Nullable
  private SQLiteDatabase openWriteDatabase() {
    SQLiteDatabase database = null;

    writeLock.lock();
    try {
      database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
    } catch (SQLException e) {
      e.printStackTrace();
      AppContext.logger.e("Open database error: {0}", e.getMessage());
    } finally {
      writeLock.unlock();
    }

    return database;
  }

  private boolean initTable() throws SQLException {
    SQLiteDatabase database = openWriteDatabase();
    // An unopened or read-only database counts as a failed setup.
    if (database == null || !database.isOpen() || database.isReadOnly()) {
      return false;
    }

    // Looks up the table by name in sqlite_master to decide between creating it and pruning it.
    Cursor cursor =
        database.rawQuery(
            "SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = '" + tableName + "'",
            null);
    String sql = createTableSql();
    if (cursor != null) {
      // Existing table: the cutoff is the current time minus expiryMillis, passed as a string
      // argument and compared against createAt.
      if (cursor.getCount() > 0) {
        // Remove orders created before the expiry window.
        final String params[] =
            new String[] {String.valueOf(System.currentTimeMillis() - expiryMillis)};
        final int cleared = database.delete(tableName, "createAt<?", params);
        AppContext.logger.v("Remove {0} expired items", cleared);
      } else {
        database.execSQL(sql);
      }
      cursor.close();
    } else {
      // A null cursor is treated like a missing table, so the table is created.
      database.execSQL(sql);
    }

    database.close();
    return true;
  }

  @NonNull
  private OrderDbModel[] queryModels(String whereClause, String[] selectionArgs) {
    OrderDbModel[] orderDbModels = new OrderDbModel[0];
    SQLiteDatabase database = openReadDatabase();
    if (!available || database == null || !database.isOpen()) {
      return orderDbModels;
    }

    Cursor cursor =
        database.rawQuery(selectSql + " " + whereClause + " " + orderClause, selectionArgs);
    AppContext.logger.v("Query Model: {0}", selectSql + " " + whereClause + " " + orderClause);
    if (cursor != null) {
      orderDbModels = new OrderDbModel[cursor.getCount()];

      int index = 0;
      while (cursor.moveToNext()) {
        orderDbModels[index] = OrderDbModel.fromCursor(cursor);
        index++;
      }

      cursor.close();
    }

    database.close();
    return orderDbModels;
  }

  void insert(OrderDbModel order) {
    SQLiteDatabase database = openWriteDatabase();
    if (!available || database == null || !database.isOpen()) {
      return;
    }

    // If item not added when you insert(), you may not aware of it.
    database.beginTransaction();
    try {
      // On SQLException the trace is printed and the transaction ends unmarked, so the insert is
      // rolled back.
      database.execSQL(insertSql, order.toBindArgs());
      AppContext.logger.d("Add a new OrderDbModel {0} in {1}: ", order, tableName);
      database.setTransactionSuccessful();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }

    database.close();
  }

  void deleteByPayId(String payId) {
    SQLiteDatabase database = openWriteDatabase();
    if (!available || database == null || !database.isOpen()) {
      return;
    }

    database.beginTransaction();
    try {
      AppContext.logger.v("Delete an OrderDbModel: " + payId);
      // payId is the primary key, so at most one row is removed; an unknown payId removes nothing.
      database.delete(tableName, "payId=?", new String[] {payId});
      database.setTransactionSuccessful();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }

    database.close();
  }

  /**
   * Changes only status and deliverState of the row with this payId; the other columns keep their
   * values.
   */
  void updateState(String payId, int status, int deliverState) {
    SQLiteDatabase database = openWriteDatabase();
    if (!available || database == null || !database.isOpen()) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put("status", status);
    values.put("deliverState", deliverState);

    database.beginTransaction();
    try {
      AppContext.logger.v("Update OrderDbModel in {0}: {1}, {2}", tableName, payId, status);
      database.update(tableName, values, "payId=?", new String[] {payId});
      database.setTransactionSuccessful();
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }

    database.close();
  }

  OrderDbModel[] queryByStatus(int status) {
    // The int status is written straight into the clause, so no bind arguments are passed.
    final String whereClause = "WHERE status=" + status;
    return queryModels(whereClause, null);
  }

  OrderDbModel[] queryByMark(String mark) {
    final String whereClause = "WHERE mark=?";
    // String.valueOf turns a null mark into the text "null", which matches only rows storing that
    // text, not SQL NULL.
    return queryModels(whereClause, new String[] {String.valueOf(mark)});
  }

  OrderDbModel[] queryPending() {
    // Status 2 appears in both this set and the one in queryUndelivered, so such an order is
    // returned by both.
    final String whereClause = "WHERE (status=2 OR status=3)";
    return queryModels(whereClause, null);
  }

  OrderDbModel[] queryAll() {
    // An empty clause returns every row, newest createAt first.
    final String whereClause = "";
    return queryModels(whereClause, null);
  }

  OrderDbModel[] queryUndelivered() {
    final String whereClause = "WHERE (status=2 OR status=0)";
    return queryModels(whereClause, null);
  }
}
