/*
 * Shows a pull-to-refresh list of secrets in one of several views, with a left side drawer for
 * switching views and showing the user's profile. Every load goes through updateListView, which
 * starts a SecretListTask; its result comes back to updateHandler, which fills secretList and
 * calls finishUpdate. The refresh flag is shared by these steps: it picks the paging cursor,
 * decides whether old rows are cleared and whether the list jumps to the top. showType chooses the
 * list and secretTag its category, and both are sent with each request. A broadcast receiver and
 * FriendService are started when the screen is created or resumed and are released in onDestroy.
 */
package com.brivevex.activity.secret;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.brivevex.R;
import com.brivevex.activity.chat.FriendListActivity;
import com.brivevex.activity.doctor.DoctorInitActivity;
import com.brivevex.activity.user.LoginActivity;
import com.brivevex.activity.user.PersonalCenterActivity;
import com.brivevex.adapter.SecretListAdapter;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.asynctask.secret.SecretListTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.SecretInfo;
import com.brivevex.parse.SecretParse;
import com.brivevex.redefine.PullListView;
import com.brivevex.redefine.SimpleSideDrawer;
import com.brivevex.service.FriendService;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @Description 秘密列表
 */
public class SecretListActivity extends Activity {

	private static final String tag = SecretListActivity.class.getName();

	private PullListView mvList; // 秘密列表
	/**
	 * The same list object is handed to SecretListAdapter and is never reassigned; the handler and
	 * onActivityResult change it in place and then redraw the rows with invalidateViews.
	 */
	private ArrayList<SecretInfo> secretList = new ArrayList<SecretInfo>(); // 秘密列表
	private SecretListReceiver secretListReceiver;

	/**
	 * Category filter sent as the fourth task argument. It is set from the type dialog and reset
	 * to 0 by loadTitle and by the "my secrets" dialog.
	 */
	private int secretTag = 0; // 秘密类型

	/**
	 * Values used here are "1" to "5". loadTitle treats anything other than "1" to "3" as "my
	 * secrets", and the type dialog offers the "my" choices for "4" and "5". With "5" and no
	 * login, ids are read from the local database.
	 */
	private String showType = "2"; // 展示秘密列表的类型：最新评论/最新秘密/我的...

	private TextView tvTitle; // 列表标题
	private TextView tvSubTitle; // 列表子标题

	private Dialog progressDialog = null; // 异步任务进度条窗口
	ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(
			R.drawable.head_loading, R.drawable.default_user, true);

	private SimpleSideDrawer mNav;
	/**
	 * Starts as the opposite of the current login state, so the first onResume sees a difference
	 * and calls flushAll, which is what loads the list for the first time.
	 */
	private Boolean lastHasLogin = !ApplicationTools.hasLogin; // 用来记录登陆登出状态
	/**
	 * True means reload from the top and replace the rows; false means fetch the page after the
	 * last row and append it.
	 */
	private boolean refresh = true; // 刷新数据判断

	/**
	 * @Description: 加载秘密列表、下拉刷新、上拉加载更多、显示列表控制、列表选择
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_secret_list);
		mvList = (PullListView) findViewById(R.id.mv_activity_secret_list_list);
		tvTitle = (TextView) findViewById(R.id.tv_activity_secret_list_title);
		tvSubTitle = (TextView) findViewById(R.id.tv_activity_secret_list_subtitle);

		// One-shot flag: it opens the "my secrets" view once and is cleared so later screens start
		// on the default view.
		if (ApplicationTools.noticeChecked) {
			showType = "4";
			ApplicationTools.noticeChecked = false;
		}
		loadTitle();

		SecretListAdapter slAdapter = new SecretListAdapter(this, secretList,
				false);

		mvList.setAdapter(slAdapter);
		mvList.setPullLoadEnable(true);
		// Each callback sets refresh before calling updateListView, because both the request
		// cursor and the handler's clear step read it.
		mvList.setXListViewListener(new PullListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refresh = true;
				updateListView();
			}

			@Override
			public void onLoadMore() {
				refresh = false;
				updateListView();
			}
		});

		mvList.setOnItemClickListener(itemClick);

		/**
		 * @Description 左滑侧栏显示
		 */
		findViewById(R.id.iv_activity_secret_list_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mNav.openLeftSide();
					}
				});

		findViewById(R.id.iv_activity_secret_list_more_type).setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSecretType();
			}
		});
		
		findViewById(R.id.tv_activity_secret_list_subtitle).setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSecretType();
			}
		});

		/**
		 * @Description 发表秘密
		 */
		findViewById(R.id.iv_activity_secret_list_write).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SecretListActivity.this,
								SecretPublishActivity.class);
						startActivityForResult(intent, TO_PUBLISH);
					}
				});

		// The drawer is created after the menu button listener that uses it, which works because
		// clicks can only come later. The drawer layout must be set before the drawer views below
		// are looked up with findViewById.
		mNav = new SimpleSideDrawer(SecretListActivity.this);
		mNav.setLeftBehindContentView(R.layout.drawer_left_menu);

		// 设置菜单栏宽度
		int menuWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * ApplicationTools.menuRatio);
		LinearLayout ll_self = (LinearLayout) findViewById(R.id.ll_drawer_left_menu_self);
		LinearLayout.LayoutParams paraRl = new LinearLayout.LayoutParams(
				menuWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		ll_self.setLayoutParams(paraRl);

		/**
		 * @Description 左侧栏
		 */
		// 医生界面
		findViewById(R.id.iv_drawer_left_menu_doctor).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNav.toggleLeftDrawer();
						Intent intent = new Intent(SecretListActivity.this,
								DoctorInitActivity.class);
						startActivity(intent);
					}
				});
		// 最新秘密
		findViewById(R.id.ll_drawer_left_menu_secret_new)
				.setOnClickListener(llMenuClick);
		// 最新评论
		findViewById(R.id.ll_drawer_left_menu_secret_comment)
				.setOnClickListener(llMenuClick);
		// 热门秘密
		findViewById(R.id.ll_drawer_left_menu_secret_hot).setOnClickListener(
				llMenuClick);
		// 我的秘密
		findViewById(R.id.ll_drawer_left_menu_secret_my).setOnClickListener(
				llMenuClick);
		// 好友列表
		findViewById(R.id.ll_drawer_left_menu_secret_friend).setOnClickListener(
				llMenuClick);
		// 收到好友服务广播时刷新列表
		secretListReceiver = new SecretListReceiver();
		// Registered here and unregistered in onDestroy; each matching broadcast only redraws the
		// rows.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.xrong.secret.friend.service.userManager");
		registerReceiver(secretListReceiver, filter);
	}

	/**
	 * 统计应用在当前页面的时长
	 */
	@Override
	public void onResume() {
		StatService.onResume(this);
		// 当登录登出时刷新
		if (lastHasLogin != ApplicationTools.hasLogin) {
			flushAll();
			lastHasLogin = ApplicationTools.hasLogin;
		}
		// The service is started on every resume and stopped in onDestroy or from the exit dialog.
		Intent intent = new Intent(this, FriendService.class);
		startService(intent);
		refreshUserInfo();
		super.onResume();
	}

	/**
	 * @Description flush the secret list using the handler
	 */
	public void flushAll() {
		refresh = true;
		updateListView();
	}

	/**
	 * @Description the registed listview action
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions are one ahead of secretList indexes, so row 1 opens element 0. The
			// same offset is passed on as parentpostion.
			SecretInfo secret = secretList.get(position - 1);

			// Hand types 1 to 4 are sealed secrets that can only be opened after their open time.
			// Type 5 is burned and never opens. Any other type goes straight to the comments.
			if (secret.getSecHandType() >= 1 && secret.getSecHandType() <= 5) {
				if (secret.getSecHandType() >= 1
						&& secret.getSecHandType() <= 4) {

					// A null or empty open time marks a secret that is sealed for good.
					if (secret.getSecOpenTime() == null
							|| secret.getSecOpenTime().equals("")) {
						String strMsg = "永无天日封印秘密，不能点评!";
						SystemTools.showToast(SecretListActivity.this, strMsg);
						return;
					}

					// The current time is formatted to whole seconds so Timestamp.valueOf can
					// parse it. The work and open times must also be in the yyyy-mm-dd hh:mm:ss
					// form, or valueOf throws IllegalArgumentException.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Timestamp current_time = Timestamp
							.valueOf(simpleDateFormat.format(new Date()));
					Timestamp start_time = Timestamp.valueOf(secret
							.getSecWorkTime());
					Timestamp end_time = Timestamp.valueOf(secret
							.getSecOpenTime());

					// Share of the sealing period still left, worked out in long arithmetic and
					// then cast. Example: start 10:00, end 12:00, now 11:00 gives
					// 3600000*100/7200000 = 50, so the secret is blocked; at 12:30 the result is
					// -25 and it opens. Exactly at 12:00 the result is 0, which is still blocked.
					int left_percent = (int) ((end_time.getTime() - current_time
							.getTime())
							* 100 / (end_time.getTime() - start_time.getTime()));

					if (left_percent >= 0) {
						String strMsg = "封印秘密，未到启封时间，不能点评!";
						SystemTools.showToast(SecretListActivity.this, strMsg);
						return;
					}

				} else if (secret.getSecHandType() == 5) {
					String strMsg = "秘密烧毁，不能查看!";
					SystemTools.showToast(SecretListActivity.this, strMsg);
					return;
				}
			}

			// Passes the secret and its index so onActivityResult can put the updated copy back in
			// the same slot.
			Intent intent = new Intent(SecretListActivity.this,
					SecretCommentListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("secret", secretList.get(position - 1));
			bundle.putInt("parentpostion", position - 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, TO_COMMENT);
		}
	};

	/**
	 * @Description: 更新列表
	 */
	private Handler updateHandler = new Handler() {
		// The result parcel is read under the key "result".
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			SecretParse result = bundle.getParcelable("result");

			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				if (result.getSecretList() != null) {
					// 刷新列表元素
					if (refresh) {
						// Rows are cleared only on refresh, so a load-more appends to the existing
						// rows.
						secretList.clear();
					}
					secretList.addAll(result.getSecretList());
				}
				break;
			// The server reported no login: the user is sent to the login screen and this screen
			// closes.
			case ApplicationTools.NO_LOGIN:
				Intent intent = new Intent(SecretListActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(),
						result.getResultMsg(), SecretListActivity.this);
				Log.d(tag, result.getResultMsg());
				break;

			}
			// Runs for every status so the pull indicators and the loading dialog are always
			// cleared.
			finishUpdate();
		}
	};

	/**
	 * 
	 * @Description: 更新完成
	 * @return void
	 */
	public void finishUpdate() {
		// 刷新列表，判断是上拉还是下拉
		mvList.stopRefresh();
		mvList.stopLoadMore();
		// Timestamp.toString ends with a fractional part; keeping the first 19 characters leaves
		// the date and the time to the second.
		mvList.setRefreshTime(new Timestamp(System.currentTimeMillis())
				.toString().substring(0, 19));

		// 刷新列表
		mvList.invalidateViews();
		// 定位到item 0
		if (refresh && secretList.size() > 0) {
			mvList.setSelection(0);
		}

		refreshUserInfo();
		// Closes the dialog that updateListView created for this request.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * @Description:设置列表主题
	 * @return void
	 */
	private void loadTitle() {
		// Clears the category filter so a newly chosen list starts on "all".
		secretTag = 0;
		if (showType.equals("1")) {
			tvTitle.setText(R.string.title_newsecret);
			tvSubTitle.setText(getResources().getString(R.string.tip_all));
		} else if (showType.equals("2")) {
			tvTitle.setText(R.string.title_newcomment);
			tvSubTitle.setText(getResources().getString(R.string.tip_all));
		} else if (showType.equals("3")) {
			tvTitle.setText(R.string.title_hotsecret);
			tvSubTitle.setText(getResources().getString(R.string.tip_all));
		} else {
			tvTitle.setText(R.string.title_mysecret);
			tvSubTitle.setText(getResources()
					.getString(R.string.title_mysecret));
		}
	}

	/**
	 * Request codes that onActivityResult uses to tell a return from comments apart from a return
	 * from publishing.
	 */
	private static final int TO_COMMENT = 1;
	private static final int TO_PUBLISH = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edited secret replaces the row at its original index. When the list has been emptied
		// in the meantime, only the redraw happens.
		if (requestCode == TO_COMMENT && resultCode == RESULT_OK) {

			Bundle bundle = data.getExtras();
			SecretInfo returnSecret = bundle.getParcelable("secret");
			int parentPostion = bundle.getInt("parentpostion");
			if ((secretList.size() == 0)) {
			} else {
				secretList.remove(parentPostion);
				secretList.add(parentPostion, returnSecret);
			}
			// 刷新列表
			mvList.invalidateViews();
		} else if (requestCode == TO_PUBLISH && resultCode == RESULT_OK) {
			flushAll();
		}
	}

	/**
	 * @Description: 选择秘密类型
	 * @return void
	 */
	private void changeSecretType() {

		// "1" to "3" get the category dialog; "4" and "5" get the "my secrets" dialog; any other
		// value shows nothing.
		if (showType.equals("1") || showType.equals("2")
				|| showType.equals("3")) {
			final CharSequence[] items = getResources().getStringArray(
					R.array.array_secret_type);
			AlertDialog dlg = new AlertDialog.Builder(SecretListActivity.this)
					.setTitle(R.string.title_select_type)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							tvSubTitle.setText(items[item]);
							StatService.onEvent(SecretListActivity.this,
									"secretTypeClick", "" + items[item]);
							// Dialog positions do not match tag numbers in order: for example item
							// 1 gives tag 8 and item 9 gives tag 6. A position above 9 leaves the
							// tag unchanged, but the list still reloads.
							switch (item) {
							case 0:
								secretTag = 0;
								break;
							case 1:
								secretTag = 8;
								break;
							case 2:
								secretTag = 1;
								break;
							case 3:
								secretTag = 2;
								break;
							case 4:
								secretTag = 3;
								break;
							case 5:
								secretTag = 4;
								break;
							case 6:
								secretTag = 5;
								break;
							case 7:
								secretTag = 7;
								break;
							case 8:
								secretTag = 9;
								break;
							case 9:
								secretTag = 6;
								break;

							}
							flushAll();
						}
					}).create();
			dlg.show();
		} else if (showType.equals("4")||showType.equals("5")) {
			final CharSequence[] items = getResources().getStringArray(
					R.array.array_my_secret_type);
			AlertDialog dlg = new AlertDialog.Builder(SecretListActivity.this)
					.setTitle(R.string.title_select_type)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							tvSubTitle.setText(items[item]);
							// Switches between view "4" and view "5" and clears the category.
							// Other positions change only the subtitle.
							switch (item) {
							case 0:
								secretTag = 0;
								showType = "4";
								flushAll();
								break;
							case 1:
								secretTag = 0;
								showType = "5";
								flushAll();
								break;
							}
						}
					}).create();
			dlg.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu id 1 exists only when the user is logged in; onOptionsItemSelected opens the exit
		// dialog for that id.
		if (ApplicationTools.hasLogin) {
			menu.add(0, 1, 1, R.string.tip_exit_application).setIcon(
					R.drawable.common_exit);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @Description: 选择退出
	 * @param item
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			exitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @Description:监听back键 <BR/>
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// A logged-in user only sends the task to the background; otherwise the user is asked
		// whether to quit.
		if (ApplicationTools.hasLogin) {
			// 如果已经登录，跳转到当前软件首页
			moveTaskToBack(true);
		} else {
			exitDialog();
		}
	}

	/**
	 * 暂停统计
	 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(tag, "stopServicestopServicestopService");

		// Undoes the registration made in onCreate; without it the receiver would stay registered
		// with a destroyed activity.
		unregisterReceiver(secretListReceiver);
		// 停止好友服务
		Intent intent = new Intent(this, FriendService.class);
		stopService(intent);
		DBHelper.getInstance(this).closeDb();
		super.onDestroy();
	}

	/**
	 * @Description: 退出提醒
	 * @return void
	 */
	private void exitDialog(){
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		final AlertDialog dialog = builer.create();
		// The dialog is shown before its size and content view are set, and the views below are
		// looked up only after setContentView has put them in the window.
		dialog.show();
		dialog.getWindow().setLayout(
				(int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.9),

				(int) (this.getWindowManager().getDefaultDisplay().getHeight() * 0.4));
		dialog.getWindow().setContentView(R.layout.dialog_common);

		TextView tv_title = (TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_title);
		tv_title.setText(R.string.tip_exit_title);

		TextView tv_desc = (TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_desc);
		tv_desc.setText(R.string.tip_exit_intro);

		dialog.getWindow().findViewById(R.id.bt_dialog_common_confirm)
				.setOnClickListener(new View.OnClickListener() {

					// On confirm: delete the image cache, set up storage again, clear the stored
					// comment limits, stop the friend service, then end the process with
					// System.exit.
					@Override
					public void onClick(View v) {
						// 删除文件夹中的所有文件
						SystemTools.delete(new File(
								ApplicationTools.image_cache_path));
						ApplicationTools.initSDCard();
						DBHelper.getInstance(SecretListActivity.this).clearCommentLimit();
						// 停止好友服务
						Intent intent = new Intent(SecretListActivity.this,
								FriendService.class);
						stopService(intent);
						System.exit(0);
					}
				});
		dialog.getWindow().findViewById(R.id.bt_dialog_common_cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	View.OnClickListener llMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each drawer entry sets showType. The friend entry returns early, so it neither
			// closes the drawer nor reloads the list.
			switch (v.getId()) {
			case R.id.ll_drawer_left_menu_secret_new:
				showType = "1";
				break;
			case R.id.ll_drawer_left_menu_secret_comment:
				showType = "2";
				break;
			case R.id.ll_drawer_left_menu_secret_hot:
				showType = "3";
				break;
			case R.id.ll_drawer_left_menu_secret_my:
				showType = "4";
				break;
			case R.id.ll_drawer_left_menu_secret_friend:
				if (ApplicationTools.hasLogin) {
					// The friend list opens only with an XMPP connection that exists and is
					// authenticated and with a non-empty group list; otherwise a toast is shown
					// and the personal center opens.
					if ((XmppConnection.helpConnection() == null)
							|| (!XmppConnection.helpConnection()
									.isAuthenticated())
							|| (XmppConnection.groupList.size() <= 0)) {
						SystemTools.showToast(SecretListActivity.this,
								R.string.toast_chat_conflict);
						Intent intent = new Intent(SecretListActivity.this,
								PersonalCenterActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SecretListActivity.this,
								FriendListActivity.class);
						startActivity(intent);
					}
				} else {
					SystemTools.showToast(SecretListActivity.this,
							R.string.toast_need_logined);
				}
				return;
			}
			// loadTitle runs before flushAll so the request already carries the category that was
			// just reset.
			mNav.toggleLeftDrawer();
			loadTitle();
			flushAll();
		}
	};

	/**
	 * @Description: 非阻塞式更新秘密列表
	 * @return void
	 */
	private void updateListView() {
		// Defaults for a refresh: no time, a comment count of 100000 and no id. For a load-more
		// the last row's time, comment count and id are used as the cursor for the next page.
		String time = "";
		String commentNum = "100000";
		String secretId = "";

		if (!refresh && secretList.size() != 0) {
			time = secretList.get(secretList.size() - 1).getSecTime();
			commentNum = secretList.get(secretList.size() - 1)
					.getSecCommentNum();
			secretId = secretList.get(secretList.size() - 1).getSecId();
		}

		// The ids passed as the fifth task argument.
		String secretIds = "";

		// For view "5" without login, ids come from the local database for the cursor id. An empty
		// string means there is nothing to load, so the update ends here without starting a task.
		// Otherwise the first character of the stored string is dropped.
		if (showType.equals("5")&& !ApplicationTools.hasLogin) {// 如果是未登录用户,查询缓存数据库获取秘密ID
			String commentStr = DBHelper.getInstance(SecretListActivity.this)
					.getCommentlist(secretId);
			if ("".equals(commentStr)) {
				finishUpdate();
				return;
			}
			secretIds = commentStr.substring(1);
		}

		// A new loading dialog is made for every request and is cancelled in finishUpdate.
		progressDialog = SystemTools.createLoadingDialog(this);

		/**
		 * @Description: 运行异步任务获取秘密列表
		 */
		SecretListTask secretTask = new SecretListTask(updateHandler, this);
		// Arguments in order: view type, time cursor, comment-count cursor, category tag and the
		// ids from the local database.
		secretTask.execute(showType, time, commentNum + "", secretTag + "",
				secretIds);
	}

	/**
	 * Fills the drawer's profile header; called on each resume and after each update, and sets the
	 * profile click listener again each time.
	 */
	private void refreshUserInfo() {
		ImageView ivUserPhoto = (ImageView) findViewById(R.id.iv_drawer_left_menu_user_photo);
		TextView tvUserAccount = (TextView) findViewById(R.id.tv_drawer_left_menu_user_account);
		TextView tvUserNickname = (TextView) findViewById(R.id.tv_drawer_left_menu_user_nickname);
		findViewById(R.id.ll_drawer_left_menu_profile).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mNav.toggleLeftDrawer();
						Intent intent = new Intent(SecretListActivity.this,
								PersonalCenterActivity.class);
						startActivity(intent);
					}
				});
		if (ApplicationTools.hasLogin) {
			/**
			 * @Description: 显示用户头像信息
			 */
			if (ApplicationTools.userBitmap != null) {
				ivUserPhoto.setImageBitmap(ApplicationTools.userBitmap);
			} else if (!ApplicationTools.userProfile.getSecHeadPicture().equals(
					"")) {

				// Shows the loading animation on the photo while imageUpdateTask fetches the
				// picture from its address.
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(SecretListActivity.this,
								R.drawable.loading_animation);
				ivUserPhoto.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(
						ApplicationTools.userProfile.getSecHeadPicture(),
						ivUserPhoto, null, "");
			} else {
				ivUserPhoto.setBackgroundResource(R.drawable.default_user);
			}

			/**
			 * @Description: 显示男女生图标
			 */
			ImageView ivUserPhotoSex = (ImageView) findViewById(R.id.iv_drawer_left_menu_user_photo_sex);

			// "0" shows the female icon and "1" the male icon; any other value leaves the icon
			// unchanged.
			if (ApplicationTools.userProfile.getSex().equals("0")) {
				ivUserPhotoSex.setImageResource(R.drawable.userinfo_icon_female);
			} else if (ApplicationTools.userProfile.getSex().equals("1")) {
				ivUserPhotoSex.setImageResource(R.drawable.userinfo_icon_male);
			}

			/**
			 * @Description: 显示用户登录ID
			 */
			tvUserAccount.setText(ApplicationTools.userProfile.getUserAccount());

			/**
			 * @Description: 显示用户昵称
			 */
			tvUserNickname.setText(ApplicationTools.userProfile.getNikeName());
		} else {
			ivUserPhoto.setImageResource(R.drawable.anonymous);
			// A logged-out user sees the nickname saved in shared preferences, or "-------" when
			// none is stored.
			tvUserNickname.setText(getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE).getString("nickname", "-------"));
			tvUserAccount.setText("");
		}
	}

	public class SecretListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the existing rows; no data is reloaded.
			mvList.invalidateViews();
		}
	}
}
