/*
 * Executor that, when run, asks the stack layout controller it was given to refresh its view.
 */
package com.privodex.Moldiv.Layout;

import com.privodex.Util.Executor;

class StackLayoutViewControllerExecutor implements Executor {

    final StackLayoutViewController controller;

    StackLayoutViewControllerExecutor(StackLayoutViewController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.refreshView();
    }
}
