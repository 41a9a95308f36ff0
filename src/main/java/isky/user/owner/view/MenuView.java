/*
 * Builds the menu popup: a fixed list of text entries drawn by MenuAdapter, with taps routed
 * straight to the caller's AdapterView listener. That listener must tell entries apart by
 * position.
 */
package isky.user.owner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import isky.entity.bean.User;
import isky.user.view.R;
import isky.view.adapter.MenuAdapter;

import java.util.ArrayList;

public class MenuView extends PopupWindow {
	
	private ListView lvMenus;
	
	public View view;
	
	public MenuView(Context context,LayoutInflater layoutInflater,AdapterView.OnItemClickListener menuListener,User user) {
		super(context);
		
		view=layoutInflater.inflate(R.layout.menu_popup, null);
		lvMenus=(ListView) view.findViewById(R.menu_popup_id.lvMenus);
		
		// There are always seven entries, and the third (position 2) depends on login state, so
		// callers must map positions to actions in exactly this order.
		ArrayList<String> list=new ArrayList<String>();
		list.add("设置");
		list.add("关于");
		// A user whose id is above zero counts as logged in, e.g. id 7 gets the logout entry,
		// while a null user or id 0 gets the login entry.
		if (user != null && user.getUserId() > 0) {
			list.add("注销登录");
		} 
		else {
			list.add("账号登录");
		}
		list.add("切换账号");
		list.add("意见反馈");
		list.add("好友推荐");
		list.add("退出");
		
		MenuAdapter adapter = new MenuAdapter(context, list, layoutInflater);
		lvMenus.setOnItemClickListener(menuListener);
		lvMenus.setAdapter(adapter);
		 
		setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // 实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  
        // 设置弹出窗体的背景  
        setBackgroundDrawable(dw); 
        // 设置弹出窗体动画效果  
        setAnimationStyle(R.style.PopupAnimation);
        
        setFocusable(true);
        setOutsideTouchable(true);	
	}
}
