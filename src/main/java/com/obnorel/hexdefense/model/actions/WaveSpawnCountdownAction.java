/*
 * Counts down to the next wave, publishing elapsed over total time as the grid's spawn fraction
 * each tick, then resets that fraction and starts the wave once time runs out.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.model.GameWorld;

public class WaveSpawnCountdownAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private int _totalMilliseconds;
	private int _currentMilliseconds;
	
	@Override
	protected void onStart() {
		this._currentMilliseconds = 0;
		// Added to any time given by addMilliseconds before start, such as the first wave's 2000.
		this._totalMilliseconds += 8000;
		
	}

	@Override
	protected boolean evaluateFinishCondition() {
		return this._currentMilliseconds >= this._totalMilliseconds;
	}

	@Override
	protected void onFinish() {
		
		GameWorld gw = GameWorld.currentWorld;
		gw.grid.spawnFraction = 0;
		gw.startWave();
	}

	@Override
	protected void performAction(double milliseconds) {
		
		GameWorld gw = GameWorld.currentWorld;
		this._currentMilliseconds+=milliseconds;
		
		// E.g. 5000 of 10000 ms gives 0.5; time added after start lowers the fraction.
		float fraction = ((float)this._currentMilliseconds/(float)this._totalMilliseconds);
		gw.grid.spawnFraction = fraction;
		
	}
	
	public long milisecondsRemaining(){
		return this._totalMilliseconds-this._currentMilliseconds;
	}
	public void overrideCountdown(){
		// One past the total makes the finish condition hold on its next check and leaves the
		// remaining time at -1.
		this._currentMilliseconds = this._totalMilliseconds+1;
	}
	public void addMilliseconds(int milliseconds){
		this._totalMilliseconds += milliseconds;
	}

}
