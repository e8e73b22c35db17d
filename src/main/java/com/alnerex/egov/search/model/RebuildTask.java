/*
 * Holds the state of one category rebuild: the business and category it belongs to, when it began,
 * how many documents it expects and has finished, and the Future of its job. startAt and
 * totalCount are volatile and completeCount is an AtomicInteger, so one thread can write them
 * while another reads them without locking.
 */
package com.alnerex.egov.search.model;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A running rebuild of one category. The task's thread raises completeCount while the queue page
 * reads it.
 */
public class RebuildTask {
    private String businessId;
    private String categoryId;
    private volatile Date startAt;
    private volatile int totalCount;
    private final AtomicInteger completeCount = new AtomicInteger();
    private Future future;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCompleteCount() {
        return completeCount.get();
    }

    /**
     * Adds a whole batch at once; addAndGet keeps concurrent increments from being lost, so two
     * batches of 100 starting from 0 give 200.
     */
    public void incrementCompleteCount(int count) {
        completeCount.addAndGet(count);
    }

    public Future getFuture() {
        return future;
    }

    public void setFuture(Future future) {
        this.future = future;
    }
}
