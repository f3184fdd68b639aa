/*
 * Shows a popup list for one widget, looked up in WidgetManager by its id. The list holds the
 * widget's own menu items, then a divider row and the widget-level actions. A click goes through
 * onMenuItemClick, which works out what to do from the row's MenuEntry id. It then adds a floating
 * view, opens the editor, config or preference screen, or dispatches the item's onClick command
 * through XWLib, and closes. The closeOnStop flag is shared by all handlers: onStop finishes the
 * menu only while it is true, and most deliberate close paths clear it first.
 */
package com.veldavel.xwidget_pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.veldavel.xwidget_pro.app.AbstractWidget;
import com.veldavel.xwidget_pro.app.WidgetManager;
import com.veldavel.xwidget_pro.app.WidgetWindowManager;
import com.veldavel.xwidget_pro.editor.EditorManager;
import com.veldavel.xwidget_pro.view.ItemElement;

import java.util.ArrayList;

/**
 * Popup menu for one widget, chosen by the "appWidgetId" extra: one row per menu item, then the
 * widget-level actions. It closes itself on back, on an outside touch, after an action, or when
 * stopped.
 */
public class XWMenuActivity
extends Activity
{
    ListView menuList;
    private MenuAdapter menuAdapter;
    ArrayList menuItems;
    private int appWidgetId;
    private AbstractWidget widget;
    /**
     * While true, the menu finishes itself when another screen covers it, so it never stays behind
     * in the background.
     */
    boolean closeOnStop = true; 
    private WidgetManager widgetManager;
    private Context appContext;
    private String widgetName = null;
    /**
     * Counts rows captioned "-" plus the divider row added in onCreate; only a nonzero count
     * attaches MenuLayoutListener.
     */
    int separatorCount = 0;
    public XWMenuActivity()
    {
    }

    public void closeMenu()
    {
        finish();
    }
    
    /**
     * Item ids: 2000 + menu item index, 999 add widget, 1 select, 2 edit, 3 settings, 0 for
     * the separator row.
     */
    protected void onMenuItemClick(ListView l, View v, int position, long id)
    {
    	// The adapter holds the MenuEntry list from onCreate in row order, so position maps
    	// straight to an entry; a null entry leaves the menu open.
    	MenuEntry item = (MenuEntry)this.menuAdapter.getItem(position);
    	if(item == null)
    	{
    		return;
    	}
   
    	int id_ = item.getId();
    	
        if(id_ == 999) //add widget 
        {
        	// Adds a floating view for the same widget, identified by its package and folder name.
        	WidgetWindowManager.getInstance().addWidgetView(this.widget.getWidgetPackageName(), this.widget.getFolderName());
        	
        	this.finish();
        	closeOnStop = false;
        	closeMenu();
        	return;
        }
        else if(id_ == 2) //edit
        {
        	// This row exists only when the widget's folder name was non-null in onCreate, and
        	// that name is what the editor opens.
        	EditorManager.openEditor(this, widgetName);
        	this.finish();
        	return;
        }
    	
        if(id_ == 1) //select widget
    	{
            closeOnStop = false;
            Intent intent = new Intent(this, XWConfigActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices start the config
            // screen without any task flags.
            if (Build.VERSION.SDK_INT >= 11) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("appWidgetId", appWidgetId);
            intent.putExtra("selectWidget", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, R.anim.fade_out);
            
            finish();
    		return;
    	}
    	
        if(id_ == 3) //show widget preference activity
    	{
            closeOnStop = false;
            Intent intent = new Intent(this, WidgetPreference.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Uri data = Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(appWidgetId));
            intent.setData(data);
            intent.putExtra("appWidgetId", appWidgetId);
            
            
            startActivity(intent);
            overridePendingTransition(R.anim.slide_to_left, R.anim.fade_out);
            
            finish();
    		return;
    	}
        
    	// Example: id 2003 becomes menu item index 3. The separator (0) and other non-item ids go
    	// negative and stop here.
    	id_ = id_ - 2000; // menu items are numbered from 2000
        if(id_ < 0)
        	return;
        
        // The widget is looked up again by id, so a widget removed since onCreate makes the click
        // do nothing.
        AbstractWidget widget =  this.widgetManager.getWidget(appWidgetId);
        if(widget == null)
        	return;
        // Example: with three menu items, id 2003 gives index 3, which is rejected here.
        if(id_ >= widget.getMenuItems().size())
        	return;
        ItemElement menuItem = (ItemElement)widget.getMenuItems().get(id_);
        if(menuItem == null)
        {
        	return;
        }
        
        String onClick = menuItem.getOnClick();
        // Menu items without an onClick command do nothing and leave the menu open.
        if(onClick == null || "".equals(onClick ))
        {
        	return;
        }
        
        // Runs the item's command against the widget's core, after which the menu closes.
        XWLib.dispatchCommand(widget, menuItem.getCore(), onClick);
        
    	
        closeOnStop = false;
    	closeMenu();
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{ 
		// The event is compared against the decor view's hit rectangle; a touch outside it closes
		// the menu but is still passed to the superclass.
		Rect rect = new Rect(); 
		getWindow().getDecorView().getHitRect(rect); 
		int x = (int)ev.getX(); 
		int y = (int)ev.getY(); 
		if (!rect.contains(x, y)){ 
			closeOnStop = false;
			closeMenu(); 
		} 
		return super.dispatchTouchEvent(ev); 
	} 

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Lets the menu show over the lock screen and dismiss a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
       
    	this.widgetManager = WidgetManager.bindInstance(this.getApplicationContext());
    	appContext = this.getApplicationContext();
        
        // A missing extra gives -1; whenever getWidget returns null, the id is shown in a toast
        // and the activity finishes before any layout is set.
        this.appWidgetId = this.getIntent().getIntExtra("appWidgetId", -1);
        
        this.widget = this.widgetManager.getWidget(this.appWidgetId);
        
        if(widget == null)
        {
        	Toast.makeText(this, "bad appWidgetId:" + this.appWidgetId, Toast.LENGTH_SHORT).show();
        	this.finish();
        	return ;
        }
        
        widgetName = widget.getFolderName();

        setContentView(R.layout.xwmenuactivity);
        
        this.setTitle(this.widget.getName());

        this.findViewById(R.id.layoutroot).setOnClickListener(new MenuCloseClickListener(this));

        this.menuList = (ListView)findViewById(R.id.menulistview);
        this.menuList.setDivider(null);
        
        menuItems = new ArrayList();

        MenuEntry menuItemSelect = null;
        int count = 0;
        int index = 0;
        if(this.widget != null)
        {
        	separatorCount = 0;

        	for(index = 0; index < widget.getMenuItems().size(); index++)
        	{
        		ItemElement item = (ItemElement)this.widget.getMenuItems().get(index);
            	// A menu item captioned "-" is counted as a separator but still gets a row.
            	if("-".equals(item.getCaption() ))
            	{
            		separatorCount++;
            	}

        		// After the loop, count equals the number of widget menu items, separators
        		// included.
        		count++;
        		
        		// The row id is 2000 plus the item's index, which onMenuItemClick subtracts again;
        		// for example, index 2 gets id 2002.
        		MenuEntry menuItem = new MenuEntry(XWLib.translateLabel(item.getCaption()), 2000 + index);
            	this.menuItems.add(menuItem);

        	}
        	
        	// A trailing separator divides menu item rows from the widget actions, but only when there
        	// are menu item rows.
        	if(count > 0)
        	{
            	MenuEntry menuItem = new MenuEntry("-", 0);
            	this.menuItems.add(menuItem);

        		separatorCount++;
        	}
        	
        	// The floating-widget, select, edit and settings actions are offered only for a
        	// positive widget id.
        	if(appWidgetId > 0)
        	{
        		menuItemSelect = new MenuEntry(getResources().getString(R.string.add_floating_widget), 999);
            	this.menuItems.add(menuItemSelect);

        		menuItemSelect = new MenuEntry(getResources().getString(R.string.SelectWidget), 1);
            	this.menuItems.add(menuItemSelect);

            	if(this.widgetName != null)
            	{
                	menuItemSelect = new MenuEntry(getResources().getString(R.string.item_edit), 2);
                	this.menuItems.add(menuItemSelect);
            	}
            	
            	menuItemSelect = new MenuEntry(getResources().getString(R.string.action_settings), 3);
            	this.menuItems.add(menuItemSelect);
        		
        	}
        }
        
        menuAdapter = new MenuAdapter(this);
        menuAdapter.setItems(menuItems);
        
        this.menuList.setAdapter(this.menuAdapter);
        this.menuList.setOnItemClickListener(new MenuItemClickListener(this));
        if(this.separatorCount > 0)
        {
        	// The layout listener is attached only when at least one separator row exists.
        	this.menuList.getViewTreeObserver().addOnGlobalLayoutListener(new MenuLayoutListener(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK &&
           event.getAction() == KeyEvent.ACTION_DOWN)
        {
        	closeOnStop = false;
        	closeMenu();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onStop()
    {
        if(closeOnStop)
          closeMenu();
        super.onStop();
    }
}
