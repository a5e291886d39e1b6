/*
 * Declares two methods that each take a View to use as an empty view.
 */
package com.selletec.pull_to_refresh_expandablelist;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyViewInternal(View emptyView);

	public void setEmptyView(View emptyView);

}
