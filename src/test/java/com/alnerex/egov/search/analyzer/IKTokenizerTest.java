/*
 * Checks that IKTokenizer in max-word-length mode splits a Chinese phrase into terms with
 * character offsets. It then checks that the same tokenizer, reset to empty input, yields no terms
 * and ends with offset 0.
 */
package com.alnerex.egov.search.analyzer;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.junit.Test;

public class IKTokenizerTest {

    @Test
    public void givesIkTermsWithOffsets() throws Exception {
        IKTokenizer tokenizer = new IKTokenizer(new StringReader("中文分词工具包"), true);
        CharTermAttribute term = tokenizer.getAttribute(CharTermAttribute.class);
        OffsetAttribute offset = tokenizer.getAttribute(OffsetAttribute.class);
        StringBuilder terms = new StringBuilder();
        while (tokenizer.incrementToken()) {
            terms.append(term).append(' ').append(offset.startOffset()).append('-').append(offset.endOffset()).append(';');
        }
        tokenizer.end();
        assertEquals("中文 0-2;分词 2-4;工具包 4-7;", terms.toString());
        // end() leaves the final offset at the input length, which is 7 characters here.
        assertEquals(7, offset.endOffset());

        // Reuses the same tokenizer and attributes, so offset below reflects the second input.
        tokenizer.reset(new StringReader(""));
        while (tokenizer.incrementToken()) {
        }
        tokenizer.end();
        assertEquals(0, offset.endOffset());
    }
}
