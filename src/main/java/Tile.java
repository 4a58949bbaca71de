import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile {
	public byte[] table;
	public byte frameCount;
	public boolean wide;
	public Image image;

	/**
	 * Byte 0: low nibble is frameCount minus 1 and bit 4 sets wide; byte 1 is skipped; then 20
	 * table bytes per frame, then image data. E.g. 0x12 gives 3 frames, wide, and the image at
	 * offset+62.
	 */
	public Tile(byte[] data, int offset, int length) {
		this.frameCount = (byte) ((data[offset] & 0xf) + 1);
		this.wide = (data[offset] & 0x10) >= 16;
		this.table = new byte[frameCount * 20];
		System.arraycopy(data, offset + 2, table, 0, this.table.length);

		this.image = Image.createImage(data, offset + 2 + this.table.length, length
				- (2 + this.table.length));

	}

	// Draws a 16x16 cell as four 8x8 quarters picked from the neighbour flags
	public final void drawCell(Graphics graphics, int x, int y, byte flags, int type) {
		// Narrow tiles halve type before picking a frame, so types 4 and 5 share frame 2.
		if (!wide) {
			type /= 2;
		}

		// Each quarter picks one of four slots from its two edge flags; with neither edge set, a
		// diagonal flag selects slots 16 to 19.
		byte[] indices = new byte[4];

		boolean pointLeft = (flags & 0x01) > 0;
		boolean pointRight = (flags & 0x02) > 0;
		boolean pointTop = (flags & 0x04) > 0;
		boolean pointBottom = (flags & 0x08) > 0;
		boolean pointTopRight = (flags & 0x10) > 0;
		boolean pointTopLeft = (flags & 0x20) > 0;
		boolean pointBottomRight = (flags & 0x40) > 0;
		boolean pointBottomLeft = (flags & 0x80) > 0;

		if (pointRight && pointLeft) {
			indices[0] = 12;
		} else if (pointRight && !pointLeft) {
			indices[0] = 4;
		} else if (!pointRight && pointLeft) {
			indices[0] = 8;
		} else if (!pointRight && !pointLeft && pointTopRight) {
			indices[0] = 16;
		} else {
			indices[0] = 0;
		}

		if (pointTop && pointLeft) {
			indices[1] = 13;
		} else if (pointTop && !pointLeft) {
			indices[1] = 5;
		} else if (!pointTop && pointLeft) {
			indices[1] = 9;
		} else if (!pointTop && !pointLeft && pointTopLeft) {
			indices[1] = 17;
		} else {
			indices[1] = 1;
		}

		if (pointRight && pointBottom) {
			indices[2] = 14;
		} else if (pointRight && !pointBottom) {
			indices[2] = 6;
		} else if (!pointRight && pointBottom) {
			indices[2] = 10;
		} else if (!pointRight && !pointBottom && pointBottomRight) {
			indices[2] = 18;
		} else {
			indices[2] = 2;
		}

		if (pointTop && pointBottom) {
			indices[3] = 15;
		} else if (pointTop && !pointBottom) {
			indices[3] = 7;
		} else if (!pointTop && pointBottom) {
			indices[3] = 11;
		} else if (!pointTop && !pointBottom && pointBottomLeft) {
			indices[3] = 19;
		} else {
			indices[3] = 3;
		}

		// Each frame owns 20 table entries starting at f * 20.
		int f = this.frameCount > 0 ? type % this.frameCount : 0;
		// Each quarter is clipped to 8x8 and the image is shifted by 8 pixels per table value, so
		// a value of 3 shows image columns 24 to 31.
		graphics.setClip(x, y, 8, 8);
		graphics.drawImage(image, x - 8 * table[(f * 20) + indices[0]], y,
				Graphics.LEFT | Graphics.TOP);

		graphics.setClip(x + 8, y, 8, 8);
		graphics.drawImage(image, x + 8 - 8 * table[(f * 20) + indices[1]], y,
				Graphics.LEFT | Graphics.TOP);

		graphics.setClip(x, y + 8, 8, 8);
		graphics.drawImage(image, x - 8 * table[(f * 20) + indices[2]], y + 8,
				Graphics.LEFT | Graphics.TOP);

		graphics.setClip(x + 8, y + 8, 8, 8);
		graphics.drawImage(image, x + 8 - 8 * table[(f * 20) + indices[3]],
				y + 8, Graphics.LEFT | Graphics.TOP);

	}

}
