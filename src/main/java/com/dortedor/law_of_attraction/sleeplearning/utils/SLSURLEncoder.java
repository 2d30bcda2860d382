package com.dortedor.law_of_attraction.sleeplearning.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SLSURLEncoder {
    /**
     * Encodes a file name for use in a URL path, with spaces as %20.
     */
    public static String encode(String fileName) {
        try {
            // URLEncoder does form encoding and turns spaces into "+", which a URL path would keep
            // as a literal plus. "Attract Love.mp3" becomes "Attract%20Love.mp3".
            return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this cannot happen.
            throw new IllegalStateException(e);
        }
    }
}
