#!/usr/bin/env bash
# Starts PostgreSQL, the mail server stand-in and Xvfb when they aren't running (services.sh), then the
# application at http://localhost:8080/em/ (Ctrl-C stops Jetty; the others keep running).
set -euo pipefail
cd "$(dirname "$0")"
source services.sh
exec mvn -B jetty:run
