#!/usr/bin/env bash
# Builds and runs every test: starts PostgreSQL (with the schema) and the mail server stand-in when they
# aren't running, then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
bash db/setup.sh
bash mail/greenmail.sh
mkdir -p /tmp/sinaburocast/{csv,uploadError,uploadTmp,img,enqueteResult,template}
mvn -B test
