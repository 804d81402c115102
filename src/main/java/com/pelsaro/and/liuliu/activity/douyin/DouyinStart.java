/*
 * Shows the start screen for a Douyin task held in the inherited task JSON, then hands off to the
 * other app and later to DouyinSubmit. onCreate reads the follow settings (attModel, dyid,
 * duname), checks that at least one screenshot is wanted and, for a follow task, shows an
 * instruction dialog. The start button, wired in onResume, sets ui to 2 before leaving, so the
 * next onResume opens DouyinSubmit. needReadAttTeach holds back both the dialog and the button
 * until the follow tutorial has been read.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.ClickTextView;
import com.pelsaro.and.liuliu.util.SPUtil;

public class DouyinStart extends Douyin{

	private String duname;
	private String dyid;
	/**
	 * Stays 0 without a wxzb_douyin_att_model key; 0 then takes every branch that isn't model 1,
	 * such as the alert_douyin_att2 layout, but not the model-2 nickname display.
	 */
	private int attModel = 0;
	private int auto_open_dy = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.douyin_start);
		initTask();

		auto_open_dy = SPUtil.getAutoOpenDy(getActivity());
		try {
			attModel = task.getInt("wxzb_douyin_att_model");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A missing attention key throws here and skips reading dyid and duname, so the task
			// is then handled as one with no follow target.
			if (task.getInt("attention") == 2) {
				try {
					dyid = task.getString("dyid");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (attModel == 2) {
						duname = task.getString("duname");
						if (AppUtil.isNotBlank(duname)) {
							((TextView) findViewById(R.id.duname)).setText("【"+duname+"】");
							findViewById(R.id.duname_wrap).setVisibility(View.VISIBLE);
							findViewById(R.id.iv2_wrap).setVisibility(View.VISIBLE);
						} else {
							Alert.alert(getActivity(), "当前存在异常，请直接放弃");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// With no screenshot wanted the task can't be submitted, so the user is sent to the
			// index; the rest of onCreate still runs.
			if (need_upload_img_count == 0) {
				Alert.alert(getActivity(), "异常：img_count=0");
				toIndex();
			} else {
				loadDemoImgs(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (AppUtil.isNotBlank(dyid) || AppUtil.isNotBlank(duname)) {
			// Returns before the dialog is built, so only the tutorial alert is shown.
			if (needReadAttTeach()) {
				return;
			}
			final Dialog dl = new Dialog(getActivity());
			if (attModel == 1) {
				dl.setContentView(R.layout.alert_douyin_att);
			} else {
				dl.setContentView(R.layout.alert_douyin_att2);
			}
			dl.setCancelable(false);
			TextView yesView = dl.findViewById(R.id.yes);
			yesView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl.dismiss();
				}
			});
			dl.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ui is 2 only after the start button sent the user away; coming back opens DouyinSubmit,
		// and resetting to 1 keeps a later resume from opening it again.
		if (ui == 2) {
			go(task, DouyinSubmit.class);
			ui = 1;
		}
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needReadAttTeach()) {
					return;
				}
				ui = 2;
				// 直接打开抖音打任务
				if (!AppUtil.isNotBlank(dyid) && !AppUtil.isNotBlank(duname)) {
					try {
						AppUtil.openAppByScheme(getActivity(), task.getString("url"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}

				// Example: auto_open_dy 1, attModel 1 and dyid "abc" copies "abc", shows it and
				// opens the app on confirm; model 2 shows 【duname】 and opens the task url on yes.
				// Any other auto_open_dy only copies the id or shows the nickname.
				if (auto_open_dy == 1) {
					if (attModel == 1) {
						AppUtil.copy0(getActivity(), dyid);
						Alert.alert(getActivity(), "复制"+"成功！["+"爆音id："+dyid+"]", new Runnable() {
							@Override
							public void run() {
								Douyin.open(getActivity());
							}
						}, new Alert.AlertOptions().setYesTips("打开“爆音”"));
					} else {
						final Dialog dl = new Dialog(getActivity());
						dl.setContentView(R.layout.alert_douyin_duname);
						dl.setCancelable(false);
						final TextView yesView = dl.findViewById(R.id.yes);
						final TextView dunameView = dl.findViewById(R.id.alert_duname);
						dunameView.setMinimumWidth(Alert.getWidth(getActivity()));
						dunameView.setText("【"+duname+"】");
						yesView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dl.dismiss();
								try {
									AppUtil.openAppByScheme(getActivity(), task.getString("url"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						dl.show();
					}
				} else {
					if (attModel == 1) {
						AppUtil.copy2(getActivity(), dyid);
						Alert.alert(getActivity(), "复制"+"成功！["+"爆音id："+dyid+"]");
					} else {
						Alert.alert(getActivity(), "需要关注的爆音昵称【"+duname+"】");
					}
				}
			}
		});

		new ClickTextView(findViewById(R.id.btn_tv1)) {
			@Override
			public void doClick(View view) {
				giveupTask(api("/v4/douyin2/drop_douyin_task"));
			}
		};
	}

	/**
	 * True, after an alert that leads to DouyinAttTeach for model 1 or DouyinAttTeach2 otherwise,
	 * when a follow target exists, attention is 2 or local_task_type is 3, and the current model's
	 * read flag equals 2. Example: attention 1, local_task_type 3, attModel 2,
	 * getIsReadAttTeachDY2 giving 2 returns true. A missing attention or local_task_type key
	 * returns false.
	 */
	private boolean needReadAttTeach() {
		if (AppUtil.isNotBlank(dyid) || AppUtil.isNotBlank(duname)) {
			try {
				int attention = task.getInt("attention");
				int localTaskType = task.getInt("local_task_type");
				if ((attention == 2 || localTaskType == 3) && (attModel == 1 ? SPUtil.getIsReadAttTeachDY(getActivity()) : SPUtil.getIsReadAttTeachDY2(getActivity())) == 2) {
					Alert.alert(getActivity(), "请先阅读“关注任务教程”，阅读10秒后，点按钮“开始做任务”", new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(getActivity(), attModel == 1 ? DouyinAttTeach.class : DouyinAttTeach2.class);
							Bundle b = new Bundle();
							b.putString("request_read", "1");
							b.putInt("model", attModel);
							i.putExtras(b);
							startActivity(i);
						}
					}, new Alert.AlertOptions().setTitle("这是一个关注任务").setYesTips("好的"));
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
