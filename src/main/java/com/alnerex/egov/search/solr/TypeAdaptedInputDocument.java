/*
 * Builds Solr input documents whose field names get a suffix taken from the value's runtime type,
 * with an extra "u" marking fields added as unsearchable. Null values and empty strings are
 * skipped, so no field is added for them.
 */
package com.alnerex.egov.search.solr;

import java.util.Date;

import org.apache.solr.common.SolrInputDocument;

/**
 * 可以根据添加字段资格（索引 or 结果）添加类型后缀
 * 
 */
public class TypeAdaptedInputDocument extends SolrInputDocument
{
    private static final long serialVersionUID = 1058814711110042655L;

    public void addSearchableField(String name, Object value) {
        // Whitespace-only strings pass this check and are added.
        if (value == null || (value instanceof String && ("".equals(value)))) {
            return;
        }
        addField(appendTypeSuffix(name, value, true), value);
    }

    public void addUnsearchableField(String name, Object value) {
        if (value == null || (value instanceof String && ("".equals(value)))) {
            return;
        }
        addField(appendTypeSuffix(name, value, false), value);
    }

    /**
     * Examples: ("title", "abc", true) gives "title_s"; ("count", 5L, false) gives "count_ul"; a
     * Date subclass such as java.sql.Timestamp gets "t" through isAssignableFrom; any other type,
     * such as BigDecimal, keeps the bare name with no suffix.
     */
    private static String appendTypeSuffix(String name, Object value, boolean isSearchable) {
        String p;
        Class clazz = value.getClass();
        if (clazz == String.class) {
            p = "s";
        } else if (clazz == Boolean.class) {
            p = "b";
        } else if (clazz == Integer.class) {
            p = "i";
        } else if (clazz == Long.class) {
            p = "l";
        } else if (clazz == Float.class) {
            p = "f";
        } else if (clazz == Double.class) {
            p = "d";
        } else if (Date.class.isAssignableFrom(clazz)) {
            p = "t";
        } else {
            return name;
        }
        return name + "_" + (isSearchable ? "" : "u") + p;
    }
}
