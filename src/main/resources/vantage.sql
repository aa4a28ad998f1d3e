-- The alarm manager's database, its JDBC user and its settings. Run as root:
--   mariadb < src/main/resources/vantage.sql
CREATE DATABASE IF NOT EXISTS vantage;
CREATE USER IF NOT EXISTS 'vantage'@'localhost' IDENTIFIED BY 'vantage';
CREATE USER IF NOT EXISTS 'vantage'@'127.0.0.1' IDENTIFIED BY 'vantage';
GRANT ALL ON vantage.* TO 'vantage'@'localhost', 'vantage'@'127.0.0.1';
USE vantage;

CREATE TABLE IF NOT EXISTS Alarm (
  alarmID BIGINT PRIMARY KEY,
  source VARCHAR(255),
  msgType TINYINT,
  count INT,
  severity TINYINT,
  devTimeStamp BIGINT,
  vantageTimeStamp BIGINT,
  status TINYINT,
  message VARCHAR(255),
  acker VARCHAR(255),
  ackedTime BIGINT
);
CREATE SEQUENCE IF NOT EXISTS AlarmSeq;
CREATE TABLE IF NOT EXISTS HistoryAlarm LIKE Alarm;
ALTER TABLE HistoryAlarm ADD COLUMN IF NOT EXISTS clearedTime BIGINT;

CREATE TABLE IF NOT EXISTS ContactInfo (
  contactID BIGINT PRIMARY KEY,
  email VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS DeviceHook (
  hookID BIGINT PRIMARY KEY,
  contactInfoCmr_contactID BIGINT
);
CREATE TABLE IF NOT EXISTS TelveTorDevice (
  sgid BIGINT PRIMARY KEY,
  status INT NOT NULL DEFAULT 0,
  deviceHookCmr_hookID BIGINT
);
CREATE TABLE IF NOT EXISTS TopologyNode (
  sgid BIGINT PRIMARY KEY,
  alarmed BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS StatusMessage (
  messageID BIGINT AUTO_INCREMENT PRIMARY KEY,
  source VARCHAR(255),
  message VARCHAR(255),
  postTime BIGINT
);
CREATE TABLE IF NOT EXISTS OperationLog (
  logID BIGINT AUTO_INCREMENT PRIMARY KEY,
  module VARCHAR(255),
  action VARCHAR(255),
  detail VARCHAR(255),
  userName VARCHAR(255),
  logTime BIGINT
);

CREATE TABLE IF NOT EXISTS SystemInfo (
  name VARCHAR(128) PRIMARY KEY,
  value VARCHAR(255)
);
INSERT IGNORE INTO SystemInfo VALUES
  ('notification.alarm.owner', 'true'),
  ('notification.alarm.others', ''),
  ('notification.alarm.others.enable', 'false');
