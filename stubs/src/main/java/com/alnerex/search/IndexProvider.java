package com.alnerex.search;

import java.util.List;

/**
 * Stand-in for the platform's search API type of the same name (not available here):
 * what a business system serves to the search back end over Hessian.
 */
public interface IndexProvider {

    List<Business> getBusinesses();

    int getTotalCount(String categoryId);

    List<Index> getIndexes(String categoryId, int start, int size);

    boolean ping();
}
