/*
 * Exercises the search pages end to end. Four entries are pushed once through the indexManager
 * bean and committed, then each test calls a page through MockMvc and reads the model or the
 * rendered response. The index is shared with other tests, so testFillsTheIndex compares counts
 * taken before and after its call rather than absolute numbers.
 */
package com.alnerex.egov.search.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.alnerex.egov.search.web.WebApp.admin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alnerex.egov.search.model.Facet;
import com.alnerex.egov.search.model.Result;
import com.alnerex.egov.search.model.ResultPage;
import com.alnerex.search.Index;
import com.alnerex.search.IndexManager;
import com.alnerex.search.MimeType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

public class SearchPagesTest {

    private static MockMvc mvc;
    private static SolrServer solrServer;

    @BeforeClass
    public static void indexEntries() throws Exception {
        mvc = WebApp.mvc();
        solrServer = WebApp.bean("solrServer", SolrServer.class);
        // W1 holds 天气预报 in its title and W4 in its body. W4's .pdf title and BIN type drive the
        // icon and the file facet checked below.
        WebApp.bean("indexManager", IndexManager.class).update(
                index("W1", "天气预报每日更新", "明天多云", MimeType.DOC),
                index("893159B00A4C4E71", "办事指南", "办理流程", MimeType.TEXT),
                index("W3", "Samsung Electronics", "monitor", MimeType.TEXT),
                index("W4", "气象雷达.pdf", "天气预报附件", MimeType.BIN));
        solrServer.commit();
    }

    private static Index index(String id, String title, String body, MimeType mimeType) {
        Index index = new Index();
        index.setId(id);
        index.setBusinessId("b1");
        index.setCategoryId("c1");
        index.setMimeType(mimeType);
        index.setTitle(title);
        index.setBody(body);
        index.setDate(new Date());
        return index;
    }

    private static Object model(MvcResult result, String name) {
        return result.getModelAndView().getModel().get(name);
    }

    @Test
    public void chineseKeywordFindsHighlightedEntryWithFacets() throws Exception {
        MvcResult result = mvc.perform(get("/index.do").param("keyword", "天气预报")).andReturn();
        ResultPage page = (ResultPage) model(result, "page");
        assertEquals(2, page.getTotalCount());
        Map<String, Result> items = new HashMap<String, Result>();
        for (Result item : page.getItems()) {
            items.put(item.getId(), item);
        }
        assertEquals("<em>天气预报</em>每日更新", items.get("W1").getTitle());
        assertEquals("<em>天气预报</em>附件", items.get("W4").getBody());
        // The icon is pdf.gif, taken from the extension of W4's title and prefixed with file/.
        assertEquals("file/pdf.gif", items.get("W4").getIcon());
        // In the mt group the first choice counts 2, and so does the second, 文件, so both the DOC
        // entry and the BIN entry fall under it.
        List<Facet> types = page.getFacets().get("mt");
        assertEquals(2, types.get(0).getCount());
        assertEquals("文件", types.get(1).getName());
        assertEquals(2, types.get(1).getCount());
        assertTrue(result.getResponse().getContentAsString().contains("<em>天气预报</em>每日更新"));
    }

    @Test
    public void idShapedKeywordSearchesTheIdField() throws Exception {
        MvcResult result = mvc.perform(get("/index.do").param("keyword", "893159B00A4C4E71")).andReturn();
        // The keyword is rewritten to an id: query, which matches only the entry with that id.
        assertEquals("id:893159B00A4C4E71", model(result, "keyword"));
        ResultPage page = (ResultPage) model(result, "page");
        assertEquals(1, page.getTotalCount());
        assertEquals("办事指南", page.getItems().get(0).getTitle());
    }

    @Test
    public void suggestAndAutocompleteAnswerJsonFromTitles() throws Exception {
        // The suggest dictionary is built by an admin request, so it is rebuilt here before
        // auto.do and suggest.do are queried.
        mvc.perform(admin("/rebuildSuggest.do"));
        String auto = mvc.perform(get("/auto.do").param("keyword", "天气")).andReturn().getResponse().getContentAsString();
        assertEquals("[\"天气预报每日更新\"]", auto);
        String suggest = mvc.perform(get("/suggest.do").param("keyword", "天气")).andReturn().getResponse().getContentAsString();
        // Suggest highlights each analyzed term on its own, which gives three adjacent em pairs
        // for one title.
        assertTrue(suggest, suggest.contains("\"title\":\"<em>天气预报</em><em>每日</em><em>更新</em>\""));
    }

    @Test
    public void misspeltKeywordGetsSpellcheckLine() throws Exception {
        mvc.perform(admin("/rebuildSpellcheck.do"));
        // samsong is one letter off Samsung in W3's title, and the spellcheck line offers the
        // lower-cased samsung.
        MvcResult result = mvc.perform(get("/index.do").param("keyword", "samsong")).andReturn();
        assertTrue(((ResultPage) model(result, "page")).getScs().contains("samsung"));
    }

    @Test
    public void landingPageShowsStatisticsAndConsoleLinkToAdmin() throws Exception {
        MvcResult result = mvc.perform(admin("/index.do")).andReturn();
        assertEquals(true, model(result, "isAdmin"));
        assertTrue(result.getResponse().getContentAsString().contains("href=\"console.do\""));
    }

    @Test
    public void testFillsTheIndex() throws Exception {
        long before = count();
        mvc.perform(get("/test.do"));
        // test.do is expected to add exactly 1000 type:0 documents.
        assertEquals(before + 1000, count());
    }

    private static long count() throws Exception {
        return solrServer.query(new SolrQuery("type:0")).getResults().getNumFound();
    }

    @Test
    public void consoleRefusesUserWhoIsNotAdmin() throws Exception {
        try {
            mvc.perform(get("/console.do").header("X-User-Id", "2"));
            fail();
        } catch (Exception e) {
            // MockMvc rethrows the controller's exception wrapped, so the message is read from its
            // cause.
            assertEquals("No permission!", e.getCause().getMessage());
        }
    }
}
