/*
 * After the parent filter loads the cores, wraps them with the default core in an
 * EmbeddedSolrServer and stores it in the servlet context under this class's name.
 */
package com.alnerex.egov.search.web;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.servlet.SolrDispatchFilter;

/**
 * Solr的分发过滤器，初始化后把内嵌的SolrServer放入ServletContext，供SolrServerFactoryBean取用
 */
public class EgovSolrDispatchFilter extends SolrDispatchFilter {

    @Override
    public void init(FilterConfig config) throws ServletException {
        // Must run first, because it creates the cores field that the server is built from.
        super.init(config);
        config.getServletContext().setAttribute(EgovSolrDispatchFilter.class.getName(),
                new EmbeddedSolrServer(cores, cores.getDefaultCoreName()));
    }
}
