#!/usr/bin/env bash
# The README's start command: starts the stand-ins on 127.0.0.1 (stubs/server on 8089,
# stubs/probe-server on 8090), runs the app under Robolectric from the activity given as
# -Dactivity= (default: the warner's launcher SplashScreen), writes each screen's text and PNG under
# target/screens/, then stops the stand-ins. Extra arguments go to Maven.
set -u
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/server/StubServer.java > target/stub-server.log 2>&1 &
http=$!
mvn -B -ntp -q -f stubs/probe-server/pom.xml compile exec:java > target/probe-server.log 2>&1 &
probe=$!
trap 'kill $http $probe 2>/dev/null' EXIT
mvn -B -ntp test -Dtest=Start -Dsettle=3000 "$@"
