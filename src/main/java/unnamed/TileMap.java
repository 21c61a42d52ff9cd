package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Holds one loaded map: cell data, terrain tiles, map things, action groups and place names, and
 * renders them as an isometric grid with per-cell flag overlays.
 */
public final class TileMap
{

    // 图块尺寸常量 / Tile dimension constants
    public static byte TILE_WIDTH = 40;
    /**
     * render steps by the literals 20 and 10, which are half of TILE_WIDTH and TILE_H, so these
     * sizes and that loop must change together.
     */
    public static byte TILE_H = 20;
    public static byte SPRITE_H = 32;
    public static byte HEIGHT_STEP = 10;

    /**
     * 地图文件名 / Map filename
     */
    public String mapName;
    public byte mapSize;
    public byte layerCount;
    public byte styleId;
    /**
     * 格子数据：[格子索引][0..layerCount-1 为图块, layerCount 为高度, layerCount+1 为地图物件]
     * Cell data: [cell index][layers 0..layerCount-1 = tile ids, layerCount = height, layerCount+1 = map thing index]
     */
    public byte[][] cells;
    public TerrainType[] tiles;
    /**
     * The 32 entries are part of the map file layout: readMapData reads 32 ints here, and
     * readMapObjects skips 32 * 4 = 128 bytes for them.
     */
    public int[] backgroundColors = new int[32];
    public boolean showCursor = true;
    public boolean playerActive = false;
    public String message = "";
    public Graphics graphics;
    /**
     * Indexed [gridY][gridX][flag]. A flag counts as set only when above 0. Flags 0 and 1 are
     * drawn in cursor state 2, flag 4 marks selectable cells and flag 5 the range overlay.
     */
    public short[][][] cellFlags;
    public ActionGroup startGroup;
    public ActionGroup turnGroup;
    public ActionGroup battleOverGroup;
    public NameEntry[] placeNames;
    public MainGameScreen game;
    public String[] thingNames;
    // 地图物件图片，按需加载 / Map thing images, loaded on first use
    public Image[] thingImages;
    public Sprite rangeSprite;
    public Image loadingImage;
    public int overlayTimer;
    public MapEffect overlay;
    /**
     * Counts renders between tile animation steps.
     */
    public byte animTick;

    public int rangeFrame;
    public boolean blinkUp;
    public int blinkOffset = 0;

    public TileMap(MainGameScreen game, Graphics graphics)
    {
        // Range frames have the tile sprite size. Frame 0 marks selectable cells, frames 1 and 2
        // mark flags 0 and 1, and flag 5 cycles through every frame.
        rangeSprite = new Sprite(GameUtil.loadImage("/images/title/range.png"), TILE_WIDTH, SPRITE_H);
        loadingImage = GameUtil.loadImage("/images/title/loading.png");
        showHighlight = true;
        this.game = game;
        this.graphics = graphics;
    }

    /**
     * 加载地图 / Load the named map, showing the loading image meanwhile.
     */
    public final void loadMap(String mapName)
    {
        this.mapName = mapName;
        // Maps whose name starts with "b" show trigger names when the cursor stands on a trigger
        // cell.
        worldMap = this.mapName.substring(0, 1).equals("b");
        // The loading image is painted and flushed before the file reads, so it stays visible
        // while they run.
        MenuPainter.fillScreen(0);
        graphics.drawImage(loadingImage, GameUtil.getCenteredX(loadingImage.getWidth()), GameUtil.getCenteredY(loadingImage.getHeight()), 0);
        game.gameCanvas.flushGraphics();
        // Order matters: loadMapStyle needs styleId and cellFlags needs mapSize, both set by
        // readMapData.
        readMapData();
        loadMapStyle();
        loadMapThings();
        // A new array starts at 0 in every flag, which the > 0 checks treat as unset.
        cellFlags = new short[mapSize][mapSize][6];
        // Leaves room above the map for the tallest stack; e.g. layerCount 4 gives 4 * 10 + 50 =
        // 90 pixels.
        game.scrollLimit = layerCount * HEIGHT_STEP + 50;
    }

    public final void showMapMessage()
    {
        // An empty message shows nothing.
        if (!message.equals(""))
        {
            MenuPainter.showMessageUntilKey(message, -1);
            return;
        }
    }

    /**
     * 在存档第一条记录中标记本图 / Flag this map in the first save record.
     */
    public final void saveCleared()
    {
        try
        {
            // A name that does not start with a digit throws here; the catch prints it and nothing
            // is saved.
            int mapNumber = getMapNumber();
            RecordStore store = GameUtil.openRecordStore(MainGameScreen.saveStoreName);
            // Record ids in a RecordStore start at 1, so this is the first record.
            byte[] record = store.getRecord(1);
            // The map number indexes a byte in record 1; a number past the record length throws
            // and is only printed.
            record[mapNumber] = 1;
            // The whole record is written back with only the one byte changed.
            store.setRecord(1, record, 0, record.length);
            store.closeRecordStore();
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final int getMapNumber()
    {
        // Only the first character of the name is parsed, so only single-digit numbers work; a
        // name starting with "b" throws NumberFormatException.
        return Integer.valueOf(mapName.substring(0, 1)).intValue();
    }


    /**
     * 重新读取地图物件与触发器，跳过图块数据
     * Re-read the action groups and triggers, skipping the cell data.
     */
    public final void readMapObjects()
    {
        try
        {
            // The file is opened again from the start, so mapName must still name the map that
            // readMapData read.
            DataInputStream dataInputStream = new DataInputStream(BattleUnit.openResource(getClass(), (new StringBuffer()).append("/file/map/").append(mapName).toString()));
            // Skips the header (3 bytes), every cell row (layerCount + 2 bytes each) and the 32
            // background ints; e.g. mapSize 10, layerCount 4 gives 3 + 600 + 128 = 731 bytes.
            // Depends on mapSize and layerCount already read by readMapData.
            dataInputStream.skipBytes(3 + mapSize * mapSize * (layerCount + 2) + backgroundColors.length * 4);
            // The message is read past but not stored, so the current message is kept.
            if (dataInputStream.readBoolean())
                dataInputStream.readUTF();
            // Each group is replaced by a new instance read from the file, so any state the old
            // groups held is dropped.
            startGroup = new ActionGroup(dataInputStream);
            turnGroup = new ActionGroup(dataInputStream);
            battleOverGroup = new ActionGroup(dataInputStream);
            placeNames = new NameEntry[dataInputStream.readByte()];
            for (int k = 0; k < placeNames.length; k++)
                placeNames[k] = new NameEntry(dataInputStream);

            // showCursor is set back to the file's value, undoing any change made since loading.
            showCursor = dataInputStream.readBoolean();
            dataInputStream.close();
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return;
    }

    /**
     * 从文件加载地图数据
     * Load all map data from the binary map file.
     * File format:
     * byte mapSize, byte layerCount, byte styleId,
     * cells[size*size][layers+2] — per-layer tile IDs, height and map thing index,
     * int[32] backgrounds, optional utf message,
     * three action groups, byte place-name count and place names, boolean showCursor.
     */
    private void readMapData()
    {
        try
        {
            DataInputStream dataInputStream = new DataInputStream(BattleUnit.openResource(getClass(), (new StringBuffer()).append("/file/map/").append(mapName).toString()));
            // All three header values are signed bytes, so a map side is at most 127 cells.
            mapSize = dataInputStream.readByte();
            layerCount = dataInputStream.readByte();
            styleId = dataInputStream.readByte();
            // Each cell holds layerCount tile ids, then the height, then the map thing index
            // (negative for none).
            cells = new byte[mapSize * mapSize][layerCount + 2];
            for (int j = 0; j < cells.length; j++)
                dataInputStream.readFully(cells[j]);

            for (int k = 0; k < backgroundColors.length; k++)
                backgroundColors[k] = dataInputStream.readInt();

            // Without the flag, message keeps its earlier value, since loadMap does not clear it.
            if (dataInputStream.readBoolean())
                message = dataInputStream.readUTF();
            startGroup = new ActionGroup(dataInputStream);
            turnGroup = new ActionGroup(dataInputStream);
            battleOverGroup = new ActionGroup(dataInputStream);
            // A negative count throws; the catch prints it, and placeNames and showCursor keep
            // their old values.
            placeNames = new NameEntry[dataInputStream.readByte()];
            for (int l = 0; l < placeNames.length; l++)
                placeNames[l] = new NameEntry(dataInputStream);

            showCursor = dataInputStream.readBoolean();
            dataInputStream.close();
            return;
        }
        catch (Exception exception)
        {
            // Any failure leaves the fields read so far, and loadMap goes on to loadMapStyle with
            // whatever styleId holds.
            exception.printStackTrace();
        }
        return;
    }

    public boolean worldMap;
    public boolean showHighlight;

    private void loadMapStyle()
    {
        byte styleCount;
        // The style file is named by styleId in decimal; e.g. styleId 3 opens /file/mapstyle/3.
        DataInputStream dataInputStream = new DataInputStream(BattleUnit.openResource(getClass(), (new StringBuffer()).append("/file/mapstyle/").append(styleId).toString()));
        try
        {
            styleCount = dataInputStream.readByte();
            // Slot 0 stays null so tile id 0 means an empty layer; ids 1..styleCount map to
            // entries read in order.
            tiles = new TerrainType[styleCount + 1];
            for (int i = 1; i < tiles.length; i++)
            {
                // Each entry is an int passed to loadMapContent. Entries are read in tile id
                // order, starting at id 1.
                tiles[i] = TitleScreen.instance.resources.loadMapContent(dataInputStream.readInt()).createTileSet();
            }

            dataInputStream.close();
            return;
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    private void loadMapThings()
    {
        try
        {
            // The thing list is shared by all maps and read again on every load, which also drops
            // images loaded for the previous map.
            DataInputStream dataInputStream = new DataInputStream(BattleUnit.openResource(getClass(), "/file/mapthing"));
            // The count is a signed byte, so there are at most 127 names. The per-cell thing index
            // addresses this array.
            thingNames = new String[dataInputStream.readByte()];
            for (int j = 0; j < thingNames.length; j++)
                thingNames[j] = dataInputStream.readUTF();

            // Images start null and are loaded the first time drawThing needs them.
            thingImages = new Image[thingNames.length];
            dataInputStream.close();
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * 渲染地图 / Render the map.
     */
    public final void render()
    {
        drawBackground(game.graphics);
        int drawY = 0;
        // Columns go from the far edge (high gridX) to the near one and rows top to bottom, so
        // nearer tiles and units overdraw farther ones.
        for (int gridX = mapSize - 1; gridX >= 0; gridX--)
        {
            // drawX and baseY are the screen position of cell (gridX, 0) plus the scroll offset.
            // The inner loop then steps them for each row.
            int drawX = screenX(gridX, 0) + MainGameScreen.offsetX;
            int baseY = screenY(gridX, 0, 0) + MainGameScreen.offsetY;
            // Each step in gridY moves half a tile right (20) and half a tile height down (10),
            // matching screenX and screenY.
            for (int gridY = 0; gridY < mapSize; gridY++, drawX += 20, baseY += 10)
            {
                // Cells are stored row by row along gridY, so the index is gridY * mapSize +
                // gridX.
                int cellIndex = gridY * mapSize + gridX;
                drawY = baseY;
                // Layers above the cell height + 1 are not drawn; e.g. height 1 draws layers 0 and
                // 1.
                int layerLimit = Math.min(layerCount, getCellHeight(gridX, gridY) + 1);
                for (int tileLayer = 0; tileLayer < layerLimit; tileLayer++)
                    if (cells[cellIndex][tileLayer] > 0)
                    {
                        TerrainType tile = tiles[cells[cellIndex][tileLayer]];
                        // Each layer rises 10 pixels, and extraHeight lifts taller tile frames
                        // further.
                        drawY = baseY - (tileLayer * HEIGHT_STEP) - tile.extraHeight;
                        if (isOnScreen(drawX, drawY))
                        {
                            tile.setPosition(drawX, drawY);
                            tile.paint(graphics);
                        }
                    }

                // drawY is the top drawn layer of this cell, or the cell's ground if it drew nothing.
                if (isOnScreen(drawX, drawY))
                {
                    drawThing(graphics, gridX, gridY, drawX, drawY);
                    // Flag 5 draws the animated range frame.
                    if (cellFlags[gridY][gridX][5] > 0)
                    {
                        rangeSprite.setFrame(rangeFrame);
                        rangeSprite.setPosition(drawX, drawY);
                        rangeSprite.paint(graphics);
                    }
                    // The range animation advances once per visible cell, not once per frame.
                    rangeFrame = (rangeFrame + 1) % rangeSprite.getFrameSequenceLength();
                    // Selectable cells show frame 0 only while the player is active and the cursor
                    // is in state 1.
                    if (playerActive && game.cursor.state == 1 && cellFlags[gridY][gridX][4] > 0)
                    {
                        rangeSprite.setFrame(0);
                        rangeSprite.setPosition(drawX, drawY);
                        rangeSprite.paint(graphics);
                    }
                    if (showCursor && playerActive && game.cursor.cursorX == gridX && game.cursor.cursorY == gridY)
                    {
                        game.cursor.cursorSprite.setPosition(drawX, drawY);
                        game.cursor.cursorSprite.paint(graphics);
                        if (worldMap)
                        {
                            // Every place name on the cursor cell is drawn, so several names at
                            // one cell all show.
                            for (int nameIdx = 0; nameIdx < placeNames.length; nameIdx++)
                                if (gridX == placeNames[nameIdx].gridX && gridY == placeNames[nameIdx].gridY)
                                    MenuPainter.drawWrappedText(placeNames[nameIdx].name, 0, true);

                        }
                    }
                    if (game.cursor.state == 2)
                    {
                        if (showHighlight && cellFlags[gridY][gridX][0] > 0)
                        {
                            rangeSprite.setFrame(1);
                            rangeSprite.setPosition(drawX, drawY);
                            rangeSprite.paint(graphics);
                        }
                        if (cellFlags[gridY][gridX][1] > 0)
                        {
                            rangeSprite.setFrame(2);
                            rangeSprite.setPosition(drawX, drawY);
                            rangeSprite.paint(graphics);
                        }
                    }
                    // Units come after the tile, thing and overlays of their cell, so they appear
                    // on top of them.
                    drawObjects(game.units, gridX, gridY, drawX, drawY);
                }
            }
        }

        // Effects are drawn after the whole grid so they appear over all tiles; units in a skill
        // are left out.
        for (int unitIdx = 0; unitIdx < game.units.size(); unitIdx++)
        {
            BattleUnit unit;
            if (!(unit = (BattleUnit)game.units.elementAt(unitIdx)).inSkill)
                unit.drawEffects(graphics);
        }

        // Tile animation and the overlay advance once per render call.
        updateAnimation();
        updateOverlay();
    }

    /**
     * 更新覆盖特效 / Update the active overlay effect.
     */
    private void updateOverlay()
    {
        if (overlay != null)
        {
            // A timer of -2 never counts down, so such an overlay stays until replaced; a timer of
            // 0 removes it on the next call.
            if (overlayTimer == 0)
            {
                overlay = null;
                return;
            }
            // The timer drops only on calls where update returns true. E.g. a timer of 3 reaches 0
            // after three such calls, and the overlay is cleared on the next call.
            if (overlay.update() && overlayTimer != -2)
                overlayTimer--;
        }
    }

    private boolean isOnScreen(int x, int y)
    {
        // Allows one tile width of margin at the left and top so partly visible tiles are still
        // drawn; the top and bottom limits shift with the shake offset.
        return x >= -TILE_WIDTH && x < TitleScreen.screenWidth && y >= TitleScreen.letterboxHeight - TILE_WIDTH && y < TitleScreen.screenHeight - TitleScreen.letterboxHeight;
    }

    /**
     * 绘制地图对象和光标标记
     * Draw map objects (units, cursor etc.) overlapping the current tile.
     *
     * @param units  Units to draw / 单位列表
     * @param gridX  Tile X on grid / X坐标
     * @param gridY  Tile Y on grid / Y坐标
     * @param drawX  Screen X / 屏幕X
     * @param drawY  Screen Y / 屏幕Y
     */
    private void drawObjects(Vector units, int gridX, int gridY, int drawX, int drawY)
    {
        boolean occupied = false;
        for (int i = 0; i < units.size(); i++)
        {
            BattleUnit unit;
            if ((unit = (BattleUnit)units.elementAt(i)).gridX == gridX && unit.gridY == gridY)
            {
                occupied = true;
                // Raises tall sprites so their feet rest on the tile; a sprite of height 32 is
                // lifted 11 pixels.
                int unitY = drawY - (unit.sprite.getHeight() - SPRITE_H + 11);
                unit.drawAt(graphics, drawX, unitY);
            }
        }

        // The bobbing advances only when this cell is drawn, so it pauses while the cursor cell is
        // off screen.
        if (playerActive && game.cursor.cursorX == gridX && game.cursor.cursorY == gridY)
        {
            // The cursor arrow is lifted 20 pixels over an occupied cell and bobs between 0 and 10
            // pixels.
            int lift = (occupied ? 20 : 0) + blinkOffset;
            // Direction flips at either end, so blinkOffset bounces in 0..10.
            if (blinkOffset == 10)
                blinkUp = !blinkUp;
            else if (blinkOffset == 0)
                blinkUp = !blinkUp;

            if (blinkUp)
                blinkOffset++;
            else
                blinkOffset--;

            // The arrow is drawn 12 pixels in from the tile's left edge, with its bottom lift
            // pixels above drawY.
            if (showCursor && playerActive)
                graphics.drawImage(game.cursor.cursorImage, drawX + 12, drawY - lift - game.cursor.cursorImage.getHeight(), 0);
        }
    }

    private void drawThing(Graphics g, int gridX, int gridY, int drawX, int drawY)
    {
        int cellIndex = gridY * mapSize + gridX;
        // Negative thing index means the cell has no map thing.
        if (cells[cellIndex][layerCount + 1] >= 0)
        {
            // Images load on first use and stay in thingImages until the next loadMap.
            if (thingImages[cells[cellIndex][layerCount + 1]] == null)
                try
                {
                    Image image = Image.createImage((new StringBuffer()).append("/images/mapthing/").append(thingNames[cells[cellIndex][layerCount + 1]]).toString());
                    thingImages[cells[cellIndex][layerCount + 1]] = image;
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            // Centres the image horizontally on the 40-pixel tile and aligns its bottom with the
            // 32-pixel sprite height.
            int thingX = drawX - (thingImages[cells[cellIndex][layerCount + 1]].getWidth() - TILE_WIDTH) / 2;
            // E.g. a 60 by 48 image is drawn 10 pixels left of drawX and 16 pixels above drawY.
            int thingY = drawY - (thingImages[cells[cellIndex][layerCount + 1]].getHeight() - SPRITE_H);
            g.drawImage(thingImages[cells[cellIndex][layerCount + 1]], thingX, thingY, 0);
        }
    }

    private boolean hasThing(int gridX, int gridY)
    {
        int cellIndex = gridY * mapSize + gridX;
        // Any index of 0 or more counts as a thing, whether or not its image has been loaded.
        return cells[cellIndex][layerCount + 1] >= 0;
    }

    private void updateAnimation()
    {
        // Tile animations advance once every fourth render.
        if (animTick >= 3)
        {
            animTick = 0;
            // Slot 0 is always null, so stepping starts at 1.
            for (int i = 1; i < tiles.length; i++)
                tiles[i].nextFrame();

            return;
        }
        animTick++;
    }

    /**
     * Get the tile (TerrainType) at the highest layer for a given position.
     * 获取指定位置最上层的图块
     *
     * @param x  Tile X (row) / 行坐标
     * @param y  Tile Y (column) / 列坐标
     * @return  The topmost TerrainType tile, or null if no tile exists at that position.
     */
    public final TerrainType getTopTile(int x, int y)
    {
        int cellIndex = y * mapSize + x;
        int cellHeight;
        // The search starts at most at layer layerCount - 3 and walks down to the first non-empty
        // layer with a tile.
        int topLayer = (cellHeight = getCellHeight(x, y)) > layerCount - 3 ? layerCount - 3 : cellHeight;
        TerrainType tile = null;
        // E.g. layerCount 4 and height 3 start at layer 1. With layerCount below 3 the start is
        // negative and the result is null.
        while (topLayer >= 0)
        {
            // A positive id whose tiles slot is null is skipped like an empty layer.
            if (cells[cellIndex][topLayer] <= 0 || (tile = tiles[cells[cellIndex][topLayer]]) == null)
                topLayer--;
            else
                return tile;

        }
        return null;
    }

    private void drawBackground(Graphics graphics)
    {
        // The +1 rounds each band up so 32 bands cover the full screen height.
        int bandHeight = TitleScreen.screenHeight / backgroundColors.length + 1;
        for (int bandIndex = 0; bandIndex < backgroundColors.length; bandIndex++)
        {
            graphics.setColor(backgroundColors[bandIndex]);
            graphics.fillRect(0, bandIndex * bandHeight, TitleScreen.screenWidth, bandHeight);
        }
    }

    /**
     * Convert grid (row, col) to screen X.
     * 将网格坐标转为屏幕X坐标
     *
     * screenX = (row + col) * (TILE_WIDTH / 2)
     *
     * @param row  Grid row / 行
     * @param col  Grid column / 列
     * @return  Screen X in pixels.
     */
    public static int screenX(int row, int col)
    {
        // E.g. row 2 and col 3 give 5 * 20 = 100.
        return (row + col) * (TILE_WIDTH / 2);
    }

    /**
     * Convert grid (row, col) + layer to screen Y.
     * 将网格坐标加层转为屏幕Y坐标
     *
     * screenY = (size - row + col) * (TILE_H / 2) - layer * HEIGHT_STEP
     *
     * @param row   Grid row / 行
     * @param col   Grid column / 列
     * @param layer Layer (height level) / 层
     * @return  Screen Y in pixels.
     */
    public final int screenY(int row, int col, int layer)
    {
        // Rows further along gridX rise on screen; each height level lifts the point by 10 pixels.
        return (mapSize - row + col) * (TILE_H / 2) - layer * HEIGHT_STEP;
    }

    /**
     * Get screen X for a grid position (static version).
     * 获取网格坐标的屏幕X（静态版本）
     *
     * @param row  Grid row / 行
     * @param col  Grid column / 列
     * @return  Screen X in pixels.
     */
    public static int screenXOfTile(int row, int col)
    {
        // Same formula as screenX.
        return (row + col) * (TILE_WIDTH / 2);
    }

    /**
     * Get screen Y for a grid position, auto-resolving height from the map.
     * 获取网格坐标的屏幕Y，自动从地图读取高度
     *
     * @param row  Grid row / 行
     * @param col  Grid column / 列
     * @return  Screen Y in pixels.
     */
    public final int screenYWithHeight(int row, int col)
    {
        byte height = getCellHeight(row, col);
        // Same as screenY, with the cell's own height as the layer.
        return (mapSize - row + col) * (TILE_H / 2) - height * HEIGHT_STEP;
    }

    /**
     * Get the height (elevation) of a tile from the map layer data.
     * 获取指定位置的地图高度
     *
     * @param row  Grid row / 行
     * @param col  Grid column / 列
     * @return  Height value.
     */
    public final byte getCellHeight(int row, int col)
    {
        // Index is col * mapSize + row, the same layout as gridY * mapSize + gridX used elsewhere.
        int cellIndex = col * mapSize + row;
        // Row and col are not range-checked here.
        return cells[cellIndex][layerCount];
    }

    /**
     * Total pixel width of the map.
     * 地图总像素宽度
     *
     * @return  Width in pixels.
     */
    public final int getPixelWidth()
    {
        // E.g. mapSize 10 gives 400.
        return TILE_WIDTH * mapSize;
    }

    /**
     * Total pixel height of the map.
     * 地图总像素高度
     *
     * @return  Height in pixels.
     */
    public final int getPixelHeight()
    {
        // E.g. mapSize 10 gives 50 + 200 = 250.
        return 50 + TILE_H * mapSize;
    }

    /**
     * Reset the first five flags of every cell to -1.
     * 将每个格子的前五个标记重置为-1
     */
    public final void clearFlags()
    {
        // Uses cellFlags.length for both axes, valid because the array is square; flag 5 (range
        // overlay) is left untouched.
        for (int row = 0; row < cellFlags.length; row++)
            for (int col = 0; col < cellFlags.length; col++)
                for (int flag = 0; flag < 5; flag++)
                    cellFlags[row][col][flag] = -1;

    }

    /**
     * Check if a tile exists at the given grid position.
     * 检查指定位置是否存在图块
     *
     * @param gridX  Grid X / 网格X
     * @param gridY  Grid Y / 网格Y
     * @return  {@code true} if a tile exists.
     */
    public final boolean hasTileAt(int gridX, int gridY)
    {
        // The range test comes first because getTopTile and getCellHeight index cells without
        // bounds checks.
        if (gridX >= 0 && gridX < mapSize && gridY >= 0 && gridY < mapSize)
        {
            if (getTopTile(gridX, gridY) != null)
                return true;
        }
        return false;
    }

    /**
     * Check if a tile lies within the marked reach.
     * 检查指定位置是否在可达范围内
     *
     * @param gridX  Grid X / 网格X
     * @param gridY  Grid Y / 网格Y
     * @return  {@code true} if the tile is reachable.
     */
    public final boolean isReachable(int gridX, int gridY)
    {
        if (hasTileAt(gridX, gridY))
        {
            // Flag 4 marks cells the player may select; cells outside the map are rejected first
            // by hasTileAt.
            if (cellFlags[gridY][gridX][4] > 0)
                return true;
        }
        return false;
    }

    /**
     * Calculate the height difference between two grid positions.
     * 计算两个位置之间的高度差
     *
     * @param fromX  Source X / 起点X
     * @param fromY  Source Y / 起点Y
     * @param toX    Destination X / 终点X
     * @param toY    Destination Y / 终点Y
     * @return  Height difference (positive = destination is higher).
     */
    public final int heightDifference(int fromX, int fromY, int toX, int toY)
    {
        // E.g. a source of height 1 and a destination of height 3 give 2. Coordinates are not
        // range-checked.
        return getCellHeight(toX, toY) - getCellHeight(fromX, fromY);
    }

    /**
     * Get the walkable tile at the given position, or null if the tile is occupied/impassable.
     * 获取可行走的图块，若被占用或不可通行则返回null
     *
     * @param gridX  Grid X / 网格X
     * @param gridY  Grid Y / 网格Y
     * @return  The walkable TerrainType, or null.
     */
    public final TerrainType getWalkableTile(int gridX, int gridY)
    {
        TerrainType tile;
        // Unlike hasTileAt, there is no bounds check before getTopTile.
        if ((tile = getTopTile(gridX, gridY)) == null)
            return null;
        if (hasThing(gridX, gridY))
            return null;
        // A negative move cost marks impassable terrain; cells holding a map thing are also not
        // walkable.
        return tile.getMoveCost() < 0 ? null : tile;
    }


}
