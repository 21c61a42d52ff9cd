#!/usr/bin/env python3
"""Writes the game data under src/main/resources/file (big-endian, strings as Java writeUTF).
Layouts follow the readers: ResourceLoader and the record classes, Trigger.readEvent for events,
TitleScreen.loadInitData, TileMap.readMapData. The content (chapters 0-5, world map b0) is at the end.
Options, for trying jobs 3 and 25 only: --has-save (initdata hasSave: inherit "uprms" record 1),
--cheat (initdata cheatMode). The shipped files are made without options."""
import os, struct, sys

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(rel, *parts):
    path = os.path.join(RES, 'file', rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b''.join(parts))


def b(*v): return struct.pack('>%db' % len(v), *v)
def z(v): return struct.pack('>?', v)
def h(v): return struct.pack('>h', v)
def i(v): return struct.pack('>i', v)


def utf(s):
    """Java modified UTF-8 with a 2-byte length (NUL as C0 80, other chars from their UTF-16 units)."""
    u16 = s.encode('utf-16-be')
    out = bytearray()
    for (c,) in struct.iter_unpack('>H', u16):
        if 0 < c < 0x80:
            out.append(c)
        elif c < 0x800:
            out += bytes([0xC0 | c >> 6, 0x80 | c & 0x3F])
        else:
            out += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 0x3F, 0x80 | c & 0x3F])
    return h(len(out)) + bytes(out)


def plte(png, recolour):
    """(offset, data) for Settings: where the PLTE chunk starts in the PNG, and its recoloured data."""
    d = open(os.path.join(RES, 'images', png), 'rb').read()
    p = 8
    while d[p + 4:p + 8] != b'PLTE':
        p += 12 + struct.unpack('>I', d[p:p + 4])[0]
    n = struct.unpack('>I', d[p:p + 4])[0]
    cols = d[p + 8:p + 8 + n]
    return p, b''.join(bytes(recolour(*cols[k:k + 3])) for k in range(0, n, 3))


# ---------------------------------------------------------------- events (tag byte + payload)
def evs(events): return b''.join(events)
def ev_spawn(team, moves): return b(0, team, len(moves)) + b''.join(b(*m) for m in moves)      # ScriptedMove {x,y,dir,1}
def ev_setup(rows): return b(1) + z(True) + b(len(rows)) + b''.join(b(*r) for r in rows)      # BattleSetup {kind,man,x,y,dir}
def ev_say(text, face='', colours=()):                                                        # Dialog at the bottom, fast
    return b(2, len(colours)) + b''.join(i(c) + i(s) + i(e) for c, s, e in colours) + utf(text) + utf(face) + b(2) + z(True) + b(0)
def ev_delay(ms): return b(3, 0) + i(ms)                                                      # DelayedAction kind 0
def ev_walk(mode, a, c, d, x, y): return b(4, mode, a, c, d, 1, 0, x, y)                     # MoveEvent with one LoadAction
def ev_text(kind, lines): return b(5, kind, len(lines)) + b''.join(utf(s) for s in lines)     # StringSet 0 upper / 1 lower
def ev_marks(rows): return b(6, len(rows)) + b''.join(z(m) + z(v) + b(x, y) for m, v, x, y in rows)
def ev_member(action, man): return b(7, action, man) + z(True)                               # JoinLeaveEvent
def ev_gear(mode, a, c, d, slots): return b(8, mode, a, c, d) + b''.join(b(*s) for s in slots)
def ev_status(mode, a, c, d, action, state): return b(9, mode, a, c, d, action, state)        # EventTrigger
def ev_look(mode, a, c, d, manimage, mapeffect): return b(10, mode, a, c, d, manimage, mapeffect)
def ev_waitkey(): return b(11)                                                               # WaitEvent
def ev_cutscene(lines): return b(12, len(lines)) + b''.join(utf(s) for s in lines)            # CutsceneEvent
def ev_thing(thing, n): return b(13, thing, n) + z(True)                                     # ItemReward
def ev_equip(equipment, n): return b(14, equipment, n) + z(True)                             # ItemChange
def ev_money(amount): return b(15, 1) + i(amount) + z(True)                                  # GoldReward add
def ev_learn(man, skill): return b(17, man, 0, skill)                                        # SkillEvent learn
def ev_tileflag(flag, on): return b(18) + h(flag) + z(on)                                    # TileFlag: flags[flag]
def ev_flag(flag, value): return b(19) + h(flag) + b(value)                                  # FlagSetter
def ev_choice(options, cancel=-1):                                                           # ResultEvent
    return b(20, len(options)) + b''.join(utf(l) + b(len(e)) + evs(e) for l, e in options) + b(cancel)
def ev_banner(text): return b(21) + utf(text) + b(0, 0)                                      # StageWarp
def ev_count(counter, amount): return b(22, counter, amount)                                 # ScriptEvent
OVERBATTLE, PASSALL, GAMEOVER, CONNECTWEB = b(23), b(29), b(32), b(33)
def ev_random(groups): return b(24, len(groups)) + b''.join(b(len(g)) + evs(g) for g in groups)
def ev_goto(map_name): return b(25) + utf(map_name)                                          # StageReset
def ev_bit(bit, on): return b(26, bit) + z(on)                                               # FlagModifier
def two(yes, no): return h(len(yes)) + evs(yes) + h(len(no)) + evs(no)
def ev_if_cleared(kind, index, yes, no=(), req=(), pct=0):                                   # ConditionalReward
    return b(27, kind, index, len(req)) + b(*req) + b(pct) + two(yes, no)
def ev_if_flag(flag, yes, no=()): return b(28, 0) + i(flag) + b(0) + two(yes, no)            # BranchRule kind 0
def ev_effect(mapeffect, x, y): return b(30, mapeffect, 1, x, y)                             # BattleAction, one run
def ev_if_hp(man, pct, yes, no=()): return b(31, man, pct) + two(yes, no)                    # BranchEvent
def ev_shake(amp, ms, n): return b(34, amp) + i(ms) + b(n)                                   # ShakeEffect
def ev_camera(x, y): return b(35, x, y)                                                      # CameraEvent
def ev_focus(mode, a, c, d): return b(36, mode, a, c, d)                                    # PortalEntry


def trigger(events, stage=-1, flag=-1, bit=-1, counter=-1, value=0, x=-1, y=-1):
    return b(stage, flag, bit, counter, value, x, y) + h(len(events)) + evs(events)


def group(*triggers):  # ActionGroup.run always tries trigger 0, so every group has one
    return b(len(triggers)) + b''.join(triggers)


# ---------------------------------------------------------------- maps
TILE = {'.': (1, -1), '=': (2, -1), '~': (3, -1), '#': (4, -1), 'T': (1, 0)}   # char -> (tile id, mapthing)
LAYERS = 3                       # TileMap.getTopTile reads layer min(height, layerCount - 3)


def tile_map(name, rows, style, message, a, bb, c, labels=()):
    n = len(rows)
    cells = b''.join(b(TILE[rows[y][x]][0], 0, 0, 0, TILE[rows[y][x]][1]) for y in range(n) for x in range(n))
    sky = b''.join(i(0x2040A0 + k * 0x040404) for k in range(32))
    write('map/' + name, b(n, LAYERS, style), cells, sky, z(True), utf(message), a, bb, c,
          b(len(labels)), b''.join(b(x, y) + utf(s) for x, y, s in labels), z(True))


# ---------------------------------------------------------------- records
def man(n, name, face, level, grade, hp, mp, stats, vocation, weapon, manimage, passive=0):
    # stats: strength magic skill speed armor move climb; skills: attack, -, item use
    write('man/%d' % n, utf(name), utf(face), b(level, grade), h(hp), h(mp), b(*stats), b(0),
          b(vocation, -1, -1, -1, -1, weapon, 0, 0, 0, 3, 0, 0, 0, 0, manimage, 0, passive))


def vocation(n, name, skills, titles):  # growth per level: max HP, max MP (shorts), str, magic, skill, speed
    write('vocation/%d' % n, utf(name), h(6), h(10), h(2), h(4), b(1, 2, 0, 2, 1, 2, 0, 1),
          b(len(skills)), b''.join(b(*s) for s in skills), b(len(titles)), b''.join(b(*t) for t in titles))


def weapon(n, name, text, bonus):  # type 0, grade 1, progress 0, 8 bonus bytes
    write('weapon/%d' % n, utf(name), b(0), utf(text), b(1, 0), b(*bonus))


def equipment(n, name, icon, text, hp, mp, attack, magic, hit, evade, effects=()):
    write('equipment/%d' % n, utf(name), b(icon), utf(text), h(hp), h(mp), b(attack, magic, hit, evade),
          b(0, 0, 0, 0), z(False), h(100), b(len(effects)), b''.join(b(*e) for e in effects))


def thing(n, name, icon, text, hp, mp, grade=0, bonus=(0,) * 8, states=()):
    # hp/mp -> hpGain/mpGain; grade (forge material level); bonus -> bonusAttack..bonusMana (Enhancement.applyBonus)
    write('thing/%d' % n, utf(name), b(icon), utf(text), utf('fx000.png'), b(0), h(hp), h(mp),
          b(grade, *bonus), z(False), h(4), b(0, 0), b(len(states)), b''.join(b(*s) for s in states))


def state(n, icon, hp_tick, period, mods, turns, flagged=False):
    # mods: attack magic hit evade effectH effectI effectJ effectK(move); hp_tick is lost every period-th tick
    write('state/%d' % n, b(1, icon), h(hp_tick), h(0), b(*mods), b(0, 0, 0), z(hp_tick != 0), b(period), i(0),
          z(True), b(0, 0), z(flagged), z(False), z(False), z(False) * 4, b(turns), z(False), b(0), z(False))


def skill(n, name, text, target, icon, magic, mp, amount, damage, rng, states=(), power=0):
    # target 0 own side/1 other side/2 all; icon 0,3 attack 1,4 support 2,5 heal; magic = attackType;
    # mp = mpCost (the 氣 price); amount (heal amount; magic adds amount/100 damage);
    # damage = dealsDamage (0 = none); power = bonusHit, added to the hit chance
    write('skill/%d' % n, utf(name), utf(text), b(target, icon, magic, mp), i(amount), b(power, damage, rng, 0),
          i(0), b(len(states)), b''.join(b(*s) for s in states))


def ai(n, rules):  # each rule: targetMode, actionKind, actionParam, condition; missing rules are off
    rules = rules + [None] * (5 - len(rules))
    write('ai/%d' % n, b''.join(z(r is not None) for r in rules),
          *[b(*[(r or (0, 0, 0, 0))[col] for r in rules]) for col in range(4)])


def team(n, units):  # (man, level, {slot: (kind, id)}, ai)
    write('team/%d' % n, b(len(units)), *[b(m, lv, *sum((slots.get(s, (-1, 0)) for s in range(6)), ()), a)
                                          for m, lv, slots, a in units])


def manimage(n, png, recolour=None):
    off, data = plte('man/' + png, recolour) if recolour else (33, b'')
    write('manimage/%d' % n, utf(png), i(off), i(len(data)), data)


def mapcontent(n, png, terrain, recolour=None):
    off, data = plte('map/' + png, recolour) if recolour else (33, b'')
    write('mapcontent/%d' % n, utf(png), b(1, 0, terrain), i(off), i(len(data)), data)


# ================================================================ content
# Flags: 0 trade+forge open (initdata shopFlagIndex), 1 hunting open (huntingFlagIndex), 2/3/4 hunting entry 0
# discovered/capture/captured, 6 "a battle is running" (guards the battle maps' turnGroup), 7/8/9 chapters
# 1/2/3 cleared (open the next world-map place), 10 story choice "正面迎戰", 11 world-map intro seen,
# 12/13 one-shot battle lines. Counter 0: battles won in chapter 0.
FACE = {'劉備': 'face00000.png', '關羽': 'face00001.png', '黃巾兵': 'face00002.png', '黃巾頭目': 'face00003.png',
        '張飛': 'face00004.png', '村長': 'face00005.png', '獵戶': 'face01007.png', '': 'face00005.png'}


def say(who, text):  # the speaker's name in red ahead of the line
    return ev_say(who + '：' + text, FACE[who], [(0xA00000, 0, len(who))]) if who else ev_say(text, FACE[''])


def main(args):
    write('initdata', b(8, 8, 6, 8), h(0), h(0), z('--has-save' in args), utf('Program'), utf('Program developers'),
          utf(''), b(0), i(500), i(99999),
          b(99, 0, 0, 3, 3, 0, 0, 1),  # level cap, -, world-map start (direction 0, x 3, y 3), -, shopFlagIndex/huntingFlagIndex
          z(False), i(32), i(8), z('--cheat' in args), utf(''))

    # people: stats = strength magic skill speed armor move climb
    man(0, '劉備', FACE['劉備'], 1, 1, 120, 30, (18, 14, 10, 9, 5, 4, 2), 0, 0, 0)
    man(1, '關羽', FACE['關羽'], 1, 2, 130, 20, (22, 8, 12, 8, 6, 4, 2), 1, 1, 1, passive=1)
    man(2, '黃巾兵', FACE['黃巾兵'], 1, 0, 80, 10, (12, 5, 6, 6, 3, 3, 2), 2, 2, 2)
    man(3, '黃巾頭目', FACE['黃巾頭目'], 1, 1, 100, 20, (15, 8, 8, 7, 4, 3, 2), 2, 2, 2)  # shows manimage 3 after event 10
    man(4, '張飛', FACE['張飛'], 2, 1, 140, 15, (21, 6, 9, 7, 5, 4, 2), 1, 1, 4)
    vocation(0, '君主', [(1, 1), (2, 3)], [(5, 1)])
    vocation(1, '武將', [], [(0, 1), (2, 3)])
    vocation(2, '賊兵', [], [(7, 1)])
    weapon(0, '雙股劍', '劉備的佩劍，可以煉武強化。', (5, 3, 2, 2, 5, 3, 2, 2))
    weapon(1, '青龍偃月刀', '關羽的大刀，可以煉武強化。', (7, 3, 1, 1, 4, 2, 3, 2))
    weapon(2, '鐵槍', '黃巾軍的長槍。', (3, 2, 1, 1, 2, 1, 1, 1))
    team(0, [(0, 3, {0: (0, 0), 4: (1, 0)}, 0), (1, 3, {0: (0, 3), 4: (1, 0)}, 0)])
    team(1, [(3, 3, {4: (1, 0)}, 1), (2, 2, {}, 0), (2, 2, {}, 0)])
    team(2, [(2, 3, {}, 0), (2, 3, {}, 0)])
    ai(0, [(2, 0, 1, 0), (2, 0, 6, 1), (2, 0, 1, 0)])                # attack the nearest, else move, then attack
    ai(1, [(1, 0, 0, 11), (2, 0, 1, 0), (2, 0, 6, 1), (2, 0, 1, 0)])  # below half HP: use the item in slot 4 first

    # tactics and their reach (range: min, max, area radius; H4's Behavior)
    for n, r in enumerate([(1, 1, 0), (2, 4, 0), (0, 0, 0), (1, 4, 1), (0, 3, 0), (0, 1, 0)]):
        write('range/%d' % n, b(*r))
    skill(0, '普通攻擊', '以手中武器攻擊相鄰的敵人。', 1, 0, 0, 0, 0, 1, 0)
    skill(1, '火計', '火攻一片區域，可能使敵人灼傷。', 1, 3, 1, 6, 3000, 1, 3, [(0, 0, 30)], 20)
    skill(2, '治療', '回復我方的HP，並治癒灼傷。', 0, 2, 0, 4, 40, 0, 4, [(0, 1, 100)])
    skill(3, '道具', '使用身上的物品。', 2, 2, 0, 0, 0, 0, 5)
    skill(4, '鼓舞', '鼓舞我方士氣，提升攻擊與命中。', 0, 1, 0, 5, 0, 0, 4, [(1, 0, 100)])
    state(0, 0, 8, 5, (0,) * 8, 15)
    state(1, 1, 0, 1, (5, 0, 5, 0, 0, 0, 0, 0), 15)
    state(2, 2, 0, 1, (0,) * 8, 10, flagged=True)
    thing(0, '傷藥', 0, '回復HP50，並治癒灼傷。', 50, 0, states=[(0, 1)])
    thing(1, '精鐵', 2, '煉武的素材（等級1）。', 0, 0, 1, (2, 2, 1, 1, 1, 1, 1, 1))
    thing(2, '酒', 1, '回復氣20，鼓舞士氣並解除混亂。', 0, 20, states=[(1, 0), (2, 1)])
    equipment(0, '鐵劍', 0, '攻擊+5，命中+2。', 0, 0, 5, 0, 2, 0)
    equipment(1, '皮甲', 1, 'HP+20，迴避+2。', 20, 0, 0, 0, 0, 2)
    equipment(2, '護符', 2, '氣+10，魔力+3，防止混亂。', 0, 10, 0, 3, 0, 0, [(2, 1, 100)])
    equipment(3, '戰靴', 3, '迴避+3。', 0, 0, 0, 0, 0, 3)
    write('effectdef/0', i(0), b(4), b''.join(b(1) + bytes(6) + h(0) + z(False) for _ in range(4)))
    write('effectatk/0', utf('普通'), b(1), z(False), b(0, 0, 0), b(1, 0, 0), h(0), b(0))

    # pictures: recoloured sheets and tiles rewrite the PNG's palette (Settings)
    for n, png in enumerate(['man000.png', 'man001.png', 'man002.png']):
        manimage(n, png)
    manimage(3, 'man002.png', lambda r, g, b_: (b_, g, r))                       # the rebel leader unmasked
    manimage(4, 'man000.png', lambda r, g, b_: (g // 2, b_ // 2, r // 2))        # 張飛
    for n, (png, terrain) in enumerate([('tile000.png', 1), ('tile001.png', 2), ('tile002.png', 0), ('tile003.png', 4)]):
        mapcontent(n, png, terrain)
    mapcontent(4, 'tile000.png', 1, lambda r, g, b_: (min(255, g + 60), r, b_ // 2))  # autumn grass, world map
    write('mapstyle/0', b(4), i(0), i(1), i(2), i(3))
    write('mapstyle/1', b(4), i(4), i(1), i(2), i(3))
    write('mapthing', b(1), utf('thing000.png'))
    write('mapeffect/0', utf('eff000.png'), b(4), h(100), h(100), h(100), h(100))

    # world-map services
    write('hunting/hunting', b(1))
    write('hunting/0', b(3, 0), utf('黃巾軍的頭目，率眾劫掠四方。'), utf('潁川'), h(500), h(2), h(3), h(4),
          b(2), b(0, 2, 1), b(1, 0, 3))
    write('transaction', b(1), h(0), utf(''), utf(FACE['村長']), b(1, 2), b(2, 1, 0))

    maps()


DEPLOY = ev_setup([(0, 0, 1, 1, 0), (2, 0, 2, 1, 0), (2, 0, 1, 2, 0)])   # 劉備 at (1,1), two open cells
FIELD0 = ['........', '........', '......#.', '..==..#.', '..=T....', '........', '~.......', '~~......']
FIELD1 = ['........', '........', '..~~....', '..~~..T.', '........', '.#......', '.#......', '........']


def battle(name, rows, message, opening, won, after, enemy_team, spawned=()):
    tile_map(name, rows, 0, message,
             group(trigger([ev_flag(6, 1)] + opening + [ev_spawn(enemy_team, [(5, 5, 1, 1), (6, 6, 1, 1)])] +
                           list(spawned) + [ev_camera(1, 1), DEPLOY])),
             group(trigger([won, ev_if_hp(0, 0, [GAMEOVER])], flag=6)),
             group(trigger([ev_flag(6, 0)] + after)))   # StageReset and PASSALL end a list: keep them last


def story(name, message, lines, flag):
    tile_map(name, ['.....'] * 5, 0, message,
             group(trigger([say(*l) for l in lines] + [OVERBATTLE])), group(trigger([])),
             group(trigger([ev_flag(flag, 1), ev_goto('b0')])))


def maps():
    rest = [ev_flag(6, 1), ev_text(0, ['勝利條件：', '擊敗黃巾頭目軍']), ev_text(1, ['失敗條件：', '劉備陣亡']),
            say('', '東漢末年，黃巾賊四起，天下大亂。'),
            ev_spawn(1, [(5, 5, 1, 1), (6, 5, 1, 1), (5, 6, 1, 1)]), ev_camera(5, 5), ev_focus(1, 0, 1, 0),
            say('黃巾頭目', '蒼天已死，黃天當立！'), ev_shake(4, 60, 8), ev_effect(0, 5, 5),
            ev_look(1, 0, 1, 0, 3, 0), ev_delay(900), ev_camera(1, 1),
            say('劉備', '眾將聽令！（按任意鍵繼續）'), ev_waitkey(),
            ev_choice([('正面迎戰', [ev_flag(10, 1), say('關羽', '好！正合我意。')]),
                       ('設下伏兵', [say('關羽', '大哥妙計。')]),
                       ('投降', [say('劉備', '……罷了。'), GAMEOVER])])]
    tile_map('0', FIELD0, 0, '第一章 黃巾之亂',
             group(trigger(rest), trigger([DEPLOY, ev_walk(0, 0, 0, 0, 2, 2), ev_status(2, 0, 0, 0, 0, 1),
                                           say('關羽', '大哥，敵軍來了！')])),
             group(trigger([ev_bit(0, True),
                            ev_if_cleared(2, 1, [ev_if_flag(13, [], [say('黃巾頭目', '可惡，竟敢傷我！'), ev_flag(13, 1)])],
                                          req=(1, 0, 0), pct=50),
                            ev_if_cleared(1, 1, [OVERBATTLE]), ev_if_hp(0, 0, [GAMEOVER])], flag=6),
                   trigger([ev_if_flag(12, [], [say('關羽', '敵軍陣腳已亂，趁勝追擊！'), ev_flag(12, 1)])], flag=6, bit=0)),
             group(trigger([say('劉備', '黃巾已退，眾將辛苦了。'),
                            ev_if_flag(10, [say('關羽', '正面迎戰，果然痛快！')], [say('關羽', '伏兵之計，妙哉！')]),
                            ev_cutscene(['黃巾之亂暫告平息。', '然而天下大勢，', '才正要開始……']),
                            ev_money(300), ev_thing(0, 3), ev_thing(1, 2), ev_equip(1, 1), ev_equip(2, 1),
                            ev_member(0, 4), say('張飛', '俺也來助大哥一臂之力！'), ev_learn(1, 4), ev_count(0, 1),
                            ev_flag(0, 1), ev_flag(1, 1), ev_flag(6, 0), say('', '交易、煉武與獵捕已經開放。'),
                            ev_goto('b0')])))

    battle('1', FIELD1, '第二章 汜水關',
           [ev_banner('汜水關'), ev_text(0, ['勝利條件：', '擊敗全部敵軍']), ev_text(1, ['失敗條件：', '劉備陣亡']),
            ev_random([[say('', '斥候回報：前方有伏兵！')], [say('', '斥候回報：敵軍正在休息。')]]),
            ev_marks([(True, True, 6, 6), (False, False, 6, 6)])],
           ev_if_cleared(0, 0, [OVERBATTLE]),
           [say('劉備', '汜水關已破！'), ev_money(200), ev_flag(7, 1), ev_goto('b0')], 2,
           [ev_gear(1, 0, 2, 0, [(-1, 0)] * 4 + [(1, 2), (-1, 0)])])   # the first rebel of team 2 carries 酒
    story('2', '第三章 虎牢關', [('劉備', '虎牢關前，呂布不戰而退。'), ('張飛', '哼，算他跑得快！')], 8)
    story('3', '第四章 洛陽', [('', '洛陽城已成一片廢墟。'), ('關羽', '大哥，往長安去吧。')], 9)
    battle('4', FIELD1, '第五章 長安', [say('劉備', '最後一戰了！')], ev_if_cleared(1, 2, [OVERBATTLE]),
           [say('劉備', '天下終於太平了。'), PASSALL], 2)
    battle('5', FIELD0, '隱藏關卡', [say('', '隱藏關卡：黃巾餘黨。')], ev_if_cleared(0, 0, [OVERBATTLE]),
           [say('', '隱藏關卡完成！')] + [ev_flag(f, 1) for f in (0, 1, 2, 7, 8, 9)] + [ev_goto('b0')], 2)

    world = ['~~~=~~~', '~.~=~~~', '~.~=~T~', '=======', '~~~=~.~', '~T~=~.~', '~~~=~~~']
    locked = [say('', '道路尚未打通。')]
    village = ev_choice([('拜訪官方網站', [CONNECTWEB]), ('離開', [])], cancel=1)
    tile_map('b0', world, 1, '中原',
             group(trigger([ev_if_flag(11, [], [say('', '這裡是中原。選「移動」前往各地。'), ev_flag(11, 1)])])),
             group(trigger([]),
                   trigger([say('', '前往汜水關。'), ev_goto('1')], x=0, y=3),
                   trigger(locked, x=6, y=3), trigger(locked, x=3, y=0), trigger(locked, x=3, y=6),
                   trigger([say('獵戶', '潁川一帶有黃巾頭目出沒，已列入獵捕名單。'), ev_tileflag(2, True)], x=1, y=1),
                   trigger([say('村長', '歡迎來到桃園村。'), village], x=5, y=5),
                   trigger([say('村長', '多謝將軍擊退黃巾！這些藥請收下。'), ev_thing(0, 1), village],
                           counter=0, value=1, x=5, y=5),
                   trigger([say('', '前往虎牢關。'), ev_goto('2')], flag=7, x=6, y=3),
                   trigger([say('', '前往洛陽。'), ev_goto('3')], flag=8, x=3, y=0),
                   trigger([say('', '前往長安。'), ev_goto('4')], flag=9, x=3, y=6)),
             group(trigger([])),
             [(0, 3, '汜水關（第二章）'), (6, 3, '虎牢關（第三章）'), (3, 0, '洛陽（第四章）'),
              (3, 6, '長安（第五章）'), (1, 1, '獵戶小屋'), (5, 5, '桃園村')])


if __name__ == '__main__':
    main(sys.argv[1:])
