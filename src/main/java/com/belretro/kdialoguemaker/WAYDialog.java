/*
 * Builds a two-button custom dialog on the way_dialog layout, with its own title, message and
 * content area. Every constructor inflates the layout and then runs init, which caches the views
 * and gives both buttons one shared click handler. The enable methods show a button's container,
 * set its text and store a caller listener. On a click the shared handler calls that listener with
 * a BUTTON_LEFT or BUTTON_RIGHT code and then dismisses the dialog.
 */
package com.belretro.kdialoguemaker;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WAYDialog extends Dialog{
	private Button btRight = null;
	private Button btLeft = null;
	private TextView tvTitle=null;
	private TextView tvMsg = null;
	private LinearLayout llView=null;
	/**
	 * Stay null until an enable method runs, and a click with no listener only dismisses the
	 * dialog.
	 */
	private OnClickListener nLOnClickListener=null;
	private OnClickListener nROnClickListener=null;
	/**
	 * Passed as the which argument of OnClickListener.onClick so one listener can tell the buttons
	 * apart.
	 */
	public static final int BUTTON_LEFT=0;
	public static final int BUTTON_RIGHT=1;
	/**
	 * setContentView must come before init, since init finds its views in this layout and its
	 * setOnClickListener calls would fail on null views.
	 */
	public WAYDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.way_dialog);
		init();

	}
	
	public WAYDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.way_dialog);
		init();
	}

	public WAYDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.way_dialog);
		init();
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
	}
	/**
	 * Adds to the inner content container, not the whole dialog, and keeps any views already
	 * there.
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		llView.addView(view, params);
	}
	
	/**
	 * Replaces whatever the container held, filling its width and wrapping the view's height.
	 */
	public void addContentView(View view) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llView.removeAllViews();
		llView.addView(view, p);
	}
	/**
	 * w and h go straight into LayoutParams, so they take pixel sizes or the MATCH_PARENT and
	 * WRAP_CONTENT constants.
	 */
	public void addContentView(View view,int w,int h){
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
				w, h);
		llView.removeAllViews();
		llView.addView(view, p);
	}
	private void init(){
		llView=(LinearLayout) findViewById(R.id.way_dialog_contentview);
		btRight=(Button) findViewById(R.id.way_dialog_bt_yes);
		btLeft=(Button) findViewById(R.id.way_dialog_bt_no);
		tvTitle = (TextView) findViewById(R.id.way_dialog_title_txt);
		tvMsg = (TextView) findViewById(R.id.way_dialog_content_msg);
		btLeft.setOnClickListener(onClickListener);
		btRight.setOnClickListener(onClickListener);
	}
	/**
	 * A later call replaces both the text and the listener.
	 */
	public void enableRightButton(String txt,OnClickListener l){
		findViewById(R.id.way_dialog_bt_yes_parent).setVisibility(View.VISIBLE);
		btRight.setText(txt);
		nROnClickListener=l;
	}
	public void enableLeftButton(String txt,OnClickListener l){
		findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
		btLeft.setText(txt);
		nLOnClickListener=l;
	}
	public void enableLeftButton(int txtId,OnClickListener l){
		findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
		btLeft.setText(txtId);
		nLOnClickListener=l;
	}
	public void enableRightButton(int txtId,OnClickListener l){
		findViewById(R.id.way_dialog_bt_yes_parent).setVisibility(View.VISIBLE);
		btRight.setText(txtId);
		nROnClickListener=l;
	}
	public void enablLeftButton(int txtId,OnClickListener l){
		findViewById(R.id.way_dialog_bt_no_parent).setVisibility(View.VISIBLE);
		btLeft.setText(txtId);
		nLOnClickListener=l;
	}
	public void setMessage(String msg){
		tvMsg.setText(msg);
	}
	public void setMessage(CharSequence msg){
		tvMsg.setText(msg);
	}
	public void setMessage(int msgId){
		tvMsg.setText(msgId);
	}
	
	public static interface OnClickListener{
		public void onClick(View v,int which);
	}
	
	/**
	 * SystemClock.sleep blocks the calling thread for t milliseconds before dismiss runs.
	 */
	public void delayDismiss(long t){
		SystemClock.sleep(t);
		dismiss();
	}
	
	
	/**
	 * The caller's listener runs before dismiss, so it still sees the dialog on screen.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.way_dialog_bt_yes){
				if(nROnClickListener!=null){
					nROnClickListener.onClick(v, BUTTON_RIGHT);
				}
				dismiss();
			}else if(v.getId()==R.id.way_dialog_bt_no){
				if(nLOnClickListener!=null){
					nLOnClickListener.onClick(v, BUTTON_LEFT);
				}
				dismiss();
			}
		}
	};


}
