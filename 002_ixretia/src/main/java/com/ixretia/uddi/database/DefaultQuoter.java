package com.ixretia.uddi.database;

/**
 * Standard SQL quoting: the value between single quotes, each single quote doubled. For example
 * O'Hara gives 'O''Hara'.
 */
public class DefaultQuoter implements Quoter {

    public String quote(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        sb.append('\'');
        return sb.toString();
    }

    public String quote(String s, boolean unicode) {
        return quote(s);
    }
}
