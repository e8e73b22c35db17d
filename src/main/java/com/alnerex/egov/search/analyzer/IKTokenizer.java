/*
 * Adapts the IK Chinese segmenter to Lucene's Tokenizer API. Each call to incrementToken pulls one
 * lexeme from IKSegmentation and copies its text, offsets and a position increment into the shared
 * attributes. finalOffset links the calls: it holds the end offset of the last lexeme, is used to
 * work out the next increment, and is reported by end(). reset swaps the input for both this
 * tokenizer and the segmenter and sets finalOffset back to zero.
 */
package com.alnerex.egov.search.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.wltea.analyzer.IKSegmentation;
import org.wltea.analyzer.Lexeme;

/**
 * IK 中文分詞
 */
public final class IKTokenizer extends Tokenizer {

    //iKSegmentation
    private IKSegmentation ikimplement;

    //詞元文本屬性
    private final CharTermAttribute termAtt;
    //詞元位移屬性
    private final OffsetAttribute offsetAtt;
    //詞元分佈位置增量
    private final PositionIncrementAttribute posIncrAtt;
    //最後的位移
    private int finalOffset;

    /**
     * 建構函式
     */
    public IKTokenizer(Reader in, boolean isMaxWordLength) {
        super(in);
        termAtt = addAttribute(CharTermAttribute.class);
        offsetAtt = addAttribute(OffsetAttribute.class);
        posIncrAtt = addAttribute(PositionIncrementAttribute.class);
        //初始化分詞實現
        ikimplement = new IKSegmentation(in, isMaxWordLength);

    }

    /**
     * 返回下一個詞元
     */
    @Override
    public final boolean incrementToken() throws IOException {
        // Clearing first puts the position increment back to Lucene's default of 1, which stays in
        // place whenever the computed gap is not positive.
        clearAttributes();
        Lexeme nextLexeme = ikimplement.next();
        if (nextLexeme != null) {
            //裝入詞元文本
            termAtt.append(nextLexeme.getLexemeText());
            //設定詞元位移
            offsetAtt.setOffset(nextLexeme.getBeginPosition(), nextLexeme
                    .getEndPosition());
            //記錄分詞的最終位置
            int inc = nextLexeme.getEndPosition() - finalOffset;
            // Example: a lexeme ending at 4 after one ending at 2 gives inc 2. An overlapping
            // lexeme ending at 3 after one ending at 4 gives -1, so the default of 1 is kept.
            if (inc > 0) posIncrAtt.setPositionIncrement(inc);
            finalOffset = nextLexeme.getEndPosition();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void reset(Reader input) throws IOException {
        super.reset(input);
        ikimplement.reset(input);
        // Without this, the first increment for new input would be measured from the old input's
        // last offset.
        finalOffset = 0;
    }

    /**
     * Reports an empty offset at the end of the last lexeme, or at 0 if none was produced.
     */
    @Override
    public final void end() {
        // set final offset
        offsetAtt.setOffset(finalOffset, finalOffset);
    }
}
