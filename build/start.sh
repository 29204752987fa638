#!/usr/bin/env bash
# Starts the stand-in server on port 3000 and runs the app's first screen under Robolectric
# (src/test/java/com/zendetro/bodogap/AppHost.java): prints its texts, saves target/screen.png.
set -e
cd "$(dirname "$0")/.."
[ -d stubs/server/node_modules ] || (cd stubs/server && npm ci --silent)
node stubs/server/server.js 3000 & server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
