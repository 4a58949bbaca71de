import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Heart extends MIDlet {
    public Display display = null;
    public Engine engine;
    public Heart() {
        this.display = Display.getDisplay(this);
    }
    public void startApp() {
        // Builds the engine only on the first start, so resuming after a pause reuses it.
        if (engine == null) {
            engine = new Engine(this, this.display);
        }
        this.display.setCurrent(Engine.screen);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        // ReaderThread loops only while its client is current, so clearing it ends that loop.
        Engine.running = false;
        Engine.currentClient = null;
    }
}
