package de.lordetor.activity;

import android.os.Handler;
import android.os.Looper;

import de.lordetor.common.OptionsHolder;

import java.util.ArrayList;

/**
 * Keeps OptionsHolder.reportButtonAvailable and every contribute button (MainScreen and the panels)
 * in step: reporting a camera is possible only while moving.
 */
public final class ContributeButtonDispatcher
{
	private static ContributeButtonDispatcher instance = null;

	/**
	 * The registered contribute buttons.
	 */
	public final ArrayList<IContributeableObserverActivity> observers = new ArrayList<IContributeableObserverActivity>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ContributeButtonDispatcher getInstance()
	{
		if (instance == null)
		{
			instance = new ContributeButtonDispatcher();
		}
		return instance;
	}

	/**
	 * Makes reporting possible and shows every contribute button as active. Any thread may call it.
	 */
	public void enableContributeButtons()
	{
		OptionsHolder.getInstance().reportButtonAvailable = true;
		this.handler.post(new Runnable()
		{
			@Override public void run()
			{
				for (IContributeableObserverActivity observer : new ArrayList<IContributeableObserverActivity>(ContributeButtonDispatcher.this.observers))
				{
					observer.enableContributeButton();
				}
			}
		});
	}

	/**
	 * Makes reporting impossible and shows every contribute button as inactive.
	 */
	public void disableContributeButtons()
	{
		OptionsHolder.getInstance().reportButtonAvailable = false;
		this.handler.post(new Runnable()
		{
			@Override public void run()
			{
				for (IContributeableObserverActivity observer : new ArrayList<IContributeableObserverActivity>(ContributeButtonDispatcher.this.observers))
				{
					observer.disableContributeButton();
				}
			}
		});
	}

	public interface IContributeableObserverActivity
	{
		void enableContributeButton();

		void disableContributeButton();
	}
}
