-- Tables of the groups (DBGroupApiImpl, DBGroupExtApiImpl), HSQLDB and PostgreSQL; run after
-- account-schema.sql. groups: one row per group; ownerName is a login name (no foreign key: the owner
-- may be system or a user of a directory); flags are 'y'/'n', retirementStatus stays null until the
-- group is retired or unretired.
CREATE TABLE groups (
    groupName        VARCHAR(255) NOT NULL PRIMARY KEY,
    ownerName        VARCHAR(255) NOT NULL,
    description      VARCHAR(255),
    private          CHAR(1) NOT NULL,
    externalGroup    CHAR(1) NOT NULL,
    retirementStatus CHAR(1)
);

-- groupMembers: the login names of the members (no foreign key on memberName: a member may be a
-- user of a directory); the members go with their group.
CREATE TABLE groupMembers (
    groupName  VARCHAR(255) NOT NULL REFERENCES groups (groupName) ON DELETE CASCADE,
    memberName VARCHAR(255) NOT NULL,
    PRIMARY KEY (groupName, memberName)
);

CREATE INDEX groupMembers_memberName ON groupMembers (memberName);

-- the four fixed groups; the members of the two first are the accounts themselves
INSERT INTO groups (groupName, ownerName, description, private, externalGroup) VALUES ('system#everyone', 'system', 'Everyone, including anonymous users.', 'n', 'n');
INSERT INTO groups (groupName, ownerName, description, private, externalGroup) VALUES ('system#registered', 'system', 'All registered (authenticated) users.', 'n', 'n');
INSERT INTO groups (groupName, ownerName, description, private, externalGroup) VALUES ('system#intranet', 'system', 'All users of the intranet.', 'n', 'n');
INSERT INTO groups (groupName, ownerName, description, private, externalGroup) VALUES ('hpsoa#administrators', 'admin', 'Administrators of the registry.', 'n', 'n');
