package com.zalmevex.yb.hhxy.model.bean;

import java.io.Serializable;

/**
 * 办公应用 reply; HomeFragment parses it but reads nothing from it.
 */
public class OfficeAppBean implements Serializable {
}
