/*
 * Handles the public search pages: the result page, JSON suggestions and autocomplete, and a test
 * endpoint that seeds mock data. index.do trims the keyword. With no keyword it also loads the
 * businesses that have indexed content, the overall stats and the admin flag. A keyword shaped
 * like an id is rewritten into an "id:" field query. In every case SearchManager.search runs with
 * the filters and paging, and its page and the possibly rewritten keyword go into the model.
 */
package com.alnerex.egov.search.web;

import com.alnerex.common.Page;
import com.alnerex.egov.search.model.Result;
import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.egov.search.service.SearchManager;
import com.alnerex.egov.search.service.StatManager;
import com.alnerex.search.Business;
import com.alnerex.egov.search.test.MockIndexGenerator;
import com.alnerex.search.MimeType;
import com.alnerex.web.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class IndexController
{
    /**
     * Matches exactly 16 uppercase letters or digits, or exactly 32 uppercase hex digits;
     * "0123456789ABCDEF" matches, while lowercase or other lengths do not.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("^([A-Z0-9]{16}|[A-F0-9]{32})$");
    @Autowired
    private SearchManager searchManager;
    @Autowired
    private CategoryIndexManager categoryManager;
    @Autowired
    private StatManager statManager;
    @Autowired
    private MockIndexGenerator mockIndexGenerator;
    
    @RequestMapping("index.do")
    public String index(@RequestParam(value = "keyword", required = false) String keyword,
                        @RequestParam(value = "bid", required = false) String bid,
                        @RequestParam(value = "cid", required = false) String cid,
                        @RequestParam(value = "date", required = false) String date,
                        @RequestParam(value = "mt", required = false) Integer mimetype,
                        @RequestParam(value = "index", required = false) Integer index,
                        @RequestParam(value = "size", defaultValue = "20") int size,
                        @RequestParam(value = "sort", required = false) String sort,
                        Model model){
        keyword = StringUtils.trim(keyword);
        if(StringUtils.isEmpty(keyword)){
            //有内容的业务
            Map<String, Integer> map = statManager.getBusinessIndexCount(true);
            List<Business> bizs = new ArrayList<Business>();
            for(Business biz : categoryManager.getBusinesses()){
               if(map.containsKey(biz.getId())){
                   bizs.add(biz);
               }
            }
            model.addAttribute("bizs", bizs);
            model.addAttribute("stat", statManager.getStat());
            model.addAttribute("isAdmin", SessionUtil.getCurrentUser().isAdmin());
        }else if(ID_PATTERN.matcher(keyword).matches()){
            keyword = "id:" + keyword;
        }
        // Search runs even with no keyword, where trim leaves null or empty. mt is an index into
        // MimeType.values() and must be within its range. index and size go through Page.toStart
        // to get the start argument.
        model.addAttribute("page", searchManager.search(keyword, bid, cid, date, mimetype == null ? null : MimeType.values()[mimetype],
                                  sort, Page.toStart(index, size), size));
        model.addAttribute("keyword", keyword);
        return "index";
    }
    
    @ResponseBody
    @RequestMapping(value = "suggest.do", method = RequestMethod.GET)
    public List<Map<String, String>> suggest(@RequestParam(value = "keyword", required = false) String keyword,
                                             @RequestParam(value = "bid", required = false) String bid,
                                             @RequestParam(value = "cid", required = false) String cid,
                                             @RequestParam(value = "count", defaultValue = "8") Integer count)
    {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for(Result result : searchManager.suggest(keyword, bid, cid, count)){
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", result.getUrl());
            map.put("title", result.getTitle());
            map.put("icon", result.getIcon() == null ? "file/index.gif" : result.getIcon());
            map.put("bn", result.getBusinessName());
            map.put("cn", result.getCategoryName());
            list.add(map);
        }
        return list;
    }

    @ResponseBody
    @RequestMapping(value = "auto.do", method = RequestMethod.GET)
    public List<String> auto(@RequestParam(value = "keyword", required = false) String keyword,
                                    @RequestParam(value = "count", defaultValue = "8") Integer count)
    {
        return searchManager.autocomplete(keyword, count);
    }
    
    @ResponseBody
    @RequestMapping("test.do")
    public void test() throws Exception{
        mockIndexGenerator.generate();
    }
}
