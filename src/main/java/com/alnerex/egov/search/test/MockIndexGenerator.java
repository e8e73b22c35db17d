/*
 * Fills the index with 1000 random test entries and commits them. Each Index gets its loop counter
 * as id, plus a business id, category id, MIME type and title picked at random from fixed arrays,
 * and the current time as date. The whole batch goes to IndexManager.update as one array, and then
 * the SolrServer is committed.
 */
package com.alnerex.egov.search.test;

import com.alnerex.search.Index;
import com.alnerex.search.IndexManager;
import com.alnerex.search.MimeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;
import org.apache.solr.client.solrj.SolrServer;
import org.springframework.beans.factory.annotation.Autowired;

public class MockIndexGenerator
{
    @Autowired
    private IndexManager indexManager;
    @Autowired
    private SolrServer solrServer;
    
    public void generate() throws Exception{
        String[] bids = {"893159B00A4C4E718AE60955D9E3EFA7","EA58F92E0D534E628854862D17C35CE6","65B656F17D934CC39C29708929CA35C8","8CBF98B052C14D38875CFD23401B8A27","news"};
        String[] cids = {"B11DF04DB51C48098A7FA0BDCDE00ED2","8AEBAE475C86464FA1C5E7A5E3571C03","A0187EB38FF04CD3A34B4074562BE854","7F875A06F84843F288E664FF1D09FFB8"};
        String[] datas = {"周杰伦基于java语言开发的轻量级的中文分词工具包","下面的例子主要是介绍中文分词","请把发件人邮箱加入白名单，以确保正常及时接收邮件","A parody of the postmodern school",
                "这份文件是很有光泽", "Samsung Electronics Co. Ltd", "7200RPM, 8MB cache, IDE Ultra ATA-133"};
        List<Index> indexs = new ArrayList<Index>(1000);
        // Ids are the strings "0" through "999" on every run, so repeated runs produce the same
        // ids.
        for(int i=0;i<1000;i++){
            Index index = new Index();
            index.setId(String.valueOf(i));
            index.setBusinessId(bids[RandomUtils.nextInt(bids.length)]);
            index.setCategoryId(cids[RandomUtils.nextInt(cids.length)]);
            // nextInt(3) yields 0 to 2, so only the first three MimeType constants are used, and
            // the enum needs at least three values.
            index.setMimeType(MimeType.values()[RandomUtils.nextInt(3)]);
            index.setTitle(datas[RandomUtils.nextInt(datas.length)]);
            index.setDate(new Date());
            indexs.add(index);
        }
        indexManager.update(indexs.toArray(new Index[indexs.size()]));
        // The commit follows the update so the whole batch is committed on this server at once.
        solrServer.commit();
    }
}
