package prireza.qrenteerings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version, spelled as in the start screen's title.
 */
public class AppInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        TextView appInfo = findViewById(R.id.appInfoText);
        appInfo.setText(getResources().getString(R.string.app_name).concat(" ").concat("3.3").concat(".").concat(Integer.toString(75)));
    }
}
