package com.alnerex.search;

/**
 * Stand-in for the platform's search API type of the same name (not available here).
 * Stored in the index by ordinal: TEXT is 0; BIN stands for all files, 1 to 3.
 */
public enum MimeType {
    TEXT("文本"), BIN("文件"), DOC("文档"), IMG("图片");

    private final String name;

    MimeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
