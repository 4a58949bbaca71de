import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Heart2 extends MIDlet {
	public void startApp() {
		Engine.loadProperties();
		String sessionUserId = Engine.getProperty("userId");
		String sessionKey = Engine.getProperty("key");
		String url = "http://ads.example/ad/ad.jsp";
		if (null != sessionUserId && null != sessionKey && sessionUserId.charAt(0) != '\u001f') {
			StringBuffer u = new StringBuffer(url);
			u.append("?u=");
			u.append(sessionUserId);
			u.append("&p=");
			u.append(sessionKey);
			url = u.toString();
		}
		try {
			platformRequest(url);
			// The MIDlet exits once the platform accepts the request; otherwise a 3-second alert
			// is shown.
			notifyDestroyed();
		} catch (ConnectionNotFoundException e) {
			Alert alert = new Alert("");
			alert.setTimeout(3000);
			alert.setString("访问失败");
			Display.getDisplay(this).setCurrent(alert);
		}
	}
	public void pauseApp() {
	}
	public void destroyApp(boolean unconditional) {
	}
}
