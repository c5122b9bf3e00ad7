#!/usr/bin/env bash
# Builds and runs every test: starts PostgreSQL, the mail server stand-in and Xvfb when they aren't
# running (services.sh), then runs Maven; the web tests start the application themselves.
set -euo pipefail
cd "$(dirname "$0")"
source services.sh
mvn -B test
