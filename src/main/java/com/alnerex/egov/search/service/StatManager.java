/*
 * Statistics contract: a Stat snapshot, a search counter to increment, and per-business and
 * per-category index counts that may come from a cache.
 */
package com.alnerex.egov.search.service;

import com.alnerex.egov.search.model.Stat;

import java.util.Map;

public interface StatManager {

    /**
     * 获取统计信息
     */
    Stat getStat();

    /**
     * 累加搜索次数
     */
    void increaseSearchCount();
    
    /**
     * 获取各业务索引数量
     */
    Map<String, Integer> getBusinessIndexCount(boolean useCache);

    /**
     * 获取各类别索引数量
     */
    Map<String, Integer> getCategoryIndexCount(boolean useCache);

    
}
