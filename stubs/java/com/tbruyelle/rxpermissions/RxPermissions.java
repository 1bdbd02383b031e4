// Stand-in for the RxPermissions library (RxJava 1): request() checks the permissions with the
// platform and asks the user for the missing ones through a headless fragment. It emits once, on
// the main thread, whether all of them are granted, then completes; it never errors.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public Observable<Boolean> request(final String... permissions) {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						boolean all = granted(activity, permissions);
						if (all || Build.VERSION.SDK_INT < 23) {
							emit(subscriber, all);
							return;
						}
						RequestFragment fragment = new RequestFragment();
						fragment.permissions = permissions;
						fragment.subscriber = subscriber;
						try {
							activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
						} catch (IllegalStateException e) {
							// The activity is gone, so nobody can be asked.
							emit(subscriber, false);
						}
					}
				});
			}
		});
	}

	static boolean granted(Context context, String[] permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	static void emit(Subscriber<? super Boolean> subscriber, boolean granted) {
		subscriber.onNext(granted);
		subscriber.onCompleted();
	}

	/** Asks for the permissions once it is added and removes itself on the answer. Public with a
	 * no-argument constructor because the platform rebuilds fragments by name. */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		Subscriber<? super Boolean> subscriber;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (subscriber == null) {
				// Rebuilt after the activity was recreated: the request it served is gone.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			} else {
				requestPermissions(permissions, 1);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (subscriber != null) {
				// Checked again rather than read from results, which are empty when the
				// request was interrupted.
				emit(subscriber, granted(getActivity(), permissions));
				subscriber = null;
			}
		}
	}
}
