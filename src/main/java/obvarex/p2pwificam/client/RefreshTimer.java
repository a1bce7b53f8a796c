/*
 * Calls a TickListener repeatedly through a Handler. start posts this runnable, run calls onTick
 * and posts itself again after interval ms, and stop removes the pending post so the loop ends.
 */
package obvarex.p2pwificam.client;

import android.os.Handler;

/** 
 * 描述：定时刷新类
 */
public class RefreshTimer implements Runnable{
    TickListener callback;
    /**
     * The Handler binds to the looper of the thread that builds the timer, and onTick runs on that
     * thread.
     */
    Handler handler = new Handler();
    int interval = 500;
    boolean running = false;
    public RefreshTimer(TickListener callback){
        this.callback = callback;
    }
    @Override
    public void run() {
        callback.onTick();
        handler.postDelayed(this, interval);
    }
    public void start(int timeSpan){
    	// While running, later start calls are ignored, so a new interval needs stop first. A
    	// negative span falls back to 500 ms, while zero is kept.
    	if(!running) {
    		running = true;
    		if(timeSpan < 0)
        		interval = 500;
    		else
    			interval = timeSpan;
        	handler.post(this);
			System.out.println("TimerRefresh.startTimer,mTimeSpan="+interval);
    	}
    }
    public void stop(){
    	handler.removeCallbacks(this);
    	running = false;
    }
    
    public interface TickListener {
        void onTick();
    }
}
