#!/usr/bin/env python3
"""Run by Maven at generate-sources: unpacks the AARs' classes, makes their resources readable by
Debian's aapt (API 29), links them with the app's resources, writes the R classes and the file
Robolectric reads to find the manifest and the resource APK. Everything goes under target/."""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 0x01010647


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with zipfile.ZipFile(z.open(n)) as jar:
                    for m in jar.namelist():
                        if not m.startswith('META-INF/') or m.startswith('META-INF/services/'):
                            jar.extract(m, dest)


def fix_values(text):
    """Rewrites what only aapt2 understands into what aapt 1 reads."""
    text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr ([^>]*?)format="[^"]*"([^>]*?name="android:)', r'<attr \1\2', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name="([^"]+)">([-0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def filtered_res(aar, name, macros):
    """Copies an AAR's res/ to target/aar-res/NAME, leaving out folders for API 30 and up."""
    out = os.path.join(T, 'aar-res', name)
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if not n.startswith('res/') or n.endswith('/'):
                continue
            folder = n.split('/')[1]
            v = re.search(r'-v(\d+)', folder)
            if v and int(v.group(1)) >= 30:
                continue
            dest = os.path.join(out, n[4:])
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m.group(1)] = m.group(2).strip()
                    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                    text = fix_values(text)
                elif folder.startswith('layout'):
                    text = text.replace('"@id/', '"@+id/')
                data = text.encode('utf-8')
            with open(dest, 'wb') as f:
                f.write(data)
    return out if os.path.isdir(out) else None


def read_symbols(path):
    syms = []
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            syms.append((parts[0], parts[1], parts[2], parts[3].strip()))
    return syms


def write_r(package, syms, final, dest_root):
    by_type = {}
    for kind, typ, name, value in syms:
        by_type.setdefault(typ, []).append((kind, name, value))
    mod = 'public static final ' if final else 'public static '
    lines = ['package %s;' % package, 'public final class R {']
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for kind, name, value in by_type[typ]:
            if kind == 'int[]':
                lines.append('    %sint[] %s = %s;' % (mod, name, value))
            else:
                lines.append('    %sint %s = %s;' % (mod, name, value))
        lines.append('  }')
    lines.append('}')
    d = os.path.join(dest_root, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


def put_back_lstar(syms):
    """aapt 1 doesn't know android:lStar; androidx.core reads ColorStateListItem_android_lStar."""
    out = []
    ids = None
    for s in syms:
        if s[1] == 'styleable' and s[2] == 'ColorStateListItem':
            ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', s[3])]
            at = sorted(ids + [LSTAR]).index(LSTAR)
            ids.insert(at, LSTAR)
            out.append((s[0], s[1], s[2], '{ %s }' % ', '.join('0x%08x' % i for i in ids)))
        elif ids is not None and s[1] == 'styleable' and s[2].startswith('ColorStateListItem_'):
            idx = int(s[3])
            out.append((s[0], s[1], s[2], str(idx + 1 if idx >= at else idx)))
        else:
            out.append(s)
    if ids is not None:
        out.append(('int', 'styleable', 'ColorStateListItem_android_lStar', str(at)))
    return out


def main():
    classes = os.path.join(T, 'classes')
    stamp = os.path.join(classes, '.aars-unpacked')
    for aar in sorted(glob.glob(os.path.join(T, 'aars/main/*.aar'))):
        if not os.path.exists(stamp):
            unpack_classes(aar, classes)
    for aar in sorted(glob.glob(os.path.join(T, 'aars/test/*.aar'))):
        if not os.path.exists(os.path.join(T, 'aars/main', os.path.basename(aar))):
            unpack_classes(aar, os.path.join(T, 'test-classes'))
    open(stamp, 'w').close()

    shutil.rmtree(os.path.join(T, 'aar-res'), ignore_errors=True)
    macros, libs = {}, []
    for aar in sorted(glob.glob(os.path.join(T, 'aars/main/*.aar'))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
            rtxt = z.read('R.txt').decode() if 'R.txt' in z.namelist() else ''
        res = filtered_res(aar, name, macros)
        libs.append((package, rtxt, res))
    for res in [l[2] for l in libs if l[2]]:
        for path in glob.glob(os.path.join(res, '**/*.xml'), recursive=True):
            text = open(path, encoding='utf-8').read()
            if '@macro/' in text:
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
                open(path, 'w', encoding='utf-8').write(text)

    gen = os.path.join(T, 'generated-sources', 'r')
    sym_dir = os.path.join(T, 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(sym_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK, '-S', 'src/main/res']
    for res in [l[2] for l in libs if l[2]]:
        cmd += ['-S', res]
    cmd += ['-J', sym_dir, '--output-text-symbols', sym_dir, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)

    syms = put_back_lstar(read_symbols(os.path.join(sym_dir, 'R.txt')))
    write_r('com.zendetro.bodogap', syms, True, gen)
    index = {(s[1], s[2]): s for s in syms}
    per_package = {}
    for package, rtxt, _ in libs:
        own = per_package.setdefault(package, {})
        for _, typ, name, _ in (l.split(' ', 3) for l in rtxt.splitlines() if l.count(' ') >= 3):
            if (typ, name) in index:
                own[(typ, name)] = index[(typ, name)]
    for package, own in per_package.items():
        if package != 'com.zendetro.bodogap':
            write_r(package, list(own.values()), False, gen)

    conf = os.path.join(T, 'test-config', 'com', 'android', 'tools')
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(T, 'resources.ap_')))
        f.write('android_custom_package=com.zendetro.bodogap\n')


if __name__ == '__main__':
    main()
