package com.ixretia.uddi.util;

class UUIDInternal {
    static class UUIDT {
        long timeLow;
        int timeMid;
        int timeHiAndVersion;
        char clockSeqHiAndReserved;
        char clockSeqLow;
        String node;

        public String toString() {
            return digits(timeLow, 8) + "-" +
                    digits(timeMid, 4) + "-" +
                    digits(timeHiAndVersion, 4) + "-" +
                    digits(clockSeqHiAndReserved, 2) +
                    digits(clockSeqLow, 2) + "-" +
                    node;
        }

        public String getNetAddress() {
            // 8 + 2 + 2 = 12 hex characters, the length UUID.setNetAddress requires.
            return digits(timeLow, 8) + digits(clockSeqHiAndReserved, 2) + digits(clockSeqLow, 2);
        }

        private String digits(long val, int digits) {
            long hi = 1L << (digits * 4);
            // Setting one bit above the field and dropping the leading '1' zero-pads to exactly
            // `digits` lowercase hex characters. For example, digits(0x2a, 4) gives 0x1002a, then
            // "1002a", then "002a".
            return Long.toHexString(hi | (val & (hi - 1))).substring(1);
        }
    }

    static class Unsigned64T {

        long lo; /* low 32 bits */
        long hi; /* high 32 bits */
    }

    /**
     * No format check here. UUID.setNetAddress validates before calling this.
     */
    public static void setNetAddress(String address) {
        DEFAULT_NETADDRESS = address;
    }

    public UUIDInternal() {
        uuidInit();
    }

    /*
    * Add a 64-bit value to a 64-bit value (lo and hi are first and second 32 bit
    * quanta, respectively), storing the result in sum.
    */
    public void add64bTo64b(Unsigned64T A, Unsigned64T B, Unsigned64T sum) {
        // Carry into hi is inferred from bit 31. When both operands have it set there is always a
        // carry. When exactly one has it set, the carry happens only if the sum's bit 31 is clear.
        if (((A.lo & 0x80000000L) ^
                (B.lo & 0x80000000L)) == 0) {

            if ((A.lo & 0x80000000L) != 0) {
                sum.lo = A.lo + B.lo;
                sum.hi = A.hi + B.hi + 1;
            } else {
                sum.lo = A.lo + B.lo;
                sum.hi = A.hi + B.hi;
            }
        } else {
            sum.lo = A.lo + B.lo;
            sum.hi = A.hi + B.hi;
            if ((sum.lo & 0x80000000L) == 0) {
                sum.hi = sum.hi + 1;
            }
        }
    }

    /*
    * Add a 16-bit value to a 64-bit value
    *
    * @param A     value to add
    * @param B     value to add to
    * @param sum   stores the result
    */
    public void add16bTo64b(int A, Unsigned64T B, Unsigned64T sum) {
        sum.hi = B.hi;
        // Same carry rule as add64bTo64b, applied to the 16-bit operand.
        if ((B.lo & 0x80000000L) != 0L) {
            sum.lo = A + B.lo;
            if ((sum.lo & 0x80000000L) == 0)
                sum.hi = sum.hi + 1;
        } else
            sum.lo = A + B.lo;
    }

    /*
     * The clock sequence, and last time stamp are used to ensure uniqueness
     * of the created UUIDs.
     */
    private static Unsigned64T timeLast = new Unsigned64T();
    private static int clockSeq;
    static long randM;
    static long randIa;
    static long randIb;
    static long randIrand;
    private static String DEFAULT_NETADDRESS =
            "123456789012";

    /*
     * A mask used in random number generation
     */
    private static long RAND_MASK =
            (1 << 14) - 1;

    /*
     * The last allowable "clock sequence." After this value, the clock
     * sequence wraps back to 1.
     */
    private static int CLOCK_SEQ_LAST =
            (int) RAND_MASK;

    void mult32(long u, long v, Unsigned64T result) {
        // Splits both operands into 16-bit halves so no partial product overflows a long.
        // result.lo keeps the low 32 bits and result.hi the rest.
        long u1 = u >> 16;
        long u2 = u & 0xFFFF;
        long v1 = v >> 16;
        long v2 = v & 0xFFFF;
        long temp = u2 * v2;
        result.lo = temp & 0xFFFF;
        temp = u1 * v2 + (temp >> 16);
        result.hi = temp >> 16;
        temp = u2 * v1 + (temp & 0xFFFF);
        result.lo += (temp & 0xFFFF) << 16;
        result.hi += u1 * v1 + (temp >> 16);
    }

    /*
     * Get system time converted to UUID time (100 ns units).
     */
    void getSystemTime(Unsigned64T uuidTime) /* Set to UUID system time */
    {
        Unsigned64T utc = new UUIDInternal.Unsigned64T();
        Unsigned64T usecs = new UUIDInternal.Unsigned64T();
        Unsigned64T osBaseTimeDiff = new UUIDInternal.Unsigned64T();
        // Whole seconds times 10^7 plus the millisecond remainder as microseconds times 10, both
        // in 100 ns units. For example, tp = 1500 gives 10,000,000 + 5,000,000 = 15,000,000.
        long tp = System.currentTimeMillis();

        /*
         * Offset between UUID formatted times and nix formatted times.
         * UUID UTC base time is October 15, 1582.
         * nix base time is January 1, 1970.
         */
        mult32(tp / 1000, 10000000, utc);
        mult32(tp % 1000 * 1000, 10, usecs);
        add64bTo64b(usecs, utc, utc);
        osBaseTimeDiff.lo = 0x13814000;
        osBaseTimeDiff.hi = 0x01b21dd2;
        add64bTo64b(utc, osBaseTimeDiff, uuidTime);
    }

    /**
     * The identity hash of a fresh Object, not a process id.
     */
    static int pid = new Object().hashCode();
    static Object mutex = new Object();

    /*
     * Seeds the pseudo random generator from the current time and pid.
     */
    void trueRandomInit() {
        UUIDInternal.Unsigned64T t = new UUIDInternal.Unsigned64T();
        randM = 971;
        randIa = 11113;
        randIb = 104322;
        randIrand = 4181;
        getSystemTime(t);
        // XORs the four 16-bit chunks of the current time into a single seed.
        int seed = (int) (t.lo & 0xffff);
        seed = seed ^ (int) ((t.lo >> 16) & 0xffff);
        seed = seed ^ (int) (t.hi & 0xffff);
        seed = seed ^ (int) ((t.hi >> 16) & 0xffff);
        randIrand += seed + pid;
    }

    /*
     * Generate a pseudo random number
     */
    static int trueRandom() {
        randM += 7;
        if (randM >= 9973) randM -= 9871;
        randIa += 1907;
        if (randIa >= 99991) randIa -= 89989;
        randIb += 73939;
        if (randIb >= 224729) randIb -= 96233;
        randIrand = randIrand * randM + randIa + randIb;
        return (int) ((randIrand >> 16) ^ (randIrand & RAND_MASK));
    }

    /*
     * Seeds the random generator and records the initial time and clock sequence.
     */
    public void uuidInit() {
        trueRandomInit();
        getSystemTime(timeLast);
        clockSeq = trueRandom();
    }

    /*
    * Compare two UUID timestamps.
    *
    * @param time1
    * @param  time2
    * @return 0 if time1 = time2, -1 if time1 < time2, else 1
    */
    int timeCmp(Unsigned64T time1, Unsigned64T time2) {
        if (time1.hi < time2.hi) return (-1);
        if (time1.hi > time2.hi) return (1);
        if (time1.lo < time2.lo) return (-1);
        if (time1.lo > time2.lo) return (1);
        return (0);
    }

    void newClockSeq() {
        // Keeps the sequence within 1..16383 (CLOCK_SEQ_LAST). 0 is skipped, so 16383 wraps to 1.
        clockSeq = (clockSeq + 1) % (CLOCK_SEQ_LAST + 1);
        if (clockSeq == 0) clockSeq = 1;
    }

    /* Counter added to the timestamp when consecutive calls get the same time */
    static int timeAdjust = 0;

    /*
     * Create a version 1 (time-based) UUID.
     */
    public UUIDT uuidCreate() {
        // Time, clock sequence and counter are static, so one static lock serializes creation
        // across all instances.
        synchronized (mutex) {
            UUIDT uuid = new UUIDT();     /*  Unique identifier to create */
            Unsigned64T timeNow =            /* The current time */
                    new Unsigned64T();
            /* lo  = the low 4 bytes */
            /* hi  = the high 4 bytes */
            int gotNoTime = 0;
            String eaddr = DEFAULT_NETADDRESS;

            do {
                /* Repeat until a unique time is acquired */
                gotNoTime = 0;
                getSystemTime(timeNow);
                switch (timeCmp(timeNow, timeLast)) {
                    case -1: /* Time has gone backwards */
                        // A clock that went backwards gets a new clock sequence so repeated
                        // timestamps do not repeat UUIDs.
                        newClockSeq();
                        timeAdjust = 0;
                        break;
                    case 1:  /* Time has advanced */
                        timeAdjust = 0;
                        break;
                    case 0:
                    default: /* Time has not changed */
                        // After 32767 calls on one clock reading the loop spins until the clock
                        // moves.
                        if (timeAdjust == 32767) gotNoTime = 1;
                        else
                            timeAdjust++;
                }
            } while (gotNoTime != 0);
            // timeLast keeps the unadjusted reading, so timeAdjust counts calls within one clock
            // reading.
            timeLast.lo = timeNow.lo;
            timeLast.hi = timeNow.hi;
            /*
            * Add in time adjust corrections (consecutive calls produced
            * the same time).
            */
            if (timeAdjust != 0) {
                // Adds the counter in 100 ns units so same-reading timestamps differ.
                add16bTo64b(timeAdjust, timeNow, timeNow);
            }
            /*
            * Construct a version 1 uuid with the information we've
            * gathered plus a few constants.
            */
            uuid.timeLow = timeNow.lo;
            uuid.timeMid = (int) (timeNow.hi & 0xFFFF);
            // Takes bits 16..27 of the high word. The top 4 bits of the field then carry version
            // 1.
            uuid.timeHiAndVersion = (int) ((timeNow.hi & 0x0FFF0000) >> 16);
            uuid.timeHiAndVersion |= (1 << 12);
            uuid.clockSeqLow = (char) (clockSeq & 0xFF);
            // Only bits 8..13 of the 14-bit sequence go here. The 0x80 below sets the top two bits
            // to the '10' variant.
            uuid.clockSeqHiAndReserved = (char) ((clockSeq & 0x3F00) >> 8);
            uuid.clockSeqHiAndReserved |= 0x80;
            uuid.node = eaddr;
            return uuid;
        }
    }

    public String uuidgen() {
        // Generated hex is already lowercase. This also lowers a node string given directly to
        // UUIDInternal.setNetAddress.
        return uuidCreate().toString().toLowerCase();
    }

    public String getNetAddress() {
        return uuidCreate().getNetAddress();
    }

}
