/*
 * Supplies index statistics: a Stat holding business and category totals and per-mime-type
 * document counts, plus maps of document counts per business and per category. Each count comes
 * from a rows-0 Solr facet query over type:0. Cached values go through CacheUtils under the keys
 * "stat", "bizs" and "cats", loaded on a miss. The search count is an AtomicInteger incremented by
 * SearchManagerImpl; it is set on the Stat at every getStat call rather than cached, and lives
 * only in this instance. Solr failures are rethrown as SolrException.
 */
package com.alnerex.egov.search.service.impl;

import com.alnerex.egov.search.ex.SolrException;
import com.alnerex.egov.search.model.Stat;
import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.egov.search.service.StatManager;
import com.alnerex.generic.cache.CacheUtils;
import com.alnerex.generic.cache.EntityLoader;
import com.alnerex.search.MimeType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.Ehcache;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;

public class StatManagerImpl implements StatManager {

    /**
     * Atomic because increaseSearchCount can be called from several threads at once.
     */
    private AtomicInteger searchCount = new AtomicInteger();

    private SolrServer solrServer;


    private CategoryIndexManager categoryManager;
    private Ehcache cache;

    public void setSolrServer(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

    public void setCategoryManager(CategoryIndexManager categoryManager) {
        this.categoryManager = categoryManager;
    }

    public void setCache(Ehcache cache) {
        this.cache = cache;
    }

    public Stat getStat() {
        Stat stat = CacheUtils.load(cache, "stat", new EntityLoader<Stat>() {
            public Stat loadOnMiss() {
                return getCount();
            }
        });
        // Applied after the cache lookup so the search count is current even when the other
        // figures come from the cache.
        stat.setSearch(searchCount.intValue());
        return stat;
    }

    /**
     * Counts come from Configuration-free Solr faceting on mimeType, with each value parsed back
     * to its enum ordinal. Mime types outside the four cases still add to the index total. When
     * the facet is empty, index and the per-type counts keep Stat's defaults.
     */
    private Stat getCount() {
        Stat stat = new Stat();
        stat.setBiz(categoryManager.getBusinesses().size());
        stat.setCat(categoryManager.getCategories().size());
        //统计各类型索引数量
        SolrQuery query = new SolrQuery("type:0");
        query.setRows(0);
        query.addFacetField("mimeType");
        try {
            QueryResponse rsp = solrServer.query(query);
            FacetField ff = rsp.getFacetField("mimeType");
            if (ff != null && ff.getValueCount() > 0) {
                int allCount = 0;
                for (FacetField.Count count : ff.getValues()) {
                    MimeType mt = MimeType.values()[Integer.valueOf(count.getName())];
                    int c = (int) count.getCount();
                    switch (mt) {
                        case TEXT:
                            stat.setText(c);
                            break;
                        case BIN:
                            stat.setFile(c);
                            break;
                        case DOC:
                            stat.setDoc(c);
                            break;
                        case IMG:
                            stat.setImg(c);
                            break;
                    }
                    allCount += c;
                }
                stat.setIndex(allCount);
            }
        } catch (SolrServerException e) {
            throw new SolrException(e);
        }
        return stat;
    }

    public void increaseSearchCount() {
        searchCount.incrementAndGet();
    }

    /**
     * With useCache false, the counts are computed directly and the cached "bizs" entry is neither
     * read nor refreshed. Keys are facet values (business ids) and values are document counts
     * narrowed to int.
     */
    public Map<String, Integer> getBusinessIndexCount(boolean useCache) {
        if (!useCache) {
            return getBusinessIndexCount0();
        }
        return CacheUtils.load(cache, "bizs", new EntityLoader<Map<String, Integer>>() {
            public Map<String, Integer> loadOnMiss() {
                return getBusinessIndexCount0();
            }
        });
    }

    /**
     * Same as getBusinessIndexCount, but it faces categoryId under the cache key "cats".
     */
    public Map<String, Integer> getCategoryIndexCount(boolean useCache) {
        if (!useCache) {
            return getCategoryIndexCount0();
        }
        return CacheUtils.load(cache, "cats", new EntityLoader<Map<String, Integer>>() {
            public Map<String, Integer> loadOnMiss() {
                return getCategoryIndexCount0();
            }
        });
    }

    private Map<String, Integer> getBusinessIndexCount0() {
        SolrQuery query = new SolrQuery("type:0");
        query.setRows(0);
        query.addFacetField("businessId");
        Map<String, Integer> map = new HashMap();
        try {
            QueryResponse rsp = solrServer.query(query);
            FacetField ff = rsp.getFacetField("businessId");
            if (ff != null && ff.getValueCount() > 0) {
                for (FacetField.Count count : ff.getValues()) {
                    map.put(count.getName(), (int) count.getCount());
                }
            }
        } catch (SolrServerException e) {
            throw new SolrException(e);
        }
        return map;
    }

    private Map<String, Integer> getCategoryIndexCount0() {
        SolrQuery query = new SolrQuery("type:0");
        query.setRows(0);
        query.addFacetField("categoryId");
        Map<String, Integer> map = new HashMap();
        try {
            QueryResponse rsp = solrServer.query(query);
            FacetField ff = rsp.getFacetField("categoryId");
            if (ff != null && ff.getValueCount() > 0) {
                for (FacetField.Count count : ff.getValues()) {
                    map.put(count.getName(), (int) count.getCount());
                }
            }
        } catch (SolrServerException e) {
            throw new SolrException(e);
        }
        return map;
    }

}
