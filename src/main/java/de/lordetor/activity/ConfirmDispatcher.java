package de.lordetor.activity;

import android.view.View;

import java.util.ArrayList;

/**
 * Hands the answer to a confirm question (given on the panel) to every registered observer.
 */
public final class ConfirmDispatcher
{
	private static ConfirmDispatcher instance = null;

	public final ArrayList<IConfirmActionObserver> observers = new ArrayList<IConfirmActionObserver>();

	public static synchronized ConfirmDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new ConfirmDispatcher();
		}
		return instance;
	}

	public void onClickConfirmPositive(final View view)
	{
		// a copy, because an observer may unregister while it answers
		for (IConfirmActionObserver observer : new ArrayList<IConfirmActionObserver>(this.observers))
		{
			observer.confirmPositive(view);
		}
	}

	public void onClickConfirmNegative(final View view)
	{
		for (IConfirmActionObserver observer : new ArrayList<IConfirmActionObserver>(this.observers))
		{
			observer.confirmNegative(view);
		}
	}
}
