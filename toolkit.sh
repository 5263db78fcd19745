#!/bin/bash
# Starts the WAP toolkit from the built classes (build first with: mvn -B package).
# Usage: ./toolkit.sh [deck URL or path]
here=$(cd "$(dirname "$0")" && pwd)
if [ -n "$1" ] && [ -e "$1" ]; then set -- "$(realpath "$1")" "${@:2}"; fi
cd "$here" || exit 1
exec java -Dorg.xml.sax.parser=org.xml.sax.helpers.XMLReaderAdapter \
  -Djava.library.path="$here/target/native" \
  -cp "$here/target/classes:$here/target/lib/*" com.nokia.wap.sdk.Toolkit "$@"
