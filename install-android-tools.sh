#!/usr/bin/env bash
# Installs what the build needs from Debian: aapt, the framework resources and unzip.
# Does nothing when they are already present.
set -e
if command -v aapt >/dev/null && command -v unzip >/dev/null \
   && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
SUDO=""
[ "$(id -u)" -ne 0 ] && SUDO=sudo
$SUDO apt-get update
$SUDO apt-get install -y aapt android-framework-res unzip
