import com.alcatelonetouchx.CanvasPlus;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends CanvasPlus implements Runnable {

	int state;
	static final int LINE_LIMIT = 100;

	int originX;
	int originY;

	boolean busy;
	private int inputtime;
	Image backImage;
	public int stage;
	Image[] barImages;
	Image[] bossImages;
	Image[] enemySprites;

	int[] dialogOffsets;
	int[] coords;
	int[] bonusFlags;

	// maximum pixel width of one text line
	private int bonusIndex;
	private int textId;
	private String[] labels;
	private int[] frameIndexes;
	private int lastLine;
	private int currentLine;
	private boolean pendingFlag;
	private boolean finished;
	private int charIndex;
	private int scrollOffset;
	public int entryCount;
	public int energy;

	private void drawMarker(Graphics graphics) {
		graphics.setClip(originX, originY, 240, 320);
		graphics.drawImage(enemySprites[12], originX + 120, originY + 160-27 + coords[3], 17);
	}

	private void drawCenterImages(Graphics graphics) {
		graphics.setClip(originX, originY, 240, 320);
		graphics.drawImage(bossImages[0], originX + 120, originY + 160, 3);
		graphics.drawImage(bossImages[1], originX + 120, originY + 160, 3);

	}

	public void drawUpgradePanel(Graphics graphics) {
		graphics.setClip(originX, originY, 240, 320);
		for (int i = 0; i < 10; ++i) {
			graphics.drawImage(barImages[5], originX + 120 - 52 - 13 + 13 * i, originY + 160 - 15, 20);
		}
		graphics.drawImage(barImages[4], originX + 120 - 65 - 13, originY + 160 - 15, 20);
		graphics.drawImage(barImages[6], originX + 120 - 65 - 13 + 143, originY + 160 - 15, 20);
		graphics.setColor(0, 0, 0);

		switch (bonusFlags[0]) {
		case 1:
			graphics.drawString("最大生命上升", originX + 120, originY + 160 + 14, 33);
			break;
		case 2:
			graphics.drawString("最大魔法上升", originX + 120, originY + 160 + 14, 33);
			break;
		case 3:
			graphics.drawString("攻击力上升", originX + 120, originY + 160 + 14, 33);
			break;
		default:
			break;
		}
	}

	// Draws the number digit by digit from a strip image of 11-pixel-wide digits, right-aligned at x.
	public void drawNumber(Graphics graphics, Image number, int x, int y, int numberValue, int startX, int endX, int width) {
		// Starts at 1 so that zero still prints a single "0". Only the lowest seven digits are
		// ever shown.
		int digitCount = 1;
		int digit7 = numberValue % 10;
		int digit6 = (numberValue % 100) / 10;
		int digit5 = (numberValue % 1000) / 100;
		int digit4 = (numberValue % 10000) / 1000;
		int digit3 = (numberValue % 100000) / 10000;
		int digit2 = (numberValue % 1000000) / 100000;
		int digit1 = (numberValue % 10000000) / 1000000;

		if (digit1 > 0) {
			digitCount = 7;
		} else if (digit2 > 0) {
			digitCount = 6;
		} else if (digit3 > 0) {
			digitCount = 5;
		} else if (digit4 > 0) {
			digitCount = 4;
		} else if (digit5 > 0) {
			digitCount = 3;
		} else if (digit6 > 0) {
			digitCount = 2;
		}

		switch (digitCount) {
		case 7:
			graphics.setClip(x - 6 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 6 * startX - digit1 * 11, y, 20);
		case 6:
			graphics.setClip(x - 5 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 5 * startX - digit2 * 11, y, 20);
		case 5:
			graphics.setClip(x - 4 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 4 * startX - digit3 * 11, y, 20);
		case 4:
			graphics.setClip(x - 3 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 3 * startX - digit4 * 11, y, 20);
		case 3:
			graphics.setClip(x - 2 * startX, y, endX - 1, width);
			graphics.drawImage(number, x - 2 * startX - digit5 * 11, y, 20);
		case 2:
			graphics.setClip(x - startX, y, endX - 1, width);
			graphics.drawImage(number, x - startX - digit6 * 11, y, 20);
		case 1:
			graphics.setClip(x, y, endX - 1, width);
			graphics.drawImage(number, x - digit7 * 11, y, 20);
			return;
		default:
			return;
		}
	}

	private void drawScrollingText(int startY, int baseY, int centerY, int viewHeight, int scrollSpeed, int flag,
			Graphics graphics) {
		// The text has scrolled off once scrollOffset drops below -(lastLine*20) - viewHeight.
		// With lastLine 4 and viewHeight 100, that is -180.
		int threshold = lastLine * -20 - viewHeight;
		scrollOffset -= scrollSpeed;
		if (scrollOffset < threshold) {
			labels = null;
			if(state == 50){
				dialogOffsets[0] = 1;
			}
			else {
				// busy stays set for the whole state change, from entering the new state to
				// redrawing the scene.
				busy = true;
				state = flag;
				enterState();
				updateState();
				if(flag!=50&&flag!=60) {
					drawScene();}
				busy = false;
			}
		} else {
			graphics.setClip(startY, baseY, centerY - 1, viewHeight - 1);

			for (int lineIndex = 0; lineIndex <= lastLine; ++lineIndex) {
				// Lines inside the middle half of the view are drawn highlighted, and all other
				// lines grey. A line's y is baseY + viewHeight + lineIndex*20 + scrollOffset, so
				// the text starts below the view and rises.
				if (baseY + (viewHeight >> 2) < baseY + viewHeight + lineIndex * 20 + scrollOffset
						&& baseY + viewHeight - (viewHeight >> 2) >= baseY + viewHeight + lineIndex * 20 + scrollOffset) {
					if(state==50)graphics.setColor(0, 0, 0);
					else graphics.setColor(255, 255, 255);
				} else {
					graphics.setColor(150, 150, 150);
				}

				graphics.drawString(labels[lineIndex], startY, baseY + viewHeight + lineIndex * 20 + scrollOffset, 20);
			}
			graphics.setClip(originX, originY, 240, 320);
		}
	}

	private void drawTypewriterText(int x, int y, int color, Graphics graphics) {
		char[] nextChars = null;
		String text = "";
		String nextText = "";
		int nextCull = 0;
		int cull = 0;
		int line;
		// Once pendingFlag is set, currentLine has already moved to the following line, so the
		// line being revealed is the one before it.
		if (pendingFlag) {
			line = currentLine - 1;
		} else {
			line = currentLine;
		}

		char[] chars = labels[line].toCharArray();
		if (charIndex < labels[line].length()) {
			cull = charIndex;
			if (charIndex >= labels[line].length()) {
				cull = labels[line].length() - 1;
			}
		} else {
			cull = labels[line].length() - 1;
			if (lastLine > line) {
				// The next line is revealed at y + 20 only when it shares this line's frame index.
				// A new frame index ends the reveal with finished.
				if (frameIndexes[line] == frameIndexes[line + 1]) {
					nextChars = labels[line + 1].toCharArray();
					if (charIndex - cull < labels[line + 1].length()) {
						nextCull = charIndex - cull;
					} else {
						nextCull = labels[line + 1].length() - 1;
						finished = true;
					}

					if (!pendingFlag) {
						++currentLine;
						pendingFlag = true;
					}
				} else {
					finished = true;
				}
			} else {
				finished = true;
			}
		}

		graphics.setColor(color);

		int i;
		for (i = 0; i <= cull; ++i) {
			text = new StringBuffer().append(text).append(chars[i]).toString();
		}

		graphics.drawString(text, x, y, 20);
		if (nextChars != null) {
			for (i = 0; i <= nextCull; ++i) {
				nextText = new StringBuffer().append(nextText).append(nextChars[i]).toString();
			}

			graphics.drawString(nextText, x, y + 20, 20);
		}

	}

	public void loadText(int textIndex, String filepath, int mode, int option, boolean enabled) {
		// The file is reloaded only when textIndex differs from the text already loaded.
		if (textId != textIndex) {
			reset();
			textId = textIndex;

			String text = null;
			byte[] bytes = null;

			try {
				InputStream stream = getClass().getResourceAsStream(filepath);
				bytes = new byte[stream.available()];
				// skip the UTF-8 byte order mark
				stream.skip(3L);
				stream.read(bytes, 0, bytes.length);
				// The buffer is sized before the three skipped bytes, so its tail stays zero.
				// trim() drops those zeros.
				text = (new String(bytes, "UTF-8")).trim();
				System.gc();
			} catch (IOException e) {
			}

			// Wrap width in pixels: 140 in state 50, 220 otherwise.
			if (state == 50) {
				bonusIndex = 140;
			} else {
				bonusIndex = 220;
			}

			// The text must fit in LINE_LIMIT lines.
			labels = new String[LINE_LIMIT];
			if (mode == 0) {
				frameIndexes = new int[LINE_LIMIT];
			}

			int pos = 0;
			int line = 0;

			while (true) {
				if (mode == 0) {
					// a line may start with a two-digit frame index; otherwise it reuses the previous one
					if (text.charAt(pos) > 47 && text.charAt(pos) < 58 && text.charAt(pos + 1) > 47
							&& text.charAt(pos + 1) < 58) {
						frameIndexes[line] = Integer.parseInt(text.substring(pos, pos + 2));
						pos += 2;
					} else {
						// In mode 0 the first line must carry a frame index, because it has no
						// previous line to reuse.
						frameIndexes[line] = frameIndexes[line - 1];
					}
				}

				labels[line] = "";
				int lineWidth = 0;

				while (true) {
					lineWidth += charWidth2(text.charAt(pos), lineWidth);
					if (lineWidth == 0 && text.charAt(pos) == 32) {
						++pos;
					} else {
						// The character that reaches the wrap width is not appended, so it starts
						// the next line.
						if (lineWidth >= bonusIndex) {
							break;
						}

						if (text.charAt(pos) == 13) {
							// Skips both characters of a CR LF pair.
							pos += 2;
							break;
						}

						StringBuffer buffer = new StringBuffer();
						labels[line] = buffer.append(labels[line]).append(text.charAt(pos)).toString();
						++pos;
						if (pos >= text.length()) {
							break;
						}
					}
				}

				if (pos >= text.length()) {
					lastLine = line;
					// Loading mode-0 text moves every state except 100 to state 120.
					if (mode == 0 && state != 100) {
						state = 120;
						enterState();
					}

					return;
				}

				++line;
			}
		}
	}

	private int charWidth2(char cha, int flag) {
		// A carriage return has no width, and a space has none only at the start of a line. This
		// is what lets leading spaces be skipped.
		return cha != '\r' && (flag != 0 || cha != 32)
				? Font.getDefaultFont().charWidth(cha)
				: 0;
	}

	private void reset() {
		charIndex = 0;
		currentLine = 0;
		lastLine = 0;
		charIndex = 0;
		scrollOffset = 0;
		finished = false;
		pendingFlag = false;
		labels = null;
		frameIndexes = null;
	}
}
