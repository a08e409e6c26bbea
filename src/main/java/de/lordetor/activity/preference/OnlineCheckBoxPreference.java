/*
 * Handles a click on a checkbox preference through the parent class, then tells every observer in
 * OptionsHolder.onlineObservers: appIsOnline if the box is now checked, appIsOffline otherwise.
 */
package de.lordetor.activity.preference;

import android.content.Context;
import android.util.AttributeSet;

import de.lordetor.common.OptionsHolder;

public class OnlineCheckBoxPreference extends LordetorCheckBoxPreference {

	public OnlineCheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OnlineCheckBoxPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
    public OnlineCheckBoxPreference(final Context context) {
        super(context);
    }
	
	@Override
	public final void onClick() {
		super.onClick();
		
		OptionsHolder optionsHolder =  OptionsHolder.getInstance();
		for(OptionsHolder.IOnlineObserver observer : optionsHolder.onlineObservers){
			// isChecked is read after super.onClick, so each observer gets the state that the
			// click leaves.
			if(isChecked()){
				observer.appIsOnline();
			} else {
				observer.appIsOffline();
			}
		}
	}
	
}
