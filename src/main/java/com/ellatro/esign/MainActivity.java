/*
 * Hosts the app's main screen: a TabHost whose tabs each run another activity, plus a custom
 * bottom bar whose rows switch tabs or open a popup. onCreate runs three steps in a fixed order:
 * build the intents, add the tabs, then bind the bar views. The TabHost is kept in a static field
 * so the static tab switcher can reach it. Each bar click first resets every icon and label to the
 * unselected look. It then either selects a tab and highlights that row, or shows the lazily
 * created MoreWindow.
 */
package com.ellatro.esign;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ellatro.esign.view.MoreWindow;

public class MainActivity extends TabActivity implements View.OnClickListener {

    /**
     * These tags are passed to newTabSpec when the tabs are added, and again to setCurrentTabByTag
     * on bar clicks. A click reaches a tab only if its tag matches one of these strings exactly.
     */
    private static final String TAB_TAG_MEETING = "MEETING";
    private static final String TAB_TAG_MEETTINGRELEASE = "MEETTINGRELEASE";
    private static final String TAB_TAG_SETTING = "SETTING";
    private static final String TAB_TAG_DYNAMIC = "SETTING";

    private Intent mSettingIntent;
    private Intent mMeetingListIntent;
    private Intent mMeetingReleaseIntent;

    /**
     * Static, so the static setCurrentTabByTag can use it. It is null until setupIntent assigns it
     * during onCreate.
     */
    public static TabHost mTabHost;

    /**
     * Indexed by bar position 0 to 3. The same index picks the unselected icon in setupIntent and
     * onClick, and the selected icon in onClick, so both arrays must keep the same order and
     * length.
     */
    private final int[] bottomBarUnselIcons = new int[] { //
            R.drawable.ehui_main_bottom_bar_home_unsel, R.drawable.jiahao_icon, //
            R.drawable.ehui_main_bottom_bar_dynamic_unsel, //
            R.drawable.ehui_main_bottom_bar_me_unsel };

    private final int[] bottomBarSelIcons = new int[] { //
            R.drawable.ehui_main_bottom_bar_home_sel, R.drawable.ehui_main_bottom_bar_ehui_sel, //
            R.drawable.ehui_main_bottom_bar_dynamic_sel, //
            R.drawable.ehui_main_bottom_bar_me_sel
    };

    private static final int COLOR_UNSEL = Color.parseColor("#9a9a9a");
    private static final int COLOR_SEL = Color.parseColor("#5696D3");

    private LinearLayout ehuiLayout, meetingReleaseLayout, settingLayout;
    private ImageView ehuiImageView, meetingReleaseImageView, settingImageView;
    private TextView ehuiTextView, settingTextView, meetingReleaseTextView;
    MoreWindow mMoreWindow;
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: setupIntent reads the intents created here, and initView runs after the
        // tabs exist.
        prepareIntent();
        setupIntent();
        initView();
    }
    
    /**
     * 准备意图
     */
    private void prepareIntent() {
    	mMeetingListIntent = new Intent(this, MeetingListActivity.class);
        mMeetingReleaseIntent = new Intent(this, MeetingReleaseActivity.class);
        mSettingIntent = new Intent(this, SettingActivity.class);
        mSettingIntent = new Intent(this, MeActivity.class);
    }

    /**
     * 构建意图
     */
    private void setupIntent() {
        // This must be assigned before buildTabSpec runs, because buildTabSpec calls newTabSpec on
        // this field.
        mTabHost = this.getTabHost();
        // Tabs get indexes 0 to 3 in the order they are added, which matches the icon index passed
        // with each.
        mTabHost.addTab(buildTabSpec(TAB_TAG_MEETING, R.string.app_complany,
                bottomBarUnselIcons[0], mMeetingListIntent));

        mTabHost.addTab(buildTabSpec(TAB_TAG_MEETTINGRELEASE, R.string.text_meetlist_release,
                bottomBarUnselIcons[1], mMeetingReleaseIntent));

        mTabHost.addTab(buildTabSpec(TAB_TAG_SETTING, R.string.text_toolbox_setting,
                bottomBarUnselIcons[2], mSettingIntent));

        mTabHost.addTab(buildTabSpec(TAB_TAG_SETTING, R.string.text_toolbox_setting,
                bottomBarUnselIcons[3], mSettingIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
            final Intent content) {
        // The label comes from a string resource and the icon from the deprecated
        // getDrawable(int), which is why onCreate carries @SuppressWarnings. The intent makes the
        // TabHost launch that activity inside the tab.
        return mTabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel), getResources().getDrawable(resIcon))//
                .setContent(content);
    }

    /**
     * switch to the tab with the given tag
     */
    private static void setCurrentTabByTag(String tab) {
        mTabHost.setCurrentTabByTag(tab);
    }
    
    /**
     * 初始化组件
     */
    private void initView() {
		// The whole bar container also routes to onClick. Its id matches no case, so a click on it
		// only runs the reset step.
		findViewById(R.id.main_bottom_LL).setOnClickListener(
				this);
    	ehuiLayout = (LinearLayout) findViewById(R.id.ehuiLayout);
    	meetingReleaseLayout = (LinearLayout) findViewById(R.id.meetingReleaseLayout);
		settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
    	ehuiLayout.setOnClickListener(this);
    	meetingReleaseLayout.setOnClickListener(this);
    	settingLayout.setOnClickListener(this);
    	
    	ehuiImageView = (ImageView) findViewById(R.id.ehuiImageView);
    	meetingReleaseImageView = (ImageView) findViewById(R.id.meetingReleaseImageView);
    	settingImageView = (ImageView) findViewById(R.id.settingImageView);
    	
    	ehuiTextView = (TextView) findViewById(R.id.ehuiTextView);
    	settingTextView = (TextView) findViewById(R.id.settingTextView);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 更新底部bar内容
        ehuiImageView.setImageResource(bottomBarUnselIcons[0]);
        meetingReleaseImageView.setImageResource(bottomBarUnselIcons[1]);        
        settingImageView.setImageResource(bottomBarUnselIcons[3]);
        
        ehuiTextView.setTextColor(COLOR_UNSEL);
        settingTextView.setTextColor(COLOR_UNSEL);

        switch (id) {
        case R.id.ehuiLayout:
        	setCurrentTabByTag(TAB_TAG_MEETING);
            ehuiImageView.setImageResource(bottomBarSelIcons[0]);
            
            ehuiTextView.setTextColor(COLOR_SEL);
            
            break;
        case R.id.meetingReleaseLayout:
        	// Shows the popup anchored to the clicked view, without changing the current tab.
        	showMoreWindow(v);
        	break;        
        case R.id.settingLayout:
        	setCurrentTabByTag(TAB_TAG_SETTING);
            settingImageView.setImageResource(bottomBarSelIcons[3]);
            settingTextView.setTextColor(COLOR_SEL);
            break;
        default:
            break;
        }
	}

    private void showMoreWindow(View view) {
    	// The popup is built and initialized only on first use, then reused for later clicks.
    	if (mMoreWindow == null) {
    		mMoreWindow = new MoreWindow(MainActivity.this);
    		mMoreWindow.init();
    	}
    	mMoreWindow.showMoreWindow(view, 100);
    }

}
