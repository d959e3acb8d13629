/*
 * Reads and writes app settings in the SharedPreferences file named MyPrefs, which each method
 * opens through MainActivity.getActivity(), so an activity must be available first. It records
 * when the last conversion happened and whether this is the first run. It also works out how many
 * hours remain before the next conversion is allowed.
 */
package fts.word2pdf.demo.db;

import android.content.SharedPreferences;

import fts.word2pdf.demo.MainActivity;
import fts.word2pdf.demo.util.AppConfig;
import fts.word2pdf.demo.util.RelativeTime;

public class Preferences {
    private  static SharedPreferences prefs;

    public static void saveLastConvertTime(){
        prefs = MainActivity.getActivity().getSharedPreferences("MyPrefs", 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putLong("last_convert_time",(RelativeTime.now().getTime()));
        e.commit();
    }

    public static void saveFirstTime(Boolean time){
        prefs = MainActivity.getActivity().getSharedPreferences("MyPrefs", 0);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("first_time", time);
        e.commit();
    }

    /**
     * Whole hours since the saved time are subtracted from AppConfig.convertIntervalHours, and
     * integer division drops the remainder, so 5,399,999 ms elapsed counts as 1 hour. With nothing
     * saved the default is now, giving the full interval; past the interval the result goes
     * negative.
     */
    public static Long getHoursUntilNextConvert() {
        prefs = MainActivity.getActivity().getSharedPreferences("MyPrefs", 0);
        Long currentTime = (RelativeTime.now().getTime());
        Long savedTime = prefs.getLong("last_convert_time", currentTime);
        Long diffHours = (currentTime - savedTime)/(3600000);
        return (AppConfig.convertIntervalHours - diffHours);
    }
}
