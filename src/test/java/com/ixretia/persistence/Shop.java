package com.ixretia.persistence;

import java.util.ArrayList;
import java.util.Date;

/**
 * Small persistent classes of the persistence tests: a Purchase refers to a Customer, a Line to
 * a Purchase (and is keyed by it and its number).
 */
public class Shop {

    public static final Class[] ALL = {Customer.class, Purchase.class, Line.class, Visit.class};

    public static class Customer {
        public long idPK;
        public String name;
        public Boolean vip;
        public Date since;
        public int visits;
        public static int notPersistent;
        public transient int notPersistentEither;
    }

    public static class Purchase {
        public long idPK;
        public long customerFK;
        public double amount;
        public String note;
    }

    public static class Line {
        public long purchaseFKPK;
        public int noPK;
        public String item;
        public ArrayList tags;
    }

    /** No key: store always inserts. */
    public static class Visit {
        public String who;
    }
}
