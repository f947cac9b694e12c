#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB and the machine's PostgreSQL 15 cluster on localhost,
# and creates in each a database `backend` owned by user `backend`, password `backend`.
# Run as root; running it again changes nothing.
set -euo pipefail

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS backend;
CREATE USER IF NOT EXISTS 'backend'@'localhost' IDENTIFIED BY 'backend';
CREATE USER IF NOT EXISTS 'backend'@'127.0.0.1' IDENTIFIED BY 'backend';
GRANT ALL ON backend.* TO 'backend'@'localhost';
GRANT ALL ON backend.* TO 'backend'@'127.0.0.1';
SQL

pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
for _ in $(seq 30); do su postgres -c "pg_isready -q" && break; sleep 1; done
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='backend'\"" | grep -q 1 ||
	su postgres -c "psql -c \"CREATE USER backend PASSWORD 'backend'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='backend'\"" | grep -q 1 ||
	su postgres -c "createdb -O backend backend"
