/*
 * Serializable holder of a business's id, name, icon, last-modified date, categories, templates
 * keyed by type and template variables; getTpl gives null for a type not set.
 */
package com.alnerex.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's search API type of the same name (not available here):
 * a business system's kind of content, with its categories and result templates.
 */
public class Business implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String icon;
    private Date lastModified;
    private List<Category> categories = new ArrayList<Category>();
    /** Templates by type: textUrl, textBody, fileUrl, fileBody. */
    private Map<String, String> tpls = new HashMap<String, String>();
    private Map<String, Object> tplVars = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setTpls(Map<String, String> tpls) {
        this.tpls = tpls;
    }

    public String getTpl(String type) {
        return tpls.get(type);
    }

    public Map<String, Object> getTplVars() {
        return tplVars;
    }

    public void setTplVars(Map<String, Object> tplVars) {
        this.tplVars = tplVars;
    }
}
