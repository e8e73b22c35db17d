package com.alnerex.plat.vo;

/**
 * Stand-in for the platform's signed-in user (not available here).
 */
public class UserInfo {
    private final String id;
    private final boolean admin;

    public UserInfo(String id, boolean admin) {
        this.id = id;
        this.admin = admin;
    }

    public String getId() {
        return id;
    }

    public boolean isAdmin() {
        return admin;
    }
}
