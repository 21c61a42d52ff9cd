/*
 * Loads game data records from resources named /file/<kind>/<index>, passing a DataInputStream to
 * each record's constructor and then closing the stream. Vocations, ranges, man images, skills,
 * AI, things and equipment are cached in hashtables keyed by the index as a decimal string. For
 * those, repeat calls return the same object until clearCaches, while the other loaders read the
 * resource again on every call. A missing resource yields null; six loaders also show a message
 * naming the index, and the rest return null silently.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceLoader {
    /**
     * Each cache maps String.valueOf(index) to its loaded record. Only successful loads are
     * stored, so a missing resource is looked up again on each call.
     */
    private Hashtable vocationCache = new Hashtable();
    private Hashtable rangeCache = new Hashtable();
    private Hashtable manImageCache = new Hashtable();
    private Hashtable skillCache = new Hashtable();
    private Hashtable aiCache = new Hashtable();
    private Hashtable thingCache = new Hashtable();
    private Hashtable equipmentCache = new Hashtable();

    /**
     * Drops every cached record, so later loads re-read their resources and build new objects;
     * objects already handed to callers are not affected.
     */
    public void clearCaches() {
        vocationCache.clear();
        rangeCache.clear();
        manImageCache.clear();
        skillCache.clear();
        aiCache.clear();
        thingCache.clear();
        equipmentCache.clear();
    }

    /**
     * The PlayerCharacter constructor consumes the stream before it is closed. A failing close is
     * only printed, and the record is still returned.
     */
    public PlayerCharacter loadCharacter(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/man/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            PlayerCharacter manInfo = new PlayerCharacter(index, in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return manInfo;
        }
        // Reached only when openResource returned null.
        MenuPainter.showMessage("人物編號" + index + "沒有資料");
        return null;
    }

    public Enhancement loadWeapon(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/weapon/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            Enhancement weaponInfo = new Enhancement(index, in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return weaponInfo;
        }
        MenuPainter.showMessage("武器編號" + index + "沒有資料");
        return null;
    }

    public UnitList loadTeam(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/team/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            UnitList teamInfo = new UnitList(index, in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The team loader is the only one that asks for garbage collection after reading.
            System.gc();

            return teamInfo;
        }
        MenuPainter.showMessage("隊伍編號" + index + "沒有資料");
        return null;
    }

    public Item2 loadState(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/state/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            Item2 statusInfo = new Item2(index, in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return statusInfo;
        }
        MenuPainter.showMessage("狀態編號" + index + "沒有資料");
        return null;
    }

    public ChapterInfo loadEffectAttack(int index) {
        InputStream res = null;
        // index & 0xFF maps any int to 0 to 255, so -1 reads /file/effectatk/255 and 256 reads
        // file 0.
        res = BattleUnit.openResource(getClass(),"/file/effectatk/" + (index & 0xFF));
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            ChapterInfo effectInfo = new ChapterInfo(in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return effectInfo;
        }

        return null;
    }

    public ItemList loadEffectDef(int index) {
        // Returns null without opening anything when BattleUnit.verifyCheck0() returns true.
        if (BattleUnit.verifyCheck0()) {
            return null;
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/effectdef/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            ItemList effectDefInfo = new ItemList(in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return effectDefInfo;
        }

        return null;
    }

    public MapInfo loadMapContent(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/mapcontent/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            MapInfo mapInfo = new MapInfo(in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapInfo;
        }
        MenuPainter.showMessage("地圖元件" + index + "沒有資料");
        return null;
    }

    public MapEffect loadMapEffect(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/mapeffect/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            MapEffect mapEffectInfo = new MapEffect(in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mapEffectInfo;
        }
        return null;
    }

    public CaptureTarget loadHunting(int index) {
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/hunting/" + index);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            CaptureTarget huntingInfo = new CaptureTarget(in);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return huntingInfo;
        }
        MenuPainter.showMessage("獵捕名單" + index + "沒有資料");

        return null;
    }

    public VocationData loadVocation(int index) {
        String key = String.valueOf(index);
        // A cache hit skips the resource entirely and returns the same VocationData object as
        // earlier calls.
        if (vocationCache.containsKey(key)) {
            return (VocationData) vocationCache.get(key);
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/vocation/" + key);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            VocationData vocation = new VocationData(index, in);
            // The record is stored before the stream closes, so a failing close still leaves it
            // cached and returned.
            vocationCache.put(key, vocation);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vocation;
        }
        return null;
    }

    public Behavior loadRange(int index) {
        String key = String.valueOf(index);
        if (rangeCache.containsKey(key)) {
            return ((Behavior) rangeCache.get(key));
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/range/" + key);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            Behavior range = new Behavior(in);
            rangeCache.put(key, range);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return range;
        }
        return null;
    }

    public ManImage loadManImage(int index) {
        String k = String.valueOf(index);
        if (manImageCache.containsKey(k)) {
            return ((ManImage) manImageCache.get(k));
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/manimage/" + k);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            ManImage imageInfo = new ManImage(in);
            manImageCache.put(k, imageInfo);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageInfo;
        }
        return null;

    }

    public Skill loadSkill(int index) {
        // The key and file name use index & 0xFF while the Skill gets the raw index. So -1 and 255
        // share key "255", and whichever is loaded first is returned for both.
        String k = String.valueOf(index & 0xFF);
        if (skillCache.containsKey(k)) {
            return ((Skill) skillCache.get(k));
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/skill/" + k);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            Skill skillInfo = new Skill(index, in);
            skillCache.put(k, skillInfo);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return skillInfo;
        }
        return null;
    }

    /**
     * Callers share one AiController per index until clearCaches, so any change made to it is seen
     * by later callers.
     */
    public AiController loadAi(int index) {
        String k = String.valueOf(index);
        if (aiCache.containsKey(k)) {
            return (AiController) aiCache.get(k);
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(),"/file/ai/" + k);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            AiController aiInfo = new AiController(in);
            aiCache.put(k, aiInfo);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return aiInfo;
        }

        return null;
    }

    public EffectInfo loadThing(byte index) {
        // String.valueOf on a byte keeps the sign, so -3 reads /file/thing/-3 and is cached under
        // "-3", unlike the masking in loadSkill.
        String k = String.valueOf(index);
        if (thingCache.containsKey(k)) {
            return (EffectInfo) thingCache.get(k);
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(), "/file/thing/" + k);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            EffectInfo thingInfo = new EffectInfo(index, in);
            thingCache.put(k, thingInfo);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return thingInfo;
        }
        return null;
    }

    public StageData loadEquipment(byte index) {
        // Uses the same signed key rule as loadThing but a separate cache, so a thing and an
        // equipment record with the same index do not collide.
        String k = String.valueOf(index);
        if (equipmentCache.containsKey(k)) {
            return (StageData) equipmentCache.get(k);
        }
        InputStream res = null;
        res = BattleUnit.openResource(getClass(), "/file/equipment/" + k);
        if (res != null) {
            DataInputStream in = new DataInputStream(res);
            StageData equipmentInfo = new StageData(index, in);
            equipmentCache.put(k, equipmentInfo);
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return equipmentInfo;
        }
        return null;
    }
}
