/*
 * Wraps the Room DAO for control events. The full list is fetched once as LiveData at construction
 * and shared with every caller. Inserts and status updates are handed to the database's shared
 * executor, and clearing runs in an AsyncTask.
 */
package prireza.qrenteerings;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

import dao.ControlDao;
import data.ControlEvent;

class ControlRepository {

    private final ControlDao dao;
    private final LiveData<List<ControlEvent>> items;

    ControlRepository(Application application) {
        QRControlRoomDatabase db = QRControlRoomDatabase.getDatabase(application);
        dao = db.controlDao();
        // Fetched once here; getItems returns this same instance rather than querying again.
        items = dao.getAll();
    }

    LiveData<List<ControlEvent>> getItems() {
        return items;
    }

    void insertItemAsync(final ControlEvent item) {
        QRControlRoomDatabase.databaseExecutor.execute(() -> insertItem(item));
    }

    void updateStatusAsync(final String time, final int statusCode) {
        QRControlRoomDatabase.databaseExecutor.execute(() -> updateStatus(time, statusCode));
    }

    // The room database also does processing in the background.
    private void insertItem(ControlEvent item) {
        dao.insert(item);
    }

    private void updateStatus(String time, int statusCode) {
        dao.updateStatus(time, statusCode);
    }

    public void clearAll() {
        new ClearAllTask(dao).execute();
    }

    /**
     * Static, so the task holds only the DAO and not the repository. Deletion runs on AsyncTask's
     * background thread rather than on databaseExecutor, so this class does not fix its order
     * relative to queued inserts.
     */
    private static class ClearAllTask extends AsyncTask<Void, Void, Void> {
        private final ControlDao dao;

        ClearAllTask(ControlDao cdao) {
            dao = cdao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAll();
            return null;
        }
    }
}
