#!/usr/bin/env bash
# Stand-in test host for the VISCA-over-IP camera (and optionally the camera HTTP interface):
# the plug-in binds its own UDP socket on the camera port on all local addresses, so the camera
# stand-in cannot share the host's network stack. This script makes a network namespace joined to
# the host by a veth pair on a private test subnet that stays inside this machine, and runs
# ViscaCameraStandIn (and, when asked, CanonHttpStandIn) inside it with `ip netns exec`.
#
# Run as root (needs iproute2's `ip`):
#   stubs/camera-netns.sh [up] [options]      create (re-create) the namespace and start the stand-ins
#   stubs/camera-netns.sh down [--ns NAME]    stop the stand-ins and remove the namespace and veth
#   stubs/camera-netns.sh status [--ns NAME]
# Options (environment variable in brackets):
#   --ns NAME            namespace name                         [CAMNS_NAME, default camns]
#   --subnet A.B.C       /24 test subnet; host .1, camera .2    [CAMNS_SUBNET, default 10.77.0]
#   --cp CLASSPATH       classpath holding the stand-ins        [CAMNS_CP, default target/classes]
#   --model MODEL        VISCA model (x1000, h900, fr7, am7, ross12g, rossndi, ross12gplus,
#                        lumens, canon, pivot or VVVV/MMMM)     [CAMNS_MODEL, default x1000]
#   --port N             VISCA UDP port                         [CAMNS_PORT, default 52381]
#   --power on|standby   initial power state                    [CAMNS_POWER, default on]
#   --http               also start the HTTP stand-in           [CAMNS_HTTP=1]
#   --http-port N        HTTP port                              [CAMNS_HTTP_PORT, default 80]
#   --user U --pass P    HTTP digest credentials                [CAMNS_USER/CAMNS_PASS, admin/admin]
#   --java PATH          java binary                            [JAVA, default java]
#   --foreground         run the VISCA stand-in in the foreground (Ctrl-C stops it)
#   --extra "ARGS"       extra arguments for ViscaCameraStandIn (e.g. "--power-on-ms 2000 --quiet")
# Background stand-ins log to /tmp/<ns>-visca.log and /tmp/<ns>-http.log; their pids are kept in
# /tmp/<ns>-*.pid so that `down` stops exactly those processes.
set -euo pipefail

mode=up
case "${1:-}" in
    up|down|status) mode=$1; shift ;;
esac

NS=${CAMNS_NAME:-camns}
SUBNET=${CAMNS_SUBNET:-10.77.0}
CP=${CAMNS_CP:-target/classes}
MODEL=${CAMNS_MODEL:-x1000}
PORT=${CAMNS_PORT:-52381}
POWER=${CAMNS_POWER:-on}
HTTP=${CAMNS_HTTP:-0}
HTTP_PORT=${CAMNS_HTTP_PORT:-80}
HTTP_USER=${CAMNS_USER:-admin}
HTTP_PASS=${CAMNS_PASS:-admin}
JAVA=${JAVA:-java}
FOREGROUND=0
EXTRA=""

while [ $# -gt 0 ]; do
    case "$1" in
        --ns) NS=$2; shift ;;
        --subnet) SUBNET=$2; shift ;;
        --cp) CP=$2; shift ;;
        --model) MODEL=$2; shift ;;
        --port) PORT=$2; shift ;;
        --power) POWER=$2; shift ;;
        --http) HTTP=1 ;;
        --http-port) HTTP_PORT=$2; shift ;;
        --user) HTTP_USER=$2; shift ;;
        --pass) HTTP_PASS=$2; shift ;;
        --java) JAVA=$2; shift ;;
        --foreground) FOREGROUND=1 ;;
        --extra) EXTRA=$2; shift ;;
        *) echo "unknown option: $1" >&2; exit 2 ;;
    esac
    shift
done

command -v ip >/dev/null 2>&1 || { echo "camera-netns.sh: 'ip' (iproute2) not found" >&2; exit 1; }
[ "$(id -u)" = 0 ] || { echo "camera-netns.sh: must run as root" >&2; exit 1; }

HOST_IF="veth-${NS}"          # host side (kept within the 15-character interface name limit)
NS_IF="veth-${NS}-c"
HOST_IF=${HOST_IF:0:15}
NS_IF=${NS_IF:0:15}
HOST_ADDR="${SUBNET}.1"
CAM_ADDR="${SUBNET}.2"
PIDDIR=/tmp

stop_pid() {  # stop one stand-in we started, by the pid we recorded
    local f=$1
    if [ -f "$f" ]; then
        local pid
        pid=$(cat "$f")
        if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
            kill "$pid" 2>/dev/null || true
            for _ in 1 2 3 4 5 6 7 8 9 10; do
                kill -0 "$pid" 2>/dev/null || break
                sleep 0.2
            done
            kill -9 "$pid" 2>/dev/null || true
        fi
        rm -f "$f"
    fi
}

teardown() {
    stop_pid "$PIDDIR/${NS}-visca.pid"
    stop_pid "$PIDDIR/${NS}-http.pid"
    if ip netns list 2>/dev/null | awk '{print $1}' | grep -qx "$NS"; then
        ip netns delete "$NS"
    fi
    if ip link show "$HOST_IF" >/dev/null 2>&1; then
        ip link delete "$HOST_IF"
    fi
}

case "$mode" in
    down)
        teardown
        echo "removed namespace $NS and $HOST_IF"
        exit 0
        ;;
    status)
        if ip netns list 2>/dev/null | awk '{print $1}' | grep -qx "$NS"; then
            echo "namespace $NS: up; host $HOST_IF $HOST_ADDR/24; camera $NS_IF $CAM_ADDR/24"
            ip netns exec "$NS" ip -brief addr
            for s in visca http; do
                f="$PIDDIR/${NS}-$s.pid"
                if [ -f "$f" ] && kill -0 "$(cat "$f")" 2>/dev/null; then
                    echo "$s stand-in running (pid $(cat "$f"))"
                fi
            done
        else
            echo "namespace $NS: absent"
        fi
        exit 0
        ;;
esac

# up: re-running tears down and re-creates everything
teardown
ip netns add "$NS"
ip link add "$HOST_IF" type veth peer name "$NS_IF"
ip link set "$NS_IF" netns "$NS"
ip addr add "${HOST_ADDR}/24" dev "$HOST_IF"
ip link set "$HOST_IF" up
ip netns exec "$NS" ip addr add "${CAM_ADDR}/24" dev "$NS_IF"
ip netns exec "$NS" ip link set lo up
ip netns exec "$NS" ip link set "$NS_IF" up

echo "namespace $NS: host side $HOST_IF $HOST_ADDR/24, camera side $NS_IF $CAM_ADDR/24"

# shellcheck disable=SC2086
VISCA_CMD=("$JAVA" -cp "$CP" com.tallarix.example.devices.ViscaCameraStandIn "$CAM_ADDR" "$PORT" "$MODEL" --power "$POWER" $EXTRA)
HTTP_CMD=("$JAVA" -cp "$CP" com.tallarix.example.devices.CanonHttpStandIn "$CAM_ADDR" "$HTTP_PORT" "$HTTP_USER" "$HTTP_PASS")

if [ "$HTTP" = 1 ]; then
    ip netns exec "$NS" "${HTTP_CMD[@]}" >"$PIDDIR/${NS}-http.log" 2>&1 &
    echo $! >"$PIDDIR/${NS}-http.pid"
    echo "HTTP stand-in: http://$CAM_ADDR:$HTTP_PORT/-wvhttp-01-/ (digest user $HTTP_USER), log $PIDDIR/${NS}-http.log"
fi

echo "camera address: $CAM_ADDR  (VISCA UDP port $PORT, model $MODEL)"
if [ "$FOREGROUND" = 1 ]; then
    exec ip netns exec "$NS" "${VISCA_CMD[@]}"
fi
ip netns exec "$NS" "${VISCA_CMD[@]}" >"$PIDDIR/${NS}-visca.log" 2>&1 &
echo $! >"$PIDDIR/${NS}-visca.pid"
# wait until the stand-in says it is listening (or has died)
for _ in $(seq 1 50); do
    grep -q "listening" "$PIDDIR/${NS}-visca.log" 2>/dev/null && break
    kill -0 "$(cat "$PIDDIR/${NS}-visca.pid")" 2>/dev/null || { cat "$PIDDIR/${NS}-visca.log" >&2; exit 1; }
    sleep 0.1
done
echo "VISCA stand-in pid $(cat "$PIDDIR/${NS}-visca.pid"), log $PIDDIR/${NS}-visca.log"
echo "$CAM_ADDR"
