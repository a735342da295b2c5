#!/usr/bin/env python3
"""Swaps resource type ids 0x01 and 0x02 of package 0x7f.

The given R classes hold array at type 0x01 and attr at type 0x02, while this aapt insists on
attr being the first type. aapt.sh hands aapt the pins with the two types swapped ("res"), and
swaps them back in what aapt wrote ("apk"): the type string pool, type spec and type chunks,
every reference in resources.arsc and the compiled XML, and the generated R classes.

  restype.py res <res dir>              swap the ids of <public> pins in place
  restype.py apk <resources.ap_> <r dir>
"""
import os
import re
import struct
import sys
import zipfile

A, B = 0x01, 0x02
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference/attribute


def swap_id(v):
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        if t in (A, B):
            return (v & 0xff00ffff) | ((B if t == A else A) << 16)
    return v


def swap_word(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def swap_value(buf, off):
    # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        swap_word(buf, off + 4)


def fix_type_chunk(buf, c):
    header_size, = struct.unpack_from('<H', buf, c + 2)
    if buf[c + 9] != 0:
        raise SystemExit('restype: sparse/offset16 type chunks are not handled')
    count, start = struct.unpack_from('<II', buf, c + 12)
    for i in range(count):
        o, = struct.unpack_from('<I', buf, c + header_size + 4 * i)
        if o == 0xffffffff:
            continue
        e = c + start + o
        size, flags = struct.unpack_from('<HH', buf, e)
        if flags & 0x0001:  # complex: map entry with parent and name/value pairs
            swap_word(buf, e + 8)
            n, = struct.unpack_from('<I', buf, e + 12)
            m = e + size
            for _ in range(n):
                swap_word(buf, m)
                swap_value(buf, m + 4)
                m += 12
        else:
            swap_value(buf, e + size)


def fix_package(buf, p):
    header_size, size = struct.unpack_from('<HI', buf, p + 2)
    pkg_id, = struct.unpack_from('<I', buf, p + 8)
    if pkg_id != 0x7f:
        return
    types_off, = struct.unpack_from('<I', buf, p + 8 + 4 + 256)
    pool = p + types_off
    count, = struct.unpack_from('<I', buf, pool + 8)
    flags, = struct.unpack_from('<I', buf, pool + 16)
    pool_header, = struct.unpack_from('<H', buf, pool + 2)
    if count < 2:
        return
    offs = pool + pool_header
    o0, o1 = struct.unpack_from('<II', buf, offs)
    struct.pack_into('<II', buf, offs, o1, o0)
    struct.pack_into('<I', buf, pool + 16, flags & ~1)  # no longer sorted
    c = p + header_size
    while c < p + size:
        ctype, _, csize = struct.unpack_from('<HHI', buf, c)
        if ctype in (0x0201, 0x0202):  # type, type spec: id byte follows the header
            if buf[c + 8] in (A, B):
                buf[c + 8] = B if buf[c + 8] == A else A
            if ctype == 0x0201:
                fix_type_chunk(buf, c)
        c += csize


def fix_table(data):
    buf = bytearray(data)
    header_size, = struct.unpack_from('<H', buf, 2)
    c = header_size
    while c < len(buf):
        ctype, _, csize = struct.unpack_from('<HHI', buf, c)
        if ctype == 0x0200:
            fix_package(buf, c)
        c += csize
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    header_size, size = struct.unpack_from('<HI', buf, 2)
    c = header_size
    while c < size:
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, c)
        if ctype == 0x0180:  # resource map
            for o in range(c + hsize, c + csize, 4):
                swap_word(buf, o)
        elif ctype == 0x0102:  # start element
            ext = c + hsize
            start, asize, n = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(n):
                swap_value(buf, ext + start + i * asize + 12)
        elif ctype == 0x0104:  # cdata
            swap_value(buf, c + hsize + 4)
        c += csize
    return bytes(buf)


def fix_apk(path, rdir):
    tmp = path + '.tmp'
    with zipfile.ZipFile(path) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == 'resources.arsc':
                data = fix_table(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                data = fix_xml(data)
            zout.writestr(info, data)
    os.replace(tmp, path)
    hexid = re.compile(r'0x7f0([12])([0-9a-fA-F]{4})\b')
    for root, _, files in os.walk(rdir):
        for f in files:
            if f.endswith('.java'):
                fix_text(os.path.join(root, f), hexid)


def fix_text(path, pattern):
    with open(path, encoding='utf-8') as fh:
        text = fh.read()
    new = pattern.sub(lambda m: '0x7f0%s%s' % ('2' if m.group(1) == '1' else '1', m.group(2)), text)
    if new != text:
        with open(path, 'w', encoding='utf-8') as fh:
            fh.write(new)


def fix_res(resdir):
    pin = re.compile(r'(<public\b[^>]*\bid="0x7f0)([12])([0-9a-fA-F]{4}")')
    for root, _, files in os.walk(resdir):
        for f in files:
            if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                path = os.path.join(root, f)
                with open(path, encoding='utf-8') as fh:
                    text = fh.read()
                new = pin.sub(lambda m: m.group(1) + ('2' if m.group(2) == '1' else '1') + m.group(3), text)
                if new != text:
                    with open(path, 'w', encoding='utf-8') as fh:
                        fh.write(new)


if __name__ == '__main__':
    if sys.argv[1] == 'res':
        fix_res(sys.argv[2])
    else:
        fix_apk(sys.argv[2], sys.argv[3])
