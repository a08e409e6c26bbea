/*
 * Sets the shared confirm-mode flag in ConfirmStateHolder, then tells each observer in
 * registration order, so observers that read the flag during their call already see the new state.
 */
package de.lordetor.activity;

import de.lordetor.common.ConfirmStateHolder;

import java.util.ArrayList;

/**
 * Tells every registered view (the panels) when MainScreen opens or closes the confirm question.
 */
public final class ShowConfirmViewDispatcher
{
	public static final ShowConfirmViewDispatcher instance = new ShowConfirmViewDispatcher();

	public final ArrayList<IConfirmableObserverActivity> observers = new ArrayList<IConfirmableObserverActivity>();

	public void showConfirmView()
	{
		ConfirmStateHolder.instance.inConfirmMode = true;
		// Iterating over a copy lets an observer register or unregister while being told, without
		// a ConcurrentModificationException.
		for (IConfirmableObserverActivity observer : new ArrayList<IConfirmableObserverActivity>(this.observers))
		{
			observer.showConfirmView();
		}
	}

	public void hideConfirmView()
	{
		ConfirmStateHolder.instance.inConfirmMode = false;
		for (IConfirmableObserverActivity observer : new ArrayList<IConfirmableObserverActivity>(this.observers))
		{
			observer.hideConfirmView();
		}
	}
}
