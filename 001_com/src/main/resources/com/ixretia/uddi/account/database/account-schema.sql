-- Tables of the user accounts (DBAccountApiImpl, DBAccountExtApiImpl), HSQLDB and PostgreSQL.
-- passwd: one row per account. password holds the Base64 form of the MD5 digest of the password;
-- flags are 'y'/'n'; expiration, lastLoginTime and currentLoginTime are epoch milliseconds;
-- entitiesLimit holds the limit of businesses.
CREATE TABLE passwd (
    loginName          VARCHAR(255) NOT NULL PRIMARY KEY,
    password           VARCHAR(255) NOT NULL,
    email              VARCHAR(255),
    fullName           VARCHAR(255),
    description        VARCHAR(255),
    languageCode       VARCHAR(255),
    businessName       VARCHAR(255),
    phone              VARCHAR(255),
    alternatePhone     VARCHAR(255),
    address            VARCHAR(255),
    city               VARCHAR(255),
    stateProvince      VARCHAR(255),
    country            VARCHAR(255),
    zip                VARCHAR(255),
    enableCode         VARCHAR(64),
    expiration         BIGINT NOT NULL,
    expires            CHAR(1) NOT NULL,
    externalAccount    CHAR(1) NOT NULL,
    blocked            CHAR(1) NOT NULL,
    tModelsLimit       INTEGER,
    entitiesLimit      INTEGER,
    servicesLimit      INTEGER,
    bindingsLimit      INTEGER,
    assertionsLimit    INTEGER,
    subscriptionsLimit INTEGER,
    lastLoginTime      BIGINT,
    currentLoginTime   BIGINT DEFAULT 0
);

-- passwdProperty: name/value properties of an account (a name may repeat); they go with the account.
CREATE TABLE passwdProperty (
    loginName VARCHAR(255) NOT NULL REFERENCES passwd (loginName) ON DELETE CASCADE,
    name      VARCHAR(255) NOT NULL,
    value     VARCHAR(255)
);

CREATE INDEX passwdProperty_loginName ON passwdProperty (loginName);
