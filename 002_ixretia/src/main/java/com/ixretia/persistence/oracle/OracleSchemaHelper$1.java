package com.ixretia.persistence.oracle;

/**
 * Declares no fields, constructors or methods of its own.
 */
class OracleSchemaHelper$1 {
}
