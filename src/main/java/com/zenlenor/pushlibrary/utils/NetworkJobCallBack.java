/*
 * Callback contract for the life of a network task. Implementers must also handle onBackPressed,
 * which is not tied to any network state.
 */
package com.zenlenor.pushlibrary.utils;

/**
 * Receives the progress of a web task: started, finished with the response body, or failed.
 */
public interface NetworkJobCallBack {

	public void networkCallStarted();

	public void networkCallFinished(String response);

	public void networkCallFailed();

	public void onBackPressed();
}
