/*
 * Replaces the default handling when a Parse push is opened: it reports the push text to Adobe
 * Analytics, then opens MainMenuActivity with all of the push's extras attached.
 */
package com.lorlezo.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.mobile.Analytics;
import com.lorlezo.dorrevex.MainMenuActivity;
import com.parse.ParsePushBroadcastReceiver;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe Receiver per interceptar push d'Adobe/Parse
 */
public class Receiver extends ParsePushBroadcastReceiver {
    /**
     * Sobreescrivim el metode per interceptar la nostra classe
     */
    @Override
    public void onPushOpen(Context context, Intent intent) {
        Intent i = new Intent(context, MainMenuActivity.class);
        Bundle mBundle = intent.getExtras();
        try {
            // The payload is a JSON string under the com.parse.Data extra; a malformed payload or
            // a missing alert key jumps to the catch, which skips tracking but still opens the
            // activity.
            JSONObject json = new JSONObject(mBundle.getString("com.parse.Data"));
            String texto = json.getString("alert");
            // enviamos la acción
            HashMap<String, Object> cdata = new HashMap<>();
            cdata.put("textPush", texto);
            cdata.put("campanyaPush", "EGD: push");
            Analytics.trackAction("Push", cdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        i.putExtras(mBundle);
        // Needed because the activity is started from a receiver context, which has no task of its
        // own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
