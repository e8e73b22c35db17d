/*
 * Runs keyword searches against a Solr server and turns each response into a page of rendered
 * results, facet groups, spelling alternatives and autocomplete terms. search builds one query
 * with filters for index type, the session user's ownership, business, category, mime type and
 * date range; getResults then passes each document through extractResult and renderResult, and
 * extractFacets builds the facet groups. autocomplete sends a second query to the "suggest"
 * dictionary. Result links and excerpts come from FreeMarker templates, looked up on the category
 * first and then on the business, and held in a shared LRU cache once compiled. Every search with
 * a non-blank keyword increments the StatManager search count.
 */
package com.alnerex.egov.search.service.impl;

import com.alnerex.config.AppConfig;
import com.alnerex.egov.search.model.Facet;
import com.alnerex.egov.search.model.Result;
import com.alnerex.egov.search.model.ResultModel;
import com.alnerex.egov.search.model.ResultPage;
import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.egov.search.service.SearchManager;
import com.alnerex.egov.search.service.StatManager;
import com.alnerex.fileCenter.service.MimeTypeService;
import com.alnerex.plat.vo.UserInfo;
import com.alnerex.search.Business;
import com.alnerex.search.Category;
import com.alnerex.search.MimeType;
import com.alnerex.web.SessionUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateModel;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SpellCheckResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchManagerImpl implements SearchManager {
    protected static final Logger LOG = LoggerFactory.getLogger(SearchManagerImpl.class);

    /**
     * Built once in the static block; extractFacets puts these same list objects into every page
     * it returns.
     */
    private static final List<Facet> DEFAULT_DATE_FACETS = new ArrayList();
    private static final List<Facet> DEFAULT_SORT_FACETS = new ArrayList();


    /**
     * Compiled templates keyed by their raw template text, capped at 500 entries with
     * least-recently-used eviction; the synchronized wrapper serializes the gets and puts that
     * renderTpl makes from several threads.
     */
    private static Map tplCaches = Collections.synchronizedMap(new LRUMap(500));

    static {
        // Labels pair with codes by index. A null code means no date limit; the others are Solr
        // date-math offsets that search appends after NOW, so "-3DAY" becomes date:[NOW-3DAY TO
        // NOW]. Icons run df0 to df7.
        String[] names = {"时间不限", "过去 1 小时内", "过去 1 天内", "过去 3 天内", "过去 1 周内", "过去 1 个月内", "过去 6 个月内", "过去 1 年内"};
        String[] codes = {null, "-1HOURS", "-1DAY", "-3DAY", "-7DAY", "-1MONTH", "-6MONTH", "-1YEAR"};
        for (int i = 0; i < names.length; i++) {
            Facet facet = new Facet();
            facet.setName(names[i]);
            facet.setCode(codes[i]);
            facet.setIcon("df" + i);
            DEFAULT_DATE_FACETS.add(facet);
        }
        // A null code means no explicit sort; the other codes are field names that search passes
        // to setSortField, always descending. Icons run sc0 to sc4.
        String[] sortNames = {"排序方式", "相关度", "时间", "业务", "分类"};
        String[] sortCodes = {null, "score", "date", "businessId", "categoryId"};
        for (int i = 0; i < sortNames.length; i++) {
            Facet facet = new Facet();
            facet.setName(sortNames[i]);
            facet.setCode(sortCodes[i]);
            facet.setIcon("sc" + i);
            DEFAULT_SORT_FACETS.add(facet);
        }

    }

    private SolrServer solrServer;
    private CategoryIndexManager categoryManager;
    private Configuration freemarkerConfigurer;

    private MimeTypeService mimeTypeService;
    private StatManager statManager;
    /**
     * Character limit for the fallback excerpt in extractResult, used when no highlight snippet
     * fills the body; StringUtils.abbreviate counts the trailing "..." inside this limit.
     */
    private int bodyEllipsisCount = 85;

    public void setSolrServer(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

    public void setCategoryManager(CategoryIndexManager categoryManager) {
        this.categoryManager = categoryManager;
    }

    public void setFreemarkerConfigurer(Configuration freemarkerConfigurer) {
        this.freemarkerConfigurer = freemarkerConfigurer;
    }

    public void setMimeTypeService(MimeTypeService mimeTypeService) {
        this.mimeTypeService = mimeTypeService;
    }

    public void setStatManager(StatManager statManager) {
        this.statManager = statManager;
    }

    public void setBodyEllipsisCount(int bodyEllipsisCount) {
        this.bodyEllipsisCount = bodyEllipsisCount;
    }

    /**
     * Returns null for a blank keyword, and a lone "*" is widened to the match-all query "*:*".
     * start is the row offset and size the row count. If Solr throws, the page is still returned
     * with only start and size set.
     */
    public ResultPage search(String keyword, String businessId, String categoryId, String date, MimeType mimeType, String sort, int start, int size) {
        if (StringUtils.isBlank(keyword)) {
            return null;
        }
        if ("*".equals(keyword)) {
            keyword = "*:*";
        }
        SolrQuery query = new SolrQuery(keyword);
        if (StringUtils.isNotBlank(sort)) {
            // Always descending, so "date" lists the newest documents first.
            query.setSortField(sort, SolrQuery.ORDER.desc);
        }
        query.setStart(start).setRows(size);
        //高亮
        query.setHighlightSnippets(3).setHighlightFragsize(30).addHighlightField("*");
        // The "spellchecker" dictionary feeds the did-you-mean list through extractSpellchecks;
        // autocomplete uses the separate "suggest" dictionary.
        query.set("spellcheck", true).set("spellcheck.dictionary", "spellchecker").set("spellcheck.count", 3);
        //索引类型
        query.addFilterQuery("type:0");
        //按当前用户过滤
        addPermissionFilter(query);
        //统计
        query.setFacetMinCount(1);
        //业务
        query.addFacetField("{!ex=bi,ci,mt}businessId");
        if (StringUtils.isNotEmpty(businessId)) {
            // The tags let each facet exclude filters by name. The businessId facet excludes bi,
            // ci and mt, so it keeps counting every business after one is chosen. The categoryId
            // facet is only requested once a business is chosen, and it excludes only ci and mt,
            // so its counts stay inside that business.
            query.addFilterQuery("{!tag=bi}businessId:" + businessId);
            query.addFacetField("{!ex=ci,mt}categoryId");
        }
        //分类
        if (StringUtils.isNotEmpty(categoryId)) {
            query.addFilterQuery("{!tag=ci}categoryId:" + categoryId);
        }
        //类型
        if (mimeType != null) {
            // BIN selects ordinals 1, 2 and 3 together. Any other type filters on its own ordinal,
            // which is what the index stores.
            if (mimeType == MimeType.BIN) {
                query.addFilterQuery("{!tag=mt}mimeType:(1 OR 2 OR 3)");
            } else {
                query.addFilterQuery("{!tag=mt}mimeType:" + mimeType.ordinal());
            }
        }
        // This facet excludes only the mt filter, so type counts still follow the business,
        // category and date filters.
        query.addFacetField("{!ex=mt}mimeType");
        //日期
        if (StringUtils.isNotEmpty(date)) {
            // Untagged, so every facet count respects the chosen date range.
            query.addFilterQuery("date:[NOW" + date + " TO NOW]");
        }
        ResultPage page = new ResultPage();
        page.setStart(start);
        page.setSize(size);
        try {
            // One request returns the documents, highlighting, facets and spellcheck data
            // together.
            QueryResponse rsp = solrServer.query(query);
            page.setItems(getResults(rsp));
            page.setFacets(extractFacets(rsp));
            page.setScs(extractSpellchecks(rsp));
            // This is a second Solr request. A failure there is caught inside autocomplete and
            // yields an empty list, so it does not abort the page.
            page.setMlts(autocomplete(keyword, 8));
            // numFound is a long narrowed to int.
            page.setTotalCount((int) rsp.getResults().getNumFound());
            //耗时
            page.setqTime(rsp.getQTime());
        } catch (SolrServerException e) {
            LOG.debug("Error to search keyword [" + keyword + "],message:[" + e.getMessage() + "]");
        }
        // Counted even when the Solr query above failed.
        statManager.increaseSearchCount();
        return page;
    }

    /**
     * Limits hits to documents owned by the session user or carrying ownerId 0; when there is no
     * session user, no owner filter is added.
     */
    private void addPermissionFilter(SolrQuery query) {
        UserInfo user = SessionUtil.getCurrentUser();
        if (user != null) {
            query.addFilterQuery("ownerId:(" + user.getId() + " OR 0)");
        }
    }

    /**
     * Flattens the alternatives of every suggestion, in response order, into one list; the list is
     * empty when the response has no spellcheck section.
     */
    private List<String> extractSpellchecks(QueryResponse rsp) {
        List<String> suggestions = new ArrayList<String>();
        if (rsp.getSpellCheckResponse() != null) {
            for (SpellCheckResponse.Suggestion s : rsp.getSpellCheckResponse().getSuggestions()) {
                suggestions.addAll(s.getAlternatives());
            }
        }
        return suggestions;
    }

    /**
     * Queries with the top autocomplete term when there is one, otherwise with the raw keyword, so
     * "abc" completing to "abcdef" searches "abcdef". Highlighting is one 20-character fragment of
     * the title. A blank keyword or a Solr error yields an immutable empty list.
     */
    public List<Result> suggest(String keyword, String businessId, String categoryId, int size) {
        List<Result> results = Collections.emptyList();
        try {
            if (StringUtils.isNotBlank(keyword)) {
                List<String> words = autocomplete(keyword, size);
                SolrQuery query = new SolrQuery(words.isEmpty() ? keyword : words.get(0));
                query.addFilterQuery("type:0");
                if (StringUtils.isNotEmpty(businessId)) {
                    query.addFilterQuery("businessId:" + businessId);
                }
                if (StringUtils.isNotEmpty(categoryId)) {
                    query.addFilterQuery("categoryId:" + categoryId);
                }
                addPermissionFilter(query);
                query.setRows(size).setHighlightSnippets(1).setHighlightFragsize(20).addHighlightField("title");
                return getResults(solrServer.query(query));
            }
        } catch (SolrServerException e) {
            LOG.debug("Error to get suggest for [" + keyword + "],message:[" + e.getMessage() + "]");
        }
        return results;
    }

    public List<String> autocomplete(String keyword, int size) {
        List<String> terms = new ArrayList<String>();
        try {
            if (StringUtils.isNotBlank(keyword)) {
                SolrQuery query = new SolrQuery(keyword);
                // Rows 0 because only the spellcheck section from the "suggest" dictionary is
                // read, with size alternatives requested.
                query.setRows(0).set("spellcheck", true).set("spellcheck.dictionary", "suggest").set("spellcheck.count", size);
                QueryResponse rsp = solrServer.query(query);
                return extractSpellchecks(rsp);
            }
        } catch (SolrServerException e) {
            LOG.debug("Error to get autocomplete for [" + keyword + "],message:[" + e.getMessage() + "]");
        }
        return terms;
    }

    private List<Result> getResults(QueryResponse rsp) {
        SolrDocumentList docs = rsp.getResults();
        List<Result> results = new ArrayList<Result>(docs.size());
        // Built once per response: system properties overlaid with AppConfig properties, so
        // AppConfig wins on a shared key. Templates see it as "env".
        Map env = new HashMap(System.getProperties());
        env.putAll(AppConfig.getProperties());
        for (SolrDocument doc : docs) {
            Map<String, List<String>> hl = null;
            // Highlighting is keyed by document id. Documents with no entry get an empty map, so
            // extractResult falls back to their stored title and body.
            if (rsp.getHighlighting() != null) {
                hl = rsp.getHighlighting().get(getStr(doc, "id"));
            }
            if (hl == null) {
                hl = Collections.emptyMap();
            }
            results.add(renderResult(extractResult(doc, hl), env));
        }
        return results;
    }

    /**
     * Only results whose category is known are rendered; the rest keep the url and body that
     * extractResult set. Text results use the textUrl/textBody templates, all others
     * fileUrl/fileBody. Business template variables are put over the category's, so the business
     * value wins on a shared key. An empty rendered url becomes "#", and an empty rendered body
     * keeps the existing excerpt.
     */
    private Result renderResult(Result result, Map env) {
        Category category = categoryManager.getCategory(result.getCategoryId());
        if (category != null) {
            Business business = categoryManager.getBusiness(category.getBusinessId());
            Map model = category.getTplVars();
            model.putAll(business.getTplVars());
            model.put("env", env);
            TemplateModel tm = new ResultModel(result, model);
            //设置链接
            String text = renderTpl(getTpl(business, category, result.getMimeType() == MimeType.TEXT ? "textUrl" : "fileUrl"), tm);
            result.setUrl(StringUtils.isEmpty(text) ? "#" : text);
            //设置摘录
            text = renderTpl(getTpl(business, category, result.getMimeType() == MimeType.TEXT ? "textBody" : "fileBody"), tm);
            if (StringUtils.isNotEmpty(text)) {
                result.setBody(text);
            }
        }
        return result;
    }

    /**
     * The category's template wins, and the business is consulted only when the category returns
     * null. An empty string from the category is kept and later renders to null.
     */
    private String getTpl(Business business, Category category, String tplType) {
        String tpl = category.getTpl(tplType);
        if (tpl == null) {
            tpl = business.getTpl(tplType);
        }
        return tpl;
    }

    /**
     * Returns null for empty template text. On a parse or render error it logs the error and
     * returns whatever output was written so far, trimmed, which may be empty.
     */
    private String renderTpl(String tplText, TemplateModel model) {
        if (StringUtils.isEmpty(tplText)) {
            return null;
        }
        StringWriter result = new StringWriter();
        try {
            Template tpl = (Template) tplCaches.get(tplText);
            if (tpl == null) {
                tpl = new Template(null, new StringReader(tplText), freemarkerConfigurer);
                tplCaches.put(tplText, tpl);
            }
            tpl.process(model, result);
        } catch (Exception e) {
            LOG.error("Render template:[{}] error", tplText, e);
        }
        return result.toString().trim();
    }

    private Map<String, List<Facet>> extractFacets(QueryResponse rsp) {
        // Insertion order fixes the group order: bid, cid, mt, date, sort.
        Map<String, List<Facet>> fs = new LinkedHashMap<String, List<Facet>>();
        FacetField ff = rsp.getFacetField("businessId");
        if (ff != null && ff.getValueCount() > 0) {
            List<Facet> bfs = new ArrayList<Facet>();
            // Each dynamic group begins with an "all" entry with a null code. Its count sums only
            // the entries kept below; business ids unknown to categoryManager are dropped and not
            // counted.
            Facet allFacet = new Facet();
            allFacet.setName("所有业务");
            bfs.add(allFacet);
            int allCount = 0;
            for (FacetField.Count count : ff.getValues()) {
                Business business = categoryManager.getBusiness(count.getName());
                if (business != null) {
                    Facet facet = new Facet();
                    facet.setName(business.getName());
                    facet.setCode(count.getName());
                    facet.setIcon(business.getIcon());
                    facet.setCount((int) count.getCount());
                    allCount += facet.getCount();
                    bfs.add(facet);
                }
            }
            allFacet.setCount(allCount);
            fs.put("bid", bfs);
        }

        ff = rsp.getFacetField("categoryId");
        if (ff != null && ff.getValueCount() > 0) {
            List<Facet> cfs = new ArrayList<Facet>();
            Facet allFacet = new Facet();
            allFacet.setName("所有分类");
            cfs.add(allFacet);
            int allCount = 0;
            for (FacetField.Count count : ff.getValues()) {
                Category category = categoryManager.getCategory(count.getName());
                // Categories that are unknown or have an empty name are skipped and left out of
                // the total.
                if (category != null && StringUtils.isNotEmpty(category.getName())) {
                    Facet facet = new Facet();
                    facet.setName(category.getName());
                    facet.setCode(count.getName());
                    facet.setIcon(category.getIcon());
                    facet.setCount((int) count.getCount());
                    allCount += facet.getCount();
                    cfs.add(facet);
                }
            }
            allFacet.setCount(allCount);
            fs.put("cid", cfs);
        }
        ff = rsp.getFacetField("mimeType");
        if (ff != null && ff.getValueCount() > 0) {
            List<Facet> mfs = new ArrayList<Facet>();
            Facet allFacet = new Facet();
            allFacet.setName("所有类型");
            mfs.add(allFacet);
            int allCount = 0;
            Facet fileFacet = null;
            for (FacetField.Count count : ff.getValues()) {
                // The facet value is the stored enum ordinal, parsed back to a MimeType.
                MimeType mimeType = MimeType.values()[Integer.valueOf(count.getName())];
                // Every non-TEXT value also adds to one merged BIN entry, placed where the first
                // such value appears. BIN's own count goes only into that merged entry. Example:
                // TEXT 10, BIN 2, DOC 5 gives a total of 17, a BIN entry of 7, and separate
                // entries TEXT 10 and DOC 5.
                if (mimeType != MimeType.TEXT) {
                    if (fileFacet == null) {
                        fileFacet = new Facet();
                        fileFacet.setName(MimeType.BIN.getName());
                        String code = String.valueOf(MimeType.BIN.ordinal());
                        fileFacet.setCode(code);
                        fileFacet.setIcon(code);
                        mfs.add(fileFacet);
                    }
                    fileFacet.setCount(fileFacet.getCount() + (int) count.getCount());
                    if (mimeType == MimeType.BIN) {
                        allCount += (int) count.getCount();
                        continue;
                    }

                }
                Facet facet = new Facet();
                facet.setName(mimeType.getName());
                facet.setCode(count.getName());
                facet.setIcon(count.getName());
                facet.setCount((int) count.getCount());
                allCount += facet.getCount();
                mfs.add(facet);
            }
            allFacet.setCount(allCount);
            fs.put("mt", mfs);
        }
        fs.put("date", DEFAULT_DATE_FACETS);
        fs.put("sort", DEFAULT_SORT_FACETS);
        return fs;
    }

    /**
     * The first title snippet becomes the title; the first snippet of every other highlighted
     * field goes to insertBody.
     */
    private Result extractResult(SolrDocument doc, Map<String, List<String>> hl) {
        Result result = new Result();
        result.setId(getStr(doc, "id"));
        String businessId = getStr(doc, "businessId");
        result.setBusinessId(businessId);
        Business business = categoryManager.getBusiness(businessId);
        if (business != null) {
            result.setBusinessName(business.getName());
        }
        String categoryId = getStr(doc, "categoryId");
        result.setCategoryId(categoryId);
        Category category = categoryManager.getCategory(categoryId);
        if (category != null) {
            result.setCategoryName(category.getName());
        }
        // The mimeType field is required: it is unboxed to an int and used as an index into
        // MimeType.values().
        int mimeInt = (Integer) doc.getFieldValue("mimeType");
        result.setMimeType(MimeType.values()[mimeInt]);
        if (mimeInt > 0) {
            // For a nonzero ordinal, mimeTypeService chooses an icon from the title, prefixed with
            // "file/".
            result.setIcon("file/" + mimeTypeService.getIcon(getStr(doc, "title")));
        }
        for (Map.Entry<String, List<String>> entry : hl.entrySet()) {
            String name = entry.getKey();
            List<String> list = entry.getValue();
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            String value = list.get(0);
            if ("title".equals(name)) {
                result.setTitle(value);
            } else {
                result.insertBody(value);
            }
        }
        if (result.getTitle() == null) {
            // The fallback title is the stored title abbreviated to 100 characters.
            result.setTitle(StringUtils.abbreviate(getStr(doc, "title"), 100));
        }
        if (result.getBody() == null) {
            result.setBody(StringUtils.abbreviate(getStr(doc, "body"), bodyEllipsisCount));
        }
        result.setDate((Date) doc.getFieldValue("date"));
        result.setPublic((Boolean) doc.getFieldValue("public"));
        Float score = (Float) doc.getFieldValue("score");
        if (score != null) {
            // The score is scaled by 100 and rounded with rint, which rounds halves to even, so
            // 0.456 gives 46.
            result.setScore((int) Math.rint(score * 100));
        }
        // Every stored field whose name contains an underscore is also added under the part before
        // its last underscore, so "author_s" becomes "author" and "a_b_c" becomes "a_b".
        for (Map.Entry<String, Object> entry : doc.entrySet()) {
            String name = entry.getKey();
            int index = name.lastIndexOf("_");
            if (index > -1) {
                result.addField(name.substring(0, index), (Serializable) entry.getValue());
            }
        }
        return result;
    }

    /**
     * Returns null for an absent field, and throws ClassCastException for a field that is not a
     * String.
     */
    public static String getStr(SolrDocument doc, String name) {
        return (String) doc.getFieldValue(name);
    }

}
