/*
 * Saves the "allowed_websites" string from the options response into default shared preferences.
 * ClipboardChangeListener reads that preference on each clipboard change.
 */
package com.fast.vid.downloader;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Response;

import org.json.JSONObject;

class OptionsResponseListener implements Response.Listener<JSONObject> {
    private final FetchOptionsService service;

    OptionsResponseListener(FetchOptionsService fetchOptionsService) {
        this.service = fetchOptionsService;
    }


    @Override
    public void onResponse(JSONObject response) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // getString throws when the key is missing; the catch then returns without writing, so
            // the earlier list stays in place.
            editor.putString("allowed_websites", response.getString("allowed_websites"));

            // commit writes synchronously, so the new list applies from the next clipboard change.
            editor.commit();

        } catch (Exception err) {
            return;
        }
    }

}
