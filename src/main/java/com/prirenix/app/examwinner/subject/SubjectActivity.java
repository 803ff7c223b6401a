/*
 * Lets the user pick an exam subject, either from the subjects already registered to this device
 * or by browsing a three-level catalog fetched from a server, and returns the choice to the
 * caller. A segmented control switches between the registered list, held by the fragment tagged
 * "subject.has", and the catalog, whose levels are pushed onto the fragment back stack with one
 * tag per level. Server calls share the single _httpRequest field, and each new call cancels the
 * one before it. On first launch two registration queries run in a chain before the catalog loads.
 * Picking a subject either opens RegisterActivity or finishes this activity with the subject in
 * the result.
 */
package com.prirenix.app.examwinner.subject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prirenix.app.examwinner.INotificationFragment;
import com.prirenix.app.examwinner.ListFragment;
import com.prirenix.app.examwinner.NotificationActivity;
import com.prirenix.app.examwinner.NotificationFragment;
import com.prirenix.app.examwinner.R;
import com.prirenix.app.examwinner.adapter.SubjectCategoryAdapter;
import com.prirenix.app.examwinner.db.UserDataBaseHelper;
import com.prirenix.app.examwinner.subject.model.ESubjectUpdateState;
import com.prirenix.app.examwinner.subject.model.RegisterInfo;
import com.prirenix.app.examwinner.subject.model.SubjectCategory;
import com.prirenix.app.examwinner.subject.model.SubjectItem;

import custom.net.HttpRequest;
import custom.utils.Hardware;
import custom.widgets.SegmentedGroup;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends NotificationActivity implements ListFragment.OnItemClickListener {
	
	/**
	 * Result code that useSubjectItem passes to onActivityResult; it is not RESULT_CANCELED, so
	 * the selection is handed back to the caller.
	 */
	public static final int FROM_SUBJECT_SELECT = 10001;
	
	public static final int FROM_SUBJECT_NOT_FOUND = FROM_SUBJECT_SELECT + 1;
	
	/**
	 * Catalog node whose children the visible list shows; null means the root list. onKeyDown
	 * walks it up with getParent to rebuild the tag of the fragment left after a pop.
	 */
	private SubjectCategory _subject = null;
	/**
	 * Top-level category tree read from the local database; the updateSubjects calls receive it
	 * together with each server batch.
	 */
	private ArrayList<SubjectCategory> _categories = null;
	/**
	 * Subjects registered to this device, shown on the "has" tab at adapter level 0;
	 * refreshSubjectState appends subjects it has not seen before.
	 */
	private ArrayList<SubjectItem> _subjects = null;
	/**
	 * Fragment showing the current list; it is replaced on every push and looked up again by tag
	 * after back-stack pops.
	 */
	private ListFragment _currentSubjectFragment;
	/**
	 * The one request that may be in flight; starting, closing or leaving cancels it first.
	 */
	private HttpRequest _httpRequest;
	private UserDataBaseHelper _userDataHelper = null;
	/**
	 * Selected tab; load callbacks check it so that they update the catalog list and messages only
	 * while the "all" tab is showing.
	 */
	private int _currentCheckedId = R.id.has_subject_button;
	private SubjectCategoryAdapter.OnCellButtonClickedListener _listener = new SubjectCategoryAdapter.OnCellButtonClickedListener() {
		
		@Override
		public void onCellButtonClicked(int position, SubjectCategoryAdapter adapter, int level, SubjectItem subject, int resource) {
			System.out.println("点击科目:" + subject.id); 
			
			// The drawable of the tapped cell button picks the state sent to RegisterActivity; any
			// other resource is ignored.
			switch (resource) {
			case R.drawable.subject_update: // 更新
				registerSubject(subject, ESubjectUpdateState.UPDATE_STATE);
				break;
				
			case R.drawable.subject_download: // 下载
				registerSubject(subject, ESubjectUpdateState.DOWNLOAD_STATE);
				break;
				
			case R.drawable.subject_register: // 注册
				registerSubject(subject, ESubjectUpdateState.REGISTER_STATE);
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subject);
		// Close stops any pending request, then reports RESULT_CANCELED to the caller.
		ImageButton imageButton = (ImageButton) findViewById(android.R.id.closeButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_httpRequest != null) {
					_httpRequest.cancel();
				}
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		_userDataHelper = new UserDataBaseHelper(this);
		
		// The handle is used only to read the category tree and is closed right away; later helper
		// calls go through the helper or the context.
		SQLiteDatabase database = _userDataHelper.getReadableDatabase();
		
		_categories = UserDataBaseHelper.getAllSubjects(database);
		
		database.close();
		
		_subjects = new ArrayList<SubjectItem>();
		UserDataBaseHelper.getHasSubjectsFromCategory(this, _categories, _subjects);
		
		SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedRadioGroup);
		segmentedGroup.setTintColor(getResources().getColor(R.color.white_background_color), 
				getResources().getColor(R.color.main_tint_color));
		// Starts on the registered tab when at least one subject is registered; with an empty list
		// the "all" tab is selected instead.
		_currentCheckedId = _subjects.size() > 0 ? R.id.has_subject_button : R.id.all_subject_button;
		segmentedGroup.check(_currentCheckedId);
		// The listener is attached after the initial check, so selecting the starting tab does not
		// push a fragment or change the message.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Re-selecting the current tab does nothing.
				if (_currentCheckedId != checkedId) {
					_currentCheckedId = checkedId;
					switch (checkedId) {
					case R.id.all_subject_button:
						showChildsListFragment(null, 1);
						showSubjectNotification(null);
						Log.i("已选中", "所有科目");
						
						break;
						
					case R.id.has_subject_button:
						FragmentManager fm = getSupportFragmentManager();
						int backCount = fm.getBackStackEntryCount();
						// Pops every catalog level so that only the registered-subject fragment
						// remains, then points the current fragment back at it and resets the
						// catalog position to the root.
						for (int i = 0; i < backCount; i++) {
							fm.popBackStack();
						}
						_currentSubjectFragment = (ListFragment) fm.findFragmentByTag("subject." + "has");
						_subject = null;
						showSubjectNotification(null);
						break;
					}
				}
			}
		});
		
		SubjectCategoryAdapter<SubjectItem> adapter = new SubjectCategoryAdapter<SubjectItem>(this, 0, _subjects);
		adapter.setOnCellButtonClickedListener(_listener);
		// The registered list's fragment is found by tag, not created here, and gets a level-0
		// adapter over _subjects; level 0 is how onItemClick knows a registered subject was
		// tapped.
		_currentSubjectFragment = (ListFragment) getSupportFragmentManager().findFragmentByTag("subject." + "has");
		_currentSubjectFragment.setAdapter(adapter);
		
		// On first launch the registration chain calls showAllSubjects itself when it finishes, so
		// it is called here only on later launches.
		if (!getOldRegisterSubject()) {
			showAllSubjects();
		}
	}

	/**
	 * The catalog and registration-query server; the system property points runs at another one.
	 */
	private static String apiUrl() {
		// Each endpoint name is appended directly to this value.
		return System.getProperty("server.api.url", "http://api.subjects.example:8080/AppAdmin/");
	}

	/**
	 * If no subjects are registered but categories are cached, the root list is pushed at once.
	 * Level 1 is fetched in every case. With both lists empty, the fetch's completion pushes the
	 * root list, because the registered fragment's adapter is level 0, not 1.
	 */
	private void showAllSubjects() {
		if (_subjects.size() > 0) {
			showSubjectNotification(null);
		} else if (_categories.size() > 0) {
			showSubjectNotification(null);
			showChildsListFragment(null, 1);
		}
		loadSubjectDataByLevel1();
	}
	
	/**
	 * Returns true only on the first launch, after starting the registration chain. Without a MAC
	 * address nothing is queried and the flag stays unset, yet true is still returned, so onCreate
	 * skips showAllSubjects.
	 */
	public boolean getOldRegisterSubject() {
		SharedPreferences sharedPreferences = getSharedPreferences("tykw_current_subject", 0);
		boolean notFirst = sharedPreferences.getBoolean("not.first", false);
		
		if (!notFirst) {
			String address = Hardware.getLocalMacAddress(this);
			if (address != null) {
				// The first query identifies the device by MAC address with os "android". Only
				// after it succeeds does the second query run, using the IMEI (or the Android ID
				// when there is none) and the OS type from the notification fragment.
				refreshSubjectState(address, "android", new Runnable() {

					@Override
					public void run() {
						String imei = Hardware.getIMEI(SubjectActivity.this);
						if (imei == null) {
							imei = Hardware.getAndroidID(SubjectActivity.this);
						}
						
						String os = getNotificationFragment().getOSType();
						
						refreshSubjectState(imei, os, new Runnable() {
							
							@Override
							public void run() {
								System.out.println("全部完成");
								SharedPreferences sharedPreferences = getSharedPreferences("tykw_current_subject", 0);
								// The flag is written only when both queries succeed; a failure
								// leaves a retry prompt and the next launch queries again.
								sharedPreferences.edit().putBoolean("not.first", true).apply();
								
								// The registered list is rebuilt so that subjects appended by the
								// queries appear, but only while that tab still shows the level-0
								// list.
								if (_currentCheckedId == R.id.has_subject_button) {
									if (_currentSubjectFragment != null && _currentSubjectFragment.getAdapter() != null) {
										SubjectCategoryAdapter adapter = (SubjectCategoryAdapter) _currentSubjectFragment.getAdapter();
										if (adapter.getLevel() == 0) {
											SubjectCategoryAdapter<SubjectItem> adapter1 = new SubjectCategoryAdapter<SubjectItem>(SubjectActivity.this, 0, _subjects);
											adapter1.setOnCellButtonClickedListener(_listener);
											_currentSubjectFragment.setAdapter(adapter1);
										}
									}
								}
								showAllSubjects();
							}
						});
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * On the registered tab the message offers a button that checks the "all" tab, and that check
	 * in turn pushes the root catalog. On the catalog tab the message names the shown category, or
	 * is generic at the root.
	 */
	private void showSubjectNotification(SubjectCategory subject) {
		if (_currentCheckedId == R.id.has_subject_button) {
			String message = "您要获取新的科目吗？";
			getNotificationFragment().showMessage(message, "立即获取", new Runnable() {
				
				@Override
				public void run() {
					RadioGroup group = (RadioGroup) findViewById(R.id.segmentedRadioGroup);
					group.check(R.id.all_subject_button);
				}
			});
		} else {
			String message;
			if (subject == null) {
				message = "所有科目分类如下";
			} else {
				message = subject.content + "相关内容如下";
			}
			
			getNotificationFragment().showMessage(message);
		}
	}
	
	/**
	 * Pushes a list of the given category's children, or of the root categories when subject is
	 * null, tagged "subject.all" or "subject.<id>". Tapping top category 5 and then its child 12
	 * leaves a back stack tagged subject.all, subject.5 and subject.12. level is the new adapter's
	 * level, which onItemClick uses to pick the next step.
	 */
	private void showChildsListFragment(SubjectCategory subject, int level) {
		ArrayList<SubjectCategory> categories;
		if (subject == null) {
			categories = _categories;
		} else {
			categories = subject.childs;
		}
		String tag = subject == null ? "subject." + "all" : "subject." + subject.id;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		SubjectCategoryAdapter adapter = new SubjectCategoryAdapter<SubjectCategory>(this, level, categories); 
		_currentSubjectFragment = new ListFragment();
		_currentSubjectFragment.setTransparent(false);
		_currentSubjectFragment.setAdapter(adapter);
		adapter.setOnCellButtonClickedListener(_listener);
		
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);  
		transaction.replace(R.id.subjectListFragment, _currentSubjectFragment, tag);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * Posts the device id and OS as one JSON form field and records each returned registration.
	 * Success runs onComplete; failure shows a retry button that repeats this same call with the
	 * same onComplete, so a chain resumes at the step that failed.
	 */
	public void refreshSubjectState(final String imei, final String os, final Runnable onComplete) {
		INotificationFragment notificationFragment = getNotificationFragment();
		notificationFragment.showMessage("正在获取所有已注册科目.....", NotificationFragment.EProgressState.ACTIVITY);
		
		JSONObject json = new JSONObject();
		try {
			json.put("imei", imei);
			json.put("os", os);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = apiUrl() + "zhucemaAction!queryRegistration.action";
		Map<String, String> values = new HashMap<String, String>();
		values.put("json", json.toString());
		
		System.out.println("json:" + json.toString());
		
		if (_httpRequest != null) {
			_httpRequest.cancel();
		}
		
		_httpRequest = new HttpRequest() {

			@Override
			public void complete(HttpRequest.Response response) {
				Log.d("HTTP:" + response.state, "HTML:" + response.content);
				
				// A cancelled request only clears the field: no message and no onComplete.
				if (response.cancel) {
					_httpRequest = null;
				} else {
					// Each failure path sets its own message; the finally block reports either the
					// message or success on the UI thread.
					String errorMessage = "";
					boolean success = false;
					try {	
						if (response.state == 200) {
							String html = response.content; 
							JSONObject result = null;
							
							try {
								// A body that is not JSON is logged and leaves result null, which
								// leads to the "data error" message.
								result = new JSONObject(html);
							} catch (JSONException e) {
								Log.e("HttpError", e.getMessage());
							}
							
							if (result != null) {
								JSONArray array = result.optJSONArray("data");
								if (array != null) {
									ArrayList<SubjectCategory> values = new ArrayList<SubjectCategory>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject json = array.optJSONObject(i);
										if (json != null) {
											// Entries with no subject_id, or an id of 0, are
											// skipped.
											long subjectID = json.optLong("subject_id", 0);
											if (subjectID != 0) {
												SubjectItem subjectItem = null; 
												// An already known subject is reused, so its
												// registrations accumulate on one item instead of
												// creating a second item with the same id.
												for (SubjectItem subItem : _subjects) {
													if (subItem.id == subjectID) {
														subjectItem = subItem;
														break;
													}
												}
												
												if (subjectItem == null) {
													String content = json.optString("subject_title", "未知科目名称");
													subjectItem = new SubjectItem(subjectID, content);
													// An entry without up_subject_id gets a parent of
													// -1.
													subjectItem.parent = json.optLong("up_subject_id", -1);
													_subjects.add(subjectItem);
												}
												
												SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.s");
												RegisterInfo registerInfo = new RegisterInfo();
												// Without register_sign the id sent in the request
												// is recorded.
												registerInfo.imei = json.optString("register_sign", imei);
												registerInfo.card = json.optString("card_id", null);
												registerInfo.id = json.optLong("register_id", 0);
												registerInfo.subjectID = subjectID;
												
												try {
													// Missing times default to now for creation and to
													// the epoch for valid and expire times. A
													// ParseException is only printed, and the fields
													// after the failing one are not assigned.
													registerInfo.createTime = format.parse(json.optString("register_time", format.format(new Date())));
													registerInfo.validTime = format.parse(json.optString("valid_time", format.format(new Date(0))));
													registerInfo.expireTime = format.parse(json.optString("expire_time", format.format(new Date(0))));
												} catch (ParseException e) {
													e.printStackTrace();
												}
												
												if (subjectItem.infos == null) {
													subjectItem.infos = new ArrayList<RegisterInfo>();
												}
												subjectItem.infos.add(registerInfo);
												_userDataHelper.insertRegisterInfo(registerInfo);
												// Two registrations of the same subject, for example
												// two entries with subject 7, add one item with two
												// infos to values twice.
												values.add(subjectItem);
											}
										}
									}
									
									_userDataHelper.updateSubjects(values, _categories);
									
									ArrayList<RegisterInfo> infos = new ArrayList<RegisterInfo>();
									for (SubjectCategory category : values) {
										// Only SubjectItems are added to values above, so the cast
										// holds.
										SubjectItem subjectItem = (SubjectItem) category;
										infos.addAll(subjectItem.infos);
									}
									
									_userDataHelper.insertRegisterInfos(infos);
									
									success = true;
								} else {
									errorMessage = "获取所有已注册科目错误，没有数据";
								}
							} else {
								errorMessage = "获取所有已注册科目错误，数据异常";
							}
						} else {
							errorMessage = "获取所有已注册科目错误:" + response.state + "，网络异常";
						}
					} finally {
						// Final copies so that the UI-thread Runnable can read the outcome.
						final boolean _success = success;
						final String _errorMessage = errorMessage;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (_success) {
									onComplete.run();
								} else {
									INotificationFragment notificationFragment = getNotificationFragment();
									notificationFragment.showMessage(_errorMessage, "重试", new Runnable() {
										
										@Override
										public void run() {
											refreshSubjectState(imei, os, onComplete);
										}
									});
								}
							}
						});
					}
				}
			}
		};
		
		_httpRequest.sendAsyncRequest(url, values);
	}
	
	/**
	 * Fetches one catalog level and passes it to updateSubjects along with _categories. Level 3
	 * parses SubjectItems and lower levels parse SubjectCategories. Messages and list updates
	 * happen only on the "all" tab; on the registered tab the data is stored silently.
	 */
	public void loadSubjectDataByLevel(final int level, String url, Map<String, String> values, final SubjectCategory subject) {
		String subjectName = subject != null 
				? ("[" + subject + "]")
				: "科目分类";
		
		if (_currentCheckedId != R.id.has_subject_button) {
			INotificationFragment notificationFragment = getNotificationFragment();
			notificationFragment.showMessage(subjectName + "加载中……", NotificationFragment.EProgressState.ACTIVITY);
		}
		
		if (_httpRequest != null) {
			_httpRequest.cancel();
		}
		
		final String _subjectName = subjectName;
		_httpRequest = new HttpRequest() {

			@Override
			public void complete(HttpRequest.Response response) {
				Log.d("HTTP:" + response.state, "HTML:" + level + " " + response.content);
				
				// As in refreshSubjectState, a cancelled request just clears the field.
				if (response.cancel) {
					_httpRequest = null;
				} else {
					String errorMessage = "";
					try {	
						if (response.state == 200) {
							String html = response.content;
							JSONObject result = null;
							
							try {
								result = new JSONObject(html);
							} catch (JSONException e) {
								Log.e("HttpError", e.getMessage());
							}
							
							if (result != null) {
								// total is read only to include it in the error message when
								// "data" is missing.
								int total = result.optInt("total");

								if (result.has("data")) {
									ArrayList<SubjectCategory> values = new ArrayList<SubjectCategory>();
									JSONArray array = result.optJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										if (level == 3) {
											values.add(new SubjectItem(array.optJSONObject(i)));
										} else {
											values.add(new SubjectCategory(array.optJSONObject(i)));
										}
										
										System.out.println("活的科目数据:" + values.get(i).content);
									}
									_userDataHelper.updateSubjects(values, _categories);
								} else {
									errorMessage = "获取" + _subjectName + "错误，结果异常:" + total;
								}
							} else {
								errorMessage = "获取" + _subjectName + "错误，数据异常";
							}
						} else {
							errorMessage = "获取" + _subjectName + "错误:" + response.state + "，网络异常";
						}
					} finally {
						final String _errorMessage = errorMessage;
						if (_currentCheckedId != R.id.has_subject_button) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									System.out.println("错误信息:" + _errorMessage);
									// The list is refreshed even after an error, showing whatever
									// is cached. A level mismatch means no fragment was pushed for
									// this level yet, for example when the tapped category had no
									// cached children, so one is pushed now. Otherwise the visible
									// list gets a fresh adapter over the updated children.
									if (_currentSubjectFragment != null && _currentSubjectFragment.getAdapter() != null) {
										SubjectCategoryAdapter adapter = (SubjectCategoryAdapter) _currentSubjectFragment.getAdapter();
										if (adapter.getLevel() != level) {
											showChildsListFragment(subject, level);
										} else {
											ArrayList<SubjectCategory> categories = subject != null ? subject.childs : _categories;
											SubjectCategoryAdapter<SubjectCategory> adapter1 = new SubjectCategoryAdapter<SubjectCategory>(SubjectActivity.this, level, categories);
											adapter1.setOnCellButtonClickedListener(_listener);
											_currentSubjectFragment.setAdapter(adapter1);
										}
									}
									
									// An empty message means success, so the normal caption is
									// shown.
									if (_errorMessage.length() == 0) {
										showSubjectNotification(subject);
									} else {
										INotificationFragment notificationFragment = getNotificationFragment();
										notificationFragment.showMessage(_errorMessage);
									}
								}
							});
						}
					}
				}
			}
		};
		
		_httpRequest.sendAsyncRequest(url, values);
	}

	/**
	 * Handles only a non-repeated back press while catalog levels are stacked. With one level
	 * left, checking the registered tab lets its listener clear the stack. Deeper down, the pop
	 * comes after the tag is built from the parent: with _subject 12 under 5, the fragment tagged
	 * subject.5 becomes current.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FragmentManager fm = getSupportFragmentManager();
		int backCount = fm.getBackStackEntryCount();
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && backCount > 0) {
			if (backCount == 1) {
				SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedRadioGroup);
				segmentedGroup.check(R.id.has_subject_button);
				return true;
			} else {
				if (_subject != null) {
					_subject = _subject.getParent();
				}
				
				String tag = _subject == null ? "subject." + "all" : "subject." + _subject.id;
				fm.popBackStack();
				_currentSubjectFragment = (ListFragment) fm.findFragmentByTag(tag);
				showSubjectNotification(_subject);
				
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Top categories need no parameters.
	 */
	public void loadSubjectDataByLevel1() {
		String url = apiUrl() + "subejctCatecoryAction!query.action";
		loadSubjectDataByLevel(1, url, null, null);
	}
	
	/**
	 * Second-level categories are requested by their parent category's id.
	 */
	public void loadSubjectDataByLevel2(SubjectCategory subject) {
		String url = apiUrl() + "subejctCatecoryAction!queryTwo.action";
		Map<String, String> values = new HashMap<String, String>();
		values.put("up_subject_category_id", String.valueOf(subject.id));
		loadSubjectDataByLevel(2, url, values, subject);
	}
	
	/**
	 * Subjects under a second-level category; these come back as SubjectItems.
	 */
	public void loadSubjectDataByLevel3(SubjectCategory subject) {
		String url = apiUrl() + "subjectAction!querySubjectByCategoryTwo.action";
		Map<String, String> values = new HashMap<String, String>();
		values.put("subject_category_id", String.valueOf(subject.id));
		loadSubjectDataByLevel(3, url, values, subject);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_subject, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens RegisterActivity with the subject's id, title and parent and the requested state,
	 * after stopping any pending request.
	 */
	private void registerSubject(SubjectItem subject, ESubjectUpdateState status) {
		Intent intent = new Intent(this, RegisterActivity.class);
		
		intent.putExtra("subject.id", subject.id);
		intent.putExtra("subject.content", subject.content);
		intent.putExtra("subject.parent", subject.parent);
		intent.putExtra("subject.state", status);
		
		if (_httpRequest != null) {
			_httpRequest.cancel();
		}
		startActivityForResult(intent, RegisterActivity.FROM_SUBJECT_SELECT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancelled is passed on unchanged to this activity's caller, and
		// this activity closes. A cancelled register screen keeps the user here.
		if (resultCode != RESULT_CANCELED) {
			if (_httpRequest != null) {
				_httpRequest.cancel();
			}
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, ListAdapter adapter,
			View view, int position, long id) {
		
		// The adapter's level decides the action: 0 is a registered subject, 1 and 2 are catalog
		// categories, and anything higher is a catalog subject.
		final SubjectCategory subject = (SubjectCategory) adapter.getItem(position);
		int level = ((SubjectCategoryAdapter<?>) adapter).getLevel();
		switch (level) {
		case 0: // 已注册科目
			// Level-0 taps act only while the registered tab is selected; otherwise the method
			// returns before logging.
			if (_currentCheckedId == R.id.has_subject_button) {
				if (subject instanceof SubjectItem) {
					final SubjectItem _subject = (SubjectItem) subject;
					if (!_subject.isValid()) {
						// An unregistered subject offers registration, or a trial that uses it
						// directly.
						showAlertDialog(_subject.content, "该科目尚未注册授权，要前往注册吗？", "立即注册", "我要试用", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								registerSubject(_subject, ESubjectUpdateState.REGISTER_STATE);
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								useSubjectItem(_subject);
							}
						});
					} else {
						// The subject's content lives in a database named by its id, so id 42
						// looks for 42.sqlite in the app's databases directory. If that file is
						// missing, a download is requested.
						File file = getDatabasePath(_subject.id + ".sqlite");
						if (!file.exists()) {
							registerSubject(_subject, ESubjectUpdateState.DOWNLOAD_STATE);
						} else {
							useSubjectItem(_subject);
						}
					}
				} else {
					Toast.makeText(this, subject.content + " 科目类型不符", Toast.LENGTH_SHORT).show();
				}
			} else {
				return;
			}
			break;
			
		case 1: // 1 级目录
			// The category is recorded before anything is pushed so that back navigation can climb
			// from it.
			_subject = subject;
			// Cached children are shown at once. The fetch always runs, and its completion either
			// refreshes this list or pushes it if nothing was pushed here.
			if (subject.childs != null) {
				showChildsListFragment(subject, 2);
			}
			loadSubjectDataByLevel2(subject);
			break;
			
		case 2: // 2 级目录
			_subject = subject;
			if (subject.childs != null) {
				showChildsListFragment(subject, 3);
			}
			loadSubjectDataByLevel3(subject);
			break;
			
		default: // 单个科目
			if (subject instanceof SubjectItem) {
				final SubjectItem _subject = (SubjectItem) subject;
				// A catalog subject that is not registered goes straight to registration. A
				// registered one with its database present asks whether to renew or study; with
				// the database missing, a download is requested.
				if (!_subject.isValid()) {
					registerSubject(_subject, ESubjectUpdateState.REGISTER_STATE);
				} else {
					File file = getDatabasePath(_subject.id + ".sqlite");
					if (!file.exists()) {
						registerSubject(_subject, ESubjectUpdateState.DOWNLOAD_STATE);
					} else {
						showAlertDialog(_subject.content, "该科目已注册授权，续费充值吗？", "续费充值", "学习此科", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								registerSubject(_subject, ESubjectUpdateState.REGISTER_STATE);
							}
						}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								useSubjectItem(_subject);
							}
						});
					}
				}
			} else {
				Toast.makeText(this, subject.content + " 科目类型不符", Toast.LENGTH_SHORT).show();
			}
			break;
			
		}
		
		
		Log.d("SubjectActivity", "" + id);
	}

	/**
	 * Puts the subject and its registrations into the launching intent and sends it through
	 * onActivityResult with FROM_SUBJECT_SELECT (10001). That code differs from RESULT_CANCELED
	 * (0), so the intent becomes this activity's result and the activity finishes.
	 */
	private void useSubjectItem(SubjectItem item) {
		Intent intent = getIntent();
		intent.putExtra("subject.id", item.id);
		intent.putExtra("subject.content", item.content);
		intent.putExtra("subject.parent", item.parent);
		intent.putParcelableArrayListExtra("subject.register", item.infos);
		onActivityResult(0, FROM_SUBJECT_SELECT, intent);
	}

	/**
	 * Shows a two-button dialog; each button runs its own listener, and the dialog itself is not
	 * kept.
	 */
	private void showAlertDialog(String title, String message, String positiveTitle, String negativeTitle, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(title).setMessage(message)
			.setPositiveButton(positiveTitle, positiveListener)
			.setNegativeButton(negativeTitle, negativeListener);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
