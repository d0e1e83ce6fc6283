package com.zalmevex.yb.hhxy.model.adapter;

/**
 * Maps each row to a layout; getViewTypeCount must cover every value getItemViewType can return.
 */
public interface MultiItemTypeSupport<T> {
	/**
	 * R.layout.xxx_item
	 * @param position 0,1,2,3
	 */
	int getLayoutId(int position, T bean);
	/**
	 * 	return 1;中的数字决定了关于有多少个item的布局,从1开始
	 */
	int getViewTypeCount();
	/**
	 * 	return 0;决定了类型（比如头布局属于那个类型）,从0开始
	 */
	int getItemViewType(int postion, T bean);
}
