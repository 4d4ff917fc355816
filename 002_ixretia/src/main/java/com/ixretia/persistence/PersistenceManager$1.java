package com.ixretia.persistence;

/**
 * Package-private class that declares no members.
 */
class PersistenceManager$1 {}
