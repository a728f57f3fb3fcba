/*
 * Runs onTime repeatedly on a java.util.Timer background thread, first after a delay and then
 * every period milliseconds. start and stop both check whether a Timer exists, so repeated calls
 * are ignored and a stopped instance can be started again.
 */
package uk.co.calreno.hackmeter.service;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsTimer {

    public static enum State {
        PAUSED, RUNNING, STOPPED;
    }

    private State state = State.STOPPED;
    private Timer timer;
    private UpdateTimeTask task;
    protected long period;

    public void start(long delay, long period) {
        if (timer == null) {
            this.period = period;
            timer = new Timer();
            task = new UpdateTimeTask();
            timer.schedule(task, delay, period);
            this.state = State.RUNNING;
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be rescheduled, so the field is cleared for the next start
            // to create a new one.
            timer.purge();
            timer = null;
            this.state = State.STOPPED;
        }
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public abstract void onTime();

    class UpdateTimeTask extends TimerTask {

        @Override
        public void run() {
            onTime();
        }

    }

}
