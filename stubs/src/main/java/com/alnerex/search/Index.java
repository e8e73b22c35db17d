/*
 * Holds one search document as plain fields with getters and setters; mimeType starts as TEXT,
 * both field maps start empty, and trimTag removes everything between angle brackets with a regex,
 * keeping null as null.
 */
package com.alnerex.search;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's search API type of the same name (not available here):
 * one document that a business system hands to the search back end.
 */
public class Index implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String businessId;
    private String categoryId;
    private MimeType mimeType = MimeType.TEXT;
    private String title;
    private String body;
    private Date date;
    private String[] ownerIds;
    private boolean _public;
    private Map<String, Serializable> searchableFields = new HashMap<String, Serializable>();
    private Map<String, Serializable> fields = new HashMap<String, Serializable>();

    /**
     * Strips the tags of an html text; null stays null.
     */
    public static String trimTag(String html) {
        return html == null ? null : html.replaceAll("<[^>]*>", "");
    }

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

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String[] getOwnerIds() {
        return ownerIds;
    }

    public void setOwnerIds(String[] ownerIds) {
        this.ownerIds = ownerIds;
    }

    public boolean isPublic() {
        return _public;
    }

    public void setPublic(boolean _public) {
        this._public = _public;
    }

    public Map<String, Serializable> getSearchableFields() {
        return searchableFields;
    }

    public void setSearchableFields(Map<String, Serializable> searchableFields) {
        this.searchableFields = searchableFields;
    }

    public Map<String, Serializable> getFields() {
        return fields;
    }

    public void setFields(Map<String, Serializable> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return id;
    }
}
