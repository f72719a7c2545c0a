#!/bin/bash
# Packs src/main/res and src/main/assets with Debian's aapt into target/resources.ap_,
# each resource pinned to the id that the app's own R.java gives it.
set -e
R=src/main/java/com/peltevel/apps/taurus/R.java
FW=/usr/share/android-framework-res/framework-res.apk
PINS=target/res-pins
mkdir -p $PINS/values
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets -I $FW -F target/unpinned.ap_
aapt dump resources target/unpinned.ap_ \
    | sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > target/packed.txt
awk '
    FNR == NR { packed[$1 " " $2] = 1; next }
    /public static final class/ { type = $5; next }
    /public static final int / { sub(";", "", $7); ids[type " " $5] = $7 }
    END {
        print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"
        for (key in packed) {
            split(key, k, " "); name = k[2]; gsub("\\.", "_", name)
            if ((k[1] " " name) in ids) {
                if (k[1] == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", k[2]
                printf "    <public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", k[1], k[2], ids[k[1] " " name]
            }
        }
        print "</resources>"
    }' target/packed.txt $R > $PINS/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S $PINS --auto-add-overlay \
    -A src/main/assets -I $FW -F target/resources.ap_
