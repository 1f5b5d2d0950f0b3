package cn.m4399.operate.support.log;

import java.util.Map;

/**
 * Writes a map structure as JSON text.
 */
class JsonWriter {
    private static final String QUOTE = "\"";
    private static final String COLON = ":";
    private static final String COMMA = ",";
    private static final String OPEN_BRACE = "{";
    private static final String CLOSE_BRACE = "}";

    /**
     * Newline, CR, double quote and backslash get JSON escapes. Every other char at or below 0x1F
     * becomes a space.
     */
    private static final char[] ESCAPED_CHARS = new char[]{'\n', '\r', '"', '\\'};
    private static final String[] ESCAPE_REPLACEMENTS = new String[]{"\\n", "\\r", "\\\"", "\\\\"};

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static String escapeJson(String contents) {
        StringBuilder buffer = new StringBuilder(contents.length());
        for (int index = 0; index < contents.length(); index++) {
            char c = contents.charAt(index);
            boolean escapingRequired = false;
            for (int i = 0; i < ESCAPED_CHARS.length; i++) {
                if (c == ESCAPED_CHARS[i]) {
                    buffer.append(ESCAPE_REPLACEMENTS[i]);
                    escapingRequired = true;
                    break;
                }
            }
            if (!escapingRequired) {
                // For example, "a<TAB>b" becomes "a b".
                if (c <= 0x1F) { // Replace other control characters with space
                    c = ' ';
                }
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    private void appendEntry(Object key, Object data, StringBuilder appendable) {
        appendable.append(QUOTE);
        appendable.append(key);
        appendable.append(QUOTE);
        appendable.append(COLON);
        if (data instanceof String) {
            appendable.append(QUOTE);
            appendable.append(escapeJson((String) data));
            appendable.append(QUOTE);
        } else {
            // Non-string values are written through their string form, so numbers and booleans
            // appear bare and null appears as null.
            appendable.append(data);
        }
    }

    @SuppressWarnings("unchecked")
    private void appendNode(Object key, Object data, StringBuilder appendable) {
        // Nested maps recurse into nested objects. Entry order follows the map's iteration order.
        if (data instanceof Map) {
            appendable.append(QUOTE);
            appendable.append(key);
            appendable.append(QUOTE);
            appendable.append(COLON);
            appendable.append(OPEN_BRACE);
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) data).entrySet()) {
                appendNode(entry.getKey(), entry.getValue(), appendable);
                appendable.append(COMMA);
            }
            // Drop the last comma; an empty map wrote none
            if (!((Map<Object, Object>) data).isEmpty()) {
                appendable.replace(appendable.length() - COMMA.length(), appendable.length(), "");
            }
            appendable.append(CLOSE_BRACE);
        } else {
            appendEntry(key, data, appendable);
        }
    }

    /**
     * Generate a json text.
     *
     * @param data The data with map structure, such as {@code {"status":0,"desc":{"msg":"OK!"}}}
     * @return The json text, followed by a line separator.
     */
    public String toJson(Map<String, Object> data) {
        // For example, {status=0, desc={msg=OK!}} gives {"status":0,"desc":{"msg":"OK!"}} followed
        // by the line separator.
        StringBuilder json = new StringBuilder();
        json.append(OPEN_BRACE);
        for (Map.Entry<String, Object> item : data.entrySet()) {
            appendNode(item.getKey(), item.getValue(), json);
            json.append(COMMA);
        }
        // Drop the last comma; an empty map wrote none
        if (!data.isEmpty()) {
            json.replace(json.length() - COMMA.length(), json.length(), "");
        }
        json.append(CLOSE_BRACE);
        // The trailing separator ends each JSON document on its own line.
        json.append(LINE_SEPARATOR);

        return json.toString();
    }
}
