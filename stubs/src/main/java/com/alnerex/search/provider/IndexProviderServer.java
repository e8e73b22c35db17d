/*
 * getTotalCount and getIndexes keep only indexes whose categoryId equals the argument exactly, in
 * file order; getIndexes clamps both sublist ends to the list length, so start 5, size 10 over 7
 * matches gives items 5 and 6, and a start past the end gives an empty list. An unreadable data
 * file surfaces as IllegalStateException from every call but ping.
 */
package com.alnerex.search.provider;

import com.alnerex.search.Business;
import com.alnerex.search.Index;
import com.alnerex.search.IndexProvider;

import com.caucho.hessian.server.HessianSkeleton;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.UntypedObjectDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a business system (an index provider), which can't be had here: serves
 * IndexProvider over Hessian 2 at http://localhost:PORT/indexProvider from a JSON data file of
 * businesses (with their categories) and indexes. The file is read at each call, so an edited file
 * shows on the next reload.
 *
 * Usage: IndexProviderServer PORT DATA_FILE
 */
public class IndexProviderServer implements IndexProvider {

    /** The data file's content. */
    public static class Data {
        public List<Business> businesses = new ArrayList<Business>();
        public List<Index> indexes = new ArrayList<Index>();
    }

    /** Reads the extra fields' Serializable values as plain JSON values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new SimpleModule()
            .addDeserializer(Serializable.class, (JsonDeserializer) UntypedObjectDeserializer.Vanilla.std));

    private final File dataFile;

    public IndexProviderServer(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("IndexProvider serving " + args[1] + " at http://localhost:" + args[0] + "/indexProvider");
    }

    public static HttpServer start(int port, File dataFile) throws IOException {
        final HessianSkeleton skeleton = new HessianSkeleton(new IndexProviderServer(dataFile), IndexProvider.class);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/indexProvider", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                skeleton.invoke(exchange.getRequestBody(), out);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    private Data read() {
        try {
            return MAPPER.readValue(dataFile, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile, e);
        }
    }

    private List<Index> indexes(String categoryId) {
        List<Index> list = new ArrayList<Index>();
        for (Index index : read().indexes) {
            if (categoryId.equals(index.getCategoryId())) {
                list.add(index);
            }
        }
        return list;
    }

    public List<Business> getBusinesses() {
        return read().businesses;
    }

    public int getTotalCount(String categoryId) {
        return indexes(categoryId).size();
    }

    public List<Index> getIndexes(String categoryId, int start, int size) {
        List<Index> list = indexes(categoryId);
        return new ArrayList<Index>(list.subList(Math.min(start, list.size()), Math.min(start + size, list.size())));
    }

    public boolean ping() {
        return true;
    }
}
