#!/usr/bin/env bash
# Starts the local PostgreSQL when it isn't running, then creates the sinaburocast role and database
# and loads db/schema.sql and db/seed.sql when the database is missing. Needs Debian's postgresql.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v pg_lsclusters >/dev/null 2>&1; then
    apt-get update
    apt-get install -y postgresql
fi
if [ -z "$(pg_lsclusters -h)" ]; then
    pg_createcluster 15 main
fi
read -r ver name _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$ver" "$name" start 2>/dev/null || true
until su postgres -c "pg_isready -q"; do sleep 1; done

psql_pg() { su postgres -c "psql -v ON_ERROR_STOP=1 -qAt $*"; }
if [ -z "$(psql_pg "-c \"select 1 from pg_roles where rolname='sinaburocast'\"")" ]; then
    psql_pg "-c \"create role sinaburocast login password 'sinaburocast'\""
fi
if [ -z "$(psql_pg "-c \"select 1 from pg_database where datname='sinaburocast'\"")" ]; then
    psql_pg "-c \"create database sinaburocast owner sinaburocast encoding 'UTF8' template template0\""
    PGPASSWORD=sinaburocast psql -v ON_ERROR_STOP=1 -q -h localhost -U sinaburocast -d sinaburocast -f schema.sql -f seed.sql
fi
