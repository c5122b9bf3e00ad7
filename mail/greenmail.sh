#!/usr/bin/env bash
# Starts the mail server stand-in, GreenMail (com.icegreen:greenmail-standalone from Maven Central),
# on localhost when it isn't running: SMTP on port 3025, POP3 on 3110 (its web API on 3080), users made on first use.
set -euo pipefail
cd "$(dirname "$0")/.."
if (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null; then
    exit 0
fi
version=1.6.15
jar=target/greenmail/greenmail-standalone-$version.jar
if [ ! -f "$jar" ]; then
    mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$version -DoutputDirectory=target/greenmail
fi
mkdir -p /tmp/sinaburocast
nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.hostname=127.0.0.1 \
    -Dgreenmail.auth.disabled -Dgreenmail.api.port=3080 -jar "$jar" >/tmp/sinaburocast/greenmail.log 2>&1 &
for _ in $(seq 1 60); do
    (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null && exit 0
    sleep 1
done
echo "GreenMail did not start" >&2
exit 1
