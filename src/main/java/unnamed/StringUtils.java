package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers.
 */
public class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * URL-encodes a value as UTF-8, so "rock & roll" gives "rock+%26+roll".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Makes a search query for a URL: surrounding and repeated white space dropped, then encoded.
     */
    public static String formatQuery(String query) {
        return urlEncode(query == null ? null : query.trim().replaceAll("\\s+", " "));
    }
}
