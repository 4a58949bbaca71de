import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Implemented by screens that draw themselves and may remap key codes.
 */
public interface Painter {
	public void paint(Graphics g);
	public int adjustKey(int keyCode);
	public byte showNext(Vector queue);
}
