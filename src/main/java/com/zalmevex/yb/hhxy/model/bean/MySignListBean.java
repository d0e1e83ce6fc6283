package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * 签到列表的一项 in MySignState; no field of it is read.
 */
public class MySignListBean implements Serializable {
}
