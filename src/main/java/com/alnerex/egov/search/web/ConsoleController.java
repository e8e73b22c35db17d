/*
 * Serves the admin console for the search index: business and category counts, the rebuild queue
 * and the actions that rebuild, stop, reload, reset, optimize, or refresh spellcheck and
 * suggestions through CategoryIndexManager. The @ModelAttribute method assertAdmin runs before
 * every handler here, so each request fails unless the session user is an admin. Apart from
 * analysis.do, which rebuilds suggestions and renders its own page, each action redirects to
 * queue.do or console.do instead of rendering a view.
 */
package com.alnerex.egov.search.web;

import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.egov.search.service.StatManager;
import com.alnerex.search.Business;
import com.alnerex.search.Category;
import com.alnerex.web.SessionUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrServerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 搜索控制台
 * 
 */
@Controller
public class ConsoleController
{
    @Autowired
    private CategoryIndexManager categoryManager;
    @Autowired
    private StatManager statManager;
    
    /**
     * With count=true the page also gets a "counts" map from category id to getTotalCount, making
     * one call per category; by default only the two StatManager maps are shown.
     */
    @RequestMapping(value = "console.do", method = RequestMethod.GET)
    public String index(Model model, @RequestParam(value = "count", defaultValue = "false") Boolean count)
    {
        model.addAttribute("bizs", categoryManager.getBusinesses());
        model.addAttribute("bizMap", statManager.getBusinessIndexCount(false));
        model.addAttribute("catMap", statManager.getCategoryIndexCount(false));
        model.addAttribute("tab", "console");
        if (count) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (Category cat : categoryManager.getCategories()) {
                map.put(cat.getId(), categoryManager.getTotalCount(cat.getId()));
            }
            model.addAttribute("counts", map);
        }
        return "console";
    }

    /**
     * The business and category maps are passed alongside the tasks, for use by the queue view.
     */
    @RequestMapping(value = "queue.do", method = RequestMethod.GET)
    public String queue(Model model)
    {
        model.addAttribute("tasks", categoryManager.getRebuildTasks());
        model.addAttribute("bizMap", categoryManager.getBusinessMap());
        model.addAttribute("catMap", categoryManager.getCategoryMap());
        model.addAttribute("tab", "queue");
        return "queue";
    }
    
    /**
     * Returns getTotalCount for one category id directly as the response body, without a view.
     */
    @ResponseBody
    @RequestMapping("count.do")
    public int count(@RequestParam("id") String id){
        return categoryManager.getTotalCount(id);
    }

    @RequestMapping(value = "stop.do", method = RequestMethod.GET)
    public String stop(@RequestParam("id") String id)
    {
        categoryManager.stopRebuildTask(id);
        return "redirect:/queue.do";
    }

    /**
     * Both parameters are optional and independent: cid rebuilds one category, bid rebuilds every
     * category of that business. If both are given and the category belongs to that business,
     * rebuild is called for it twice. An unknown bid, or no parameter at all, rebuilds nothing but
     * still redirects.
     */
    @RequestMapping(value = "rebuild.do", method = RequestMethod.GET)
    public String rebuild(@RequestParam(value = "cid", required = false) String cid, @RequestParam(value = "bid", required = false) String bid)
    {
        // isNotBlank makes empty or whitespace-only ids count as absent.
        if (StringUtils.isNotBlank(cid)) {
            categoryManager.rebuild(cid);
        }
        if (StringUtils.isNotBlank(bid)) {
            Business biz = categoryManager.getBusiness(bid);
            if (biz != null) {
                for (Category cat : biz.getCategories()) {
                    categoryManager.rebuild(cat.getId());
                }
            }
        }
        return "redirect:/queue.do";
    }

    @RequestMapping(value = "rebuildAll.do", method = RequestMethod.GET)
    public String rebuildAll()
    {
        categoryManager.rebuildAll();
        return "redirect:/queue.do";
    }

    /**
     * Reload actions return to the console page, while rebuild and stop actions return to the
     * queue page.
     */
    @RequestMapping(value = "reload.do", method = RequestMethod.GET)
    public String reload(@RequestParam("id") String id)
    {
        categoryManager.reload(id);
        return "redirect:/console.do";
    }

    @RequestMapping(value = "reloadAll.do", method = RequestMethod.GET)
    public String reloadAll()
    {
        categoryManager.reloadAll();
        return "redirect:/console.do";
    }

    /**
     * IOException and SolrServerException from reset propagate out of the handler unchanged.
     */
    @RequestMapping(value = "reset.do", method = RequestMethod.GET)
    public String reset() throws IOException, SolrServerException
    {
        categoryManager.reset();
        return "redirect:/console.do";
    }

    /**
     * Unlike the other actions, this one calls rebuildSuggest and then renders the analysis view
     * instead of redirecting.
     */
    @RequestMapping(value = "analysis.do", method = RequestMethod.GET)
    public String analysis(Model model)
    {
        categoryManager.rebuildSuggest();
        model.addAttribute("tab", "analysis");
        return "analysis";
    }

    @RequestMapping(value = "optimize.do", method = RequestMethod.GET)
    public String optimize() throws IOException, SolrServerException
    {
        categoryManager.optimize();
        return "redirect:/console.do";
    }

    @RequestMapping(value = "rebuildSpellcheck.do", method = RequestMethod.GET)
    public String rebuildSpellcheck() throws IOException, SolrServerException
    {
        categoryManager.rebuildSpellcheck();
        return "redirect:/console.do";
    }
    
    @RequestMapping(value = "rebuildSuggest.do", method = RequestMethod.GET)
    public String rebuildSuggest() throws IOException, SolrServerException
    {
        categoryManager.rebuildSuggest();
        return "redirect:/console.do";
    }
    
    @ModelAttribute
    public void assertAdmin(){
        if(!SessionUtil.getCurrentUser().isAdmin()){
            throw new RuntimeException("No permission!");
        }
    }
}
