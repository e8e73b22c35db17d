package com.alnerex.egov.search.model;

/**
 * One choice of a facet group on the search page; code is the value its link sets, null for "all".
 */
public class Facet {
    private String name;
    private String code;
    private String icon;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
