/*
 * Stores one on/off conversion flag in a private shared-preferences file, using the context given
 * to setContext, which must be called before any other method or the context is null. Allow and
 * deny write the flag with commit, which saves synchronously. isConversionAllowed reads it back
 * and reports false when it was never written.
 */
package fts.word2pdf.demo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConversionPermission {
    private static SharedPreferences preferences;
    private static Context context;

    public static void allowConversion(){
        preferences = context.getSharedPreferences("CONVERSION_ALLOWED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAllowed", true);
        editor.commit();
    }

    public static void denyConversion(){
        preferences = context.getSharedPreferences("CONVERSION_ALLOWED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAllowed", false);
        editor.commit();
    }

    public static boolean isConversionAllowed(){
        preferences = context.getSharedPreferences("CONVERSION_ALLOWED", Context.MODE_PRIVATE);
       return preferences.getBoolean("isAllowed", false);
    }

    public static void setContext(Context context){
        ConversionPermission.context = context;
    }
}
