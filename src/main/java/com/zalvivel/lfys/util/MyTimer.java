/*
 * Counts runs of a scheduled task up to 150, after which the task cancels itself; reset restarts
 * the count from zero.
 */
package com.zalvivel.lfys.util;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimer extends Timer {
	private int MAX_TIME=150;
	private int CURRENT_TIME=0;

	public void reset() {
		CURRENT_TIME = 0;
	}

	public class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			CURRENT_TIME++;
			if (CURRENT_TIME == MAX_TIME) {
				// Inside the task this resolves to TimerTask.cancel, so only this task stops, not
				// the timer.
				cancel();
			}
		}
	}
}
