package com.rs.kahani.Main.Kahani;

/**
 * One story, read by Gson from an item of a response's "data" array. Fields are named as the JSON
 * keys, and every value is kept as a string.
 */
public class KahaniModel {
    private String content_id;
    private String title;
    private String s_description;
    private String description;
    private String likes;
    private String is_liked;
    private String is_favorite;

    public String getContent_id() {
        return content_id;
    }

    public String getTitle() {
        return title;
    }

    public String getS_description() {
        return s_description;
    }

    public String getDescription() {
        return description;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }
}
