"""Copies classes out of the android-all jar without one hidden method.

android-all holds the framework's hidden API, which the SDK that apps build against leaves out:
there Context.getUserId() is hidden, so an app may declare its own String getUserId(). javac
would refuse that against android-all, so the app is compiled against copies of Context and
ContextWrapper without the hidden int getUserId(); the build deletes them again after compiling.
Usage: hidden-api.py <android-all jar> <output dir>
"""
import os, struct, sys, zipfile

CLASSES = ('android/content/Context.class', 'android/content/ContextWrapper.class')
HIDDEN = (b'getUserId', b'()I')
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def strip(data):
    pos, utf8, count = 10, {}, struct.unpack_from('>H', data, 8)[0]
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from('>H', data, pos + 1)[0]
            utf8[i] = data[pos + 3:pos + 3 + length]
            pos += 3 + length
        else:
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    pos += 6
    pos += 2 + 2 * struct.unpack_from('>H', data, pos)[0]

    def members(pos):
        start, kept, count = pos, [], struct.unpack_from('>H', data, pos)[0]
        pos += 2
        for _ in range(count):
            begin = pos
            _, name, desc, attrs = struct.unpack_from('>HHHH', data, pos)
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack_from('>I', data, pos + 2)[0]
            if (utf8.get(name), utf8.get(desc)) != HIDDEN:
                kept.append(data[begin:pos])
        return start, pos, kept

    _, pos, _ = members(pos)
    start, end, kept = members(pos)
    return data[:start] + struct.pack('>H', len(kept)) + b''.join(kept) + data[end:]


with zipfile.ZipFile(sys.argv[1]) as jar:
    for name in CLASSES:
        out = sys.argv[2] + '/' + name
        os.makedirs(out.rsplit('/', 1)[0], exist_ok=True)
        open(out, 'wb').write(strip(jar.read(name)))
