package fts.word2pdf.demo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RelativeTime {
    /**
     * Returns a phrase such as "5 minutes ago", or null for a future or non-positive time.
     */
    public static String timeAgo(long timeinMilli){

        String str_date=null;
        String date1 = null;
        String day = null;
        String mnth = null;
        String twohrs;
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        df.setTimeZone(timeZone);
        // Formatting and re-parsing truncates the time to the minute, so seconds never count
        // toward the difference.
        str_date = df.format(new Date(timeinMilli));
        Date date = new Date();
        try {
            date = df.parse(str_date);


        } catch (ParseException e) {

            e.printStackTrace();
        }


        if (date != null) {
            Long timeago= date.getTime();
            if(timeago <= now().getTime() && timeago > 0) {
                int lessThanOrEqualTo = minutesSince(timeago);
                if (lessThanOrEqualTo == 0) {
                    date1 = "less than a minute";
                } else if (lessThanOrEqualTo == 1) {
                    date1 = "1 minute";

                } else if (lessThanOrEqualTo >= 2 && lessThanOrEqualTo <= 44) {
                    date1 = lessThanOrEqualTo + " minutes";
                } else if (lessThanOrEqualTo >= 45 && lessThanOrEqualTo <= 89) {
                    date1 = "about an hour";
                } else if (lessThanOrEqualTo >= 90 && lessThanOrEqualTo <= 1439) {
                    // Integer division floors before the rounding: 150 minutes gives 2, "about 2
                    // hours".
                    twohrs = Integer.toString(Math.round(lessThanOrEqualTo / 60));
                    date1 = "about " + twohrs + " hours";
                } else if (lessThanOrEqualTo >= 1440 && lessThanOrEqualTo <= 2519) {
                    date1 = "1 day";
                } else if (lessThanOrEqualTo >= 2520 && lessThanOrEqualTo <= 43199) {
                    // 2520 to 43199 minutes, floored to whole days: 4000 minutes gives "2 days".
                    day = Integer.toString(Math.round(lessThanOrEqualTo / 1440));
                    date1 = day + " days";
                } else if (lessThanOrEqualTo >= 43200 && lessThanOrEqualTo <= 86399) {

                    date1 = "about a month";
                } else if (lessThanOrEqualTo >= 86400 && lessThanOrEqualTo <= 525599) {

                    // Months are counted as 30 days (43200 minutes): 100000 minutes gives "2
                    // months".
                    mnth = Integer.toString(Math.round(lessThanOrEqualTo / 43200));
                    date1 = mnth + " months";
                } else if (lessThanOrEqualTo >= 525600 && lessThanOrEqualTo <= 655199) {

                    date1 = "about a year";
                } else if (lessThanOrEqualTo >= 655200 && lessThanOrEqualTo <= 914399) {

                    date1 = "over a year";
                } else if (lessThanOrEqualTo >= 914400 && lessThanOrEqualTo <= 1051199) {

                    date1 = "almost 2 years";
                } else {

                    // Years are counted as 365 days (525600 minutes), floored.
                    date1 = "about " + Integer.toString(Math.round(lessThanOrEqualTo / 525600)) + " years";
                }

                date1 = date1 + " ago";
            }

        }

        return date1;

    }
    public static Date now(){
        return Calendar.getInstance().getTime();
    }

    private static int minutesSince(long timeInTimeMillis){
        int roundminute=0;
        // The abs is safe to take because the caller already excludes future times.
        long secondsSince = (Math.abs(now().getTime() - timeInTimeMillis))/1000;
        Long roundinmins= secondsSince /60;
        roundminute=Math.round(roundinmins);
        return  roundminute;
    }
}
