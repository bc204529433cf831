// Stand-in for Google Play services' tasks, which no registry here serves: a task that is already finished,
// with a result or a failure; listeners added to it run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T mResult;
	private final Exception mException;

	public Task(T result) {
		this(result, null);
	}

	public Task(T result, Exception exception) {
		mResult = result;
		mException = exception;
	}

	public boolean isSuccessful() {
		return mException == null;
	}

	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exceptionType.isInstance(mException)) throw exceptionType.cast(mException);
		// Real tasks throw RuntimeExecutionException here, not IllegalStateException.
		if (mException != null) throw new IllegalStateException(mException);
		return mResult;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (mException != null) listener.onFailure(mException);
		return this;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		return addOnCompleteListener(listener);
	}
}
