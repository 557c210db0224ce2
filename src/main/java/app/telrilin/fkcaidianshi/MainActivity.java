/*
 * Runs one picture-guessing level at a time. Each level is read from a line of the content.txt
 * asset: 21 letters fill a 3 by 7 grid, and the player taps grid letters into answer slots.
 * mSelectedList maps each filled answer slot to the grid cell its letter came from, and every tap,
 * help, delete and check reads or edits that map. Gold and level progress live in default
 * SharedPreferences and are written after each change. The order of setup calls is fixed: the
 * views, then the saved data, then the content file, then the grid, then the answer slots. Level
 * changes then go through doReadNext or doReadIndex, which reset the per-level state and rebuild
 * both grids.
 */
package app.telrilin.fkcaidianshi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.telrilin.fkcaidianshi.bean.Word;
import app.telrilin.fkcaidianshi.common.ConstantClass;
import app.telrilin.fkcaidianshi.common.Logs;
import app.calviza.fengkcaidianshi.view.ImageTextButton;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.zendanix.sdk.ZendaNixSDK;
import mobi.zendanix.sdk.track.TrackerAgent;

public class MainActivity extends Activity {

	private int mBoxWidth;
	private int mButtonWidth;

	private MediaPlayer mClickMusic;
	private MediaPlayer mGoldMusic;

	private ImageView mAnswerBack = null;

	private TableLayout mChooserLayout = null;

	private RelativeLayout mContentAnswerLayout = null;
	private RelativeLayout mContentAnswerHintLayout = null;
	private RelativeLayout mContentAnswerSuccessLayout = null;
	private RelativeLayout mContentAnswerDeleteLayout = null;
	private Button mContentAnswerHintYes = null;
	private Button mContentAnswerHintNo = null;
	private Button mContentAnswerDeleteYes = null;
	private Button mContentAnswerDeleteNo = null;
	private Button mContentAnswerSuccessShare = null;
	private Button mContentAnswerSuccessNext = null;
	private TextView mContentAnswerSuccessAnswer = null;
	private Button mContentAnswerSuccessGuanqia = null;

	private ImageTextButton mGameGold = null;
	private TextView mSubTitle = null;
	private ImageView mContentQuestion = null;
	private Button[] mQuestionWordView = null;
	private Button[] mAnswerWordView = null;

	/**
	 * Keyed by answer slot index (0 to answer length minus 1), not by grid index. Each Word
	 * records the source grid cell, so a letter can be put back where it came from.
	 */
	private Map<Integer, Word> mSelectedList = new HashMap<Integer, Word>();
	/**
	 * These stay open between levels so doReadNext can read the following line. doReadIndex
	 * reopens them, and onDestroy closes them.
	 */
	private InputStreamReader mInputReader = null;
	private BufferedReader mBufReader = null;
	/**
	 * The level number counts from 1. Level n is line n of content.txt.
	 */
	private int mReaderIndex = 1;
	/**
	 * The furthest level reached so far. Only saveReaderIndex raises it.
	 */
	private int mMaxReaderIndex = 1;
	private String mAnswer = null;
	private String mQuestion = null;

	/**
	 * Grid indexes that the delete tool has already blanked. They are cleared only when the answer
	 * slots are rebuilt, so a deleted cell is never picked twice in one level.
	 */
	private List<Integer> mDeleteWordList = new ArrayList<Integer>();

	/**
	 * The current gold balance. It is shown in mGameGold and saved under "game_price".
	 */
	private int mGamePrice = 0;

	// 回答对一题加多少金币
	private static final int ANSWER_SUCCESS_PRICE = 10;
	// 删除一个错误词语需要多少金币
	private static final int REMOVE_WORD_GOLD = 5;
	// 帮助需要多少金币
	private static final int HELP_WORD_GOLD = 15;
	// 一轮游戏可以帮助多少次
	private static final int HELP_WORD_COUNT = 1;
	// 本轮已帮助的次数
	private int mHelpCount = 0;

	/**
	 * Handles the fixed controls and the tool buttons made in doLayoutWordBox. The hint and delete
	 * tools only open a confirm overlay, and the "yes" buttons run the paid action and then hide
	 * it. The overlay layouts are registered too, so taps on them are consumed even though no case
	 * matches their ids.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.content_btn_hint:
				mContentAnswerHintLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.content_btn_lihe:
				ZendaNixSDK.showRecommandPoster(0, true);
				break;

			case R.id.content_btn_delete:
				mContentAnswerDeleteLayout.setVisibility(View.VISIBLE);
				break;

			// Opens ControlActivity with a slide animation. This activity is not finished here, so
			// a later return goes through onNewIntent.
			case R.id.answer_back:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,ControlActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
				break;

			case R.id.content_answer_hint_no:
				mContentAnswerHintLayout.setVisibility(View.GONE);
				break;

			case R.id.content_answer_hint_yes:
				// 点击帮助按钮
				doGetHelp();
				mContentAnswerHintLayout.setVisibility(View.GONE);
				break;

			case R.id.content_answer_success_next:
				// 点击下一关
				doReadNext();
				mContentAnswerSuccessLayout.setVisibility(View.GONE);
				break;

			case R.id.content_answer_delete_no:
				// 点击不删除字
				mContentAnswerDeleteLayout.setVisibility(View.GONE);
				break;

			case R.id.content_answer_delete_yes:
				// 点击确认删除一个字
				doDeleteErrorWord();
				mContentAnswerDeleteLayout.setVisibility(View.GONE);
				break;

			case R.id.content_answer_success_share:
					// Shares fixed text with no image. The share button built in doLayoutAnswerBox
					// sends a screenshot instead.
					UMServiceFactory.shareTo(MainActivity.this,
							"#\u75af\u72c2\u731c\u7535\u89c6#\u6211\u6b63\u5728\u73a9\u8fd9\u4e2a\u624b\u673a\u75af\u72c2\u731c\u7535\u89c6\u6e38\u620f\uff0c\u5e2e\u6211\u91cd\u65b0\u6e29\u6545\u4e86\u65e0\u6570\u7ecf\u5178\u7535\u89c6\u5267\uff0c\u63a8\u8350\u4f60\u4e5f\u6765\u73a9\u73a9\uff0c\u4e0b\u8f7d\u5730\u5740\uff1ahttp://download.example/game ",
							null);
				
				break;
			}
		}
	};

	/**
	 * Linear scan with unboxed comparison. The lists are at most 21 entries, so the cost is small.
	 */
	private boolean inList(List<Integer> list, int index) {
		for (Integer i : list)
			if (i == index)
				return true;
		return false;
	}

	/**
	 * 删除一个错误的字
	 */
	private void doDeleteErrorWord() {
		// Nothing is charged unless a cell is actually blanked. With too little gold, only a toast
		// is shown.
		if (mGamePrice >= REMOVE_WORD_GOLD) {
			List<Integer> list = new ArrayList<Integer>();
			List<Integer> info = new ArrayList<Integer>();

			// Protects one grid cell for each answer letter: the first unprotected cell whose text
			// matches. Repeated letters therefore reserve separate cells.
			char[] chars = mAnswer.toCharArray();
			for (char cc : chars) {
				String key = Character.toString(cc);
				for (int i = 0; i < mQuestionWordView.length; i++) {
					if (key.equals(mQuestionWordView[i].getText())
							&& !inList(info, i)) {
						info.add(i);
						break;
					}
				}
			}
			// Letters already placed in answer slots have blank grid cells, so the character match
			// above misses them. Their source cells are protected here instead.
			for (Word word : mSelectedList.values()) {
				if (!inList(info, word.getQuestionIndex()))
					info.add(word.getQuestionIndex());
			}

			// The candidates are cells that are neither protected nor already deleted. For answer
			// "AB" in cells 0 and 5, with cell 3 already deleted, 18 of the 21 cells remain.
			for (int i = 0; i < mQuestionWordView.length; i++) {
				if (!inList(info, i) && !inList(mDeleteWordList, i))
					list.add(i);
			}

			Logs.i("QITF", Arrays.toString(list.toArray()));

			if (list.size() > 0) {
				Random r = new Random(System.currentTimeMillis());
				// Takes a uniform-ish pick among the candidates, blanks that cell, marks it with
				// the deleted background and records it. Then it charges 5 gold and saves, so the
				// grid and the balance change together.
				int index = Math.abs(r.nextInt()) % list.size();
				mQuestionWordView[list.get(index)].setText("");
				mQuestionWordView[list.get(index)]
						.setBackgroundResource(R.drawable.content_text_bg2);
				mDeleteWordList.add(list.get(index));

				mGamePrice -= REMOVE_WORD_GOLD;
				saveGamePrice();
			} else {
				Logs.i("QITF", "没有东西可以删");
			}
		} else {
			Toast.makeText(MainActivity.this, R.string.msg_gold_lack, 500)
					.show();
		}
	}

	/**
	 * 确认回答正确
	 */
	private boolean doCheckAnswer() {
		Logs.i("QITF",
				"答案长度：" + mAnswerWordView.length + "  == 已选择的长度："
						+ mSelectedList.size());
		// Checking only starts once every answer slot is filled. A partly filled answer returns
		// false with no message.
		if (mAnswerWordView.length == mSelectedList.size()) {
			for (int i = 0; i < mAnswer.length(); i++) {
				// A filled map can still lack a key in this range, so a null is treated as a wrong
				// answer.
				Word word = mSelectedList.get(i);
				if (word == null) {
					Toast.makeText(MainActivity.this, "回答错误", 500).show();
					return false;
				}

				String word1 = word.getWord().trim();
				String word2 = Character.toString(mAnswer.charAt(i));
				Logs.i("QITF", "对比第" + i + "个文字:" + word1 + "==" + word2 + "="
						+ word1.equals(word2));

				// Compares slot by slot. For answer "ABC" with slots A, C, B, the check stops at
				// slot 1 and shows the wrong-answer toast.
				if (!word1.equals(word2)) {
					Toast.makeText(MainActivity.this, "回答错误", 500).show();
					return false;
				}
			}
			// On success the answer and level number go into the success overlay. The Next button
			// there calls doReadNext. Gold rises by 10, for example from 20 to 30, and is saved at
			// once.
			mContentAnswerSuccessAnswer.setText(mAnswer);
			mContentAnswerSuccessGuanqia.setText("" + mReaderIndex);
			mContentAnswerSuccessLayout.setVisibility(View.VISIBLE);

			mGamePrice += ANSWER_SUCCESS_PRICE;
			playGoldMusic();
			saveGamePrice();
			return true;
		}

		return false;
	}

	/**
	 * 点击帮助
	 */
	private void doGetHelp() {
		// Gold is checked before the per-level help limit, so a player short of gold sees the gold
		// message even if help is used up.
		if (mGamePrice >= HELP_WORD_GOLD) {
			if (mHelpCount < HELP_WORD_COUNT) {

				// 找出第一个和答案不一致的位置
				int index = -1;
				// Scans slots in order. Correct letters are skipped. The first wrong or empty slot
				// becomes the target. A wrong letter is sent back to its grid cell first, with the
				// normal background restored and the map entry removed.
				for (int i = 0; i < mAnswer.length(); i++) {
					if (mSelectedList.containsKey(i)) {
						String word = mSelectedList.get(i).getWord();
						if (word.equals(Character.toString(mAnswer
								.charAt(i)))) {
							continue;
						}

						mAnswerWordView[i].setText("");
						mQuestionWordView[mSelectedList
								.get(i).getQuestionIndex()].setText(word);
						mQuestionWordView[mSelectedList
								.get(i).getQuestionIndex()]
								.setBackgroundResource(R.drawable.content_text_bg);
						mSelectedList.remove(i);
					}
					// For answer "ABC" with slots {0:A, 1:X}, slot 0 passes and slot 1 returns X
					// to the grid, so index becomes 1. If every slot is already correct, index
					// stays -1 and nothing is charged.
					index = i;
					break;
				}
				Logs.i("QITF", "提示文字索引位置：" + index);
				if (index >= 0) {
					String word = Character.toString(mAnswer.charAt(index));
					Logs.i("QITF", "提示文字：" + word);
					// Only a grid cell that still shows the needed letter can match. Cells already
					// used or deleted have blank text, so they are skipped.
					for (int i = 0; i < mQuestionWordView.length; i++) {
						if (word.equals(mQuestionWordView[i].getText())) {
							boolean exist = false;
							for (int j = 0; j < mSelectedList.size(); j++) {
								Word word2 = mSelectedList.get(j);
								if (word2 == null)
									continue;
								if (word2.getQuestionIndex() == i) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								Word word2 = new Word();
								word2.setQuestionIndex(i);
								word2.setAnswerIndex(index);
								word2.setWord(word);
								// Moves the letter from that cell into the target slot, just as a
								// tap would. Gold and the help count are only charged once a
								// letter is actually placed.
								mSelectedList.put(index, word2);

								mAnswerWordView[index].setText(word);
								mQuestionWordView[i]
										.setBackgroundResource(R.drawable.content_text_bg2);
								mQuestionWordView[i].setText("");

								Logs.i("QITF", "当前金币：" + mGamePrice + "  减去："
										+ HELP_WORD_GOLD);
								mGamePrice -= HELP_WORD_GOLD;
								saveGamePrice();

								mHelpCount++;

								// The hint may have filled the last slot, so the answer is checked
								// right away. doCheckAnswer already shows the success overlay when
								// it returns true.
								if (doCheckAnswer()) {
									mContentAnswerSuccessLayout
											.setVisibility(View.VISIBLE);
								}

								break;
							}
						}
					}
				}
			} else {
				Toast.makeText(MainActivity.this, R.string.msg_help_lack, 500)
						.show();
			}
		} else {
			Toast.makeText(MainActivity.this, R.string.msg_gold_lack, 500)
					.show();
		}
	}

	/**
	 * 初始化数据
	 */
	private void doInitData() {
		// A missing "version_code" marks a first run. Defaults are written, and mReaderIndex and
		// mMaxReaderIndex keep their initial value of 1.
		int version = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("version_code", -1);
		if (version == -1) {
			mGamePrice = 0;
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("version_code", 0).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("game_price", mGamePrice).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("game_reader_index", 1).commit();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("max_reader_index", 1).commit();
		} else {
			mGamePrice = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_price", 0);
			mReaderIndex = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_reader_index", 1);
			mMaxReaderIndex = PreferenceManager.getDefaultSharedPreferences(
					this).getInt("max_reader_index", 1);
		}

		// Must run after doInitView, because mGameGold is only assigned there.
		mGameGold.setText("" + mGamePrice);
	}

	/**
	 * 初始化控件对象
	 */
	private void doInitView() {
		mAnswerBack = (ImageView)findViewById(R.id.answer_back);
		mChooserLayout = (TableLayout) findViewById(R.id.content_chooser_layout);
		mContentAnswerLayout = (RelativeLayout) findViewById(R.id.content_answer_layout);
		mContentQuestion = (ImageView) findViewById(R.id.content_question);
		mContentAnswerHintLayout = (RelativeLayout) findViewById(R.id.content_answer_hint);
		mContentAnswerDeleteLayout = (RelativeLayout) findViewById(R.id.content_answer_delete);
		mContentAnswerSuccessLayout = (RelativeLayout) findViewById(R.id.content_answer_success);
		mContentAnswerHintYes = (Button) findViewById(R.id.content_answer_hint_yes);
		mContentAnswerHintNo = (Button) findViewById(R.id.content_answer_hint_no);
		mContentAnswerDeleteYes = (Button) findViewById(R.id.content_answer_delete_yes);
		mContentAnswerDeleteNo = (Button) findViewById(R.id.content_answer_delete_no);
		mContentAnswerSuccessShare = (Button) findViewById(R.id.content_answer_success_share);
		mContentAnswerSuccessNext = (Button) findViewById(R.id.content_answer_success_next);
		mContentAnswerSuccessAnswer = (TextView) findViewById(R.id.content_answer_success_answer);
		mContentAnswerSuccessGuanqia = (Button) findViewById(R.id.content_answer_success_guanqia);
		mSubTitle = (TextView) findViewById(R.id.sub_title);
		mGameGold = (ImageTextButton) findViewById(R.id.game_gold);

		// Only the fixed controls are wired here. The grid, tool and answer-slot buttons get their
		// listeners when they are built.
		mContentAnswerSuccessLayout.setOnClickListener(clickListener);
		mContentAnswerHintLayout.setOnClickListener(clickListener);
		mContentAnswerSuccessShare.setOnClickListener(clickListener);
		mContentAnswerSuccessNext.setOnClickListener(clickListener);
		mContentAnswerHintYes.setOnClickListener(clickListener);
		mContentAnswerHintNo.setOnClickListener(clickListener);
		mAnswerBack.setOnClickListener(clickListener);
		mContentAnswerDeleteLayout.setOnClickListener(clickListener);
		mContentAnswerDeleteYes.setOnClickListener(clickListener);
		mContentAnswerDeleteNo.setOnClickListener(clickListener);

		// The width is read when this runs from onCreate. doLayoutWordBox uses mBoxWidth as the
		// row weight.
		mBoxWidth = mChooserLayout.getWidth();
		mButtonWidth = mBoxWidth / 7;
	}

	/**
	 * 绘制答案格子
	 */
	private void doLayoutAnswerBox() {
		// Clearing the selection and deletion lists together with the slot views keeps the maps in
		// step with the new answer. Every level change calls this after doLayoutWordBox.
		mSelectedList.clear();
		mContentAnswerLayout.removeAllViews();
		mDeleteWordList.clear();

		LayoutInflater mInflater = LayoutInflater.from(this);

		// 答案文本框
		LinearLayout linear = new LinearLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		linear.setLayoutParams(params);
		linear.setOrientation(LinearLayout.HORIZONTAL);

		// One empty slot is made per answer character, in a centred horizontal row. mAnswer must
		// already be loaded.
		mAnswerWordView = new Button[mAnswer.length()];
		for (int i = 0; i < mAnswer.length(); i++) {
			mAnswerWordView[i] = (Button) mInflater.inflate(
					R.layout.content_button_answer, null);
			mAnswerWordView[i].setText("");
			final int index = i;
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.setMargins(2, 2, 2, 2);
			mAnswerWordView[i].setLayoutParams(params1);
			linear.addView(mAnswerWordView[i], params1);

			mAnswerWordView[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a filled slot puts its letter back into the grid cell recorded in
					// the map and restores that cell's normal background. Tapping an empty slot
					// only plays the click sound.
					playClickMusic();
					Button b = (Button) v;
					if (mSelectedList.containsKey(index)) {
						Word word = mSelectedList.get(index);
						Button bb = mQuestionWordView[word.getQuestionIndex()];
						bb.setBackgroundResource(R.drawable.content_text_bg);
						bb.setText(b.getText());
						b.setText("");
						mSelectedList.remove(index);
					}
				}
			});
		}

		// 分享按钮
		ImageButton imgShare = (ImageButton) mInflater.inflate(
				R.layout.content_button_share, null);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(2, 2, 2, 2);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgShare.setLayoutParams(params2);
		imgShare.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The crop height reaches a quarter of the grid's height below its bottom edge.
				// With Y = 600 and height = 400, that is 600 + 400 + 100 = 1100 pixels, at the
				// grid's width from the top-left corner.
				int height = (int) mChooserLayout.getY()
						+ mChooserLayout.getHeight() + mChooserLayout.getHeight() / 4;
				getWindow().getDecorView().setDrawingCacheEnabled(true);
				// 获得整个窗体的截图
				Bitmap bmp = Bitmap.createBitmap(getWindow().getDecorView()
						.getDrawingCache(), 0, 0, mChooserLayout.getWidth(),
						height);

				UMServiceFactory.shareTo(MainActivity.this,
						"\u75af\u72c2\u731c\u7535\u89c6#\u75af\u72c2\u731c\u7535\u89c6#\u6211\u6b63\u5728\u73a9\u8fd9\u4e2a\u624b\u673a\u75af\u72c2\u731c\u7535\u89c6\u6e38\u620f\uff0c\u73b0\u5361\u58f3\u4e86\uff0c\u4f60\u5e2e\u6211\u770b\u770b\u8fd9\u662f\u54ea\u90e8\u7535\u89c6\u5267\uff0c\u4e0b\u8f7d\u5730\u5740\uff1ahttp://download.example/game ",
						getBitmapByte(bmp));
			}
		});
		mContentAnswerLayout.addView(linear, params);
		mContentAnswerLayout.addView(imgShare, params2);
	}

	/**
	 * 绘制题目格子
	 */
	private void doLayoutWordBox() {
		LayoutInflater mInflater = LayoutInflater.from(this);

		mChooserLayout.removeAllViews();
		// Fixed at 3 rows of 7, so mQuestion must hold at least 21 characters, or charAt throws.
		// Cell index is row * 7 + column, so row 1, column 3 is cell 10.
		mQuestionWordView = new Button[7 * 3];

		for (int i = 0; i < 3; i++) {
			TableRow row = new TableRow(this);
			TableRow.LayoutParams params2 = new TableRow.LayoutParams();
			params2.weight = mBoxWidth;
			// Each row uses the height derived from the screen width in onCreate.
			params2.height = ConstantClass.TEXT_BUTTON_SIZE;
			for (int j = 0; j < 7; j++) {
				mQuestionWordView[i * 7 + j] = (Button) mInflater.inflate(
						R.layout.content_button_question, null);
				mQuestionWordView[i * 7 + j].setText(mQuestion
						.charAt(i * 7 + j) + "");
				final int index = i * 7 + j;

				TableRow.LayoutParams params1 = new TableRow.LayoutParams();
				params1.setMargins(2, 2, 2, 2);
				row.addView(mQuestionWordView[i * 7 + j], params1);
				mQuestionWordView[i * 7 + j]
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								playClickMusic();
								Button b = (Button) v;
								// Blank cells are letters already placed or deleted, so they
								// ignore taps.
								if ("".equals(b.getText().toString()))
									return;
								boolean f = true;
								// Fills the first empty answer slot and blanks the grid cell. When
								// every slot is full, f stays true and the tap does nothing.
								for (int i = 0; i < mAnswerWordView.length; i++) {
									if (!mSelectedList.containsKey(i)) {
										f = false;
										Word word = new Word();
										word.setQuestionIndex(index);
										word.setAnswerIndex(i);
										word.setWord(b.getText().toString());
										Logs.i("QITF", "选择文字："
												+ word.getWord() + "来自控件ID："
												+ word.getQuestionIndex()
												+ "添加到控件ID："
												+ word.getAnswerIndex());
										mSelectedList.put(i, word);
										mAnswerWordView[i].setText(b.getText());
										b.setBackgroundResource(R.drawable.content_text_bg2);
										b.setText("");
										break;
									}
								}
								// Answers are only checked after a letter was actually placed.
								if (!f) {
									if (doCheckAnswer()) {
										mContentAnswerSuccessLayout
												.setVisibility(View.VISIBLE);
									}
								}
							}
						});
			}
			// Each row ends with one tool button: the poster button on row 0, delete on row 1 and
			// hint on row 2. They all go to clickListener.
			ImageButton b = null;
			switch (i) {
			case 0:
				b = (ImageButton) mInflater.inflate(
						R.layout.content_button_lihe, null);
				b.setOnClickListener(clickListener);
				break;

			case 1:
				b = (ImageButton) mInflater.inflate(
						R.layout.content_button_delete, null);
				b.setOnClickListener(clickListener);
				break;

			case 2:
				b = (ImageButton) mInflater.inflate(
						R.layout.content_button_hint, null);
				b.setOnClickListener(clickListener);
				break;
			}
			if (b != null) {
				TableRow.LayoutParams params1 = new TableRow.LayoutParams();
				params1.setMargins(2, 2, 2, 2);
				row.addView(b, params1);
			}
			mChooserLayout.addView(row, params2);
		}
	}

	/**
	 * 加载文本文件
	 */
	private void doLoadContextFile() {
		// content.txt is read as GBK, one level per line, in the form question|answer|image. The
		// image is loaded from the tu/ folder. Levels are 1-based, so mReaderIndex - 1 lines are
		// skipped first; for level 3, two lines are skipped and the third is read. The reader is
		// left open so doReadNext can continue from the next line; onDestroy closes it.
		try {
			// Sets only the question, answer, image and subtitle. The grids are built afterwards
			// by onCreate.
			mInputReader = new InputStreamReader(getResources().getAssets()
					.open("content.txt"), "GBK");
			mBufReader = new BufferedReader(mInputReader);
			int index = 0;
			while (index < mReaderIndex - 1) {
				mBufReader.readLine();
				index++;
			}

			String text = mBufReader.readLine();
			// Past the end of the file, nothing is loaded and mQuestion and mAnswer stay unset.
			if (text != null) {
				String[] info = text.split("\\|");
				mQuestion = info[0];
				mAnswer = info[1];

				InputStream image = getResources().getAssets().open("tu/" + info[2]);
				mContentQuestion.setImageBitmap(BitmapFactory
						.decodeStream(image));
				image.close();

				mSubTitle.setText("第 " + mReaderIndex + " 关");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取指定文档行数
	 */
	private void doReadIndex(int index) {
		try {
			// The old reader is closed and the file reopened, because a BufferedReader cannot move
			// backwards to an earlier level.
			mInputReader.close();
			mBufReader.close();
			// This is set before the line is read, so an index past the end of the file still
			// changes mReaderIndex even though no level loads.
			mReaderIndex = index;

			mInputReader = new InputStreamReader(getResources().getAssets()
					.open("content.txt"), "GBK");
			mBufReader = new BufferedReader(mInputReader);
			int i = 0;
			while (i < mReaderIndex - 1) {
				mBufReader.readLine();
				i++;
			}

			String text = mBufReader.readLine();
			if (text != null) {
				String[] info = text.split("\\|");
				mQuestion = info[0];
				mAnswer = info[1];

				InputStream image = getResources().getAssets().open("tu/" + info[2]);
				mContentQuestion.setImageBitmap(BitmapFactory
						.decodeStream(image));
				image.close();

				mHelpCount = 0;
				doLayoutWordBox();
				doLayoutAnswerBox();
				mSubTitle.setText("第 " + mReaderIndex + " 关");

				// Saves the chosen level but leaves "max_reader_index" alone, unlike
				// saveReaderIndex.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt("game_reader_index", mReaderIndex).commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取下一个
	 */
	private void doReadNext() {
		String text = null;
		// 防止读取到结尾
		try {
			// Continues from wherever the shared reader stopped, which is the line after the
			// current level.
			text = mBufReader.readLine();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// At the end of the file, the level number and content stay the same. The grids below are
		// still rebuilt, so the last level starts over.
		if (text != null) {
			String[] info = text.split("\\|");
			mQuestion = info[0];
			mAnswer = info[1];
			try {
				InputStream image = getResources().getAssets().open("tu/" + info[2]);
				mContentQuestion.setImageBitmap(BitmapFactory
						.decodeStream(image));
				image.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mReaderIndex++;
			mSubTitle.setText("第 " + mReaderIndex + " 关");
			saveReaderIndex();
		}

		// Help is reset and both grids are rebuilt on every path, which also clears the previous
		// selections and deletions.
		mHelpCount = 0;
		doLayoutWordBox();
		doLayoutAnswerBox();
	}
	
	private byte[] getBitmapByte(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 100. The bytes are passed to the share call from the answer-slot share
		// button.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
				out.flush();
				out.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
	
	private void playClickMusic() {
		// The player is created and prepared once, on first use, then reused for each click. The
		// asset descriptor is closed in finally once preparing is done.
		if (mClickMusic == null) {
			AssetFileDescriptor afd = null;
			try {
				afd = getAssets().openFd("click.mp3");
				mClickMusic = new MediaPlayer();
				mClickMusic.reset();
				mClickMusic.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mClickMusic.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (afd != null) {
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mClickMusic.start();
	}

	private void playGoldMusic() {
		// Lazily created and reused in the same way as the click player. It is played on each
		// correct answer.
		if (mGoldMusic == null) {
			AssetFileDescriptor afd = null;
			try {
				afd = getAssets().openFd("gold.mp3");
				mGoldMusic = new MediaPlayer();
				mGoldMusic.reset();
				mGoldMusic.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mGoldMusic.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (afd != null) {
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mGoldMusic.start();
	}
	
	/**
	 * Saves the balance and refreshes the on-screen gold count, so each gold change needs only
	 * this one call.
	 */
	private void saveGamePrice() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("game_price", mGamePrice).commit();
		mGameGold.setText("" + mGamePrice);
	}

	private void saveReaderIndex() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("game_reader_index", mReaderIndex).commit();
		// Raises the stored maximum only when the current level goes beyond it. Replaying an
		// earlier level never lowers it.
		if (mMaxReaderIndex < mReaderIndex) {
			mMaxReaderIndex = mReaderIndex;
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt("max_reader_index", mMaxReaderIndex).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, as Android requires it before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 一行放七个字和一个工具按钮
		ConstantClass.DEVICE_WIDTH = getWindowManager().getDefaultDisplay().getWidth();
		// One eighth of the screen width per cell, so seven letters and a tool button fit across a
		// row. A 720-pixel screen gives 90.
		ConstantClass.TEXT_BUTTON_SIZE = ConstantClass.DEVICE_WIDTH / 8;

		Logs.i("QITF", "创建MainActivity");
		// Views come first, then saved data (needs mGameGold), then the level line (needs
		// mReaderIndex), then both grids (need mQuestion and mAnswer).
		doInitView();
		doInitData();
		doLoadContextFile();
		doLayoutWordBox();
		doLayoutAnswerBox();
		
		ZendaNixSDK.init(this);
		ZendaNixSDK.showBannerPoster(0, 0, true);
		ZendaNixSDK.showPopupPoster(10, 0, -1, true);
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key is consumed and calls the SDK's exit poster method. The activity is not
        // finished here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            ZendaNixSDK.showEixtPoster(0, true);  
            return true;  
        }  
          
        return super.onKeyDown(keyCode, event);  
        }  
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "selected" of 0 means resume the saved level, a positive value means that level, and a
		// missing or negative value leaves the current level as it is.
		int index = intent.getIntExtra("selected", -1);
		if (index == 0) {
			index = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("game_reader_index", 1);
		}

		if (index > 0) {
			doReadIndex(index);
		}
		// The log reads the extra with a default of 1, not the -1 used above.
		Logs.i("QITF", "传过来的值" + intent.getIntExtra("selected", 1));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		TrackerAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closing the BufferedReader also closes the InputStreamReader it wraps. The media
			// players are only released if they were ever created.
			mBufReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mClickMusic != null) {
			mClickMusic.release();
		}
		if (mGoldMusic != null) {
			mGoldMusic.release();
		}
	}
}
