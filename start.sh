#!/bin/bash
# Starts the program: the server stand-in (stubs/server) on 127.0.0.1:<port> (and port 80 for the
# host names the code holds, as root), then the launcher activity under Robolectric, which prints the
# texts the screen shows and writes target/start-screen.png.   usage: ./start.sh [port]
set -euo pipefail
cd "$(dirname "$0")"
PORT=${1:-18080}
mvn -q -B test-compile
java -cp target/test-classes standin.Main "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=ProgramStart -Dzzb.server="127.0.0.1:$PORT" \
    -Dzzb.picture="$PWD/target/start-screen.png" -Dsurefire.failIfNoSpecifiedTests=false
