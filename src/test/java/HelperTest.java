import static org.junit.Assert.*;

import javax.microedition.lcdui.*;

import org.junit.Test;

public class HelperTest extends Harness {
	PacketSettingsForm form() throws Exception {
		process("helper *settinghelper");
		return (PacketSettingsForm) current(PacketSettingsForm.class);
	}

	void savePackets(String packets, int order) throws Exception {
		PacketSettingsForm form = form();
		((TextField) form.get(0)).setString(packets);
		((ChoiceGroup) form.get(1)).setSelectedIndex(order, true);
		press(form, form, Command.OK);
		process("helper *speed=10");
	}

	void key(int key, String message) throws Exception {
		Engine.screen.keyPressed(key);
		await(shown, message);
	}

	int sentIn(long millis) throws Exception {
		int before = StandIn.received.size();
		Thread.sleep(millis);
		return StandIn.received.size() - before;
	}

	@Test
	public void roundRobinStartsPausesWaitsForFormAndStops() throws Exception {
		start("Heart", "");
		savePackets("", 0);
		key(Canvas.KEY_NUM4, "没有封包");
		assertEquals(0, sentIn(300));
		savePackets("p1|p2", 0);
		key(Canvas.KEY_NUM4, "封包已启动");
		assertTrue(sentIn(450) >= 3);
		assertTrue(StandIn.received.toString().contains("p1, p2, p1"));
		key(Canvas.KEY_NUM6, "封包已暂停");
		sentIn(150);
		assertEquals(0, sentIn(400));
		key(Canvas.KEY_NUM6, "封包已恢复");
		assertTrue(sentIn(400) >= 2);
		PacketSettingsForm form = form();
		sentIn(150);
		assertEquals(0, sentIn(400));
		press(form, form, Command.BACK);
		key(Canvas.KEY_NUM4, "封包已停止");
		sentIn(150);
		assertEquals(0, sentIn(300));
	}

	@Test
	public void inOrderSendsListOnceThenStops() throws Exception {
		start("Heart", "");
		savePackets("a1|a2", 1);
		key(Canvas.KEY_NUM4, "封包已发送完毕");
		await(StandIn.received, "a1, a2");
		assertEquals(0, sentIn(300));
	}

	@Test
	public void shownCodeAndSentCode() throws Exception {
		start("Heart", "");
		process("helper *showCode");
		process("helper *sendcode");
		TextBox box = (TextBox) current(TextBox.class);
		box.setString("abc");
		press(Engine.screen, box, Command.OK);
		await(StandIn.received, "abc");
		await(shown, "【代码显示】\u0003\n\u0002abc");
		process("helper *showCode");
		await(shown, "关闭显示代码");
	}

	@Test
	public void speedAndBloodAreSavedAcrossRestart() throws Exception {
		start("Heart", "");
		process("helper *speed=");
		await(shown, "游戏速度为 \u0002100");
		process("helper *speed=25");
		process("helper *addblood");
		await(shown, "当前状态为：\u0001关闭");
		await(Engine.screen.commands, "blood=off");
		key(Canvas.KEY_NUM5, "银币补血设置成功");
		stop();
		HelperSettings.getInstance().setSpeed(1);
		HelperSettings.getInstance().setBloodEnabled(false);
		start("Heart", "");
		assertEquals(25, HelperSettings.getInstance().getSpeed());
		assertTrue(HelperSettings.getInstance().isBloodEnabled());
	}
}
