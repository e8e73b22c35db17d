package org.wltea.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.wltea.analyzer.core.IKSegmenter;

/**
 * Stand-in for IK Analyzer 3.x's segmenter API, handing on to the served IK 2012's IKSegmenter.
 */
public final class IKSegmentation {

    private final IKSegmenter segmenter;

    public IKSegmentation(Reader input, boolean isMaxWordLength) {
        segmenter = new IKSegmenter(input, isMaxWordLength);
    }

    /**
     * The next lexeme, or null at the end of the input.
     */
    public Lexeme next() throws IOException {
        org.wltea.analyzer.core.Lexeme lexeme = segmenter.next();
        return lexeme == null ? null : new Lexeme(lexeme);
    }

    public void reset(Reader input) {
        segmenter.reset(input);
    }
}
