/*
 * Contract for keeping the Solr index in step with businesses and categories reported by index
 * providers. It exposes the loaded registry as lists, maps and lookups by id, and counts
 * documents. It also clears, commits and optimizes the index, reloads registry data, tests a
 * business's provider for reachability, and runs per-category rebuilds as background tasks that
 * can be listed or stopped.
 */
package com.alnerex.egov.search.service;

import com.alnerex.egov.search.model.RebuildTask;
import com.alnerex.search.Business;
import com.alnerex.search.Category;

import java.util.List;
import java.util.Map;

public interface CategoryIndexManager {

    List<Business> getBusinesses();
    
    List<Category> getCategories();

    Map<String, Business> getBusinessMap();
    
    Map<String, Category> getCategoryMap();
    
    Business getBusiness(String businessId);
    
    Category getCategory(String categoryId);
    
    /**
     * 获取索引数量
     */
    int getIndexCount(String categoryId);

    /**
     * 获取索引总数量
     */
    int getTotalCount(String categoryId);
    
    /**
     * 清空索引数据
     */
    void reset();
    
    /**
     * 提交到solr服务器产生索引
     */
    void commit();

    /**
     * 优化索引文件
     */
    void optimize();

    /**
     * 更新所有业务类型分类
     */
    void reloadAll();

    /**
     * 更新业务类型分类
     */
    void reload(String businessId);

    /**
     * 业务类型网络是否连通
     */
    boolean isAlive(String businessId);

    /**
     * 重建所有索引
     */
    void rebuildAll();
    
    /**
     * 重建指定类型索引
     */
    void rebuild(String categoryId);
    
    /**
     * 重建拼写检查索引
     */
    void rebuildSpellcheck();

    /**
     * 重建提示索引
     */
    void rebuildSuggest();
    
    /**
     * 停止已创建好的指定重建索引任务
     */
    void stopRebuildTask(String categoryId);
    
    /**
     * 获取所有重建索引任务
     */
    List<RebuildTask> getRebuildTasks();
}
