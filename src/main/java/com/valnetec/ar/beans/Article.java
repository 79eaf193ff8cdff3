/*
 * Holds one participation entry as an article and builds such objects from a JSON response.
 * parseArticles reads the array at response.Participations and hands each element to parseArticle.
 * parseArticle fills the read flag and participation id from the element, and the id, title,
 * description and thumbnail from its nested Operation object. Both parsers return null on null
 * input, and they print and swallow any exception, returning null instead.
 */
package com.valnetec.ar.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>Article Bean</b>
 */
public class Article implements Serializable {

    /**
     * The Serial Version UID
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String description;
    private String thumbnail;
    /**
     * Id of the participation entry, distinct from id, which comes from the Operation object.
     */
    private long participation;

    private Boolean wasRead = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getParticipation() {
        return participation;
    }

    public void setParticipation(long participation) {
        this.participation = participation;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Boolean wasRead() {
        return wasRead;
    }

    public void setWasRead(Boolean wasRead) {
        this.wasRead = wasRead;
    }

    public static ArrayList<Article> parseArticles(String response) {
        ArrayList<Article> mArticles;

        if (response == null) {
            mArticles = null;
        } else {
            mArticles = new ArrayList<Article>();

            try {
                // A missing key or malformed text throws here and makes the whole result null, not
                // an empty list.
                final JSONArray mArticlesObject = new JSONObject(response).getJSONObject("response").getJSONArray("Participations");

                for (int i = 0; i < mArticlesObject.length(); i++) {
                    final JSONObject mArticleObject = mArticlesObject.getJSONObject(i);
                    // parseArticle returns null for an element that fails, and that null is still
                    // added. So a list of three with one bad element holds two articles and one
                    // null entry.
                    final Article mArticle = parseArticle(mArticleObject);

                    mArticles.add(mArticle);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mArticles = null;
            }
        }

        return mArticles;
    }

    public static Article parseArticle(JSONObject response) {
        Article mArticle;

        if (response == null) {
            mArticle = null;
        } else {
            mArticle = new Article();

            try {
                mArticle.setWasRead(response.getBoolean("participation_etat"));
                mArticle.setParticipation(response.getLong("participation_id"));

                final JSONObject jsonObject = response.getJSONObject("Operation");
                mArticle.setId(jsonObject.getLong("id"));
                mArticle.setTitle(jsonObject.getString("title"));
                mArticle.setDescription(jsonObject.getString("description"));
                // The thumbnail is the fixed media base address with the badge name appended.
                mArticle.setThumbnail(String.format("http://media.example/%s", jsonObject.getString("badge")));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Discards the fields already set, so a partly valid element gives null rather
                // than a half-filled article.
                mArticle = null;
            }
        }

        return mArticle;
    }
}
