/*
 * Collects what one search request renders: the paging window (start and size), the hits, the
 * facet lists keyed by group name, the suggestion lines, the total match count and the query time
 * in milliseconds. Every field is filled through its setter and none has a default, so the lists
 * and the facet map stay null until they are set.
 */
package com.alnerex.egov.search.model;

import java.util.List;
import java.util.Map;

/**
 * One page of search results with its facet groups, spellcheck lines (scs) and related terms (mlts).
 */
public class ResultPage {
    private int start;
    private int size;
    private List<Result> items;
    private Map<String, List<Facet>> facets;
    private List<String> scs; //拼写检查
    private List<String> mlts; //相关搜索
    private int totalCount;
    private int qTime; //耗时(毫秒)

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<Result> getItems() {
        return items;
    }

    public void setItems(List<Result> items) {
        this.items = items;
    }

    public Map<String, List<Facet>> getFacets() {
        return facets;
    }

    public void setFacets(Map<String, List<Facet>> facets) {
        this.facets = facets;
    }

    public List<String> getScs() {
        return scs;
    }

    public void setScs(List<String> scs) {
        this.scs = scs;
    }

    public List<String> getMlts() {
        return mlts;
    }

    public void setMlts(List<String> mlts) {
        this.mlts = mlts;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The accessors keep the field's lower-case q, so bean introspection names the property qTime.
     */
    public int getqTime() {
        return qTime;
    }

    public void setqTime(int qTime) {
        this.qTime = qTime;
    }
}
