package dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import data.ControlEvent;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ControlDao_Impl implements ControlDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ControlEvent> __insertionAdapterOfControlEvent;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ControlDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfControlEvent = new EntityInsertionAdapter<ControlEvent>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `controls_table` (`id`,`control`,`title`,`time`,`saved`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ControlEvent value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                stmt.bindString(2, value.getControl());
                stmt.bindString(3, value.getTitle());
                stmt.bindString(4, value.getTime());
                stmt.bindString(5, value.getStatus());
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE controls_table SET saved = ? WHERE time = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM controls_table";
            }
        };
    }

    @Override
    public void insert(final ControlEvent item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfControlEvent.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateStatus(final String time, final int statusCode) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        _stmt.bindLong(1, statusCode);
        if (time == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, time);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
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
    public LiveData<List<ControlEvent>> getAll() {
        final String _sql = "SELECT * FROM controls_table ORDER BY id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"controls_table"}, false, new Callable<List<ControlEvent>>() {
            @Override
            public List<ControlEvent> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfControl = CursorUtil.getColumnIndexOrThrow(_cursor, "control");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "saved");
                    final List<ControlEvent> _result = new ArrayList<ControlEvent>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ControlEvent _item = new ControlEvent(_cursor.getString(_cursorIndexOfControl),
                                _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfTime),
                                _cursor.getString(_cursorIndexOfStatus));
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _item.setId(null);
                        } else {
                            _item.setId(_cursor.getInt(_cursorIndexOfId));
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
