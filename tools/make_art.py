#!/usr/bin/env python3
"""Writes the placeholder art, music and text under src/main/resources (flat colours, silent MIDI)."""
import os, struct, zlib, colorsys

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(rel, data):
    path = os.path.join(RES, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def png(rel, w, h, pix, palette=None):
    """pix(x, y) gives (r, g, b, a), or a palette index when a palette is given.
    Indexed files keep PLTE right after IHDR: the PLTE chunk starts at byte 33, its colours at byte 41."""
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for x in range(w):
            p = pix(x, y)
            raw += bytes([p]) if palette else bytes(p)
    head = struct.pack('>IIBBBBB', w, h, 8, 3 if palette else 6, 0, 0, 0)
    body = chunk(b'IHDR', head)
    if palette:
        body += chunk(b'PLTE', b''.join(bytes(c) for c in palette)) + chunk(b'tRNS', b'\x00')
    write(rel, b'\x89PNG\r\n\x1a\n' + body + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


n_colour = [0]


def colour():
    """A new distinct plain colour for every file."""
    n_colour[0] += 1
    r, g, b = colorsys.hsv_to_rgb((n_colour[0] * 0.618034) % 1, 0.45 + 0.1 * (n_colour[0] % 3), 0.85)
    return (int(r * 255), int(g * 255), int(b * 255))


def dark(c, k=0.55):
    return tuple(int(v * k) for v in c)


def in_diamond(u, v):  # top face of a 40x32 tile frame: 40x20 diamond at the top
    return abs(u - 19.5) / 20 + abs(v - 9.5) / 10 <= 1


def sheet(rel, fw, fh, cols, rows, c=None, shape='rect', alt=None):
    """cols x rows frames of fw x fh; a 1 px darker border per frame. c: a colour per frame (list) or one
    for all; alt: frame indexes drawn lighter."""
    cs = c if c else [colour()]

    def pix(x, y):
        u, v, f = x % fw, y % fh, (y // fh) * cols + x // fw
        c = cs[f % len(cs)]
        cc = tuple(min(255, int(k * 1.3) + 40) for k in c) if alt and f in alt else c
        edge = u in (0, fw - 1) or v in (0, fh - 1)
        if shape == 'rect':
            return (dark(cc) if edge else cc) + (255,)
        inside = in_diamond(u, v)
        rim = inside and not (in_diamond(u - 1, v) and in_diamond(u + 1, v) and in_diamond(u, v - 1) and in_diamond(u, v + 1))
        if shape == 'outline':
            return cc + (255,) if rim else (0, 0, 0, 0)
        return (dark(cc) + (255,)) if rim else (cc + (150,)) if inside else (0, 0, 0, 0)  # 'diamond'
    png(rel, fw * cols, fh * rows, pix)


def panel(rel, c):
    """3x3 frames of 8x8 for the 9-slice panels, filled with the colour the code fills panels with."""
    def pix(x, y):
        fx, fy, u, v = x // 8, y // 8, x % 8, y % 8
        edge = (fx == 0 and u == 0) or (fx == 2 and u == 7) or (fy == 0 and v == 0) or (fy == 2 and v == 7)
        return (dark(c) if edge else c) + (255,)
    png(rel, 24, 24, pix)


def grow(rel, fw, fh, n):
    """n frames of a square that grows frame by frame, on a transparent background (effects)."""
    c = colour()

    def pix(x, y):
        u, v, s = x % fw, y % fh, 4 + (x // fw + 1) * (min(fw, fh) // 2 - 4) // n
        d = max(abs(u - fw // 2 + 0.5), abs(v - fh // 2 + 0.5))
        return (dark(c) + (255,)) if s - 1 <= d < s else (c + (255,)) if d < s else (0, 0, 0, 0)
    png(rel, fw * n, fh, pix)


def palette(c):
    """16 entries: 0 transparent, 1 outline, 2 main colour, 3 and 4 shades, 5-15 greys (unused)."""
    return [(255, 0, 255), dark(c, 0.35), c, dark(c, 0.75), dark(c, 0.6)] + [(g * 20, g * 20, g * 20) for g in range(1, 12)]


def tile(rel, c):
    """40x32 indexed tile: a diamond top face over a 12 px block."""
    def pix(u, v):
        if in_diamond(u, v):
            return 1 if not (in_diamond(u - 1, v) and in_diamond(u + 1, v) and in_diamond(u, v - 1)) else 2
        if any(in_diamond(u, v - d) for d in range(1, 13)):
            return 1 if v == 31 or u in (0, 39) or not any(in_diamond(u, v - d) for d in range(1, 12)) else 3 if u < 20 else 4
        return 0
    png(rel, 40, 32, pix, palette(c))


def unit(rel):
    """4x2 frames of 40x52 (8 frames), indexed: a body and a head on a transparent background."""
    def pix(x, y):
        u, v, f = x % 40, y % 52, (y // 52) * 4 + x // 40
        hx = 14 + (f % 4) * 2 - 3  # the head shifts a little from frame to frame
        if hx <= u < hx + 12 and 4 <= v < 16:
            return 1 if u in (hx, hx + 11) or v in (4, 15) else 3
        if 10 <= u < 30 and 16 <= v < 50:
            return 1 if u in (10, 29) or v in (16, 49) else 2
        return 0
    png(rel, 160, 104, pix, palette(colour()))


T = 'images/title/'
# (file, frame w, frame h, cols, rows[, shape, lighter frames])
for spec in [
        ('e7play.png', 48, 32, 17, 1), ('title_176.png', 176, 220, 1, 1), ('title_240.png', 240, 320, 1, 1),
        ('main_176.png', 176, 220, 1, 1), ('main_240.png', 240, 320, 1, 1),
        ('selectbackground.png', 96, 20, 1, 1), ('titleselect_a.png', 96, 20, 5, 1), ('titleselect_b.png', 96, 20, 5, 1),
        ('chapter_a.png', 96, 20, 6, 1), ('chapter_b.png', 96, 20, 6, 1), ('chapter_hide.png', 96, 20, 3, 1),
        ('win.png', 16, 16, 1, 1), ('uppage.png', 24, 16, 1, 1),
        ('arrow.png', 8, 8, 4, 1), ('soft_key.png', 32, 14, 2, 1), ('bar_orange.png', 1, 6, 3, 1),
        ('ok_cancel.png', 40, 18, 4, 1, 'rect', (1, 3)), ('command.png', 16, 16, 16, 1), ('stand.png', 20, 12, 2, 1, 'rect', (0,)),
        ('status.png', 12, 12, 12, 1), ('move.png', 12, 12, 1, 1), ('max.png', 20, 10, 1, 1),
        ('white_number_s.png', 6, 8, 11, 1), ('bar.png', 60, 11, 1, 2), ('money_bar.png', 100, 16, 1, 1), ('+-.png', 7, 7, 2, 1),
        ('item_icon.png', 16, 16, 9, 1), ('bookmark.png', 40, 16, 4, 1), ('fusion01.png', 120, 80, 1, 1), ('fusion02.png', 120, 80, 1, 1),
        ('cursor_a.png', 16, 16, 1, 1), ('cursor.png', 40, 32, 1, 1, 'outline'),
        ('loading.png', 80, 20, 1, 1), ('number_1.png', 7, 9, 10, 1), ('number_2.png', 7, 9, 10, 1), ('number_3.png', 10, 14, 10, 1),
        ('round_s.png', 30, 14, 1, 1), ('round_b.png', 80, 24, 1, 1), ('order.png', 16, 16, 5, 1), ('start_win.png', 160, 40, 2, 1),
        ('savebar.png', 114, 28, 1, 1), ('savebar_ok.png', 114, 28, 1, 1), ('no_icon.png', 12, 12, 4, 1),
        ('skill_icon.png', 16, 16, 6, 1), ('state_icon.png', 12, 12, 23, 1), ('att_def.png', 12, 12, 2, 1),
        ('att_hit.png', 36, 10, 2, 1), ('speakwait.png', 8, 8, 1, 1), ('over.png', 120, 60, 1, 1)]:
    sheet(T + spec[0], *spec[1:5], shape=spec[5] if len(spec) > 5 else 'rect', alt=spec[6] if len(spec) > 6 else None)
# range.png frames: 0 move area (blue), 1 skill reach (red), 2 skill area (yellow), 3 the cycling mark (white)
sheet(T + 'range.png', 40, 32, 4, 1, [(60, 120, 255), (255, 60, 60), (255, 220, 40), (255, 255, 255)], 'diamond')
for name, c in [('menu01.png', (0xf3, 0xf0, 0xed)), ('menu02.png', (0x7e, 0x79, 0x75)),
                ('menu05.png', (0xcd, 0xa3, 0xb4)), ('menu06.png', (0x6e, 0x52, 0x5f))]:
    panel(T + name, c)

for n in ['face00000.png', 'face00001.png', 'face00002.png', 'face00003.png', 'face00004.png', 'face00005.png', 'face01007.png']:
    sheet('images/face/' + n, 48, 56, 1, 1)
for i in range(3):
    unit('images/man/man%03d.png' % i)
for i, c in enumerate([(90, 170, 70), (170, 130, 80), (70, 120, 220), (150, 150, 150)]):  # grass, dirt, water, stone
    tile('images/map/tile%03d.png' % i, c)
grow('images/mapeffect/eff000.png', 40, 40, 4)
grow('images/effect/fx000.png', 40, 40, 4)
c = colour()
png('images/mapthing/thing000.png', 40, 48,
    lambda x, y: (dark(c) + (255,)) if (x in (8, 31) or y in (2, 45)) and 8 <= x <= 31 and 2 <= y <= 45 else
    (c + (255,)) if 8 <= x <= 31 and 2 <= y <= 45 else (0, 0, 0, 0))

# silent MIDI: one track, a note-off (note-on, velocity 0), then end of track one bar later
track = b'\x00\x90\x3c\x00\x83\x00\xff\x2f\x00'
midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
for n in ['logo', 'bgm000', 'bgm001', 'bgm004', 'bgm005']:
    write('music/%s.mid' % n, midi)

write(T + 'control.txt', '【操作說明】\n方向鍵、2468：移動\n5、確定鍵：決定\n左軟鍵：選單\n右軟鍵、*：取消\n3：單位物品\n#：戰鬥中存檔\n'.encode('utf-8'))
write(T + 'maker.txt', '【製作人員】\n程式開發\nProgram developers\n'.encode('utf-8'))
