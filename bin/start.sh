#!/usr/bin/env bash
# Starts the server from a clean clone: prepares the database, builds when the sources are newer than
# the last build, then runs the host (com.adventnet.mfw.Starter) with server.home=server.
set -e
cd "$(dirname "$0")/.."
bin/prepare-db.sh
cp_file=target/classpath.txt
if [ ! -f "$cp_file" ] || [ -n "$(find pom.xml src stubs -newer "$cp_file" -print -quit)" ]; then
    mvn -q -DskipTests package
    mvn -q dependency:build-classpath -Dmdep.outputFile="$cp_file"
fi
exec java --add-exports java.base/sun.net.www.protocol.https=ALL-UNNAMED -Dserver.home="$PWD/server" -cp "target/classes:$(cat "$cp_file")" com.adventnet.mfw.Starter "$@"
