/*
 * Exposes to Spring the SolrServer stored as a ServletContext attribute keyed by the
 * EgovSolrDispatchFilter class name. Spring calls setServletContext before getObject, and because
 * isSingleton reports true the container keeps the first object it gets.
 */
package com.alnerex.egov.search.solr;

import com.alnerex.egov.search.web.EgovSolrDispatchFilter;

import javax.servlet.ServletContext;

import org.apache.solr.client.solrj.SolrServer;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.web.context.ServletContextAware;

/**
 * 从ServletContext中取出SolrServer的FactoryBean
 * 
 */
public class SolrServerFactoryBean implements FactoryBean<SolrServer>, ServletContextAware
{
    private ServletContext servletContext;
    
    @Override
    public SolrServer getObject() throws Exception {
        // Returns null if the attribute is not yet set when the bean is first resolved, so the
        // attribute must be stored before then.
        return (SolrServer)servletContext.getAttribute(EgovSolrDispatchFilter.class.getName());
    }

    @Override
    public Class<?> getObjectType() {
        return SolrServer.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
