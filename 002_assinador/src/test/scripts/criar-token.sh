#!/bin/sh
# Creates a fresh SoftHSM 2 token for the tests: in folder $1 (its softhsm2.conf is what
# SOFTHSM2_CONF names), labelled "assinador", user PIN $2.
set -e
rm -rf "$1"
mkdir -p "$1/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$1" > "$1/softhsm2.conf"
SOFTHSM2_CONF="$1/softhsm2.conf" softhsm2-util --init-token --free --label assinador --pin "$2" --so-pin 87654321 >/dev/null
