/*
 * Shows race results in a WebView, loaded from the URL stored in the app's shared preferences.
 * With no stored URL, it shows a modal dialog whose only button closes the activity with
 * RESULT_OK. With a URL, it loads the page only while an active network is connected. Otherwise it
 * shows a long, centered custom toast and leaves the activity open on an empty WebView.
 */
package prireza.qrenteerings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class ResultsActivity extends AppCompatActivity {

    SharedPreferences prefs;

    /**
     * Reports RESULT_OK with an empty Intent, so a caller that started this for a result gets a
     * success code even though no results were shown.
     */
    private void closeDialog(Dialog  dialog, View v){
        dialog.cancel();
        setResult(RESULT_OK,new Intent());
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

            final WebView webview = findViewById(R.id.webview1);
            prefs = getSharedPreferences(getString(R.string.QRDati), Context.MODE_PRIVATE);
            // Defaults to an empty string when the key is missing, so a never-set URL takes the
            // no-address branch.
            String strAddress = prefs.getString(getString(R.string.QRDati_ResultsURL),"");

            if (Objects.equals(strAddress, "")) {
                // No address
                // Dialog
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The layout's text view is overwritten below with the no-results message.
                dialog.setContentView(R.layout.quiz_result_neg);
                // Set dialog background to transparent
                Window window = dialog.getWindow();
                //noinspection ConstantConditions
                window.getDecorView().setBackgroundResource(android.R.color.transparent);

                // Continue
                final Button button = dialog.findViewById(R.id.button4);
                // This button is the only way out, since touches outside the dialog and Back are
                // disabled below.
                button.setOnClickListener(v -> closeDialog(dialog, v));

                final TextView content = dialog.findViewById(R.id.textView5);
                content.setText(getResources().getString(R.string.noResults));
                content.setTextColor(Color.WHITE);
                // Only ok
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // Finally show the dialog
                dialog.show();
            } else {

                // Stays false unless the page load is actually started; this decides whether the
                // offline toast appears.
                boolean netConnected = false;

                //Check If Network is connected
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
                // getSystemService may return null, in which case the device is treated as
                // offline.
                if (conMgr != null) {
                    // getActiveNetworkInfo is null when there is no default network, and
                    // isConnected rules out a network that is still connecting.
                    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

                    // Network is present and connected
                    if (netInfo != null && netInfo.isConnected()) {
                        webview.loadUrl(strAddress);
                        netConnected = true;
                    }
                }
                if (!netConnected) {
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with a null root because a toast view has no parent, so any layout
                    // params on the root element are ignored.
                    @SuppressLint("InflateParams") View convertView = inflater.inflate(R.layout.activity_toast_custom_view_neg, null);
                    TextView text = convertView.findViewById(R.id.customToastText);
                    text.setText(R.string.no_net);

                    // The toast is built from the application context with a custom view, so its
                    // look comes from the inflated layout instead of the default toast style.
                    Toast toast = new Toast(getApplicationContext());
                    toast.setView(convertView);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
    }
}
