/*
 * Package-private type holding a single public TextView reference named title.
 */
package com.obdera.construcation.education.adapter;

import android.widget.TextView;

class NameHolder {
	public TextView title;

}
