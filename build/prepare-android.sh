#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, patches their resources for Debian's (old)
# aapt, merges their classes into target/aar-classes, runs aapt for R and the resources apk, and
# writes the Robolectric test config. Called by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# the AARs are unpacked again only when Maven copied newer ones
fresh=1
[ -f $T/aars/.stamp ] && [ -z "$(find $T/aar-files -newer $T/aars/.stamp -name '*.aar')" ] && fresh=0
[ $fresh = 1 ] && rm -rf $T/aars $T/aar-classes
rm -rf $T/generated-sources/r
mkdir -p $T/aars $T/aar-classes $T/generated-sources/r

res_args=()
packages="com.netcoclass.edu"
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ $fresh = 1 ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/aar-classes
    for lib in "$dir"/libs/*.jar; do
      [ -f "$lib" ] && unzip -qq -o "$lib" -d $T/aar-classes
    done
  fi
  # support-compat gives its classes only (ARouter calls them), not its resources
  case "$name" in support-compat-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt2 forms that aapt can't read
    [ $fresh = 1 ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    [ $fresh = 1 ] && find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

# aapt has no "navigation" type: the graphs go in as xml, and R.navigation names their ids
rm -rf $T/res && cp -r src/main/res $T/res
navs=()
if [ -d $T/res/navigation ]; then
  mkdir -p $T/res/xml
  for f in $T/res/navigation/*.xml; do navs+=("$(basename "$f" .xml)"); mv "$f" $T/res/xml/; done
  rmdir $T/res/navigation
fi

touch $T/aars/.stamp

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_

for r in $T/generated-sources/r/site/cytelin/edu/R.java $T/generated-sources/r/com/netcoclass/edu/R.java; do
  fields=""
  for n in "${navs[@]}"; do
    fields="$fields $(sed -n '/public static final class xml /,/^    }/p' "$r" | grep -o "public static final int $n=0x[0-9a-f]*;" | head -1)"
  done
  [ -n "$fields" ] && sed -i '$ d' "$r" && echo "    public static final class navigation { $fields }
}" >> "$r"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=site.cytelin.edu
EOF
