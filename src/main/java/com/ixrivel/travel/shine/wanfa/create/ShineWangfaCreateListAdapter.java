/*
 * Shows the draft images as ShineWanfaCreateListItemView rows and keeps at most one row's
 * description input focused while rows are recycled. listFocus holds one flag per item, and
 * listEditTexts gathers the row inputs. A touch on an input sets only that row's flag, and each
 * getView call reapplies the flags; setData has to run before rows are requested.
 */
package com.ixrivel.travel.shine.wanfa.create;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixrivel.travel.shine.wanfa.bean.ShineWanfaDraftImageBean;
import com.ixrivel.travel.shine.wanfa.create.widget.ShineWanfaCreateListItemView;

import elmevan.widget.list.HSZAbstractListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShineWangfaCreateListAdapter extends HSZAbstractListViewAdapter<ShineWanfaDraftImageBean>{

	private List<ShineWanfaDraftImageBean> list;

	private ShineWanfaCreateListItemView.OnItemBtnClickListener onItemBtnClickListener;

	/**
	 * Pads or trims the flags to one per item and keeps existing flags, so flag count equals
	 * getCount().
	 */
	public void setData(List<ShineWanfaDraftImageBean> list){
		this.list = list;
		setListFocusData();
		notifyDataSetChanged();
	}

	//放每个条目的焦点状态，只有数据改变之后才会改变条目数量
	private List<Boolean> listFocus = new ArrayList<>();

	//放条目的edittext
	private List<EditText> listEditTexts = new ArrayList<>();
	private final ShineWanfaCreateActivity activity;

	public ShineWangfaCreateListAdapter(ShineWanfaCreateActivity activity){
		this.activity = activity;
	}

	/**
	 * 设置EditText的焦点状态，增加条目
	 */
	public void setListFocusData(){
		// New items get false flags and surplus flags are dropped from the end, so with 5 flags
		// and 3 items the last 2 go.
		for (int i = listFocus.size(); i < list.size(); i++) {
			listFocus.add(false);
		}
		while (listFocus.size() > list.size()) {
			listFocus.remove(listFocus.size() - 1);
		}
	}

	/**
	 * Clears focus on every collected input and resets the flags to one false per item, so the
	 * next bind leaves no row focused.
	 */
	public void clearFocusState(){
		for (int i = 0; i < listEditTexts.size(); i++) {
			listEditTexts.get(i).clearFocus();
		}
		//清空标示
		listFocus.clear();
		for (int i = 0; i < list.size(); i++) {
			listFocus.add(false);
		}
	}

	@Override
	public int getCount() {
		return list == null? 0: list.size();
	}

	@Override
	public ShineWanfaDraftImageBean getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	private EditText editText;
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ShineWanfaCreateListItemView itemView;
		if (view == null) {
			itemView = new ShineWanfaCreateListItemView(activity);
			itemView.setOnItemBtnClickListener(onItemBtnClickListener);
			view = itemView;
		} else {
			itemView = (ShineWanfaCreateListItemView) view;
		}

		// The text listener is detached while the row is rebound and reattached at the end, so
		// binding and focus changes run with no text listener attached.
		itemView.clearTextChangedListener();
		itemView.setData(getItem(i));

		//获取描述输入框
		editText = itemView.getInputImgIntro();
		//第一次进来，把所有条目的edittext放到集合中，便于统一控制其焦点
		if (listEditTexts.size() <= getCount() && i == listEditTexts.size()) {
			// Inputs are gathered only when the position equals the collected count, so a first
			// pass at positions 0, 1, 2 collects three; an input already held is not added twice.
			if (!listEditTexts.contains(editText)) {
				listEditTexts.add(editText);
			}
		}

		//根据listFocus集合中的索引对应的值，控制条目中的键盘操作
		if (!listFocus.isEmpty() && listFocus.size() == getCount()) {
			// This runs only when there is one flag per item. The row's input requests focus if
			// its flag is set and loses it otherwise; a missing or mismatched flag list always
			// unfocuses it.
			if (listFocus.get(i)) {
				if (!editText.isFocused()) {
					editText.requestFocus();
				}
			}else {
				if (editText.isFocused()) {
					editText.clearFocus();
				}
			}
		}else {
			if (editText.isFocused()) {
				editText.clearFocus();
			}
		}

		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					//每次只能有一个item中的输入框获取焦点,改变标志，如果不是索引为i，则全部value都改为false
					// 后面通过setData获取值进行设置edittext的状态
					for (int j = 0; j < listFocus.size(); j++) {
						// Each touch rewrites all flags so only the touched position is true.
						listFocus.set(j, j == i);
					}
					view.requestFocus();
					activity.clearHeaderViewFocus();
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
				return false;
			}
		});
		itemView.addTextChangedListener();
		return view;
	}

	public void setOnItemBtnClickListener(ShineWanfaCreateListItemView.OnItemBtnClickListener onItemBtnClickListener) {
		this.onItemBtnClickListener = onItemBtnClickListener;
	}
}
