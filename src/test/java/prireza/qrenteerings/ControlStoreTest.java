package prireza.qrenteerings;

import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import data.ControlEvent;

public class ControlStoreTest extends ScreenTest {

    @Test
    public void storesUpdatesAndClearsPunches() throws Exception {
        ControlViewModel model = new ControlViewModel(RuntimeEnvironment.getApplication());
        model.getItems().observeForever(items -> { });
        model.insertItem(new ControlEvent("31", "C1", "2026-12-12 10:00:00", "0"));
        waitFor(() -> model.getItems().getValue() != null && model.getItems().getValue().size() == 1);
        model.insertItem(new ControlEvent("32", "C2", "2026-12-12 10:05:00", "0"));
        waitFor(() -> model.getItems().getValue().size() == 2);
        List<ControlEvent> items = model.getItems().getValue();
        assertEquals("31", items.get(0).getControl());
        assertEquals("C2", items.get(1).getTitle());

        model.updateStatus("2026-12-12 10:05:00", 1);
        waitFor(() -> model.getItems().getValue().get(1).getStatus().equals("1"));
        assertEquals("0", model.getItems().getValue().get(0).getStatus());

        model.clearAll();
        waitFor(() -> model.getItems().getValue().isEmpty());

        // A second open of the same file passes Room's schema validation.
        QRControlRoomDatabase again = Room.databaseBuilder(RuntimeEnvironment.getApplication(), QRControlRoomDatabase.class, "controls_database").build();
        again.getOpenHelper().getWritableDatabase();
        again.close();
    }
}
