/*
 * Keeps a registry of businesses and categories loaded from remote IndexProviders and mirrors it
 * into Solr. Each category gets an ACL document, and category content is rebuilt in background
 * tasks. init retries provider loading on a schedule. reloadAll and reload refresh the registry
 * through reloadBusiness, which also writes ACL documents. rebuild pages Index objects from a
 * business's provider into the IndexManager, then optimizes once no task is left. The registry
 * maps, the provider map and the task map are shared between callers and worker threads. Most
 * mutating methods synchronize on this instance.
 */
package com.alnerex.egov.search.service.impl;

import com.alnerex.egov.search.ex.SolrException;
import com.alnerex.egov.search.model.RebuildTask;
import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.search.Business;
import com.alnerex.search.Category;
import com.alnerex.search.Index;
import com.alnerex.search.IndexManager;
import com.alnerex.search.IndexProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.remoting.caucho.HessianProxyFactoryBean;

public class CategoryIndexManagerImpl implements CategoryIndexManager {

    /**
     * Default number of Index objects fetched from a provider per page during a rebuild. It can be
     * replaced through setBatchSize.
     */
    public static final int BATCH_SIZE = 100;
    private static final Logger LOG = LoggerFactory.getLogger(CategoryIndexManagerImpl.class);

    /**
     * Maps a business id to the provider that last reported it. loadBusinesses fills it and
     * getProvider reads it.
     */
    private Map<String, IndexProvider> indexProviderMap = new ConcurrentHashMap<String, IndexProvider>();
    /**
     * A LinkedHashMap keeps first-insertion order, so getBusinesses lists businesses in the order
     * they were first loaded.
     */
    private Map<String, Business> businessMap = Collections.synchronizedMap(new LinkedHashMap<String, Business>());
    private Map<String, Category> categoryMap = Collections.synchronizedMap(new HashMap<String, Category>());
    /**
     * Holds at most one running rebuild per category id. rebuild adds the entry, and the task's
     * finally block or stopRebuildTask removes it.
     */
    private Map<String, RebuildTask> taskMap = new ConcurrentHashMap<String, RebuildTask>();

    private IndexManager indexManager;
    private SolrServer solrServer;
    /**
     * Both setIndexProviders and setIndexProviderUrls append here, so configuring both combines
     * the two lists.
     */
    private List<IndexProvider> indexProviders = new ArrayList<IndexProvider>();
    private ExecutorService executor;

    private int batchSize = BATCH_SIZE;

    public void setIndexManager(IndexManager indexManager) {
        this.indexManager = indexManager;
    }

    public void setSolrServer(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

    public void setIndexProviders(List<IndexProvider> indexProviders) {
        this.indexProviders.addAll(indexProviders);
    }

    /**
     * Takes a comma-separated list. Blank entries and entries starting with # are skipped, so "a,
     * #b, " yields one Hessian 2 proxy for a, with a 60-second read timeout.
     */
    public void setIndexProviderUrls(String providerUrls) {
        for (String str : StringUtils.split(providerUrls, ",")) {
            str = str.trim();
            if (str.startsWith("#") || "".equals(str)) {
                continue;
            }
            HessianProxyFactoryBean proxy = new HessianProxyFactoryBean();
            proxy.setServiceInterface(IndexProvider.class);
            proxy.setServiceUrl(str);
            proxy.setHessian2(true);
            proxy.setReadTimeout(1000 * 60);
            // Must run before getObject, which returns the proxy that this call builds.
            proxy.afterPropertiesSet();
            indexProviders.add((IndexProvider) proxy.getObject());
        }
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public List<Business> getBusinesses() {
        // Returns a copy, so later reloads do not change a list the caller already holds.
        return new ArrayList<Business>(businessMap.values());
    }

    public List<Category> getCategories() {
        return new ArrayList<Category>(categoryMap.values());
    }

    public Map<String, Business> getBusinessMap() {
		// Returns the live synchronized map, so callers see later reloads and must hold its lock
		// while iterating.
		return businessMap;
	}

    public Map<String, Category> getCategoryMap() {
		return categoryMap;
	}
    
    public Business getBusiness(String businessId) {
        return businessMap.get(businessId);
    }

    public Category getCategory(String categoryId) {
        return categoryMap.get(categoryId);
    }

    /**
     * Counts the documents whose categoryId field matches. Only numFound is read, so one row is
     * enough. A SolrServerException returns 0, which looks the same as an empty category.
     */
    public int getIndexCount(String categoryId) {
        SolrQuery query = new SolrQuery();
        query.setRows(1);
        query.setStart(0);
        query.setQuery("*:*");
        query.addFilterQuery("categoryId:" + categoryId);
        try {
            QueryResponse rsp = solrServer.query(query);
            return (int) rsp.getResults().getNumFound();
        } catch (SolrServerException ignored) {
            return 0;
        }
    }

    public int getTotalCount(String categoryId) {
        // An unknown category id, or a business with no mapped provider, ends in a
        // NullPointerException.
        String businessId = categoryMap.get(categoryId).getBusinessId();
        return getProvider(businessId).getTotalCount(categoryId);
    }

    /**
     * Empties the whole index, ACL documents included, then reloads the registry, rewrites every
     * category's ACL document and schedules a rebuild of every category. A delete or commit failure
     * throws before any reload.
     */
    public synchronized void reset() {
        try {
            solrServer.deleteByQuery("*:*");
            solrServer.commit();
        } catch (Exception e) {
            throw new SolrException(e);
        }
        reloadAll();
        // reloadBusiness skips unchanged businesses, whose ACL documents the delete has removed.
        updateAclIndex(getCategories());
        commit();
        rebuildAll();
    }

    /**
     * Failures are only logged, so callers such as reload carry on as if the commit succeeded.
     */
    public void commit() {
        try {
            solrServer.commit();
        } catch (Exception e) {
            LOG.warn("Commit error: " + e.getMessage());
        }
    }

    public void optimize() {
        try {
            solrServer.optimize();
        } catch (Exception e) {
            LOG.warn("Optimize error: " + e.getMessage());
        }
    }

    public synchronized void reloadAll() {
        // Clearing first means a business whose provider now fails keeps its registry entries but
        // has no provider until a later load succeeds.
        indexProviderMap.clear();
        for (IndexProvider ip : indexProviders) {
            // A SolrException from one provider is swallowed, so the remaining providers are still
            // loaded.
            try {
                loadBusinesses(ip);
            } catch (SolrException ignored) {
            }
        }
        commit();
    }

    /**
     * Maps each business to this provider before reloading it. Any exception, including one thrown
     * by reloadBusiness, is logged and rethrown as SolrException. Businesses handled before the
     * failure stay loaded.
     */
    private void loadBusinesses(IndexProvider indexProvider) throws SolrException {
        try {
            List<Business> bizs = indexProvider.getBusinesses();
            if (CollectionUtils.isNotEmpty(bizs)) {
                for (Business biz : bizs) {
                    indexProviderMap.put(biz.getId(), indexProvider);
                    reloadBusiness(biz);
                }
            }
        } catch (Exception e) {
            LOG.warn("IndexProvider is not available," + e.getMessage());
            throw new SolrException(e);
        }
    }

    public synchronized void reload(String businessId) {
        // Reloads every business that the owning provider reports, not just businessId. An unknown
        // business id fails with a NullPointerException. The provider map is left unchanged.
        List<Business> bizs = getProvider(businessId).getBusinesses();
        if (CollectionUtils.isNotEmpty(bizs)) {
            for (Business biz : bizs) {
                reloadBusiness(biz);
            }
        }
        commit();
    }

    /**
     * Replaces a business and its categories in the registry and then rewrites their ACL
     * documents, all without committing. Dropping the old categories first removes categories the
     * provider no longer lists.
     */
    protected void reloadBusiness(Business biz) {
        LOG.info("Load business:{}", biz);
        Business oldBiz = businessMap.get(biz.getId());
        if (oldBiz != null) {
            //如果版本没有变化
            if (biz.getLastModified() != null && biz.getLastModified().equals(oldBiz.getLastModified())) {
                return;
            }
            //清除旧的业务类型
            for (Category cat : oldBiz.getCategories()) {
                categoryMap.remove(cat.getId());
            }
        }
        businessMap.put(biz.getId(), biz);

        for (Category cat : biz.getCategories()) {
            categoryMap.put(cat.getId(), cat);
        }

        //更新权限
        updateAclIndex(biz.getCategories());
    }


    /**
     * Writes one ACL document per category, keyed by category id, with type 1 and a multi-valued
     * roleId. Content documents from InternalIndexManager use type 0. Errors are logged, not
     * thrown, and callers commit.
     */
    protected void updateAclIndex(List<Category> categories) {
        List<SolrInputDocument> inputs = new ArrayList<SolrInputDocument>(categories.size());
        for (Category cat : categories) {
            SolrInputDocument input = new SolrInputDocument();
            input.addField("id", cat.getId());
            input.addField("type", 1);
            if (cat.getRoleIds() != null) {
                for (String roleId : cat.getRoleIds()) {
                    input.addField("roleId", roleId);
                }
            }
            inputs.add(input);
        }

        try {
            solrServer.add(inputs);
        } catch (Exception e) {
            LOG.error("Error to update index [" + categories + "],message:[" + e.getMessage() + "]");
        }
    }

    public boolean isAlive(String businessId) {
        try {
            // A missing provider throws a NullPointerException here, which is caught like any
            // other failure and reported as false.
            return getProvider(businessId).ping();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Categories that already have a running task are skipped by rebuild, so calling this twice
     * starts no duplicate work.
     */
    public synchronized void rebuildAll() {
        for (String categoryId : categoryMap.keySet()) {
            rebuild(categoryId);
        }
    }

    public synchronized void rebuild(final String categoryId) {
        //已经创建过了的任务
        if (taskMap.containsKey(categoryId)) {
            return;
        }
        // If no executor was injected, a fixed pool of twice the processor count is created once
        // and then reused.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        }

        final RebuildTask task = new RebuildTask();
        Category cat = categoryMap.get(categoryId);
        // An unknown category returns without creating a task or a map entry.
        if (cat == null) {
            return;
        }
        task.setBusinessId(cat.getBusinessId());
        task.setCategoryId(categoryId);
        // Added before the task starts, so a task that ends at once still removes its entry.
        taskMap.put(categoryId, task);
        Future future = executor.submit(new Runnable() {
            public void run() {
                try {
                    task.setStartAt(new Date());
                    // The old documents are deleted first, so until the rebuild finishes the
                    // category is only partly indexed.
                    solrServer.deleteByQuery("categoryId:" + categoryId);
                    IndexProvider indexProvider = getProvider(task.getBusinessId());
                    // When the provider reports zero, the task returns at once, and the finally
                    // block below still removes its entry.
                    task.setTotalCount(indexProvider.getTotalCount(categoryId));
                    if (task.getTotalCount() == 0) {
                        return;
                    }
                    List<Index> indexes;
                    do {
                        // Pages by offset with completeCount and stops on a short page. With
                        // batchSize 100 and 250 items, the fetches start at 0, 100 and 200, and
                        // the last returns 50. With exactly 200 items, a third fetch returns an
                        // empty page, and update ignores it.
                        indexes = indexProvider.getIndexes(categoryId, task.getCompleteCount(), batchSize);
                        task.incrementCompleteCount(indexes.size());
                        indexManager.update(indexes.toArray(new Index[indexes.size()]));
                    } while (indexes.size() >= batchSize);
                } catch (Exception e) {
                    LOG.error("Error to rebuild index [categoryId:" + categoryId + "],message:[" + e.getMessage() + "]");
                } finally {
                    // Runs on success, failure and cancellation. Optimizing only after the last
                    // task ends keeps it out of concurrent rebuilds. A stopped task leaves the entry
                    // of a newer task for the same category in place.
                    taskMap.remove(categoryId, task);
                    if (taskMap.isEmpty()) {
                        //当没有别的任务时就优化下！
                        optimize();
                    }
                }
            }
        });
        // The future is set after submit. rebuild and stopRebuildTask share this instance's lock,
        // so a stop call cannot see the task before its future is set.
        task.setFuture(future);
    }

    public void rebuildSpellcheck() {
        SolrQuery query = new SolrQuery();
        // Asks Solr to build the spellchecker dictionary. The response is ignored, and a server
        // error is rethrown as SolrException.
        query.set("spellcheck", true).set("spellcheck.dictionary",new String[]{"spellchecker"}).set("spellcheck.build", true);
        try {
            solrServer.query(query);
        } catch (SolrServerException e) {
            throw new SolrException(e);
        }
    }

    public void rebuildSuggest() {
        SolrQuery query = new SolrQuery();
        query.set("spellcheck", true).set("spellcheck.dictionary", new String[]{"suggest"}).set("spellcheck.build", true);
        try {
            solrServer.query(query);
        } catch (SolrServerException e) {
            throw new SolrException(e);
        }
    }


    /**
     * Interrupts the running task and removes its entry right away, so a new rebuild of the same
     * category can start before the old task ends.
     */
    public synchronized void stopRebuildTask(String categoryId) {
        RebuildTask task = taskMap.get(categoryId);
        if (task != null) {
            task.getFuture().cancel(true);
            taskMap.remove(categoryId);
        }
    }

    /**
     * Returns a snapshot, so later task starts and stops do not change the returned list.
     */
    public List<RebuildTask> getRebuildTasks() {
        return new ArrayList<RebuildTask>(taskMap.values());
    }

    /**
     * Starts loading providers in the background, first after 5 seconds and then 30 seconds after
     * each round ends. Each provider that loads is dropped from the retry list. rebuildSuggest
     * runs at once on the calling thread, before any provider has loaded, and its SolrException
     * propagates out of init.
     */
    public synchronized void init() {
        //处理当前业务类别，如果有的话！
        final List<IndexProvider> providers = new ArrayList<IndexProvider>(indexProviders);
        final AtomicInteger futureRetryCount = new AtomicInteger();
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                LOG.info("Try loading indexProvider " + (futureRetryCount.intValue() + 1) + " time");
                for (Iterator<IndexProvider> it = providers.iterator(); it.hasNext(); ) {
                    IndexProvider p = it.next();
                    try {
                        // Holding this instance's lock keeps a provider load from interleaving
                        // with reset, reload or rebuild.
                        synchronized (CategoryIndexManagerImpl.this) {
                            loadBusinesses(p);
                        }
                        it.remove();
                    } catch (SolrException ignored) {
                    }
                }
                if (!providers.isEmpty()) {
                    futureRetryCount.incrementAndGet();
                }
                // The counter rises only after a round with providers still unloaded, so the fifth
                // failing round brings it to 5 and stops the scheduler.
                if (futureRetryCount.intValue() > 4) {
                    LOG.error("Init error,not all indexProvider loaded");
                }
                if (providers.isEmpty() || futureRetryCount.intValue() > 4) {
                    executor.shutdown();
                }
            }
        }, 5, 30, TimeUnit.SECONDS);

        rebuildSuggest();
    }

    /**
     * Returns null for a business id that no provider has reported.
     */
    protected IndexProvider getProvider(String businessId) {
        return indexProviderMap.get(businessId);
    }

}
