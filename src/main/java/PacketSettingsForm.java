/*
 * Edits the packet list and send order. Constructing the form sets HelperSettings.busy and shows
 * it. Save copies both fields into HelperSettings, persists them through TextUtil.save and queues
 * a confirmation. Either command clears busy and returns to Engine.screen.
 */
import javax.microedition.lcdui.*;

public class PacketSettingsForm extends Form implements CommandListener {
	private final Display display;
	private final TextField packets;
	private final ChoiceGroup order;

	public PacketSettingsForm(Display display) {
		super("封包设置");
		this.display = display;
		HelperSettings settings = HelperSettings.getInstance();
		packets = new TextField("封包（用|分隔）", settings.packets, 2048, TextField.ANY);
		// Index 0 is the repeating mode and 1 the single in-order pass, matching PacketSender's
		// order == 0 check.
		order = new ChoiceGroup("发送方式", Choice.EXCLUSIVE, new String[] { "循环", "顺序" }, null);
		// settings.order must be 0 or 1; MIDP throws IndexOutOfBoundsException for any other
		// index.
		order.setSelectedIndex(settings.order, true);
		append(packets);
		append(order);
		addCommand(new Command("保存", Command.OK, 1));
		addCommand(new Command("返回", Command.BACK, 1));
		setCommandListener(this);
		HelperSettings.busy = true;
		display.setCurrent(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			HelperSettings.getInstance().packets = packets.getString();
			HelperSettings.getInstance().order = order.getSelectedIndex();
			TextUtil.save();
			TextUtil.showMessage("封包设置成功", Engine.uiQueue);
		}
		HelperSettings.busy = false;
		display.setCurrent(Engine.screen);
	}
}
