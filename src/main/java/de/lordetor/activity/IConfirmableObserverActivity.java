package de.lordetor.activity;

/**
 * Views that show or hide the confirm question together with MainScreen, dispatched by
 * {@link ShowConfirmViewDispatcher}.
 */
public interface IConfirmableObserverActivity
{
	void showConfirmView();

	void hideConfirmView();
}
