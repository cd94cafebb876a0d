#!/usr/bin/env bash
# Runs one of the standalone programs (README, "Standalone programs") with the settings of server/:
#   bin/run-tool.sh <class with a main> [arguments...]
# It prepares the database and builds when the sources changed, as bin/start.sh does, and runs the
# class from server/bin, the folder the product runs its tools from (their relative paths start there).
set -e
cd "$(dirname "$0")/.."
root=$PWD
bin/prepare-db.sh >/dev/null
cp_file=target/classpath.txt
if [ ! -f "$cp_file" ] || [ -n "$(find pom.xml src stubs -newer "$cp_file" -print -quit)" ]; then
    mvn -q -DskipTests package
    mvn -q dependency:build-classpath -Dmdep.outputFile="$cp_file" && touch "$cp_file"
fi
mkdir -p server/bin && cd server/bin
exec java -Dserver.home="$root/server" -cp "$root/target/classes:$(cat "$root/$cp_file")" "$@"
