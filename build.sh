#!/usr/bin/env bash
# One command from a clean checkout:  ./build.sh [maven goals/options]   (default: test)
#   1. tools/prepare-android.sh  - AARs -> .aar-repo jars, aapt resources, R classes, test_config
#   2. mvn <goals>               - kotlinc (+ Compose plugin) and javac, Robolectric tests
set -euo pipefail
cd "$(dirname "$0")"
./tools/prepare-android.sh
[ $# -gt 0 ] || set -- test
exec mvn -B -Dstyle.color=never "$@"
