#!/usr/bin/env bash
# Runs CMD ARGS... with the phone's device files (stubs/device/fs) at their device paths, so that the
# program's code runs unchanged. Run it as root in a private mount namespace, from anywhere:
#   unshare -m --propagation private bash stubs/device/on-phone.sh mvn -B -ntp test
# It builds a private root in target/phone-root (a tmpfs holding bind mounts of the real top-level
# directories, the top-level symlinks, proc, /dev and /sys, with a tmpfs over /sys/class, /mnt and
# /efs, and a new /data), fills it from stubs/device/fs, and runs the command chrooted there, in the
# project's directory. The mounts end with the namespace: outside it, only target/phone-root is made.
set -euo pipefail
if [ $# -eq 0 ]; then
    echo "usage: unshare -m --propagation private bash $0 CMD ARGS..." >&2
    exit 2
fi
if [ "$(readlink /proc/self/ns/mnt)" = "$(readlink /proc/1/ns/mnt)" ]; then
    echo "on-phone.sh: not in a private mount namespace: run it under unshare -m --propagation private" >&2
    exit 2
fi
project=$(cd "$(dirname "$0")/../.." && pwd)
fs=$project/stubs/device/fs
root=$project/target/phone-root

mkdir -p "$root"
mount -t tmpfs phone-root "$root"
for dir in /*; do
    name=${dir#/}
    if [ -L "$dir" ]; then
        cp -P "$dir" "$root/$name"
    elif [ -d "$dir" ]; then
        mkdir "$root/$name"
        case $name in
            proc|sys|dev|mnt|efs|data) ;;
            *) mount --bind "$dir" "$root/$name" ;;
        esac
    fi
done
mkdir -p "$root/efs" "$root/data"
mount -t proc proc "$root/proc"
mount --rbind /dev "$root/dev"
mount --rbind /sys "$root/sys"
mount -t tmpfs sysclass "$root/sys/class"
mount -t tmpfs mnt "$root/mnt"
# Named like the phone's efs partition: the program looks for "/sec_efs /efs" in /proc/mounts.
mount -t tmpfs /dev/block/by-name/sec_efs "$root/efs"
cp -a "$fs/sys/class/." "$root/sys/class/"
# sysfs: a driver's node can be written, but no node can be made: a write to a node the phone lacks
# fails, as on the phone. Each node is a writable bind mount of itself over a read-only /sys/class.
find "$root/sys/class" -type f | while read -r node; do mount --bind "$node" "$node"; done
mount -o remount,bind,ro "$root/sys/class"
for dir in efs data mnt; do
    if [ -d "$fs/$dir" ]; then
        cp -a "$fs/$dir/." "$root/$dir/"
    fi
done
mkdir -p "$root/efs/FactoryApp" "$root/mnt/vendor/efs/camera" "$root/data/log" "$root/data/vendor/camera"

# Nodes whose reading is the device's answer to the value written (a test started by the write):
# the answer is put back after each write.
answers="sys/class/camera/ois/autotest sys/class/camera/ois/adv_autotest sys/class/camera/rear/rear_phy_tune sys/class/sensors/als_rear/eol_mode sys/class/sensors/als_rear/osc_cal"
(
    while sleep 0.05; do
        for node in $answers; do
            cmp -s "$fs/$node" "$root/$node" || cat "$fs/$node" > "$root/$node"
        done
    done
) &
answerer=$!

status=0
chroot "$root" /bin/bash -c 'cd "$1" && shift && exec "$@"' on-phone "$project" "$@" || status=$?
kill "$answerer"
exit "$status"
