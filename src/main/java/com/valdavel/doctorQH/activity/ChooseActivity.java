/*
 * Hosts a ViewPager of choice pages, built by ChoosePagerAdapter from the intent's extras. The
 * pages are mirrored as action-bar tabs. A swipe selects the matching tab, and a tab selection
 * moves the pager. Both paths update the title, which is area_name when one is given and otherwise
 * a fixed text per page. The title bar's extra text button opens SearchDoctorActivity.
 */
package com.valdavel.doctorQH.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ChoosePagerAdapter;

public class ChooseActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	/**
	 * Null when the activity is started without extras; it is passed to the adapter unchanged.
	 */
	private Bundle bundle;
	private ChoosePagerAdapter choosePagerAdapter;
	private ActionBar actionBar;
	private TextView title;
	private String area_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctor_info);
		bundle = getIntent().getExtras();
		area_name = (null == bundle) ? null : bundle.getString("area_name");
		viewPager = (ViewPager) this.findViewById(R.id.doctor_info_pager);
		// The adapter must exist before initActionBar, which creates one tab per adapter page.
		choosePagerAdapter = new ChoosePagerAdapter(this, bundle,
				getSupportFragmentManager());
		viewPager.setAdapter(choosePagerAdapter);
		initActionBar();
		// Keeps the tabs following swipes. onTabSelected keeps the pager following taps.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				actionBar.setSelectedNavigationItem(pos);
				setActionBarTitle(pos);
			}

		});
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflater = getLayoutInflater();
		View dialogbuttonView = inflater.inflate(
				R.layout.layout_title_back_text, null);
		ActionBar.LayoutParams textviewParm = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(dialogbuttonView, textviewParm);

		Toolbar parent =(Toolbar)dialogbuttonView.getParent();  
		parent.setContentInsetsAbsolute(0,0); 
		// Assigned here, before setActionBarTitle(0) runs, because that method writes into this
		// view.
		title = (TextView) dialogbuttonView.findViewById(R.id.title_text);
		setActionBarTitle(0);
		// Tab navigation mode must be set before tabs are added.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
				viewPager.setCurrentItem(tab.getPosition());
				setActionBarTitle(tab.getPosition());
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {

			}
		};

		// The tab count and tab labels both come from the adapter, so adding a page to the adapter
		// adds a tab.
		for (int i = 0; i < choosePagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setText(choosePagerAdapter.getPageTitle(i))
					.setTabListener(tabListener));
		}

		TextView extra_text = (TextView) dialogbuttonView
				.findViewById(R.id.extra_text);
		extra_text
				.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.icon_search), null, null, null);
		extra_text.setText("查询");
		extra_text.setVisibility(View.VISIBLE);
		extra_text.setOnClickListener(this);
	}

	public void onCancelEvent(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * A non-empty area_name overrides every page title. Positions outside 0–3 leave the current
	 * title unchanged.
	 */
	private void setActionBarTitle(int poistion){
		if (!TextUtils.isEmpty(area_name)) {
			title.setText(area_name);
		} else {
			switch (poistion) {
			case 0:
				title.setText("选择日期");
				break;
			case 1:
				title.setText("选择科室");
				break;
			case 2:
				title.setText("选择医生");
				break;
			case 3:
				title.setText("选择就诊历史");
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.extra_text) {
			Intent intent = new Intent(this, SearchDoctorActivity.class);
			// Limits the intent to this app's package, on top of naming the target class.
			intent.setPackage(getPackageName());
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}
}
