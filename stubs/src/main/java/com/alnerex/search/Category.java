package com.alnerex.search;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's search API type of the same name (not available here):
 * a category of a business, the roles that may see it and its own result templates.
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String icon;
    private String businessId;
    private List<String> roleIds;
    /** Templates by type: textUrl, textBody, fileUrl, fileBody; a missing one falls back to the business's. */
    private Map<String, String> tpls = new HashMap<String, String>();
    private Map<String, Object> tplVars = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public List<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<String> roleIds) {
        this.roleIds = roleIds;
    }

    public void setTpls(Map<String, String> tpls) {
        this.tpls = tpls;
    }

    public String getTpl(String type) {
        return tpls.get(type);
    }

    public Map<String, Object> getTplVars() {
        return tplVars;
    }

    public void setTplVars(Map<String, Object> tplVars) {
        this.tplVars = tplVars;
    }
}
