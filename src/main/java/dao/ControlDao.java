package dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import data.ControlEvent;

@Dao
public interface ControlDao {

    // In the order the punches were stored.
    @Query("SELECT * FROM controls_table ORDER BY id ASC")
    LiveData<List<ControlEvent>> getAll();

    @Insert
    void insert(ControlEvent item);

    // Every row with that time gets the status.
    @Query("UPDATE controls_table SET saved = :statusCode WHERE time = :time")
    void updateStatus(String time, int statusCode);

    @Query("DELETE FROM controls_table")
    void deleteAll();
}
