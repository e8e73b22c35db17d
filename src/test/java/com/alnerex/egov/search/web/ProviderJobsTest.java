/*
 * Drives the provider side of the app through MockMvc. Each test writes the provider's JSON data
 * file and reloads every business through reloadAll.do. It then rebuilds, resets, counts or calls
 * the Hessian endpoint, and checks Solr directly. All tests share one WebApp, one Solr index and
 * one category manager, so documents indexed by one test stay for the next.
 */
package com.alnerex.egov.search.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alnerex.egov.search.web.WebApp.admin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alnerex.egov.search.model.Result;
import com.alnerex.egov.search.model.ResultPage;
import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.egov.search.service.impl.CategoryIndexManagerImpl;
import com.alnerex.search.Index;

import com.caucho.hessian.io.Hessian2Output;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.core.task.support.ExecutorServiceAdapter;
import org.springframework.test.web.servlet.MockMvc;

public class ProviderJobsTest {

    /**
     * goods uses only the business's textUrl template, while private adds its own textBody and a
     * hall variable, so a body in that category is rendered from both levels.
     */
    private static final String SHOP = "{\"id\":\"shop\",\"name\":\"商城\",\"lastModified\":1000,"
            + "\"tpls\":{\"textUrl\":\"/shop/${id}\"},\"categories\":["
            + "{\"id\":\"goods\",\"name\":\"商品\",\"businessId\":\"shop\"},"
            + "{\"id\":\"private\",\"name\":\"社保\",\"businessId\":\"shop\",\"tplVars\":{\"hall\":\"大厅\"},"
            + "\"tpls\":{\"textBody\":\"${hall}: ${body} by ${author}\"}}]}";
    /**
     * Takes the bank's lastModified and its single category id, so a test can change both and see
     * whether a reload picks up the new bank.
     */
    private static final String BANK = "{\"id\":\"bank\",\"name\":\"银行\",\"lastModified\":%d,"
            + "\"categories\":[{\"id\":\"%s\",\"name\":\"分类\",\"businessId\":\"bank\"}]}";

    private static MockMvc mvc;
    private static CategoryIndexManager categoryManager;
    private static SolrServer solrServer;

    @BeforeClass
    public static void start() throws Exception {
        mvc = WebApp.mvc();
        categoryManager = WebApp.bean("categoryIndexManager", CategoryIndexManager.class);
        solrServer = WebApp.bean("solrServer", SolrServer.class);
    }

    /**
     * Every entry belongs to shop and gets the body "正文" plus its id, one owner and an author
     * field, which the private category's textBody template uses.
     */
    private static Index index(String id, String categoryId, String title, String ownerId) {
        Index index = new Index();
        index.setId(id);
        index.setBusinessId("shop");
        index.setCategoryId(categoryId);
        index.setTitle(title);
        index.setBody("正文" + id);
        index.setOwnerIds(new String[]{ownerId});
        index.getFields().put("author", "张三");
        return index;
    }

    /** Writes the stand-in's data file and reloads every business from it, as reloadAll.do does. */
    private static void load(String shop, String bank) throws Exception {
        List<Index> indexes = new ArrayList<Index>();
        for (int i = 0; i < 250; i++) {
            indexes.add(index("goods" + i, "goods", "商品" + i, "0"));
        }
        // The search test finds p0, owned by 0, for any user, and p7 only for user 7.
        indexes.add(index("p0", "private", "社保查询公开", "0"));
        indexes.add(index("p7", "private", "社保查询个人", "7"));
        FileUtils.writeStringToFile(WebApp.PROVIDER_DATA, "{\"businesses\":[" + shop + "," + bank + "],\"indexes\":"
                + new ObjectMapper().writeValueAsString(indexes) + "}", "UTF-8");
        mvc.perform(admin("/reloadAll.do")).andExpect(status().isFound());
    }

    private static void rebuild(String categoryId) throws Exception {
        mvc.perform(admin("/rebuild.do").param("cid", categoryId)).andExpect(status().isFound());
        awaitRebuilds();
    }

    private static void awaitRebuilds() throws Exception {
        // Polls every 100 ms for at most 300 rounds, about 30 seconds, until no rebuild is listed;
        // on timeout it carries on, so the assertions fail instead of the test hanging.
        for (int i = 0; i < 300 && !categoryManager.getRebuildTasks().isEmpty(); i++) {
            Thread.sleep(100);
        }
        solrServer.commit();
    }

    private static long count(String query) throws Exception {
        return solrServer.query(new SolrQuery(query)).getResults().getNumFound();
    }

    @Test
    public void categoryRebuildIndexesAllDocumentsAcrossBatches() throws Exception {
        load(SHOP, String.format(BANK, 1000, "loans"));
        rebuild("goods");
        assertEquals(250, count("categoryId:goods"));
        assertEquals(1, count("id:goods249"));
    }

    @Test
    public void rebuildOfEmptyCategoryEndsAndResetRewritesAclDocuments() throws Exception {
        load(SHOP, String.format(BANK, 1000, "loans"));
        // Runs a separate manager whose executor works in the calling thread, so the empty
        // category's task must already be gone when rebuild returns.
        CategoryIndexManagerImpl manager = new CategoryIndexManagerImpl();
        manager.setIndexProviderUrls(System.getProperty("indexProviderUrls"));
        manager.setSolrServer(solrServer);
        manager.setExecutor(new ExecutorServiceAdapter(new SyncTaskExecutor()));
        manager.reloadAll();
        manager.rebuild("loans");
        assertTrue(manager.getRebuildTasks().isEmpty());

        mvc.perform(admin("/reset.do")).andExpect(status().isFound());
        // Waits on the same rebuild task list before counting the type:1 documents that the reset
        // wrote.
        awaitRebuilds();
        assertEquals(3, count("type:1"));
    }

    @Test
    public void reloadKeepsUnchangedBusinessAndTakesChangedOne() throws Exception {
        load(SHOP, String.format(BANK, 1000, "loans"));
        // Renames shop without changing its lastModified, and gives bank a later timestamp with
        // category cards. The asserts show that the old shop name stays while bank's categories
        // are replaced.
        load(SHOP.replace("商城", "改名"), String.format(BANK, 2000, "cards"));
        assertEquals("商城", categoryManager.getBusiness("shop").getName());
        assertNotNull(categoryManager.getCategory("cards"));
        assertNull(categoryManager.getCategory("loans"));
    }

    @Test
    public void providerUrlsSkipCommentsAndBlanks() {
        CategoryIndexManagerImpl manager = new CategoryIndexManagerImpl();
        // Surrounds the one real URL with blank entries, empty entries and a #-prefixed URL, all
        // of which have to be skipped for shop to load.
        manager.setIndexProviderUrls(" , #http://localhost:1/old, " + System.getProperty("indexProviderUrls") + ", ");
        manager.reloadAll();
        assertNotNull(manager.getBusiness("shop"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consoleCountShowsProviderTotals() throws Exception {
        load(SHOP, String.format(BANK, 1000, "loans"));
        Map<String, Integer> counts = (Map<String, Integer>) mvc.perform(admin("/console.do").param("count", "true"))
                .andReturn().getModelAndView().getModel().get("counts");
        assertEquals(250, (int) counts.get("goods"));
        assertEquals(2, (int) counts.get("private"));
    }

    /**
     * Encodes a Hessian 2 call with one argument and posts the raw bytes to indexManager.do, then
     * commits so that queries see the change.
     */
    private static void hessianCall(String method, Object arg) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hessian2Output out = new Hessian2Output(bytes);
        out.call(method, new Object[]{arg});
        out.flush();
        mvc.perform(post("/indexManager.do").content(bytes.toByteArray())).andExpect(status().isOk());
        solrServer.commit();
    }

    @Test
    public void hessianUpdateSearchRemoveRoundTrip() throws Exception {
        // h1 is absent from the provider data, so finding it by keyword shows that the pushed
        // update reached the index.
        hessianCall("update", new Index[]{index("h1", "goods", "远程推送的公告", "0")});
        ResultPage page = (ResultPage) mvc.perform(get("/index.do").param("keyword", "远程推送"))
                .andReturn().getModelAndView().getModel().get("page");
        assertEquals("h1", page.getItems().get(0).getId());
        hessianCall("remove", new String[]{"h1"});
        assertEquals(0, count("id:h1"));
    }

    private static List<Result> search(String userId) throws Exception {
        return ((ResultPage) mvc.perform(get("/index.do").param("keyword", "社保查询").header("X-User-Id", userId))
                .andReturn().getModelAndView().getModel().get("page")).getItems();
    }

    @Test
    public void ownerSeesOwnAndPublicDocumentsRenderedFromTemplates() throws Exception {
        load(SHOP, String.format(BANK, 1000, "loans"));
        rebuild("private");
        assertEquals(2, search("7").size());
        List<Result> others = search("8");
        assertEquals(1, others.size());
        // The URL comes from the business textUrl with ${id} set to p0. The body comes from the
        // category textBody, with hall from its tplVars and body and author from the entry.
        assertEquals("/shop/p0", others.get(0).getUrl());
        assertEquals("大厅: 正文p0 by 张三", others.get(0).getBody());
    }
}
