-- Tables read by JdbcGatewayClientDatabaseFactory (schema version 1): FIX gateways, their sessions (clients) and
-- the customer ids each session serves. Only live rows (IsAlive = 1) with at least one customer binding are read.
CREATE TABLE IF NOT EXISTS FixGateways (
    GatewayId INT AUTO_INCREMENT PRIMARY KEY,
    GatewayName VARCHAR(10) NOT NULL,
    GatewayType INT NOT NULL, -- 1 = FIX order entry, 2 = FIX market data
    IsAlive BOOLEAN NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS FixSessions (
    FixSessionId INT AUTO_INCREMENT PRIMARY KEY,
    GatewayId INT NOT NULL,
    CompId VARCHAR(10) NOT NULL,
    Port INT NOT NULL,
    RemoteAddress VARCHAR(255),
    Password VARCHAR(255),
    IsAlive BOOLEAN NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS CustomerSessionBindings (
    FixSessionId INT NOT NULL,
    CustomerId VARCHAR(255) NOT NULL,
    PRIMARY KEY (FixSessionId, CustomerId)
);
