// Stand-in for FlycoDialog's OnBtnClickL: click on one of a dialog's buttons.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
