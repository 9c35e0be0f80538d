#!/usr/bin/env bash
# Builds Baumeister with the stand-in host and starts the launcher; console lines come from standard input.
set -euo pipefail
cd "$(dirname "$0")"
source .ci/jdk
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime
exec "$JAVA_HOME/bin/java" -cp "target/classes:$(cat target/cp.txt)" launcher.Launcher "$@"
