#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the Android libraries of android.lock on the class paths
# and makes mivilin.R and the resources APK with Debian's aapt. Args: local repo, offline=true|false.
set -euo pipefail
repo=$1; off=; [ "${2:-}" = offline=true ] && off=-o
t=target; rm -rf $t/classes $t/test-classes $t/generated-sources $t/kaptStubs $t/kapt-output $t/aar
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar $t/fetch
file() { IFS=: read -r g a v x <<<"$1"; echo "$repo/${g//.//}/$a/$v/$a-$v.$x"; }
missing=
while read -r scope art; do
  [ -f "$(file "$art")" ] || { IFS=: read -r g a v x <<<"$art"
    missing+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$x</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"; }
done < <(grep -v '^#' android.lock)
if [ -n "$missing" ]; then
  echo "<project><modelVersion>4.0.0</modelVersion><groupId>f</groupId><artifactId>f</artifactId><version>1</version><dependencies>$missing</dependencies></project>" > $t/fetch/pom.xml
  mvn -B -q $off -Dmaven.repo.local="$repo" -f $t/fetch/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve
fi
res=(); pkgs=()
while read -r scope art; do
  f=$(file "$art"); out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d $out
  else
    d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    if [ -d "$d/res" ]; then
      for v in "$d"/res/values*/*.xml; do
        [ -f "$v" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' "$v"
      done
      res+=(-S "$d/res")
    fi
    [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < <(grep -v '^#' android.lock)
for o in $t/classes $t/test-classes; do rm -rf $o/module-info.class $o/META-INF/versions $o/META-INF/MANIFEST.MF; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --custom-package mivilin --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=mivilin\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
