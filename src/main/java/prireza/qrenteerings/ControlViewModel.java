/*
 * Gives the UI the repository's LiveData list of control events, which lives as long as the
 * ViewModel, and forwards inserts, status updates and clearing straight to the repository's
 * asynchronous methods.
 */
package prireza.qrenteerings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import data.ControlEvent;

public class ControlViewModel extends AndroidViewModel {

    private final ControlRepository repository;

    private final LiveData<List<ControlEvent>> items;

    public ControlViewModel(Application application) {
        super(application);
        repository = new ControlRepository(application);
        // Cached so every observer gets the same LiveData.
        items = repository.getItems();
    }

    LiveData<List<ControlEvent>> getItems() {
        return items;
    }

    public void insertItem(ControlEvent item) {
        repository.insertItemAsync(item);
    }

    public void updateStatus(String time, int statusCode) {
        repository.updateStatusAsync(time, statusCode);
    }

    public void clearAll() { repository.clearAll(); }
}
