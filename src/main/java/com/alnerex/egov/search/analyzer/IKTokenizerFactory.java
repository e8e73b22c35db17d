/*
 * Builds one IKTokenizer for each Reader that Solr hands in, passing the factory's isMaxWordLength
 * argument through getBoolean.
 */
package com.alnerex.egov.search.analyzer;

import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.solr.analysis.BaseTokenizerFactory;

/**
 * 在schema中注册IK分词器，参数isMaxWordLength默认为false
 */
public class IKTokenizerFactory extends BaseTokenizerFactory {

    @Override
    public Tokenizer create(Reader in) {
        return new IKTokenizer(in, getBoolean("isMaxWordLength", false));
    }
}
