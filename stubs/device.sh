#!/usr/bin/env bash
# The app's start command: builds when the sources changed since the last build, then starts the
# backend stand-in (when it is in the build) and the app on the device stand-in, which plays the
# commands of the given script files and -e arguments, or of standard input:
#   stubs/device.sh                          (commands from stdin; e.g. type "texts", Ctrl-D)
#   stubs/device.sh my.script
#   stubs/device.sh -e texts -e 'tab Shop' -e texts
# BUILD_DIR=/some/dir picks another build directory (default target); STANDIN_IP the loopback
# address the app's hosts map to (default 127.0.0.1).
set -euo pipefail
cd "$(dirname "$0")/.."
B=${BUILD_DIR:-target}
IP=${STANDIN_IP:-127.0.0.1}
if [ ! -f "$B/test-classpath.txt" ] || [ -n "$(find src stubs pom.xml unbuilt-sources.txt -newer "$B/test-classpath.txt" -type f -print -quit)" ]; then
  mvn -q test-compile -Dbuild.dir="$(cd "$(dirname "$B")" && pwd)/$(basename "$B")" -Dstandin.ip="$IP" >&2
  touch "$B/test-classpath.txt"
fi
S=$B/standin
exec java -XX:TieredStopAtLevel=1 -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=$S/hosts -Dstandin.keystore=$S/server.p12 -Dstandin.ip="$IP" \
  -Djavax.net.ssl.trustStore=$S/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12 \
  -cp "$B/test-classes:$B/classes:$(cat "$B/test-classpath.txt")" \
  com.obvizo.v2.stubs.Device "$@"
