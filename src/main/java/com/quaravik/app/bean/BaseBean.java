package com.quaravik.app.bean;

/**
 * The same server answer as JsonBean, under the name other XS screens use.
 */
public class BaseBean<T> extends JsonBean<T> {
}
