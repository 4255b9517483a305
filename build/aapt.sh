#!/usr/bin/env bash
# Resource step of the app's Maven build (exec-maven-plugin, phase generate-sources).
#   aapt.sh <module basedir> <build dir> <app package> [extra app packages, colon separated]
# 1. unpacks res/ + manifest of every AAR copied by maven-dependency-plugin (<build>/aar-files/*.aar)
# 2. aapt v1: merges src/main/res with every AAR's res/ (app first = wins), writes R.java for the app
#    package and the extra app packages (identical), and for every library package with resources an
#    R.java holding just the symbols of that library's R.txt with the app's ids, into
#    <build>/generated-sources/r; packages resources + manifest into <build>/resources.ap_.
# 3. writes <build>/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
basedir=$1; build=$2; appPackage=$3; extraApp=${4:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
gen=$build/generated-sources/r
apk=$build/resources.ap_

unz() { # unzip, tolerating exit codes 1 (warning) and 11 (nothing matched)
  local rc=0 err; err=$(unzip -qq -o "$@" 2>&1) || rc=$?
  if [ $rc -ne 0 ] && [ $rc -ne 1 ] && [ $rc -ne 11 ]; then echo "unzip $* failed ($rc): $err" >&2; exit $rc; fi
}
# 1. unpack res/, AndroidManifest.xml, R.txt of every AAR (their classes come from module android-deps)
mkdir -p "$build/aars"
for aar in "$build"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  dir=$build/aars/$(basename "$aar" .aar)
  if [ -f "$dir/.unpacked" ] && [ "$dir/.unpacked" -nt "$aar" ]; then continue; fi
  rm -rf "$dir"; mkdir -p "$dir"
  unz "$aar" 'res/*' AndroidManifest.xml R.txt -d "$dir"
  # aapt v1 (unlike aapt2) treats <attr name="android:x" format="..."/> inside a declare-styleable
  # as a redefinition of android:x ("has already been defined"): drop the format
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  fi
  touch "$dir/.unpacked"
done

# 2. app resources
# aapt v1 rejects res/navigation*: compile a copy where navigation graphs are xml resources
# (@navigation/x -> @xml/x); R.navigation.x is added back below as an alias of R.xml.x.
appRes=$build/app-res
rm -rf "$appRes"; cp -r "$basedir/src/main/res" "$appRes"
navNames=()
for d in "$appRes"/navigation "$appRes"/navigation-*; do
  [ -d "$d" ] || continue
  x=$appRes/xml${d#"$appRes"/navigation}; mkdir -p "$x"
  for f in "$d"/*.xml; do
    n=$(basename "$f" .xml)
    if [ -e "$x/$n.xml" ]; then echo "aapt.sh: $f clashes with $x/$n.xml" >&2; exit 1; fi
    mv "$f" "$x/"; navNames+=("$n")
  done
  rmdir "$d"
done
if [ ${#navNames[@]} -gt 0 ]; then
  grep -rl --include='*.xml' '@navigation/' "$appRes" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
# aapt v1 cannot resolve a reference to an id that is only declared (@+id) further down the same
# file (ConstraintLayout/RelativeLayout forward references, nav graph startDestination/destination):
# in the copy, every attribute reference @id/x becomes @+id/x (values/ files are left alone)
find "$appRes" -name '*.xml' -not -path '*/values*/*' -print0 | xargs -0 -r sed -i 's#="@id/#="@+id/#g'

resArgs=(-S "$appRes")
appPackages=("$appPackage")
if [ -n "$extraApp" ]; then IFS=: read -r -a extra <<< "$extraApp"; appPackages+=("${extra[@]}"); fi
libs=()   # "package R.txt" of every library with resources
for dir in "$build"/aars/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  if [ -d "$dir/res" ]; then resArgs+=(-S "$dir/res"); fi
  # a library's classes only reference its own R if it has resources (non-empty R.txt)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then libs+=("$pkg $dir/R.txt"); fi
done

rm -rf "$gen" "$build/r-txt"; mkdir -p "$gen" "$build/r-txt"
extraArg=$(IFS=:; echo "${appPackages[*]:1}")
assetArgs=(); [ -d "$basedir/src/main/assets" ] && assetArgs=(-A "$basedir/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${resArgs[@]}" "${assetArgs[@]}" \
  -J "$gen" -F "$apk" --output-text-symbols "$build/r-txt" ${extraArg:+--extra-packages "$extraArg"}

# R.navigation.x = R.xml.x in the app's R classes
if [ ${#navNames[@]} -gt 0 ]; then
  navClass="    public static final class navigation {"
  for n in $(printf '%s\n' "${navNames[@]}" | LC_ALL=C sort -u); do
    navClass+=" public static final int $n = xml.$n;"
  done
  navClass+=" }"
  for p in "${appPackages[@]}"; do
    sed -i "s#^public final class R {\$#&\n$navClass#" "$gen/${p//.//}/R.java"
  done
fi

# Library R classes: only the symbols in the library's own R.txt, with the final ids of the app
# (aapt --extra-packages would copy the whole app R into every library package: ~35k lines each)
nLib=0
for entry in "${libs[@]}"; do
  pkg=${entry%% *}; txt=${entry#* }
  case " ${appPackages[*]} " in *" $pkg "*) continue ;; esac
  out=$gen/${pkg//.//}/R.java
  [ -f "$out" ] && continue   # two AARs with one package: the first wins
  mkdir -p "$(dirname "$out")"
  LC_ALL=C sort -k2,2 -s "$txt" | awk -v pkg="$pkg" -v src="$txt" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); ids[k] = v; next }
    FNR == 1 { printf "/* generated by aapt.sh from %s */\npackage %s;\n\npublic final class R {\n", src, pkg }
    {
      k = $2 " " $3
      if (!(k in ids)) { if (++missing <= 3) miss = miss " " $2 "/" $3; next }
      if ($2 != type) { if (type != "") print "    }"; type = $2; printf "    public static final class %s {\n", type }
      v = ids[k]
      if ($1 == "int[]") { gsub(/[{}]/, "", v); printf "        public static final int[] %s = { %s };\n", $3, v }
      else printf "        public static final int %s = %s;\n", $3, v
    }
    END {
      if (type != "") print "    }"; print "}"
      if (missing) printf "aapt.sh: %s: %d symbol(s) of its R.txt not in the merged resources, left out (%s ...)\n", pkg, missing, miss > "/dev/stderr"
    }
  ' "$build/r-txt/R.txt" - > "$out"
  nLib=$((nLib+1))
done

props=$build/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$props")"
cat > "$props" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=$appPackage
PROPS
echo "aapt: $(( ${#resArgs[@]} / 2 )) res dirs; R for ${appPackages[*]} + $nLib library packages"
