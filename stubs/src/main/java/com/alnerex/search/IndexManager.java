package com.alnerex.search;

/**
 * Stand-in for the platform's search API type of the same name (not available here):
 * the calls that index providers make on the search back end.
 */
public interface IndexManager {

    void update(Index... indexes);

    void remove(String... ids);

    void reloadBusiness(String businessId);
}
