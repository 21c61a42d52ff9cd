/*
 * Shows one text box with a typewriter effect over the running scene, read from a data stream.
 * show reveals one more character each step and pages every three lines. Between pages it waits
 * for a key with a bobbing marker, and the select key skips ahead a page. drawPage lays out the
 * visible slice and reports overflow, and drawChar colours each character from the ranges that
 * were read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// 地の文
public final class Dialog {
	// 表示文字列
	public String text;
	// 文字色の変化位置
	public int colorRanges[][];

	// 顔画像ファイル名
	public String face;
	// 配置
	public byte alignment;
	// 背景の表示
	public boolean showBackground;
	// 表示速度
	public byte speed;

	/**
	 * The background flag defaults to true, which the stream then overwrites.
	 */
	public Dialog(DataInputStream in) {
		showBackground = true;
		load(in);
	}

	private void load(DataInputStream in) {
		try {
			// The stream holds a byte count of colour ranges, each three ints: colour, start index
			// and exclusive end index. Then come text, face file, alignment byte, background flag
			// and speed byte. A read error leaves the remaining fields at their defaults.
			colorRanges = new int[in.readByte()][3];
			for (int i = 0; i < colorRanges.length; i++) {
				colorRanges[i][0] = in.readInt();
				colorRanges[i][1] = in.readInt();
				colorRanges[i][2] = in.readInt();
			}
			text = in.readUTF();
			face = in.readUTF();
			alignment = in.readByte();
			showBackground = in.readBoolean();
			speed = in.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 地の文を開始する
	public final void show() {
		MainGameScreen.instance.map.playerActive = false;
		TitleScreen.instance.clearKeys();

		int lineStartOffset = 0;
		final Image speakWaitImage = GameUtil.loadImage("/images/title/speakwait.png");
		Image faceImage = null;
		int faceImageWidth = 0;
		// An empty face name means no portrait, so the text starts at x 0 and gets the full width.
		if (!face.equals("")) {
			faceImage = GameUtil.loadImage("/images/face/" + face);
			faceImageWidth = faceImage.getWidth();
		}
		// 1文字あたりのウェイト時間
		int sleepTime = 10;
		// 1行あたりの文字数
		final int numCharsPerLine = GameUtil.countCharsFitting(TitleScreen.screenWidth
				- faceImageWidth - 8, '\u5929');
		// 「▼」表示位置
		final int speakWaitX = faceImageWidth + numCharsPerLine * GameUtil.getWideCharWidth();

		// 1ページ表示
		// 表示位置
		int y = 0;
		// Alignment 0 places the box at the top, 1 centres it and 2 puts it at the bottom. Other
		// values fall back to the top.
		switch (alignment) {
		case 0:
			y = 0;
			break;
		case 1:
			y = (TitleScreen.screenHeight - MenuPainter.getPanelHeight(3)) / 2;
			break;
		case 2:
			y = TitleScreen.screenHeight - MenuPainter.getPanelHeight(3);
			break;
		}
		// 「▼」表示位置
		final int speakWaitY = y + MenuPainter.getPanelHeight(3) - 13;

		// A page holds numCharsPerLine*3-1 characters, because the last line leaves one wide cell
		// for the marker. With 10 per line a page holds 29.
		int pageEndOffset = 0;
		for (pageEndOffset = 0; pageEndOffset < text.length(); pageEndOffset++) {
			MainGameScreen.instance.renderScene();
			final boolean needWait = drawPage(faceImage, y, faceImageWidth, lineStartOffset,
					pageEndOffset, numCharsPerLine);
			MainGameScreen.instance.gameCanvas.flushGraphics();
			switch (speed) {
			case 0: // 早い
				sleepTime = 10;
				GameUtil.sleep(sleepTime);
				break;
			case 1: // 中
				sleepTime = 50;
				GameUtil.sleep(sleepTime);
				break;
			case 2: // 遅い
				sleepTime = 100;
				GameUtil.sleep(sleepTime);
			}
			if (MainGameScreen.instance.gameCanvas.getKeyStates() == -5) {
				if (text.length() <= numCharsPerLine * 3 - 1) {
					// 1ページ分もないなら早送りの必要なし
					break;
				}
				// 早送り
				pageEndOffset += (numCharsPerLine * 3 - 1);
				// Rounds down to a page boundary. Pressing select at offset 5 with 29-char pages
				// gives 34, then 34-34%29 = 29.
				pageEndOffset = pageEndOffset - pageEndOffset % (numCharsPerLine * 3 - 1);
				if (pageEndOffset >= text.length()) {
					// 早送りで終了
					break;
				}
				// 次のページへ
			} else {
				// With no overflow and no key, the next character appears without waiting.
				if (!needWait) {
					continue;
				}
			}
			final int speakWaitMaxFrame = 20;
			// ページ送り
			int speakWaitFrame = 0;
			int speakWaitTop = speakWaitY;
			// The marker drops 3 px after 10 frames and resets after 20, so it bobs about every 21
			// × 30 ms until any key is held.
			while (MainGameScreen.instance.gameCanvas.getKeyStates() == 0) {
				speakWaitFrame++;
				if (speakWaitFrame > speakWaitMaxFrame / 2) {
					speakWaitTop = speakWaitY + 3;
				}
				if (speakWaitFrame > speakWaitMaxFrame) {
					speakWaitFrame = 0;
					speakWaitTop = speakWaitY;
				}
				// 次へ？
				MainGameScreen.instance.renderScene();
				drawPage(faceImage, y, faceImageWidth, lineStartOffset, pageEndOffset,
						numCharsPerLine);
				MainGameScreen.instance.graphics.drawImage(speakWaitImage, speakWaitX,
						speakWaitTop, 0);
				MainGameScreen.instance.gameCanvas.flushGraphics();
				GameUtil.sleep(30);
			}

			// The next page starts at the character that did not fit.
			lineStartOffset = pageEndOffset;
		}
		// 次へ？
		while (MainGameScreen.instance.gameCanvas.getKeyStates() == 0) {
			MainGameScreen.instance.renderScene();
			// The whole final page stays on screen until any key is held.
			drawPage(faceImage, y, faceImageWidth, lineStartOffset, text.length() - 1,
					numCharsPerLine);
			MainGameScreen.instance.gameCanvas.flushGraphics();
			GameUtil.sleep(30);
		}

		System.gc();
	}

	/**
	 * Draws the characters from startOffset to endOffset inclusive, and returns true once any of
	 * them would fall past the third line.
	 */
	private boolean drawPage(Image faceImage, int y, int x, int startOffset, int endOffset,
			int numCharsPerLine) {
		// 表示位置
		final int paddingX = 2 + 2;
		final int paddingY = 2 + 2;

		int numConsumedLines = 0;
		int numConsumedChars = 0;

		final int charWidth = GameUtil.getWideCharWidth();
		final int lineHeight = GameUtil.getFontHeight();

		final int numPageLines = 3;
		final short panelWidth = TitleScreen.screenWidth;
		int panelHeight = numPageLines * lineHeight + paddingY * 2;
		// The panel grows to fit a portrait taller than three text lines.
		if (faceImage != null) {
			panelHeight = Math.max(panelHeight, faceImage.getHeight() + paddingY * 2);
		}
		boolean needWait = false;

		if (showBackground) {
			MenuPainter.drawPanel(MenuPainter.panelSprite, 0, y, panelWidth, panelHeight);
		}

		if (faceImage != null) {
			MainGameScreen.instance.graphics.drawImage(faceImage, 2, y
					+ (panelHeight - faceImage.getHeight()) / 2, 0);
		}
		for (int i = startOffset; i <= endOffset; i++) {
			// 1ページの行数を超えないように
			if (numConsumedLines < numPageLines) {
				// 1文字表示
				drawChar(i, x + paddingX + numConsumedChars * charWidth, y + paddingY
						+ numConsumedLines * GameUtil.getFontHeight());
				numConsumedChars++;
				// 自動改行
				if (numConsumedLines == numPageLines - 1) {
					// ページ下端では全角分空ける
					if (numConsumedChars >= numCharsPerLine - 1) {
						// The third line wraps one character early, leaving the cell where show
						// draws the marker.
						numConsumedLines++;
						numConsumedChars = 0;
					}
				} else if (numConsumedChars >= numCharsPerLine) {
					numConsumedLines++;
					numConsumedChars = 0;
				}
			} else {
				// 1ページの行数を超えたため次のページで表示
				needWait = true;
			}
		}
		return needWait;
	}

	private void drawChar(int pos, int x, int y) {
		MainGameScreen.instance.graphics.setColor(68, 52, 50);
		for (int i = 0; i < colorRanges.length; i++) {
			// Later ranges override earlier ones; characters outside every range keep the default
			// brown.
			if (pos >= colorRanges[i][1] && pos < colorRanges[i][2]) {
				MainGameScreen.instance.graphics.setColor(colorRanges[i][0]);
			}
		}
		MainGameScreen.instance.graphics.drawChar(text.charAt(pos), x, y, 0);
	}

}
