/*
 * Declares an empty class with no fields or methods.
 */
package com.zalmevex.yb.hhxy.model.utils;

public class ModelBiz {
}
