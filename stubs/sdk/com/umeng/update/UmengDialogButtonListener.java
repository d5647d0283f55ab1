// Stand-in for the Umeng SDK (no registry serves it): update dialog button taps.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
