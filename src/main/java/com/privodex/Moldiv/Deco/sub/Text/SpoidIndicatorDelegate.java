package com.privodex.Moldiv.Deco.sub.Text;

import android.view.View;

/**
 * Receives indicator events from the text color picker.
 */
public interface SpoidIndicatorDelegate {

    // on / off 상태 전달
    void onChangeIndicatorState(boolean switchState);

    // on / off위치 변경 전달.
    void onChangeIndicatorPosition(View v);
}
