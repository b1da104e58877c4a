/*
 * Reads and writes string settings in the private "app_config" preferences file. readConfig
 * returns null for a missing key, and writeConfig commits synchronously before it returns.
 */
package com.dranovan.zhxydywx.base;

import android.content.Context;
import android.content.SharedPreferences;

public class ClientSharedPreferences {
    public static String readConfig(Context myactivity, String configname) {
        
        SharedPreferences sharedata = myactivity.getSharedPreferences(
                "app_config", 0);
        String data = sharedata.getString(configname, null);
        return data;
    }

    public static void writeConfig(Context myactivity, String name, String value) {
        SharedPreferences sharedata = myactivity.getSharedPreferences(
                "app_config", 0);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.putString(name, value);
        editor.commit();
    }

}
