#!/usr/bin/env bash
# Starts the program under Robolectric and carries out the given steps (see README):
#   bash run.sh "tap:Record video" "wait:2" back
set -e
cd "$(dirname "$0")"
steps=$(IFS='|'; echo "$*")
exec mvn -B -q test -Dtest=ProgramRunner -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps" -DtrimStackTrace=false
