/*
 * Stores, removes, rewrites and reads back `ApiDataModel` rows in the `apiData` table through the
 * `RoomDatabase` given to the constructor. The constructor builds one reusable adapter or shared
 * statement per write operation. Each write method then runs its adapter inside its own
 * transaction. The two readers map every cursor row into a new `ApiDataModel` in the same column
 * order. `getApiDate` reads once on the calling thread, while `getApisData` returns `LiveData`
 * that is recomputed on the query executor whenever `apiData` changes.
 */
package lorvabex.common.debugmode.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ApiDao_Impl implements ApiDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfApiDataModel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfApiDataModel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfApiDataModel;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ApiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder indexes 1 to 7 in `bind` must follow the column order in the SQL. `nullif(?, 0)`
    // turns an id of 0 into NULL, so SQLite assigns the next id. For example, a model with id 0
    // gets a fresh id, while a model with id 5 is stored as id 5, and ABORT fails the insert with
    // a constraint error if row 5 already exists.
    this.__insertionAdapterOfApiDataModel = new EntityInsertionAdapter<ApiDataModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `apiData`(`id`,`apiName`,`apiReq`,`apiRes`,`screeName`,`apiDateTime`,`apiEndPoint`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiDataModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getApiName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApiName());
        }
        if (value.getApiReq() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApiReq());
        }
        if (value.getApiRes() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getApiRes());
        }
        if (value.getScreen_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getScreen_name());
        }
        if (value.getApiDateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getApiDateTime());
        }
        if (value.getApi_end_point() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getApi_end_point());
        }
      }
    };
    // Only the id is bound, so the other fields of the passed model do not affect which row is
    // deleted; if no row has that id, nothing is removed.
    this.__deletionAdapterOfApiDataModel = new EntityDeletionOrUpdateAdapter<ApiDataModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `apiData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiDataModel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The id is bound twice, to `SET id = ?` and `WHERE id = ?`, both from the same `getId()`, so
    // a row keeps its id and gets the other six columns overwritten. A model whose id matches no
    // row changes nothing.
    this.__updateAdapterOfApiDataModel = new EntityDeletionOrUpdateAdapter<ApiDataModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `apiData` SET `id` = ?,`apiName` = ?,`apiReq` = ?,`apiRes` = ?,`screeName` = ?,`apiDateTime` = ?,`apiEndPoint` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ApiDataModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getApiName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getApiName());
        }
        if (value.getApiReq() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApiReq());
        }
        if (value.getApiRes() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getApiRes());
        }
        if (value.getScreen_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getScreen_name());
        }
        if (value.getApiDateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getApiDateTime());
        }
        if (value.getApi_end_point() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getApi_end_point());
        }
        stmt.bindLong(8, value.getId());
      }
    };
    // The statement takes no arguments and is acquired and released by `deleteAll`, so the
    // compiled statement can be shared across calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM apiData";
        return _query;
      }
    };
  }

  @Override
  public void insertApiData(ApiDataModel apiData) {
    // `setTransactionSuccessful` is reached only if the adapter call returns normally; if it
    // throws, `endTransaction` in the finally block rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfApiDataModel.insert(apiData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteApiData(ApiDataModel apiData) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfApiDataModel.handle(apiData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateApiData(ApiDataModel apiData) {
    __db.beginTransaction();
    try {
      __updateAdapterOfApiDataModel.handle(apiData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after `endTransaction`,
    // so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ApiDataModel> getApiDate() {
    // `apiDateTime` is a TEXT column, so the descending order compares strings character by
    // character: "9" comes before "10". The query runs synchronously on the calling thread and is
    // not re-run when the table changes.
    final String _sql = "Select * from apiData order by apiDateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; `getColumnIndexOrThrow` fails at once
      // if the table lacks a column, rather than on each row.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfApiName = _cursor.getColumnIndexOrThrow("apiName");
      final int _cursorIndexOfApiReq = _cursor.getColumnIndexOrThrow("apiReq");
      final int _cursorIndexOfApiRes = _cursor.getColumnIndexOrThrow("apiRes");
      final int _cursorIndexOfScreenName = _cursor.getColumnIndexOrThrow("screeName");
      final int _cursorIndexOfApiDateTime = _cursor.getColumnIndexOrThrow("apiDateTime");
      final int _cursorIndexOfApiEndPoint = _cursor.getColumnIndexOrThrow("apiEndPoint");
      // An empty table yields an empty list, not null. NULL text columns come back as null strings
      // from `getString`.
      final List<ApiDataModel> _result = new ArrayList<ApiDataModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ApiDataModel _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpApiName;
        _tmpApiName = _cursor.getString(_cursorIndexOfApiName);
        final String _tmpApiReq;
        _tmpApiReq = _cursor.getString(_cursorIndexOfApiReq);
        final String _tmpApiRes;
        _tmpApiRes = _cursor.getString(_cursorIndexOfApiRes);
        final String _tmpScreen_name;
        _tmpScreen_name = _cursor.getString(_cursorIndexOfScreenName);
        final String _tmpApiDateTime;
        _tmpApiDateTime = _cursor.getString(_cursorIndexOfApiDateTime);
        final String _tmpApi_end_point;
        _tmpApi_end_point = _cursor.getString(_cursorIndexOfApiEndPoint);
        _item = new ApiDataModel(_tmpId,_tmpApiName,_tmpApiReq,_tmpApiRes,_tmpScreen_name,_tmpApiDateTime,_tmpApi_end_point);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ApiDataModel>> getApisData() {
    // Unlike `getApiDate`, rows are ordered by `id`, which with AUTOINCREMENT follows insertion
    // order.
    final String _sql = "Select * from apiData order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // `compute` runs on the database query executor and is re-run by `invalidate()`, so the same
    // `_statement` is reused on every recompute and is released only in `finalize`.
    return new ComputableLiveData<List<ApiDataModel>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<ApiDataModel> compute() {
        // The observer is created and registered only on the first compute. It is added as a weak
        // observer, so the `_observer` field is what keeps it reachable while this LiveData
        // exists.
        if (_observer == null) {
          _observer = new Observer("apiData") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to `apiData` marks the result stale, so observers receive a freshly
              // queried list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfApiName = _cursor.getColumnIndexOrThrow("apiName");
          final int _cursorIndexOfApiReq = _cursor.getColumnIndexOrThrow("apiReq");
          final int _cursorIndexOfApiRes = _cursor.getColumnIndexOrThrow("apiRes");
          final int _cursorIndexOfScreenName = _cursor.getColumnIndexOrThrow("screeName");
          final int _cursorIndexOfApiDateTime = _cursor.getColumnIndexOrThrow("apiDateTime");
          final int _cursorIndexOfApiEndPoint = _cursor.getColumnIndexOrThrow("apiEndPoint");
          final List<ApiDataModel> _result = new ArrayList<ApiDataModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ApiDataModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpApiName;
            _tmpApiName = _cursor.getString(_cursorIndexOfApiName);
            final String _tmpApiReq;
            _tmpApiReq = _cursor.getString(_cursorIndexOfApiReq);
            final String _tmpApiRes;
            _tmpApiRes = _cursor.getString(_cursorIndexOfApiRes);
            final String _tmpScreen_name;
            _tmpScreen_name = _cursor.getString(_cursorIndexOfScreenName);
            final String _tmpApiDateTime;
            _tmpApiDateTime = _cursor.getString(_cursorIndexOfApiDateTime);
            final String _tmpApi_end_point;
            _tmpApi_end_point = _cursor.getString(_cursorIndexOfApiEndPoint);
            _item = new ApiDataModel(_tmpId,_tmpApiName,_tmpApiReq,_tmpApiRes,_tmpScreen_name,_tmpApiDateTime,_tmpApi_end_point);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement must survive for later
          // recomputes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
