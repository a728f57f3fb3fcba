/*
 * Callback contract for a dashboard: service start and stop, the hack lifecycle actions,
 * measurement and UI refresh from a TimerService.ObjectTimer, and switching between start and
 * pause controls.
 */
package uk.co.calreno.hackmeter.v2.dashboard;

import uk.co.calreno.hackmeter.service.TimerService;

public interface DashBoardImp {

    void onPurchaseApp();
    void onStartService();
    void onStartHack();
    void onPauseHack();
    void onStopHack();

    void onResetHack();
    void onStopService();
    void onCheckHack();
    void onUpdateMeasurement();
    void onUpdateUI(TimerService.ObjectTimer objectTimer);
    void showStartController();
    void showPauseController();
}
