#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path, makes R with aapt and
# the resource package Robolectric loads, and the certificate of the site stand-in (stubs/site).
set -euo pipefail
cd "$(dirname "$0")/.."
password=$1
t=target
rm -rf $t/aar-x $t/gen
mkdir -p $t/aar-x $t/gen $t/classes $t/test-classes/com/android/tools $t/site
res=() packages=()
for aar in $t/aar/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d $t/classes -x 'META-INF/*'
    for jar in "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'; done
    if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
        # androidx res clashes with the support library's; their R classes are still made
        case "$aar" in */androidx.*) ;; *) res+=(-S "$x/res") ;; esac
    fi
done
aapt package -f -m --auto-add-overlay -J $t/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.telnovia.kwadownloader
EOF

# The site's name points at this machine; tests trust only the stand-in's certificate.
printf '127.0.0.1 kw.ai localhost %s\n' "$HOSTNAME" > $t/site/hosts
if [ ! -f $t/site/trust.p12 ]; then
    keytool -genkeypair -keystore $t/site/key.p12 -storepass "$password" -alias site -keyalg RSA \
        -dname CN=kw.ai -ext SAN=dns:kw.ai -validity 3650 -noprompt
    keytool -exportcert -rfc -keystore $t/site/key.p12 -storepass "$password" -alias site -file $t/site/site.crt
    keytool -importcert -keystore $t/site/trust.p12 -storepass "$password" -alias site \
        -file $t/site/site.crt -noprompt
fi
