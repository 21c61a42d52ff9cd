/*
 * Shows a vertical choice menu and runs the event list tied to the chosen label. readData reads
 * the labels, each followed by its events, and then the index of the cancel option. run loops,
 * drawing and polling keys, until fire is pressed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ResultEvent {
	public String[] labels;
	public Vector[] optionLists;
	public byte cancelIndex;

    public ResultEvent(DataInputStream dis) {
        readData(dis);
	}

	private void readData(DataInputStream dis) {
		try {
			labels = new String[dis.readByte()];
			optionLists = new Vector[labels.length];
			for (int i = 0; i < optionLists.length; i++) {
				labels[i] = dis.readUTF();
				optionLists[i] = new Vector();
				byte size = dis.readByte();
				for (int j = 0; j < size; j++) {
					// Arguments are evaluated left to right, so the type byte is consumed before
					// readEvent reads the event body.
					Trigger.readEvent(optionLists[i], dis, dis.readByte());
				}
			}
			cancelIndex = dis.readByte();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public final void run(ActionGroup group) {
		int cursor = 0;
		int fh = GameUtil.getFontHeight();
		TitleScreen.instance.clearKeys();
		while (true) {
			MenuPainter.drawPanel(MenuPainter.panelSprite, 0, 0, TitleScreen.screenWidth, GameUtil.getFontHeight() * 3 + 8);
			TitleScreen.instance.graphics.setColor(68, 52, 50);
			// The highlight bar is drawn only for rows 0 to 2, matching the three-row panel
			// height.
			switch (cursor) {
			case 0:
				TitleScreen.instance.graphics.fillRect(4, 4, TitleScreen.screenWidth - 8, fh);
				break;
            case 1:
				TitleScreen.instance.graphics.fillRect(4, 4 + fh, TitleScreen.screenWidth - 8, fh);
				break;
			case 2:
				TitleScreen.instance.graphics.fillRect(4, 4 + fh * 2, TitleScreen.screenWidth - 8, fh);
			}
			for (int i = 0; i < labels.length; i++) {
				if (i == cursor) {
					TitleScreen.instance.graphics.setColor(0xffffff);
				} else {
					TitleScreen.instance.graphics.setColor(68, 52, 50);
				}
				TitleScreen.instance.graphics.drawString(labels[i], 4, 4 + i * fh, 0);
			}
			GameUtil.sleep(30);
			MainGameScreen.instance.gameCanvas.flushGraphics();
			switch (TitleScreen.instance.getKeyStates()) {
			case -1: // up
				cursor--;
				if (cursor < 0) {
					cursor = labels.length - 1;
				}
				break;
			case -2: // down
				// Both directions wrap: with 3 labels, up from 0 gives 2 and down from 2 gives 0.
				// labels must be non-empty, since down would divide by zero.
				cursor = (cursor + 1) % labels.length;
				break;
			case -5: // fire
				if (cursor != cancelIndex) {
					Trigger.runEvents(optionLists[cursor], group);
				}
				return;
			}
		}
	}
}
