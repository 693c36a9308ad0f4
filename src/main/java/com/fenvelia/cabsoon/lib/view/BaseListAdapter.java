package com.fenvelia.cabsoon.lib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter whose rows are built by renderView. Rows are not recycled: convertView is ignored,
 * so each call builds a new row.
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

	public BaseListAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
	}

	protected abstract View renderView(int position, T item, LayoutInflater inflater, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return renderView(position, getItem(position), LayoutInflater.from(getContext()), parent);
	}

}
