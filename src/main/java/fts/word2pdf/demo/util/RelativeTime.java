/*
 * Turns a past timestamp into an English phrase such as "5 minutes ago". timeAgo formats the time
 * to minute precision and parses it back, dropping seconds and milliseconds. It then picks a
 * phrase by the minute range that minutesSince reports against the current clock. It returns null
 * for future times and for times at or before the epoch.
 */
package fts.word2pdf.demo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RelativeTime {
    public static String timeAgo(long timeInMillis){

        String formatted=null;
        String phrase = null;
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // The hh with a pattern keeps the AM/PM marker, so formatting and parsing in the same zone
        // round-trips the hour correctly.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        df.setTimeZone(timeZone);
        formatted = df.format(new Date(timeInMillis));
        // If parsing fails, date keeps this current time, and the result becomes "less than a
        // minute ago".
        Date date = new Date();
        try {
            date = df.parse(formatted);


        } catch (ParseException e) {

            e.printStackTrace();
        }


        if (date != null) {
            long time = date.getTime();
            if(time <= now().getTime() && time > 0) {
                int minutes = minutesSince(time);
                if (minutes == 0) {
                    phrase = "less than a minute";
                } else if (minutes == 1) {
                    phrase = "1 minute";

                } else if (minutes >= 2 && minutes <= 44) {
                    phrase = minutes + " minutes";
                } else if (minutes >= 45 && minutes <= 89) {
                    phrase = "about an hour";
                } else if (minutes >= 90 && minutes <= 1439) {
                    // Integer division truncates before Math.round, so 150 minutes gives 2 hours,
                    // not 3.
                    phrase = "about " + Math.round(minutes / 60) + " hours";
                } else if (minutes >= 1440 && minutes <= 2519) {
                    phrase = "1 day";
                } else if (minutes >= 2520 && minutes <= 43199) {
                    phrase = Math.round(minutes / 1440) + " days";
                } else if (minutes >= 43200 && minutes <= 86399) {

                    phrase = "about a month";
                } else if (minutes >= 86400 && minutes <= 525599) {

                    // Example: 100000 minutes divided by 43200 gives "2 months".
                    phrase = Math.round(minutes / 43200) + " months";
                } else if (minutes >= 525600 && minutes <= 655199) {

                    phrase = "about a year";
                } else if (minutes >= 655200 && minutes <= 914399) {

                    phrase = "over a year";
                } else if (minutes >= 914400 && minutes <= 1051199) {

                    phrase = "almost 2 years";
                } else {

                    // Example: 1200000 minutes divided by 525600 gives "about 2 years".
                    phrase = "about " + Math.round(minutes / 525600) + " years";
                }

                phrase = phrase + " ago";
            }

        }

        return phrase;

    }
    public static Date now(){
        return Calendar.getInstance().getTime();
    }

    private static int minutesSince(long timeInMillis){
        // Math.abs keeps the gap non-negative. Example: a 125000 ms gap is 125 seconds, which
        // integer division turns into 2 minutes.
        long secondsSince = (Math.abs(now().getTime() - timeInMillis))/1000;
        return Math.round(secondsSince / 60);
    }
}
