package com.obnorel.hexdefense.model.actions;

import java.io.Serializable;

/**
 * Lifecycle: onStart runs once before the first performAction, and onFinish runs once when
 * evaluateFinishCondition first returns true.
 */
public abstract class AbstractAction implements Serializable
{
	private static final long serialVersionUID = 1L;
		
	private boolean _isStarted = false;
	private boolean _isFinished = false;
	private boolean _isLocked = false;
	private boolean _isPaused = false;
	private boolean _isDisposed = false;

	protected abstract void onStart();
	protected abstract void performAction(double milliseconds);
	protected abstract boolean evaluateFinishCondition();
	protected abstract void onFinish();
	
	private void private_onStart()
	{
		_isStarted = true;
		onStart();
	}
	
	/**
	 * The finished flag is set only after onFinish returns.
	 */
	private void private_onFinish()
	{
		onFinish();
		_isFinished = true;
	}
	
	/*
	 * The responsibility of this method is to evaluate state and perform the next state step of this action.
	 */
	public void doActionStep(double milliseconds)
	{
		// The lock stops a nested call from stepping this action again while a step is in
		// progress.
		if(_isFinished || _isPaused || _isLocked){
			return;
		}
		
		_isLocked = true;
		
		if(!_isStarted){
			private_onStart();
		}
		
		performAction(milliseconds); //allow the inherited class to do it's own logic...
		
		if(evaluateFinishCondition()){
			private_onFinish();
		}
		
		_isLocked = false;
	}
	
	/**
	 * The caller should always check if isFinished returns true.
	 * @return whether the action has completed and should be removed
	 */
	public boolean isFinished() {
		return _isFinished;
	}
	
	public boolean isStarted()
	{
		return _isStarted;
	}
	
	public boolean isPaused()
	{
		return this._isPaused;
	}
	public void setPaused(boolean value)
	{
		this._isPaused = value;
	}
	
	/*
	 * Clears the started and finished state of a disposed action so it can be used again
	 */
	public void reset() {
		// Has an effect only after dispose. Otherwise an action stays finished once it ends.
		if(_isDisposed) {
			_isStarted = false;
			_isFinished = false;
		}
	}

	public void dispose() {
		_isDisposed = true;
	}

	public boolean isDisposed() {
		return _isDisposed;
	}
}
