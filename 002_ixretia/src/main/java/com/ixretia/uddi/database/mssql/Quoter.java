package com.ixretia.uddi.database.mssql;

import com.ixretia.uddi.database.DefaultQuoter;

public class Quoter extends DefaultQuoter {
    /**
     * Quotes the string and marks it as a Unicode literal with the N prefix.
     */
    public String quote(String s, boolean unicode) {
        // A null from quote stays null, never a bare N. A quoted 'abc' becomes N'abc'.
        final String result = quote(s);
        return ((result == null) ? null : ("N" + result));
    }
}
