package de.lordetor.activity;

import android.view.View;

/**
 * Answers to the confirm question of a mobile cam, dispatched by {@link ConfirmDispatcher} (the
 * panel's confirm buttons reach MainScreen through it).
 */
public interface IConfirmActionObserver
{
	void confirmPositive(View view);

	void confirmNegative(View view);
}
