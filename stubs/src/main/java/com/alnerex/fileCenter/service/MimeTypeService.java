package com.alnerex.fileCenter.service;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the platform's file center service (not available here).
 */
public class MimeTypeService {

    /**
     * Icon file name for the file's extension: "report.PDF" gives "pdf.gif"; no extension gives
     * the default "index.gif".
     */
    public String getIcon(String fileName) {
        String ext = StringUtils.substringAfterLast(fileName, ".");
        return StringUtils.isBlank(ext) ? "index.gif" : ext.toLowerCase(Locale.ROOT) + ".gif";
    }
}
