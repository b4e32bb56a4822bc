/*
 * Opens the SQLite database at schema version 1 with one `apiData` table plus `room_master_table`,
 * checks an existing `apiData` schema against the expected columns, and supplies the invalidation
 * tracker, table clearing and a single shared `ApiDao_Impl`. `createOpenHelper` wires the table
 * creation, validation and open callbacks into a `RoomOpenHelper` and builds the helper from the
 * configuration's factory.
 */
package lorvabex.common.debugmode.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class ApiDataBase_Impl extends ApiDataBase {
  private volatile ApiDao _apiDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with version 1. The first string is the same value that
    // `createAllTables` writes into `identity_hash`, and both strings are passed to
    // `RoomOpenHelper`.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // With AUTOINCREMENT, SQLite does not reuse ids of deleted rows, so an id handed out by an
        // insert stays unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `apiData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `apiName` TEXT, `apiReq` TEXT, `apiRes` TEXT, `screeName` TEXT, `apiDateTime` TEXT, `apiEndPoint` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // `INSERT OR REPLACE` on the fixed id 42 keeps exactly one row in `room_master_table`.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8bf2da3cdfaa2f708499b39f54085060\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `apiData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // `mDatabase` is set and the invalidation tracker is initialised before user callbacks
        // run, so callbacks can already use the database and change tracking.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each column is described by name, type, not-null flag and primary-key position: `id` is
        // not null at position 1, and the other six are nullable with position 0.
        final HashMap<String, TableInfo.Column> _columnsApiData = new HashMap<String, TableInfo.Column>(7);
        _columnsApiData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsApiData.put("apiName", new TableInfo.Column("apiName", "TEXT", false, 0));
        _columnsApiData.put("apiReq", new TableInfo.Column("apiReq", "TEXT", false, 0));
        _columnsApiData.put("apiRes", new TableInfo.Column("apiRes", "TEXT", false, 0));
        _columnsApiData.put("screeName", new TableInfo.Column("screeName", "TEXT", false, 0));
        _columnsApiData.put("apiDateTime", new TableInfo.Column("apiDateTime", "TEXT", false, 0));
        _columnsApiData.put("apiEndPoint", new TableInfo.Column("apiEndPoint", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApiData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApiData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApiData = new TableInfo("apiData", _columnsApiData, _foreignKeysApiData, _indicesApiData);
        final TableInfo _existingApiData = TableInfo.read(_db, "apiData");
        // Any difference between the expected and the actual table, including a missing or renamed
        // column, throws with both descriptions in the message.
        if (! _infoApiData.equals(_existingApiData)) {
          throw new IllegalStateException("Migration didn't properly handle apiData(lorvabex.common.debugmode.db.ApiDataModel).\n"
                  + " Expected:\n" + _infoApiData + "\n"
                  + " Found:\n" + _existingApiData);
        }
      }
    }, "8bf2da3cdfaa2f708499b39f54085060", "4cac1f51f21f8148a2ca0a004aa4c8e1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // `apiData` must be listed here for the `Observer("apiData")` in `ApiDao_Impl.getApisData` to
    // be notified of changes.
    return new InvalidationTracker(this, "apiData");
  }

  @Override
  public void clearAllTables() {
    // The call is rejected on the main thread because it deletes every row and may run a VACUUM.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `apiData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete ends, the WAL is checkpointed and the cursor is closed at once. VACUUM
      // runs only when no outer transaction is open, because SQLite does not allow VACUUM inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ApiDao apiDao() {
    // Double-checked locking on the volatile field creates at most one `ApiDao_Impl` per database
    // instance, and lets later calls skip the lock.
    if (_apiDao != null) {
      return _apiDao;
    } else {
      synchronized(this) {
        if(_apiDao == null) {
          _apiDao = new ApiDao_Impl(this);
        }
        return _apiDao;
      }
    }
  }
}
