/*
 * Carries one hit from the Solr response to the page views: its names, mime type and icon,
 * highlighted title and excerpt, link, date, visibility flag and score. insertBody builds the
 * excerpt by prepending, so the snippet added last ends up first. fields starts empty and grows
 * only through addField.
 */
package com.alnerex.egov.search.model;

import com.alnerex.search.MimeType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One search hit as the pages show it; fields holds the document's extra fields by their bare
 * names, without the type suffix.
 */
public class Result {
    private String id;
    private String businessId;
    private String businessName;
    private String categoryId;
    private String categoryName;
    private MimeType mimeType;
    private String icon;
    private String title;
    private String body; //摘录
    private String url;
    private Date date;
    /**
     * Named with an underscore because public is a Java keyword; the bean property is still
     * reached through isPublic and setPublic.
     */
    private boolean _public;
    /**
     * Kept as an int, so a fractional relevance has to be converted before setScore is called.
     */
    private int score; //相关度
    private Map<String, Serializable> fields = new HashMap<String, Serializable>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Puts a highlighted snippet in front of the excerpt gathered so far.
     */
    public void insertBody(String snippet) {
        // The first snippet becomes the whole body, and each later one goes in front with " ... "
        // between them; inserting "b" and then "a" gives "a ... b". A body set earlier through
        // setBody stays at the end.
        body = body == null ? snippet : snippet + " ... " + body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isPublic() {
        return _public;
    }

    public void setPublic(boolean _public) {
        this._public = _public;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Returns the field itself, so changes made through the returned map show in this result.
     */
    public Map<String, Serializable> getFields() {
        return fields;
    }

    /**
     * A name that is already present has its value replaced, as HashMap.put does.
     */
    public void addField(String name, Serializable value) {
        fields.put(name, value);
    }
}
