-- Schema of the rtd database: the observing log, the system log and archived monitor points.
CREATE DATABASE IF NOT EXISTS rtd;
USE rtd;

CREATE TABLE IF NOT EXISTS obslog (
  id INT AUTO_INCREMENT PRIMARY KEY,
  time DATETIME NOT NULL,
  entry TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS logs (
  time DATETIME NOT NULL,
  program VARCHAR(64),
  priority INT,
  logname VARCHAR(64),
  ndc VARCHAR(64),
  message TEXT
);

CREATE TABLE IF NOT EXISTS monitor (
  avgtype VARCHAR(16) NOT NULL,
  name VARCHAR(128) NOT NULL,
  frame INT NOT NULL,
  value VARCHAR(64),
  blanking VARCHAR(16),
  validity VARCHAR(16),
  isample INT
);

CREATE USER IF NOT EXISTS 'carmauser'@'localhost';
CREATE USER IF NOT EXISTS 'carmauser'@'%';
GRANT SELECT ON rtd.* TO 'carmauser'@'localhost';
GRANT SELECT ON rtd.* TO 'carmauser'@'%';
