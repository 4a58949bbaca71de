import javax.microedition.lcdui.Canvas;

public class HelperCommands {
	/**
	 * The bracketed text is the command: choosing this entry sends "dshx *helper", which
	 * handleCommand answers with menuItems.
	 */
	public static final String shortMenu = new StringBuffer("|[dshx *helper]").append(TextUtil.emphasize("游戏助手")).toString();
	private static final String menuItems = new StringBuffer("<menu(g:a)(x:helper *)>游戏助手")
			.append("|[on/off]").append(TextUtil.highlight("封包启停"))
			.append("|[pon/poff]").append(TextUtil.highlight("封包恢暂"))
			.append("|[showCode]代码开关")
			.append("|[sendcode]发送代码")
			.append("|[speedchange]").append(TextUtil.emphasize("游戏变速"))
			.append("|[addblood]银币加血")
			.append("|[settinghelper]封包设置")
			.toString();

	private boolean showCode = false;
	private static PacketSender helper;

	public HelperCommands() {
		TextUtil.init();
		helper = new PacketSender();
	}

	/**
	 * Keys 4 and 6 toggle sending and pausing and come back as -1000; any other key passes through
	 * unchanged.
	 */
	public static int filterKey(int key) {
		if (key == Canvas.KEY_NUM4) {
			Engine.commandProcessor.process("helper *on/off");
			return -1000;
		}

		if (key == Canvas.KEY_NUM6) {
			Engine.commandProcessor.process("helper *pon/poff");
			return -1000;
		}

		return key;
	}

	public String handleCommand(String command) {
		if (command.equals("dshx *helper")) {
			Engine.uiQueue.addElement(menuItems);
			return "\u001b<cnt>";
		}

		if (command.startsWith("helper")) {
			// substring(8) skips "helper *", so "helper *on/off" becomes "on/off".
			runCommand(command.substring(8).trim());
			return "\u001b<cnt>";
		}

		if (showCode) {
			switch (command.charAt(0)) {
			case '`':
			case '~':
				String message = command.substring(1);
				TextUtil.showTitledMessage(TextUtil.emphasize("【代码显示】"), TextUtil.highlight(message), Engine.uiQueue);
				break;
			case '#':
			case '\u001b':
			case '\u001c':
				break;
			default:
				TextUtil.showTitledMessage(TextUtil.emphasize("【代码显示】"), TextUtil.highlight(command), Engine.uiQueue);
			}
		}

		return command;
	}

	private void runCommand(String command) {
		if ("on/off".equals(command)) {
			helper.toggle();
			return;
		}

		if ("pon/poff".equals(command)) {
			helper.togglePause();
			return;
		}

		if ("showCode".equals(command)) {
			showCode = !showCode;
			TextUtil.showMessage(showCode ? "打开显示代码" : "关闭显示代码", Engine.uiQueue);
			return;
		}

		if ("sendcode".equals(command)) {
			Engine.uiQueue.addElement("<input(@)(512)>输入代码");
			return;
		}

		if ("settinghelper".equals(command)) {
			new PacketSettingsForm(Engine.settingsParent);
			return;
		}

		if ("speedchange".equals(command)) {
			// Input is limited to 3 characters and returns as "helper *speed=<value>".
			Engine.uiQueue.addElement("<input(@)(3)(x:helper *speed=)>速度变量（10-100）");
			return;
		}

		if (command.startsWith("addblood")) {
			StringBuffer sb = new  StringBuffer("<pmg(c:[helper *blood=on]开启|[helper *blood=off]关闭)>是否开启");
			sb.append(TextUtil.highlight("银币补血"));
			sb.append("，当前状态为：");
			sb.append(HelperSettings.getInstance().isBloodEnabled() ? TextUtil.highlight("开启") : TextUtil.emphasize("关闭"));
			Engine.uiQueue.addElement(sb.toString());
			return;
		}

		if (command.startsWith("blood=")) {
			// Any value other than "on" turns blood off.
			HelperSettings.getInstance().setBloodEnabled("on".equals(command.substring(6)));
			TextUtil.showMessage("银币补血设置成功", Engine.uiQueue);
			TextUtil.save();
			return;
		}

		if (command.startsWith("speed=")) {
			String s = command.substring(6);
			// An empty entry falls back to 100.
			HelperSettings.getInstance().setSpeed(Long.parseLong(s.equals("") ? "100" : s));
			TextUtil.showMessage(new StringBuffer("游戏速度为 ").append(TextUtil.highlight(String.valueOf(HelperSettings
					.getInstance().getSpeed()))).append(" 设置成功").toString(),
					Engine.uiQueue);
			TextUtil.save();
			return;
		}
	}
}
