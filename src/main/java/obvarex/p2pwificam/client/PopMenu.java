/*
 * Wraps a popup window built from the popmenu_1 layout, which holds three fixed text items.
 * Callers set the item texts and click listeners, then show drops the window below a parent view
 * and dismiss closes it. Listeners are attached directly to the text views, so a click does
 * nothing until its setter has run.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.ArrayList;

import mymcl1.p2pwificam.client.R;

/** 
 * 描述：菜单弹出类
 */
 
public class PopMenu {
	private ArrayList<String> items = null;				//菜单元素列表	
	private Context context = null;			
	private PopupWindow popupWindow = null;				//弹出窗体
	private ListView listView = null;
	TextView item1 = null;
	TextView item2 = null;
	TextView item3 = null;

	public PopMenu(Context context) {
		this.context = context;		
		items = new ArrayList<String>();
		View  view = LayoutInflater.from(context).inflate(R.layout.popmenu_1, null);
		item1 = (TextView)view.findViewById(R.id.menu_txt_1);
		item2 = (TextView)view.findViewById(R.id.menu_txt_2);
		item3 = (TextView)view.findViewById(R.id.menu_txt_3);
		popupWindow = new PopupWindow(view, 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This second window is the one kept. Its width comes from the popmenu_width dimension and
		// its height fits the content.
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT
				);
	}	
	/**
	 * 设置第一项的点击监听
	 * @param listener
	 */
	public void setItem1Listener(View.OnClickListener listener){
		item1.setOnClickListener(listener);
	}
	public void setItem2Listener(View.OnClickListener listener){
		item2.setOnClickListener(listener);
	}
	public void setItem3Listener(View.OnClickListener listener){
		item3.setOnClickListener(listener);
	}
	public void setItemTexts(String[] texts){
		// Three or more texts fill all three items, and extra entries are ignored. Fewer texts
		// hide the third item, and at least two entries are needed because indexes 0 and 1 are
		// always read.
		if(texts.length>2) {
			item1.setText(texts[0]);
			item2.setText(texts[1]);
			item3.setText(texts[2]);
		}else {
			item1.setText(texts[0]);
			item2.setText(texts[1]);
			item3.setVisibility(View.GONE);
		}
	}
	/**
	 * 菜单弹出层
	 * @param parent
	 */
	public void show(View parent){
		// The horizontal offset is half of CamObj.m_nScreenWidth, and the vertical offset comes
		// from the popmenu_yoff dimension.
		popupWindow.showAsDropDown(parent,CamObj.m_nScreenWidth/2, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}
	/**
	 * 菜单关闭消失
	 */
	public void dismiss(){
		popupWindow.dismiss();
	}
}
