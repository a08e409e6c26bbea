/*
 * Tracks whether the device has a connected network and pushes changes to registered observers.
 * The singleton registers a default-network callback when it is first created. Each onAvailable or
 * onLost posts a check to the main looper, which reads the current state from the active network
 * info and passes it to notifyObservers, where repeats are dropped. If the application is absent
 * or registration throws, no callback is held, and observers hear only from direct notifyObservers
 * calls.
 */
package de.lordetor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import de.lordetor.application.LordetorApplication;

import java.util.ArrayList;

/**
 * Tells its observers when the internet connection comes and goes (Android's network callback,
 * handed on on the main thread).
 */
public class InternetReachability {

    public interface IInternetReachabilityObserver {
        void internetIsAvailable();

        void internetIsNotAvailable();
    }

    public static InternetReachability instance;

    public final ArrayList<IInternetReachabilityObserver> observers = new ArrayList<IInternetReachabilityObserver>();
    /**
     * Null until the first notification, so the first state, whichever value it has, is always
     * delivered.
     */
    public Boolean lastState = null;
    private ConnectivityManager.NetworkCallback networkCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized InternetReachability getInstance() {
        if (instance == null) {
            instance = new InternetReachability();
            // register runs inside the synchronized getInstance, so the callback is registered
            // once per created instance.
            instance.register();
        }
        return instance;
    }

    private void register() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    postState();
                }

                @Override
                public void onLost(Network network) {
                    postState();
                }
            };
            cm.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    private void postState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback's network argument is not used; the state comes from the active
                // network at the moment the posted runnable runs.
                notifyObservers(isNetworkAvailable());
            }
        });
    }

    /**
     * Tells every observer the state; a repeated state is not told again.
     */
    public void notifyObservers(boolean available) {
        if (lastState != null && lastState == available) {
            return;
        }
        lastState = available;
        // Iterates over a copy, so an observer may add or remove observers during its callback
        // without disturbing the loop.
        for (IInternetReachabilityObserver observer : new ArrayList<IInternetReachabilityObserver>(observers)) {
            if (available) {
                observer.internetIsAvailable();
            } else {
                observer.internetIsNotAvailable();
            }
        }
    }

    public void addObserver(IInternetReachabilityObserver observer) {
        // Null and duplicate observers are ignored, so each observer is called once per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(Object observer) {
        observers.remove(observer);
    }

    public static boolean isNetworkAvailable() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
