/*
 * Abstract ArrayAdapter base that keeps the context and row layout resource ID given to its
 * constructor, so subclasses, which must supply getView, can read them back and inflate their own
 * rows.
 */
package com.jt.alimee.samples.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ListAdapter<T> extends ArrayAdapter<T>{
	/**
	 * Starts at 0, but each constructor overwrites it with the given layout ID.
	 */
	private int mResourceId = 0;
	private Context mContext;

	public ListAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		mContext = context;
		mResourceId = resource;
	}

	public ListAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		mContext = context;
		mResourceId = resource;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);


	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public T getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Android framework에서 사용하는 GUI Component가 포함되어 있는 xml 리소스의 ID를 반환한다.
	 *
	 * @return xml 리소스의 ID
	 */
	public int getResourceId()
	{
		return mResourceId;
	}

	@Override
	public Context getContext()
	{
		return mContext;
	}

	/**
	 * Changes only the ID that getResourceId returns; the ArrayAdapter superclass keeps the
	 * resource it was constructed with.
	 */
	public void  setResourceId(int resourceId)
	{
		mResourceId=resourceId;
	}

}
