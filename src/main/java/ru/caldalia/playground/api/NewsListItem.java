package ru.caldalia.playground.api;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the site's Russian date text into epoch milliseconds in time. compareTo sorts by that
 * value, newest first.
 */
public class NewsListItem implements Comparable{
    private String url;
    private String name;
    private String date;
    private String cover_image;
    private int comments;
    private int likes;
    private long time;

    public long getTime() {
        return time;
    }

    /**
     * Runs the full date parsing first and then overwrites time.
     */
    public NewsListItem(String url, String name, String date, String cover_image, int comments, int likes, long time){
        this(url, name, date, cover_image, comments, likes);
        this.time = time;
    }
    public NewsListItem(String url, String name, String date, String cover_image, int comments, int likes){
        this.url = url;
        this.name = name;
        this.date = date;
        this.cover_image = cover_image;
        this.comments = comments;
        this.likes = likes;

        // Used for the absolute form, for example "12 марта в 18:30". It has no year.
        DateFormat simpleDateFormat =  new SimpleDateFormat("dd MMMM 'в' HH:mm", new Locale("ru"));
        Date date2 = new Date(System.currentTimeMillis());
        Date date1=null;
        if(date.toLowerCase().contains("назад")){
            try {
            // The number comes first and the unit after it: "5 минут назад" gives 5 minutes,
            // "2 часа назад" 2 hours and "3 дня назад" 3 days.
            int minutesPast =  Integer.parseInt(date.substring(0, date.indexOf(' ')));
            if (date.toLowerCase().contains(" час"))
                minutesPast *= 60;
            else if (date.toLowerCase().contains(" д"))
                minutesPast *= 24 * 60;
            // 5 minutes becomes 5*60*1000 = 300000 ms, in long arithmetic.
            date2.setTime(date2.getTime()-(minutesPast*60*1000L));
                date1 = date2;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }else  if(date.toLowerCase().contains("сегодня")){
            simpleDateFormat =  new SimpleDateFormat("'сегодня' 'в' HH:mm", new Locale("ru"));
            try {
                date1 = simpleDateFormat.parse(date);
                // Only hour and minute come from the text. Seconds and milliseconds stay from the
                // current clock.
                date2.setHours(date1.getHours());
                date2.setMinutes(date1.getMinutes());
                date1 = date2;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else  if(date.toLowerCase().contains("вчера")){
            simpleDateFormat =  new SimpleDateFormat("'вчера' 'в' HH:mm", new Locale("ru"));
            try {
                // Yesterday is now minus 86400000 ms, with the parsed hour and minute applied
                // afterwards.
                date2 = new Date(System.currentTimeMillis() - (24 * 60 * 60 * 1000));
                date1 = simpleDateFormat.parse(date);
                date2.setHours(date1.getHours());
                date2.setMinutes(date1.getMinutes());
                date1 = date2;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else {
            try {
                date1 = simpleDateFormat.parse(date);
                // Without a year the parse yields 1970, so the current year is copied in. Both
                // calls use year minus 1900. A date that would lie ahead, such as late December
                // seen in January, is from the year before.
                date1.setYear(date2.getYear());
                if (date1.after(date2))
                    date1.setYear(date2.getYear() - 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A date that no form above reads keeps date2: now, or this time yesterday for "вчера".
        this.time =  date1 != null ? date1.getTime() : date2.getTime();
    }

    public int getComments() {
        return comments;
    }

    public int getLikes() {
        return likes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCover_image() {
        return cover_image;
    }

    @Override
    public String toString() {
        return "\n\nNewsListItem{" +
                "\nurl='" + url + '\'' +
                ",\nname='" + name + '\'' +
                ",\ndate='" + date + '\'' +
                ",\ncover_image='" + cover_image + '\'' +
                '\n' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsListItem that = (NewsListItem) o;

        // Equality and hash use only url, and a null url throws NullPointerException.
        return url.equals(that.url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // If this.time is 1000 and the other's is 3000, the result is positive, so the newer item
        // sorts first, however far apart the two are.
        return Long.compare(((NewsListItem) o).time, time);
    }
}
