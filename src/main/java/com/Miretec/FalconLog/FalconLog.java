/*
 * Starts the Cordova app: once the base activity has set itself up, loads launchUrl into the web
 * view.
 */
package com.Miretec.FalconLog;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class FalconLog extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
