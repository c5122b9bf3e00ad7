#!/usr/bin/env bash
# Starts everything the application needs on this machine, then the application itself at
# http://localhost:8080/em/ (Ctrl-C stops Jetty; PostgreSQL, the mail server and Xvfb keep running).
set -euo pipefail
cd "$(dirname "$0")"

# the database: PostgreSQL with the schema and seed rows
bash db/setup.sh

# the work folders the settings name
mkdir -p /tmp/sinaburocast/{csv,uploadError,uploadTmp,img,enqueteResult,template}

# the mail server stand-in: GreenMail, SMTP on 3025 and POP3 on 3110, any user and password
bash mail/greenmail.sh

# a display for the server's system clipboard (the setClipboard actions)
if ! command -v Xvfb >/dev/null 2>&1; then
    apt-get update
    apt-get install -y xvfb
fi
export DISPLAY=:99
if ! pgrep -x Xvfb >/dev/null; then
    Xvfb :99 -nolisten tcp >/tmp/sinaburocast/xvfb.log 2>&1 &
fi

exec mvn -B jetty:run
