/*
 * Room database whose one table is reached through ControlDao. getDatabase builds a single
 * instance named "controls_database" on first use, using double-checked locking on the volatile
 * field. databaseExecutor gives callers four shared threads, since Room refuses queries on the
 * main thread by default.
 */
package prireza.qrenteerings;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dao.ControlDao;

public abstract class QRControlRoomDatabase extends RoomDatabase {
    public abstract ControlDao controlDao();

    private static volatile QRControlRoomDatabase instance;

    static final ExecutorService databaseExecutor = Executors.newFixedThreadPool(4);

    static QRControlRoomDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (QRControlRoomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), QRControlRoomDatabase.class, "controls_database").build();
                }
            }
        }
        return instance;
    }

}
