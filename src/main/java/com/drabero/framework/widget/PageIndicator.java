/*
 * Common contract for setting and reading the selected page and page count.
 */
package com.drabero.framework.widget;

public interface PageIndicator {
	public abstract void setPageSelected(int index);

	public abstract int getPageSelected();

	public abstract void setPageCount(int newCount);

	public abstract int getPageCount();
}
