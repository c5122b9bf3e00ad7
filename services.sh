#!/usr/bin/env bash
# Sourced by start.sh and test.sh: starts what the application needs on this machine when it isn't running.
# PostgreSQL with the schema and seed rows (db/setup.sh), the mail server stand-in (mail/greenmail.sh),
# the work folders the settings name, and a display (Xvfb) for the server's system clipboard.
bash db/setup.sh
bash mail/greenmail.sh
mkdir -p /tmp/sinaburocast/{csv,uploadError,uploadTmp,img,enqueteResult,template}
if ! command -v Xvfb >/dev/null 2>&1; then
    apt-get update
    apt-get install -y xvfb
fi
export DISPLAY=:99
if ! pgrep -x Xvfb >/dev/null; then
    rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
    Xvfb :99 -nolisten tcp >/tmp/sinaburocast/xvfb.log 2>&1 &
fi
