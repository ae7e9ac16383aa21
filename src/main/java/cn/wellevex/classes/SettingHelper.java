/*
 * Wraps the app's private SharedPreferences file named "Settings" with string and boolean getters
 * and setters that log errors instead of throwing. Missing keys read as an empty string or false.
 * Writes use commit, which saves synchronously on the calling thread.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingHelper {
    String tag = "SettingHelper";
    SharedPreferences sp;

    public SettingHelper(Context c){
        try{
            // If this fails, sp stays null. Every later call then hits a NullPointerException that
            // is caught and logged, and reads return "" or null.
            sp = c.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

    public String GetSetting(String key){
        String f = "";
        try{
            f = sp.getString(key, "");
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }

        return f;
    }

    /**
     * Returns false for a missing key. It returns null when reading fails, for example when the
     * key holds a string, which makes getBoolean throw ClassCastException.
     */
    public Boolean GetSetting(String key, Boolean b){
        Boolean f = null;
        try{
            f = sp.getBoolean(key, false);
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }

        return f;
    }

    public void PutSetting(String key, String value){
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

    /**
     * A null value makes the unboxing in putBoolean throw. The exception is logged and nothing is
     * written.
     */
    public void PutSetting(String key, Boolean value){
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
        catch (Exception ex){
            Logs.addLog(tag, ex);
        }
    }

}
