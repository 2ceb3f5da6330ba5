#!/usr/bin/env bash
# Starts the stand-ins of this folder (WinAppDriver with MoteTestConfig.exe and its dev board, on 127.0.0.1:4725;
# tasklist.exe), sets windir so that <windir>\system32\tasklist.exe names the stand-in, runs the command it is
# given from the project root, and stops them after. The stand-in's lines also go to $windir/winappdriver.log.
cd "$(dirname "$0")/.." || exit 2
dir=$(mktemp -d)
export windir="$dir/windows"
mkdir "$windir"
ln -s "$PWD/stubs/tasklist" "$windir\\system32\\tasklist.exe"
java stubs/WinAppDriver.java > >(tee "$windir/winappdriver.log") 2>&1 &
stub=$!
trap 'kill $stub; rm -rf "$dir"' EXIT
until grep -q listening "$windir/winappdriver.log" 2>/dev/null; do
	kill -0 $stub || exit 1
	sleep 1
done
"$@"
