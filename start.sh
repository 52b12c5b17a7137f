#!/usr/bin/env bash
# The start command: builds, runs the server stand-in on a free port over samples/, and has
# Robolectric launch the launcher activity against it (HomeActivityTest): it waits for the Recent
# tab's previews, prints the texts on screen and saves target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
log=target/start-server.log
java stubs/server/WallpaperServer.java 0 samples > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 300); do grep -q '^Listening on ' "$log" && break; sleep 0.1; done
address=$(sed -n 's/^Listening on //p' "$log")
echo "Server stand-in at $address"
mvn -B -q test -Dtest=HomeActivityTest -Dsurefire.failIfNoSpecifiedTests=false "-Dserver.arg=-Dwallpapers.server=$address"
echo "Requests the server saw:"; grep -v '^Listening' "$log" || true
echo "Screenshot: target/screenshot.png"
