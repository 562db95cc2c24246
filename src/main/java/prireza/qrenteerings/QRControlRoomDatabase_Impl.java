/*
 * Concrete Room database behind QRControlRoomDatabase, at schema version 1 with the single table
 * controls_table. createOpenHelper wraps a RoomOpenHelper delegate that creates the table,
 * notifies registered callbacks and validates the on-disk schema when the database opens. The
 * identity hash written into room_master_table and the one given to RoomOpenHelper are the same
 * literal, which lets Room detect a changed schema. controlDao lazily builds one ControlDao_Impl
 * that is shared by all callers. clearAllTables empties the table and then compacts the file.
 */
package prireza.qrenteerings;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.ControlDao;
import dao.ControlDao_Impl;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public final class QRControlRoomDatabase_Impl extends QRControlRoomDatabase {
    // Double-checked locking. The first check skips the lock once the DAO exists, and the second
    // stops two threads from each building one. The volatile holder guarantees that other threads
    // see a fully built object.
    @Override
    public ControlDao controlDao() {
        if (controlDaoHolder != null) {
            return controlDaoHolder;
        } else {
            synchronized(this) {
                if(controlDaoHolder == null) {
                    controlDaoHolder = new ControlDao_Impl(this);
                }
                return controlDaoHolder;
            }
        }
    }

    // Must be called off the main thread, otherwise the assert throws. Rows are deleted inside a
    // transaction. After it ends, a full WAL checkpoint writes the log back into the main file.
    // VACUUM runs only when no outer transaction is still open, because SQLite rejects VACUUM
    // inside a transaction.
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `controls_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Change notifications watch controls_table only. The maps are empty because there are no
    // shadow tables or views.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "controls_table");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is an autoincrementing primary key that may be null on insert. The other four
                // columns are non-null TEXT. onValidateSchema below must describe exactly this
                // shape.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `controls_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `control` TEXT NOT NULL, `title` TEXT NOT NULL, `time` TEXT NOT NULL, `saved` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a88f88d4e1b12312e024916b6b79205b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when Room rebuilds the database destructively. The table is dropped first,
                // then each registered callback is told about the destructive migration.
                _db.execSQL("DROP TABLE IF EXISTS `controls_table`");
                if (QRControlRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = QRControlRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        QRControlRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (QRControlRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = QRControlRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        QRControlRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored and the invalidation tracker started before user
                // callbacks run, so those callbacks already see a fully initialised database
                // object.
                QRControlRoomDatabase_Impl.this.mDatabase = _db;
                QRControlRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (QRControlRoomDatabase_Impl.this.mCallbacks != null) {
                    int _size = QRControlRoomDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        QRControlRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, type, notNull, primary-key position, default value
                // and source. For example, id has notNull false and position 1, while each text
                // column has notNull true and position 0.
                final HashMap<String, TableInfo.Column> _columnsControlsTable = new HashMap<String, TableInfo.Column>(5);
                _columnsControlsTable.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsControlsTable.put("control", new TableInfo.Column("control", "TEXT", true, 0, null, 1));
                _columnsControlsTable.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsControlsTable.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
                _columnsControlsTable.put("saved", new TableInfo.Column("saved", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysControlsTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesControlsTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoControlsTable = new TableInfo("controls_table", _columnsControlsTable, _foreignKeysControlsTable, _indicesControlsTable);
                final TableInfo _existingControlsTable = TableInfo.read(_db, "controls_table");
                // Any difference from the on-disk table, such as a column type or nullability,
                // returns failure with the expected and found descriptions. Room then refuses to
                // open the database.
                if (! _infoControlsTable.equals(_existingControlsTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "controls_table(prireza.qrenteerings.QRControl).\n"
                            + " Expected:\n" + _infoControlsTable + "\n"
                            + " Found:\n" + _existingControlsTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a88f88d4e1b12312e024916b6b79205b", "15a5946e0971a0eda127bcb7709437eb");
        // The helper's file name comes from the configuration Room passes in, which getDatabase
        // set to "controls_database". The callback above is attached here.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so the empty list and empty set below both agree
        // with that.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // ControlDao_Impl reports which type converters it needs, and Room checks them against
        // those supplied when it builds the database.
        _typeConvertersMap.put(ControlDao.class, ControlDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    // volatile is what makes the lock-free first read in controlDao return only a fully
    // constructed DAO.
    private volatile ControlDao controlDaoHolder;
}
