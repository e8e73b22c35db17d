/*
 * Search contract: paged, filtered and ordered queries returning a ResultPage, related-document
 * suggestions, and completion strings, each limited by a caller-given row count or maximum.
 */
package com.alnerex.egov.search.service;

import com.alnerex.egov.search.model.Result;
import com.alnerex.egov.search.model.ResultPage;
import com.alnerex.search.MimeType;

import java.util.List;

public interface SearchManager {

    /**
     * 搜索索引
     */
    ResultPage search(String queryStr, String businessId, String categoryId, String date,
                      MimeType mimeType, String orderBy, int start, int rows);

    /**
     * 文档建议
     */
    List<Result> suggest(String queryStr, String businessId, String categoryId, int maxCount);

    /**
     * 自动完成
     */
    List<String> autocomplete(String queryStr, int maxCount);

}
