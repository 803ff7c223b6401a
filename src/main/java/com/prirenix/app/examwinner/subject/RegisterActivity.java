/*
 * Lets the user register a subject with a code, or download and install the subject's data files,
 * depending on the ESubjectUpdateState passed in the intent. registerSubject encrypts a JSON
 * payload, sends it over HTTP, and checks the decrypted reply. On success it stores a RegisterInfo
 * and usually goes on to getSubjectDownloadList. That method runs a background thread that
 * connects to FTP, skips the work if the remote files match the recorded ones, then downloads,
 * records, installs and initializes the subject database, posting every UI change through
 * runOnUiThread. _ftpManager, _httpRequest and canExit are shared between that thread, the
 * back-key handlers and onStop, so a download or request can be cancelled and leaving can be
 * blocked during initialization.
 */
package com.prirenix.app.examwinner.subject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirenix.app.examwinner.Const;
import com.prirenix.app.examwinner.NavigationFragment;
import com.prirenix.app.examwinner.NavigationSubjectActivity;
import com.prirenix.app.examwinner.NotificationFragment;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.db.SubjectDataBaseHelper;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.subject.model.DownloadFile;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;
import com.prirenix.app.examwinner.subject.model.RegisterInfo;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import custom.encrypt.Encrypt;
import custom.net.FTPManager;
import custom.net.HttpRequest;
import custom.net.URLDecoder;
import custom.utils.FileUtils;
import custom.utils.Hardware;
import custom.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NavigationSubjectActivity {
	private UserDataBaseHelper _userDataBase;
	/**
	 * Non-null only while a download thread holds an FTP connection. The back key and onStop read
	 * it to tell whether a download is running, and the thread re-checks it after downloading to
	 * detect a cancel.
	 */
	private FTPManager _ftpManager;
	/**
	 * Set while a registration request is pending; the completion callback clears it and
	 * onNavigationBack cancels it.
	 */
	private HttpRequest _httpRequest;
	
	/**
	 * Replaced in onCreate by the notification fragment's value and sent as the "os" field of the
	 * registration payload.
	 */
	private String osType = "aPhone";
	
	/**
	 * False only while SubjectDataBaseHelper builds the subject database; onKeyDown and
	 * onNavigationBack both refuse to leave while it is false.
	 */
	public boolean canExit = true;
	
	// ===========返回Tag============
	public final static int SUBJECT_UPDATE = 10001;
	/**
	 * Result set when the user leaves after downloading without choosing to study; SUBJECT_UPDATE
	 * is set, together with the launching intent, when they choose to study.
	 */
	public final static int SUBJECT_DOWNLOAD = 10002;
	public final static int SUBJECT_REGISTER = 10003;

	// =============进入Tag=============
	public final static int FROM_SUBJECT_SELECT = 30001;
	public final static int FROM_SUBJECT_LOSTED = 30002;
	public final static int FROM_SUBJECT_REGISTER_NOTIFI = 30003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		_userDataBase = new UserDataBaseHelper(this);

		// The "subject.state" extra selects which flow the switch below starts.
		ESubjectUpdateState updateState = (ESubjectUpdateState) getIntent().getSerializableExtra("subject.state");

		final View registerCard = findViewById(R.id.registerCard);

		osType = getNotificationFragment().getOSType();

		// UPDATE downloads at once; DOWNLOAD first clears the recorded file list; BUY_CARD opens
		// the buy page and then runs the REGISTER setup as well.
		switch (updateState) {
		// 更新数据，直接下载所有数据
		case UPDATE_STATE:
			registerCard.setVisibility(View.GONE);

			Log.i("RegisterState", "UPDATE");
			getSubjectDownloadList();
			break;
		// 重新下载数据，先清除所有数据并下载
		case DOWNLOAD_STATE:
			registerCard.setVisibility(View.GONE);

			Log.i("RegisterState", "DOWNLOAD");

			// Without recorded files the up-to-date check in getSubjectDownloadList cannot match,
			// so every remote file is fetched again.
			_userDataBase.clearSubjectFiles(getSubject().id);
			getSubjectDownloadList();
			break;
		// There is no break, so after the browser is opened execution continues into
		// REGISTER_STATE and the register card is also shown.
		case BUY_CARD_STATE:
			// 购卡
			openBuyList(null);
		case REGISTER_STATE:
			// 购卡或注册
			registerCard.setVisibility(View.VISIBLE);

			TextView textView = (TextView) findViewById(R.id.subjectCardTitle);
			textView.setText(getSubject().content);

			View registerButton = findViewById(R.id.registerButton);
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText registerCode = (EditText) findViewById(R.id.registerCodeText);

					// Only codes of six or more characters are sent; for example a five-character
					// code shows the toast and leaves the card visible.
					if (registerCode.getText().length() > 5) {
						// The card is hidden while the request runs; the completion callback shows
						// it again if registration fails.
						registerCard.setVisibility(View.GONE);

						registerSubject(registerCode.getText().toString());
					} else
						Toast.makeText(RegisterActivity.this, "请输入有效的注册码", Toast.LENGTH_SHORT).show();
				}
			});

			// An existing local <id>.sqlite means data is already installed, so only the VIP
			// message is shown; otherwise a trial download is offered that hides the card and
			// starts getSubjectDownloadList.
			if (getDatabasePath(getSubject().id + ".sqlite").exists())
				getNotificationFragment().showMessage("注册后获得VIP权限，解除所有限制");
			else
				getNotificationFragment().showMessage("免费试用模式可查看每章 5 道题", "下载试用", new Runnable() {
					public void run() {
						registerCard.setVisibility(View.GONE);

						getSubjectDownloadList();
					}
				});

			Log.i("RegisterState", "REGISTER");
			break;
		default:
			break;
		}

		// Runs for every state, after the switch has set up the content.
		final NavigationFragment navigationBar = getNavigationFragment();
		navigationBar.setNavigationTitle(getSubject().content);
		navigationBar.setBackButtonName(null);
		navigationBar.setOtherButtonName(null);
	}

	/**
	 * The registration and buy-list server; the system property points runs at another one.
	 */
	private static String adminUrl() {
		// The system property server.admin.url overrides the built-in address. Callers append an
		// action path directly to the result, so any override must end with "/".
		return System.getProperty("server.admin.url", "http://app.examservice.example:8080/Admin/");
	}

	/**
	 * Used both as a click handler and, with a null view, from onCreate. It opens the buy-list
	 * page for the current subject id in an external viewer through ACTION_VIEW.
	 */
	public void openBuyList(View v) {
		SubjectItem subject = getSubject();
		if (subject == null)
			Toast.makeText(RegisterActivity.this, "错误的科目来源，请返回科目选择页面重选科目！", Toast.LENGTH_LONG).show();
		else {
			String url = adminUrl() + "zhucemaAction!buyList.action?subject_id=" + subject.id;
			System.out.println(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, a false canExit only shows a warning. A running download asks
		// for confirmation first. Every other case falls to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !canExit) {
			Toast.makeText(RegisterActivity.this, "当题库初始化时不可退出，否则可能导致无法恢复的异常", Toast.LENGTH_LONG).show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (_ftpManager != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setTitle("注册" + getSubject().content);
				builder.setMessage("数据正在下载中，要退出并停止吗？");
				builder.setPositiveButton("退出并停止", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked again because the download thread or onStop may have cleared the
						// field while the dialog was open.
						if (_ftpManager != null) {
							_ftpManager.cancel();
							onNavigationBack();
						}
					}
				});

				builder.setNegativeButton("继续下载", null);
				builder.create().show();
			} else
				return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);

		// Reached only from the warning and confirmation branches; returning true stops the
		// default back handling.
		return true;
	}

	private void registerSubject(String registerCode) {
		if (registerCode == null || registerCode.length() < 5)
			return;

		getNotificationFragment().showMessage("正在注册:" + getSubject().content, NotificationFragment.EProgressState.ACTIVITY);

		// The device identifier falls back to the Android ID when the IMEI is unavailable. It is
		// sent to the server and stored in the RegisterInfo, so a registration is tied to it.
		String IMEI = Hardware.getIMEI(this);
		if (IMEI == null) {
			Toast.makeText(RegisterActivity.this, "因用户禁用设备唯一标识IMEI获取权限，\n如用户恢复手机出厂设置，将导致注册信息丢失。", Toast.LENGTH_LONG).show();
			IMEI = Hardware.getAndroidID(RegisterActivity.this);
		}

		Log.i("subjectid", String.valueOf(getSubject().id));
		Log.i("imei", IMEI);
		Log.i("os", osType);

		// The payload carries regcode, subjectid, imei and os; a JSON error stops the registration
		// before any request is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("regcode", registerCode);
			jsonObject.put("subjectid", getSubject().id);
			jsonObject.put("imei", IMEI);
			jsonObject.put("os", osType);
		} catch (JSONException e) {
			e.printStackTrace();
			getNotificationFragment().showMessage("系统异常:" + e.getMessage());
			return;
		}

		final String IMEI_CP = IMEI;
		final String registerCode_CP = registerCode;

		// 加密注册信息 开始
		Encrypt encrypt = new Encrypt("ENCRYPT_KEY_PLACEHOLDER", 16);
		// A new 10-character key is made for each request. The payload is encrypted with it, and
		// the same key travels next to the data so the server can decode it.
		String srcKey = Encrypt.getRandomKey(10);
		String data = encrypt.encodeJSON(jsonObject.toString(), srcKey);
		String URL = adminUrl() + "zhucemaAction!queryApp.action";
		// The map is filled but set to null below, so the request carries data and key only in the
		// URL query string.
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		params.put("key", srcKey);
		// 加密注册信息 结束

		try {
			// The encrypted text goes into a query string, so it is URL-encoded; if UTF-8 encoding
			// fails, the unencoded text is used.
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		URL += "?data=" + data + "&key=" + srcKey;
		params = null;

		// The callback clears _httpRequest first so a late back press does not cancel a finished
		// request, and it ignores cancelled responses. UI work goes through runOnUiThread in the
		// finally block.
		_httpRequest = new HttpRequest() {
			@Override
			public void complete(Response response) {
				Log.d("HTTP:" + response.state, "HTML:" + response.content);
				_httpRequest = null;
				if (!response.cancel) {
					JSONObject jsonObject = null;
					String msg = "";
					boolean success = false;

					// Each check must pass in order: status 200, outer JSON parses, data and key
					// present, inner JSON decrypts and parses, success is true, product_id
					// matches, and both dates parse. Any failed step leaves success false with its
					// own msg, and finally always reports the result.
					try {
						if (response.state == 200) {
							try {
								jsonObject = new JSONObject(response.content);
							} catch (JSONException e) {
								Log.e("HttpError", e.getMessage());
							}

							if (jsonObject != null) {
								String resultData = jsonObject.optString("data");
								String resultKey = jsonObject.optString("key");
								if (resultData != null && resultKey != null) {
									resultData = URLDecoder.decode(resultData);
									resultKey = URLDecoder.decode(resultKey);

									// The reply is decrypted with the same Encrypt instance, using
									// the key the server returned rather than srcKey.
									resultData = encrypt.decodeJSON(resultData, resultKey);

									System.out.println(resultData);
									Log.d("Register result", "JSON:" + resultData);
									jsonObject = null;
									try {
										jsonObject = new JSONObject(resultData);
									} catch (JSONException e) {
										Log.e("解密失败:" + e.getMessage(), resultData);
									}

									if (jsonObject != null) {
										// msg starts as the server's text, or "未知状态" when absent.
										// A failed check after success is true overwrites it,
										// while a false success keeps the server's text.
										msg = jsonObject.optString("msg", "未知状态");
										success = jsonObject.optBoolean("success", false);
										if (success) {
											long product_id = jsonObject.optLong("product_id", 0);

											// A missing product_id reads as 0 and so fails the
											// match for any nonzero subject id.
											if (product_id == getSubject().id) {
												String expire_time = jsonObject.optString("expire_time", null);
												String valid_time = jsonObject.optString("valid_time", null);
												if (expire_time != null && valid_time != null) {
													// Both dates must be yyyy-MM-dd; if either fails to
													// parse, both checks below fail together and the
													// "时间无效" message is used.
													SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

													Date expireTime = null;
													Date validTime = null;

													try {
														expireTime = sdf.parse(expire_time);
														validTime = sdf.parse(valid_time);
													} catch (ParseException e) {
														e.printStackTrace();
													}

													if (expireTime != null && validTime != null) {
														// The registration is kept in two places: persisted
														// in the user database, and added to the subject's
														// in-memory infos list, which is created on first
														// use.
														RegisterInfo info = new RegisterInfo();
														info.subjectID = getSubject().id;
														info.imei = IMEI_CP;
														info.card = registerCode_CP;
														info.createTime = new Date();
														info.validTime = validTime;
														info.expireTime = expireTime;
														_userDataBase.insertRegisterInfo(info);

														if (getSubject().infos == null)
															getSubject().infos = new ArrayList<RegisterInfo>();

														getSubject().infos.add(info);
													} else
														msg = "注册失败，时间无效";
												} else
													msg = "注册失败，无有效时间";
											} else
												msg = "注册失败，注册科目不匹配";
										}
									} else
										msg = "注册失败，验证异常";
								} else
									msg = "注册失败，无效验证";
							} else
								msg = "注册失败，数据异常";
						} else
							msg = "注册失败:" + response.state + "，网络异常";
					} finally {
						final String resultMessage = msg;
						final boolean resultSuccess = success;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RegisterActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
								// On success, installed data leads to a choice between checking
								// for updates and returning with SUBJECT_UPDATE; without data, the
								// download starts at once. On failure the card reappears, and the
								// code is cleared only after a 200 reply, so it is kept after
								// network errors for a retry.
								if (resultSuccess) {
									if (getDatabasePath(getSubject().id + ".sqlite").exists()) {
										AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
										builder.setTitle(resultMessage);
										builder.setMessage("要检查题库是否有更新吗？");
										builder.setPositiveButton("更新题库", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												getSubjectDownloadList();
											}
										});

										builder.setNegativeButton("返回学习", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												setResult(SUBJECT_UPDATE, getIntent());
												finish();
											}
										});
										builder.create().show();
									} else {
										getSubjectDownloadList();
									}
								} else {
									View registerCard = findViewById(R.id.registerCard);
									registerCard.setVisibility(View.VISIBLE);
									EditText registerCode = (EditText) findViewById(R.id.registerCodeText);
									if (response.state == 200)
										registerCode.setText(null);
									getNotificationFragment().showMessage(resultMessage);
								}
							}
						});
					}
				}
			}
		};
		// params is null here, so everything is sent in the URL built above.
		_httpRequest.sendAsyncRequest(URL, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the warning repeats each time the screen returns while the
		// IMEI stays unavailable.
		if (Hardware.getIMEI(RegisterActivity.this) == null)
			Toast.makeText(RegisterActivity.this, "警告:\n您已禁用设备唯一标识IMEI获取权限，\n如恢复手机出厂设置，将导致注册信息丢失。\n强烈建议在安全设置中开放此权限！",
					Toast.LENGTH_LONG).show();
	}

	private void getSubjectDownloadList() {
		if (getSubject() == null)
			return;

		// Shows indeterminate progress on the calling thread; all network and file work then runs
		// on the new thread.
		getNotificationFragment().showMessage("正在下载[" + getSubject().content + "]的数据", NotificationFragment.EProgressState.ACTIVITY); // 不确定的进度动画

		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(getLocalClassName(), "创建FTP连接");

				// Host and port come from the server.ftp.host and server.ftp.port system
				// properties, with Const defaults. The manager is published to the field so the UI
				// thread can cancel it.
				final FTPManager ftpManager = new FTPManager(System.getProperty("server.ftp.host", Const.FTP_HOST), Integer.getInteger("server.ftp.port", Const.FTP_PORT), "FTP_USER", "FTP_PASSWORD");
				_ftpManager = ftpManager;

				boolean success = ftpManager.connect();

				// If a cancel has already cleared the field, no retry prompt is shown; success is
				// false, so the block below is skipped and the thread ends.
				if (!success && _ftpManager != null) {
					// 无法连接下载服务器
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(RegisterActivity.this, "无法连接下载服务器，稍后再试", Toast.LENGTH_SHORT).show();
							getNotificationFragment().showMessage("无法连接下载服务器，稍后再试", "重试", new Runnable() {
								@Override
								public void run() {
									getSubjectDownloadList();
								}
							});
						}
					});

					_ftpManager = null;
					return;
				}

				final RegisterFragment listFragment = getRegisterFragment();
				if (listFragment != null && success) {
					// Rows are rebuilt in the same order as needDownloadFiles, so file i is row i.
					// The progress callbacks rely on this when they replace a row by its location.
					listFragment.data.clear();

					FTPFile[] downloads = ftpManager.getListFiles(String.valueOf(getSubject().id));

					final List<DownloadFile> needDownloadFiles = new ArrayList<DownloadFile>();
					for (FTPFile f : downloads) {
						// Only regular, non-empty files are taken, each saved as
						// cache/<id>/<name>.download. Names whose canonical path leaves that
						// directory are skipped.
						if (f.isFile() && f.getSize() > 0) {
							File localFile = new File(getCacheDir().getAbsolutePath() + "/" + getSubject().id + "/" + f.getName() + ".download");
							if (!isInsideDirectory(new File(getCacheDir(), String.valueOf(getSubject().id)), localFile))
								continue;
							DownloadFile download = new DownloadFile(String.valueOf(getSubject().id), f, localFile);
							listFragment.data.add(download.toMap());
							needDownloadFiles.add(download); // 需要下载的FTP文件
						}
					}

					Log.i("可下载文件数量", needDownloadFiles.size() + "个");

					if (needDownloadFiles.size() == 0) {
						ftpManager.disconnect();
						_ftpManager = null;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getNotificationFragment().showMessage(getSubject().content + " 暂无文件，请稍后重试", "重试", new Runnable() {
									@Override
									public void run() {
										getSubjectDownloadList();
									}
								});
							}
						});
						return;
					}

					boolean sameFiles = true;

					// 判断是否需要下载
					FTPFile[] files = _userDataBase.getFTPFiles(String.valueOf(getSubject().id)); // 本地FTP缓存数据
					// Every remote file must match a recorded file on timestamp in milliseconds,
					// size and case-insensitive name. For example, with three remote files where
					// the third's size differs, sameFiles turns false, the loop stops, and all
					// three are downloaded. Extra recorded files do not matter.
					for (DownloadFile d : needDownloadFiles) {
						boolean isExist = false;

						for (FTPFile t : files) {
							if (t.getTimestamp().getTime().getTime() == d.ftpFile.getTimestamp().getTime().getTime() && t.getSize() == d.ftpFile.getSize()
									&& t.getName().equalsIgnoreCase(d.ftpFile.getName())) {
								isExist = true;
								break;
							}
						}

						// 是否有存在文件
						sameFiles = sameFiles & isExist;

						if (sameFiles == false) {
							break;
						}
					}

					// Nothing has changed, so the connection is closed and the user chooses
					// between studying, returning, or clearing the records and downloading again.
					if (sameFiles) {
						// 无任何更新 无需下载
						ftpManager.disconnect();
						_ftpManager = null;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String msg = " 数据已最新，无需下载！";
								getNotificationFragment().showMessage(getSubject().content + msg);

								AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
								builder.setTitle(getSubject().content);
								builder.setMessage(msg);
								builder.setPositiveButton("学习此科目", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setResult(SUBJECT_UPDATE, getIntent());
										finish();
									}
								});

								builder.setNegativeButton("仅返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										setResult(SUBJECT_DOWNLOAD);
										finish();
									}
								});

								builder.setNeutralButton("删除重下", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_userDataBase.clearSubjectFiles(getSubject().id);
										getSubjectDownloadList();
									}
								});

								builder.create().show();
							}
						});
						return;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listFragment.notifyDataSetChanged();
						}
					});

					// 下载所有文件，错误信息
					boolean result = false;
					// Files are downloaded one at a time in list order; the first failed download
					// stops the loop and leaves later files untouched.
					for (int i = 0; i < needDownloadFiles.size(); i++) {
						final DownloadFile d = needDownloadFiles.get(i);
						final int location = i;
						Log.i("filename", d.ftpFile.getName());

						result = ftpManager.downloadFile(d.ftpPath, d.ftpFile, d.localFile, new FTPManager.IProgress() {
							@Override
							public void downloadProgress(long progress, long fileSize, FTPFile ftpFile) {
								// Progress updates the shared DownloadFile and replaces its row on
								// this thread; only the adapter refresh is posted to the UI
								// thread.
								d.state = DownloadFile.State.DOWNLOAD;
								d.progress = progress;
								listFragment.data.set(location, d.toMap());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listFragment.notifyDataSetChanged();
									}
								});
							}

							@Override
							public void downloadComplete(FTPFile ftpFile, File localFile, Exception e) {
								System.out.println("下载完成" + e);
								// A failed file is marked ERROR and a retry prompt is shown; the
								// whole loop then ends because downloadFile returns false.
								if (e != null) {
									final String error = "下载失败:" + e.getMessage();

									d.state = DownloadFile.State.ERROR;
									listFragment.data.set(location, d.toMap());

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getNotificationFragment().showMessage(error, "重试", new Runnable() {
												@Override
												public void run() {
													getSubjectDownloadList();
												}
											});
											listFragment.notifyDataSetChanged();
										}
									});
								} else {
									Log.i("下载完成", d.ftpFile.getName());

									d.state = DownloadFile.State.COMPLETE;
									listFragment.data.set(location, d.toMap());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											listFragment.notifyDataSetChanged();
										}
									});
								}
							}
						});

						if (result == false) {
							break;
						}
					}

					// A null field here means onStop or a confirmed back press cancelled the
					// download, so nothing is recorded, installed or initialized.
					if (_ftpManager != null) {
						ftpManager.disconnect();
						_ftpManager = null;

						SQLiteDatabase db = null;
						try {
							SubjectItem si = getSubject();
							db = _userDataBase.getWritableDatabase();
							// The subject's category row is upserted even when a download failed,
							// always as enabled, not hidden and order 0.
							db.execSQL("INSERT OR REPLACE INTO category_subject(_id,parent_id,subject_title,subject_type,subject_enabled,subject_hidden,subject_order)" + " VALUES(?,?,?,?,1,0,0" + ")",
									new Object[] { si.id, si.parent, String.valueOf(si.content), si.getType().rawValue() });

							// File records are replaced in one transaction only when every
							// download succeeded; they are what the next up-to-date check compares
							// against.
							if (result) {
								db.beginTransaction();
								db.execSQL("DELETE FROM subject_file WHERE subject_id = " + si.id);
								for (DownloadFile d : needDownloadFiles) {
									StringBuilder sb = new StringBuilder();
									sb.append("INSERT INTO subject_file(");
									sb.append("subject_id, ");
									sb.append("type, ");
									sb.append("size, ");
									sb.append("user, ");
									sb.append("name, ");
									sb.append("link, ");
									sb.append("team, ");
									sb.append("create_time");
									sb.append(") VALUES(?,?,?,?,?,?,?,?");
									sb.append(")");
									db.execSQL(sb.toString(), new Object[] { si.id, d.ftpFile.getType(), d.ftpFile.getSize(), String.valueOf(d.ftpFile.getUser()), String.valueOf(d.ftpFile.getName()),
											String.valueOf(d.ftpFile.getLink()), String.valueOf(d.ftpFile.getGroup()), d.ftpFile.getTimestamp().getTime().getTime() });
								}
								db.setTransactionSuccessful();
							}
						} finally {
							// Ending a transaction that never reached setTransactionSuccessful
							// rolls back the delete and the inserts together.
							if (db != null) {
								if (db.inTransaction())
									db.endTransaction();
								db.close();
							}
						}

						if (result == false) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RegisterActivity.this, "下载科目数据失败，稍后再试", Toast.LENGTH_SHORT).show();
									getNotificationFragment().showMessage("下载科目数据失败，稍后再试", "重试", new Runnable() {
										@Override
										public void run() {
											getSubjectDownloadList();
										}
									});
								}
							});
							return;
						}

						// Zip 解压
						for (DownloadFile d : needDownloadFiles) {
							String ext = FileUtils.getFileExtensionName(d.ftpFile.getName());
							// Chosen by the remote name's extension: a .db file replaces
							// databases/<id>.sqlite, a .zip is extracted into the files directory
							// and then deleted, and any other file is moved into files/<id>/.
							if (ext.equalsIgnoreCase("db")) {
								File dbFile = getDatabasePath(getSubject().id + ".sqlite");
								if (dbFile.exists()) {
									dbFile.delete();
								} else if (!dbFile.getParentFile().exists())
									dbFile.getParentFile().mkdirs();

								Log.i("从", d.localFile.getAbsolutePath());
								Log.i("到", dbFile.getAbsolutePath());

								d.localFile.renameTo(dbFile);

								Log.i("数据库下载完成", dbFile.getAbsolutePath());
							}
							else if (ext.equalsIgnoreCase("zip")) {
								try {
									// 解压所有zip文件
									ZipUtils.unzip(d.localFile.getAbsolutePath(), getFilesDir().getAbsolutePath());
								} catch (IOException e) {
									Log.e("解压失败", d.localFile.getAbsolutePath());
								} finally {
									d.localFile.delete();
								}
							} else {
								// 其余文件移到程序目录
								File f = new File(getFilesDir().getAbsolutePath() + "/" + getSubject().id + "/" + d.ftpFile.getName());
								// A name that resolves outside files/<id>/ is discarded rather
								// than moved.
								if (!isInsideDirectory(new File(getFilesDir(), String.valueOf(getSubject().id)), f)) {
									d.localFile.delete();
									continue;
								}

								Log.i("从", d.localFile.getAbsolutePath());
								Log.i("到", f.getAbsolutePath());

								d.localFile.renameTo(f);
							}
						}

						final Map<String, String> progressMap = new HashMap<String, String>();
						progressMap.put("title", "初始化题库数据");
						progressMap.put("state", "0%");
						// The initialization row is appended after all file rows; location is its
						// index, so progress updates replace only that row.
						final int location = listFragment.data.size();
						listFragment.data.add(progressMap);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getNotificationFragment().showMessage("下载科目数据完毕，正在初始化", NotificationFragment.EProgressState.ACTIVITY);
								listFragment.notifyDataSetChanged();
							}
						});

						// getWritableDatabase below makes the helper build the subject database
						// and report progress. Leaving is blocked until finally sets canExit back
						// to true, whatever the outcome.
						canExit = false; // 禁用返回按钮

						SubjectDataBaseHelper helper = new SubjectDataBaseHelper(RegisterActivity.this, getSubject(), new SubjectDataBaseHelper.IProgress() {
							@Override
							public void onProgressChanged(int value) {
								Map<String, String> valueMap = new HashMap<String, String>();
								valueMap.put("title", "初始化题库数据");
								valueMap.put("state", value + "%");
								listFragment.data.set(location, valueMap);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										getNotificationFragment().showMessage("下载科目数据完毕，正在初始化", NotificationFragment.EProgressState.PROGRESS.setPercent(value));
										listFragment.notifyDataSetChanged();
									}
								});
							}
						});

						boolean initialized = false;
						try {
							SQLiteDatabase database = helper.getWritableDatabase();
							// Opening and closing at once is enough, since the only goal is to
							// make the helper finish creating the database.
							database.close();
							initialized = true;
						} catch (SQLiteException e) {
							Log.e("初始化题库数据失败", String.valueOf(e.getMessage()));
						} finally {
							Map<String, String> completeMap = new HashMap<String, String>();
							completeMap.put("title", "初始化题库数据");
							completeMap.put("state", initialized ? "已完成" : "失败");

							listFragment.data.set(location, completeMap);
							canExit = true; // 允许返回按钮
						}

						if (!initialized) {
							// 转换失败已回滚，重试时重新下载
							_userDataBase.clearSubjectFiles(getSubject().id);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getNotificationFragment().showMessage("初始化题库数据失败，稍后再试", "重试", new Runnable() {
										@Override
										public void run() {
											getSubjectDownloadList();
										}
									});
									listFragment.notifyDataSetChanged();
								}
							});
							return;
						}

						// 提示下载完成
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Reached only after download, recording, installation and
								// initialization have all succeeded.
								downloadComplete();
								listFragment.notifyDataSetChanged();
							}
						});
					}
				}
			}

		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here and clearing the field makes the download thread skip recording and
		// installing when it reaches its post-loop check.
		if (_ftpManager != null) {
			_ftpManager.cancel();
			_ftpManager = null;
		}
	}

	private void downloadComplete() {
		// Passing null clears the notification's progress message before the dialog is shown.
		getNotificationFragment().showMessage(null);
		showCompleteAlertDialog("数据正在下载完成，要立即切换到科目吗？");
	}

	private void showCompleteAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getSubject().content);
		builder.setMessage(message);
		// "学习此科目" returns SUBJECT_UPDATE with the launching intent; "仅返回" returns SUBJECT_DOWNLOAD
		// without data.
		builder.setPositiveButton("学习此科目", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(SUBJECT_UPDATE, getIntent());
				finish();
			}
		});

		builder.setNegativeButton("仅返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(SUBJECT_DOWNLOAD);
				finish();
			}
		});
		builder.create().show();
	}

	private RegisterFragment getRegisterFragment() {
		// Found by its layout id. When it is null, the download thread skips listing and
		// downloading after connecting.
		return (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.registerListFragment);
	}

	/**
	 * Canonical paths resolve "..", and the trailing separator blocks prefix matches on sibling
	 * directories. For example, directory /c/12 and file /c/123/x give base "/c/12/", which does
	 * not match. A canonicalization error counts as outside.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void onNavigationBack() {
		// 是否可以退出
		if (canExit) {
			// A pending registration request is cancelled before leaving, so its callback does
			// nothing afterwards.
			if (_httpRequest != null) {
				_httpRequest.cancel();
				_httpRequest = null;
			}
			super.onNavigationBack();
		} else {
			Toast.makeText(RegisterActivity.this, "当题库初始化时不可退出，否则可能导致无法恢复的异常", Toast.LENGTH_LONG).show();
		}
	}
}
