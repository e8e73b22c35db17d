/*
 * Converts Index objects into Solr input documents and adds or deletes them directly through
 * SolrServer. It serves as the IndexManager that CategoryIndexManagerImpl's rebuild tasks feed,
 * and it passes business reload requests on to CategoryIndexManager.reload. Nothing here commits,
 * so changes become visible only after a commit elsewhere.
 */
package com.alnerex.egov.search.service.impl;

import com.alnerex.egov.search.service.CategoryIndexManager;
import com.alnerex.egov.search.solr.TypeAdaptedInputDocument;
import com.alnerex.search.Index;
import com.alnerex.search.IndexManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalIndexManager implements IndexManager {
	
    protected static final Logger LOG = LoggerFactory.getLogger(InternalIndexManager.class);
    private SolrServer solrServer;
    private CategoryIndexManager categoryManager;

    public void setSolrServer(SolrServer solrServer) {
        this.solrServer = solrServer;
    }

    public void setCategoryManager(CategoryIndexManager categoryManager) {
        this.categoryManager = categoryManager;
    }
    

    public void update(Index... indexes) {
        // A null or empty argument does nothing, which covers the empty last page of a rebuild.
        if (ArrayUtils.isEmpty(indexes)) {
            return;
        }
        List<SolrInputDocument> inputs = new ArrayList<SolrInputDocument>(indexes.length);
        for (Index index : indexes) {
            TypeAdaptedInputDocument input = new TypeAdaptedInputDocument();
            input.addField("id", index.getId());
            // Type 0 marks content documents, and the ACL documents written by
            // CategoryIndexManagerImpl use type 1.
            input.addField("type", 0);
            // The enum ordinal is stored, so reordering MimeType constants changes the meaning of
            // values already in the index.
            input.addField("mimeType", index.getMimeType().ordinal());
            input.addField("businessId", index.getBusinessId());
            input.addField("categoryId", index.getCategoryId());
            if (index.getOwnerIds() != null) {
                for (String ownerId : index.getOwnerIds()) {
                    input.addField("ownerId", ownerId);
                }
            }
            input.addField("title", Index.trimTag(index.getTitle()));
            // Holds the first 20 characters of the tag-stripped title. A shorter title is kept
            // whole.
            input.addField("titleAuto", StringUtils.substring(Index.trimTag(index.getTitle()), 0, 20));
            input.addField("body", Index.trimTag(index.getBody()));
            input.addField("date", index.getDate());
            input.addField("public", index.isPublic());

            // Provider-supplied extra fields are split by kind, searchable ones here and
            // stored-only ones in the loop below.
            for (Map.Entry<String, Serializable> entry : index.getSearchableFields().entrySet()) {
                input.addSearchableField(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Serializable> entry : index.getFields().entrySet()) {
                input.addUnsearchableField(entry.getKey(), entry.getValue());
            }
            inputs.add(input);
        }
        // Failures are logged, not thrown, so a rebuild loop carries on and still counts the batch
        // as complete.
        try {
            solrServer.add(inputs);
        } catch (Exception e) {
            LOG.error("Error to update index [" + Arrays.toString(indexes) + "],message:[" + e.getMessage() + "]");
        }
    }

    public void remove(String... ids) {
        if (ArrayUtils.isEmpty(ids)) {
            return;
        }
        try {
            // All ids go to Solr in one delete request.
            solrServer.deleteById(Arrays.asList(ids));
        } catch (Exception e) {
            LOG.error("Error to remove index [id:" + Arrays.toString(ids) + "],message:[" + e.getMessage() + "]");
        }
    }

    public void reloadBusiness(String businessId) {
        categoryManager.reload(businessId);
    }
}
