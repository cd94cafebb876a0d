#!/usr/bin/env bash
# Starts the server from a clean clone: prepares the database, builds when the sources are newer than
# the last build, then runs the host (com.adventnet.mfw.Starter) with server.home=server from server/bin,
# the folder the product runs in (its relative paths start there), as bin/run-tool.sh does.
set -e
cd "$(dirname "$0")/.."
root=$PWD
bin/prepare-db.sh
cp_file=target/classpath.txt
if [ ! -f "$cp_file" ] || [ -n "$(find pom.xml src stubs -newer "$cp_file" -print -quit)" ]; then
    mvn -q -DskipTests package
    mvn -q dependency:build-classpath -Dmdep.outputFile="$cp_file"
fi
mkdir -p server/bin && cd server/bin
exec java --add-exports java.base/sun.net.www.protocol.https=ALL-UNNAMED -Dserver.home="$root/server" -cp "$root/target/classes:$(cat "$root/$cp_file")" com.adventnet.mfw.Starter "$@"
