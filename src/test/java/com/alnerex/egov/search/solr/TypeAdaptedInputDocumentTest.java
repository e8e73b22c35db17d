/*
 * Pins down how TypeAdaptedInputDocument names fields. Searchable values get a suffix by Java type
 * (a Timestamp gets _t), a Character keeps its bare name, null and empty-string values add no
 * field, and an unsearchable Integer gets _ui.
 */
package com.alnerex.egov.search.solr;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class TypeAdaptedInputDocumentTest {

    @Test
    public void suffixesFieldNamesByTypeAndSearchability() {
        TypeAdaptedInputDocument doc = new TypeAdaptedInputDocument();
        doc.addSearchableField("title", "x");
        doc.addSearchableField("empty", "");
        doc.addSearchableField("none", null);
        doc.addSearchableField("flag", Boolean.TRUE);
        doc.addSearchableField("long", 1L);
        doc.addSearchableField("float", 1f);
        doc.addSearchableField("double", 1d);
        doc.addSearchableField("at", new Timestamp(0));
        doc.addSearchableField("other", 'c');
        doc.addUnsearchableField("count", 5);
        doc.addUnsearchableField("blank", "");
        // Compared as sorted sets, so the order in which the document keeps its fields does not
        // matter; "empty", "none" and "blank" are absent.
        assertEquals(new TreeSet<String>(Arrays.asList("title_s", "flag_b", "long_l", "float_f", "double_d",
                "at_t", "other", "count_ui")), new TreeSet<String>(doc.getFieldNames()));
    }
}
