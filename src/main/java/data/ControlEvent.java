package data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One punch, a row of controls_table. The status is kept in the saved column: "0" while the punch
 * is only on the phone, anything else once the server has it.
 */
@Entity(tableName = "controls_table")
public class ControlEvent {

    @PrimaryKey(autoGenerate = true)
    private Integer id;

    @NonNull
    private final String control;

    @NonNull
    private final String title;

    @NonNull
    private final String time;

    @NonNull
    @ColumnInfo(name = "saved")
    private final String status;

    public ControlEvent(@NonNull String control, @NonNull String title, @NonNull String time, @NonNull String status) {
        this.control = control;
        this.title = title;
        this.time = time;
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @NonNull
    public String getControl() {
        return control;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getTime() {
        return time;
    }

    @NonNull
    public String getStatus() {
        return status;
    }
}
