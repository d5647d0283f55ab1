#!/bin/bash
# Stand-in servers for local runs and tests: the hospital API replacement (server/StubServer.java)
# and a throwaway Prosody (127.0.0.1:5222, domain localhost, plain auth, no TLS).
# Usage: stubs/start.sh        (re)start both in the background
#        stubs/start.sh stop   stop them
# Env: HTTP_PORT (18080), STUBS_DIR (/tmp/nethospital-stubs)
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
D=${STUBS_DIR:-/tmp/nethospital-stubs}
PORT=${HTTP_PORT:-18080}
X=$D/prosody

stop_one() { # pid file, expected command
	local p
	[ -f "$1" ] && p=$(cat "$1") || return 0
	if grep -qa "$2" "/proc/$p/cmdline" 2>/dev/null; then
		kill "$p"
		for i in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
	fi
	rm -f "$1"
}
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

stop_one "$D/server.pid" StubServer
stop_one "$D/prosody.pid" prosody
[ "$1" = stop ] && { echo "stopped"; exit 0; }
for p in "$PORT" 5222; do up "$p" && { echo "port $p is in use by another program" >&2; exit 1; }; done

if ! command -v prosody >/dev/null; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get install -y -qq prosody >/dev/null || { apt-get update -qq && apt-get install -y -qq prosody >/dev/null; }
fi
command -v javac >/dev/null || { echo "javac (JDK 17) is needed" >&2; exit 1; }

mkdir -p "$D"
rm -rf "$X" "$D/classes"
mkdir -p "$X/data" "$X/certs"
cat > "$X/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$X/prosody.pid"
data_path = "$X/data"
certificates = "$X/certs"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"
log = { { levels = { min = "info" }, to = "file", filename = "$X/prosody.log" } }
VirtualHost "localhost"
CFG
javac -encoding UTF-8 -d "$D/classes" "$HERE/server/StubServer.java"

setsid bash -c 'echo $$ > "$1/prosody.pid"; exec prosody --config "$2/prosody.cfg.lua" -F' _ "$D" "$X" > "$X/console.log" 2>&1 < /dev/null &
PROSODY_CFG=$X/prosody.cfg.lua STUBS_DIR=$D setsid bash -c 'echo $$ > "$1/server.pid"; exec java -Djava.awt.headless=true -cp "$1/classes" StubServer "$2" "$3"' \
	_ "$D" "$PORT" "$HERE/server/data.json" > "$D/server.log" 2>&1 < /dev/null &

for i in $(seq 100); do
	up "$PORT" && up 5222 && break
	sleep 0.2
done
up "$PORT" && up 5222 || { echo "servers did not start" >&2; tail "$D/server.log" "$X/console.log" "$X/prosody.log" >&2; exit 1; }
echo "HTTP API  http://127.0.0.1:$PORT/   (pid $(cat "$D/server.pid"), log $D/server.log, SMS codes $D/sms.log)"
echo "XMPP      127.0.0.1:5222 domain localhost   (pid $(cat "$D/prosody.pid"), log $X/prosody.log)"
