package com.selravan.sstar.control.adapter;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 各个类型数据的适配器 抽象类<br>
 * 这些数据的特点:<br>
 * 1：存放于List<Map<String,Object>>数据中
 */
public abstract class AbstractAdapter extends BaseAdapter {
	/**
	 * 每个item，拥有其自己的数据
	 */
 public abstract List<Map<String,Object>> getItems();
}
