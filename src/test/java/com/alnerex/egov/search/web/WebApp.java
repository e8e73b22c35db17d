package com.alnerex.egov.search.web;

import com.alnerex.search.provider.IndexProviderServer;

import java.io.File;
import java.net.ServerSocket;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The program as web.xml joins it: EgovSolrDispatchFilter over the shipped Solr home, then the
 * DispatcherServlet's context from /WEB-INF/search-servlet.xml. Built once for all tests, on an
 * empty index under target/, with the stand-in index provider on a free loopback port serving
 * PROVIDER_DATA.
 */
final class WebApp {

    static final File PROVIDER_DATA = new File("target/test-provider.json");

    private static XmlWebApplicationContext context;
    private static MockMvc mvc;

    static synchronized MockMvc mvc() throws Exception {
        if (mvc == null) {
            File data = new File("target/test-solr-data");
            FileUtils.deleteDirectory(data);
            System.setProperty("solr.solr.home", "src/main/solr");
            System.setProperty("solr.data.dir", data.getPath());
            FileUtils.writeStringToFile(PROVIDER_DATA, "{}", "UTF-8");
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            IndexProviderServer.start(port, PROVIDER_DATA);
            System.setProperty("indexProviderUrls", "http://localhost:" + port + "/indexProvider");
            MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
            new EgovSolrDispatchFilter().init(new MockFilterConfig(servletContext));
            context = new XmlWebApplicationContext();
            context.setServletContext(servletContext);
            context.setConfigLocation("/WEB-INF/search-servlet.xml");
            context.refresh();
            mvc = MockMvcBuilders.webAppContextSetup(context).build();
        }
        return mvc;
    }

    /** A GET by a signed-in admin, through the sign-in stand-in's headers. */
    static MockHttpServletRequestBuilder admin(String url) {
        return MockMvcRequestBuilders.get(url).header("X-User-Id", "1").header("X-User-Admin", "true");
    }

    static <T> T bean(String name, Class<T> type) {
        return context.getBean(name, type);
    }
}
