package app.telrilin.fkcaidianshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.calviza.fengkcaidianshi.view.TextButton;
import standin.StandInServer;

/** What the game does, played through MainActivity and ControlActivity's real views. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private Application app;
	private MainActivity game;
	private ActivityController<MainActivity> controller;

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The host plays the sounds, as a device would.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	private void start(int level, int gold) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		e.putInt("version_code", 0).putInt("game_reader_index", level).putInt("max_reader_index", level)
				.putInt("game_price", gold).commit();
		start();
	}

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
	}

	private String[] level(int n) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(app.getAssets().open("content.txt"), "GBK"));
		String line = null;
		for (int i = 0; i < n; i++)
			line = r.readLine();
		r.close();
		return line == null ? null : line.split("\\|");
	}

	private List<Button> grid() {
		List<Button> list = new ArrayList<Button>();
		TableLayout table = game.findViewById(R.id.content_chooser_layout);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < 7; j++)
				list.add((Button) row.getChildAt(j));
		}
		return list;
	}

	private View tool(int row) {
		TableLayout table = game.findViewById(R.id.content_chooser_layout);
		return ((TableRow) table.getChildAt(row)).getChildAt(7);
	}

	private List<Button> slots() {
		List<Button> list = new ArrayList<Button>();
		ViewGroup answer = game.findViewById(R.id.content_answer_layout);
		LinearLayout linear = (LinearLayout) answer.getChildAt(0);
		for (int i = 0; i < linear.getChildCount(); i++)
			list.add((Button) linear.getChildAt(i));
		return list;
	}

	private Button gridButton(char c) {
		for (Button b : grid())
			if (b.getText().toString().equals("" + c))
				return b;
		return null;
	}

	private Button wrongButton(String answer) {
		for (Button b : grid())
			if (b.getText().length() > 0 && answer.indexOf(b.getText().charAt(0)) < 0)
				return b;
		return null;
	}

	private void type(String word) {
		for (char c : word.toCharArray())
			gridButton(c).performClick();
	}

	private String gold() {
		return ((TextView) ((ViewGroup) game.findViewById(R.id.game_gold)).getChildAt(1)).getText().toString();
	}

	private String title() {
		return ((TextView) game.findViewById(R.id.sub_title)).getText().toString();
	}

	private boolean shown(int id) {
		return game.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getInt(key, -1);
	}

	@Test
	public void firstStartShowsLevelOneAndALaterStartTheSavedLevel() throws Exception {
		start();
		assertEquals("第 1 关", title());
		assertEquals("0", gold());
		String[] line = level(1);
		StringBuilder chars = new StringBuilder();
		for (Button b : grid())
			chars.append(b.getText());
		assertEquals(line[0], chars.toString());
		assertEquals(line[1].length(), slots().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(grid().get(0).getHeight() > 0);
		controller.pause().stop().destroy();

		start(3, 40);
		assertEquals("第 3 关", title());
		assertEquals("40", gold());
		assertEquals(level(3)[1].length(), slots().size());
	}

	@Test
	public void rightAnswerPaysTenGoldAndSlotsSendCharactersBack() throws Exception {
		start(1, 0);
		String answer = level(1)[1];
		Button first = gridButton(answer.charAt(0));
		first.performClick();
		assertEquals("" + answer.charAt(0), slots().get(0).getText().toString());
		assertEquals("", first.getText().toString());
		slots().get(0).performClick();
		assertEquals("" + answer.charAt(0), first.getText().toString());
		assertEquals("", slots().get(0).getText().toString());

		type(answer);
		assertTrue(shown(R.id.content_answer_success));
		assertEquals(answer, ((TextView) game.findViewById(R.id.content_answer_success_answer)).getText().toString());
		assertEquals("1", ((Button) game.findViewById(R.id.content_answer_success_guanqia)).getText().toString());
		assertEquals("10", gold());
		assertEquals(10, pref("game_price"));
	}

	@Test
	public void wrongAnswerOnlyToasts() throws Exception {
		start(1, 0);
		String answer = level(1)[1];
		for (int i = 0; i < answer.length(); i++)
			wrongButton(answer).performClick();
		assertEquals("回答错误", ShadowToast.getTextOfLatestToast());
		assertFalse(shown(R.id.content_answer_success));
		assertEquals("0", gold());
	}

	@Test
	public void nextLevelLoadsTheNextLineAndSavesIt() throws Exception {
		start(1, 0);
		type(level(1)[1]);
		game.findViewById(R.id.content_answer_success_next).performClick();
		assertFalse(shown(R.id.content_answer_success));
		assertEquals("第 2 关", title());
		assertEquals(level(2)[0].charAt(0) + "", grid().get(0).getText().toString());
		assertEquals(level(2)[1].length(), slots().size());
		assertEquals(2, pref("game_reader_index"));
		assertEquals(2, pref("max_reader_index"));
	}

	@Test
	public void lastLevelStaysWhereItIs() throws Exception {
		int last = 1;
		while (level(last + 1) != null)
			last++;
		start(last, 0);
		type(level(last)[1]);
		game.findViewById(R.id.content_answer_success_next).performClick();
		assertEquals("第 " + last + " 关", title());
		assertEquals(last, pref("game_reader_index"));
		assertEquals(level(last)[1].length(), slots().size());
	}

	@Test
	public void hintFillsTheFirstWrongSlotWithItsTileOncePerLevel() throws Exception {
		start(1, 30);
		String answer = level(1)[1];
		Button wrong = wrongButton(answer);
		String wrongText = wrong.getText().toString();
		wrong.performClick();
		Button tile = gridButton(answer.charAt(0));

		tool(2).performClick();
		assertTrue(shown(R.id.content_answer_hint));
		game.findViewById(R.id.content_answer_hint_yes).performClick();
		assertFalse(shown(R.id.content_answer_hint));
		assertEquals("" + answer.charAt(0), slots().get(0).getText().toString());
		assertEquals("", tile.getText().toString());
		assertEquals(wrongText, wrong.getText().toString());
		assertEquals("15", gold());

		tool(2).performClick();
		game.findViewById(R.id.content_answer_hint_yes).performClick();
		assertEquals(app.getString(R.string.msg_help_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("15", gold());

		// a level opened from the map takes its own hint
		controller.newIntent(new Intent(app, MainActivity.class).putExtra("selected", 1));
		tool(2).performClick();
		game.findViewById(R.id.content_answer_hint_yes).performClick();
		assertEquals("" + answer.charAt(0), slots().get(0).getText().toString());
		assertEquals("0", gold());
	}

	@Test
	public void hintAndDeleteNeedGold() {
		start(1, 4);
		tool(2).performClick();
		game.findViewById(R.id.content_answer_hint_yes).performClick();
		assertEquals(app.getString(R.string.msg_gold_lack), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tool(1).performClick();
		assertTrue(shown(R.id.content_answer_delete));
		game.findViewById(R.id.content_answer_delete_yes).performClick();
		assertEquals(app.getString(R.string.msg_gold_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("4", gold());
	}

	@Test
	public void deleteBlanksOnlyCharactersOutsideTheAnswer() throws Exception {
		start(1, 500);
		String answer = level(1)[1];
		// One answer character already sits in a slot; its grid button must stay out of the draw.
		gridButton(answer.charAt(0)).performClick();
		int gold = 500;
		for (int round = 0; round < 21; round++) {
			tool(1).performClick();
			game.findViewById(R.id.content_answer_delete_yes).performClick();
		}
		StringBuilder left = new StringBuilder(slots().get(0).getText());
		int deleted = 0;
		for (Button b : grid()) {
			left.append(b.getText());
			if (b.getText().length() == 0)
				deleted++;
			else
				assertTrue(answer.indexOf(b.getText().charAt(0)) >= 0);
		}
		for (char c : answer.toCharArray())
			assertTrue(left.indexOf("" + c) >= 0);
		// Blanked buttons are paid for, the moved one is not; with nothing left to blank, nothing is charged.
		assertEquals(gold - 5 * (deleted - 1), Integer.parseInt(gold()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bothShareButtonsReachTheShareSheet() throws Exception {
		start(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup answerLayout = game.findViewById(R.id.content_answer_layout);
		answerLayout.getChildAt(1).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

		type(level(1)[1]);
		game.findViewById(R.id.content_answer_success_share).performClick();
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
	}

	@Test
	public void levelMapOpensReachedLevelsAndBackReopensTheSavedOne() throws Exception {
		start(3, 0);
		game.findViewById(R.id.answer_back).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), open.getComponent().getClassName());

		ControlActivity map = Robolectric.buildActivity(ControlActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		List<Button> levels = new ArrayList<Button>();
		collect((ViewGroup) map.findViewById(R.id.control_layout), levels);
		assertEquals(120, levels.size());
		assertTrue(map.findViewById(R.id.control_layout).getHeight() > 0);
		for (Button b : levels)
			assertEquals(b.getText().toString(), Integer.parseInt(b.getText().toString()) <= 3, b.hasOnClickListeners());

		levels.get(1).performClick();
		Intent picked = shadowOf(app).getNextStartedActivity();
		assertEquals(2, picked.getIntExtra("selected", -1));
		controller.newIntent(picked);
		assertEquals("第 2 关", title());
		assertEquals(level(2)[1].length(), slots().size());

		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals("第 2 关", title());
		assertEquals(2, pref("game_reader_index"));
	}

	private void collect(ViewGroup group, List<Button> out) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button)
				out.add((Button) v);
			else if (v instanceof ViewGroup)
				collect((ViewGroup) v, out);
		}
	}

	@Test
	public void textButtonIsSizedFromItsBitmap() {
		TextButton tile = new TextButton(app, "字", 1);
		TextButton slot = new TextButton(app, "", 2);
		assertEquals(36, tile.getMinWidth());
		assertEquals(36, tile.getMaxHeight());
		assertEquals(36, slot.getMaxWidth());
		assertEquals("  ", slot.Selected().toString());
	}
}
