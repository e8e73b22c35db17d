package org.wltea.analyzer;

/**
 * Stand-in for IK Analyzer 3.x's lexeme API, over a lexeme of the served IK 2012.
 */
public final class Lexeme {

    private final org.wltea.analyzer.core.Lexeme lexeme;

    Lexeme(org.wltea.analyzer.core.Lexeme lexeme) {
        this.lexeme = lexeme;
    }

    public String getLexemeText() {
        return lexeme.getLexemeText();
    }

    public int getBeginPosition() {
        return lexeme.getBeginPosition();
    }

    public int getEndPosition() {
        return lexeme.getEndPosition();
    }
}
