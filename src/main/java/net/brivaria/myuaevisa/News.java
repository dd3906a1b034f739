package net.brivaria.myuaevisa;

/**
 * One news item as the notifications endpoint returns it, with its title and message in English
 * and Arabic.
 */
public class News {

    private String id, title_en, title_ar, message_en, message_ar, datetime;

    public News(String id, String title_en, String title_ar, String message_en, String message_ar, String datetime) {
        this.id = id;
        this.title_en = title_en;
        this.title_ar = title_ar;
        this.message_en = message_en;
        this.message_ar = message_ar;
        this.datetime = datetime;
    }

    public String getId() {
        return id;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getTitle_ar() {
        return title_ar;
    }

    public String getMessage_en() {
        return message_en;
    }

    public String getMessage_ar() {
        return message_ar;
    }

    public String getDatetime() {
        return datetime;
    }
}
